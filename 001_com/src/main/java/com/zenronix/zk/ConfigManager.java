/*
 * Keeps a local copy of an application's ZooKeeper configuration and passes changes to Observers.
 * The constructor builds one GProperties per child node of the cm.nodePath system property
 * (/command, /tunnel, /nodes, /config), fills /tunnel and /config from local properties files and
 * publishes the map through ConfigUtil; run() then opens the ZooKeeper session. On each
 * SyncConnected the inner ConnectWatcher registers this process as an ephemeral child of /nodes,
 * reads every node in the map, writes /config and /tunnel back to their files and notifies their
 * observers. Later NodeDataChanged events repeat the merge for the node that changed. The client,
 * session id and password are static, so all instances share one session.
 */
package com.zenronix.zk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.zookeeper.CreateMode;
import org.apache.zk.GProperties;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigManager extends  Thread{
    final Logger LOG = LoggerFactory.getLogger(ConfigManager.class);

    /**
     * Static and reassigned by every constructor call when weblogic.Name is set, e.g.
     * weblogic.Name=ms1 gives /servers/ms1/conf/configuration.properties under the config home.
     */
    private static String CONFIG_FILE = "/conf/configuration.properties";   // 配置文件
    private static String TUNNEL_FILE = "/conf/tunnel.properties";  // 隧道文件

    /**
     * Holds the name of a system property whose value is the config home directory; when that
     * property is unset, user.dir is used instead.
     */
    private String defHomeKey = null;
    volatile boolean stopAwait = false;   // 工作状态标示

    private static ZooKeeper zk; //使用zk做为配置管理中心
    /**
     * -1 means there is no session to resume, so run() opens a new one; otherwise run() reattaches
     * with this id and zkSessionPasswd, both saved in procConnect.
     */
    private static long    zkSessionId  = -1L;
    private static byte[]  zkSessionPasswd;

    String connStr;
    String appNode;
    String configHome;
    Map<String, GProperties> propertiesMonitor;


    public String getAppNode() {
        return appNode;
    }

    public Map<String, GProperties> getObservable() {
        return observable;
    }

    Map<String, GProperties> observable;

    public ZooKeeper getZk() {
        return zk;
    }

    /**
     * Resets the session id before closing, so a later run() opens a fresh session instead of
     * trying to resume the closed one.
     */
    public void destroy() {
        zkSessionId = -1L;
        try {
            if (zk != null) zk.close();
        } catch (InterruptedException e) {
            e.printStackTrace();  
        }
    }

    public String getConnStr() {
        return connStr;
    }

    /**
     * At most one instance can be built per JVM, because ConfigUtil.initObservable throws once its
     * static map is filled. If cm.connStr or cm.nodePath is missing, the constructor returns
     * early, observable stays null and nothing is handed to ConfigUtil.
     */
    public ConfigManager(Observer cmdObserver, String defHomeKey) {
        // 按 weblogic Server Name 区分配置文件路径
        String WLS_NAME = System.getProperty("weblogic.Name","");
        if(!"".equals(WLS_NAME))
        {
           CONFIG_FILE = "/servers/" + WLS_NAME + "/conf/configuration.properties";
           TUNNEL_FILE = "/servers/" + WLS_NAME + "/conf/tunnel.properties";
        }

        this.setName("Configuration Manager");

        this.defHomeKey = defHomeKey;
        this.connStr   = System.getProperty("cm.connStr");
        if(connStr == null) {
            LOG.error("system property: cm.connStr is missing");
            return;
        }
        appNode = System.getProperty("cm.nodePath");
        if(appNode == null) {
            LOG.error("system property: cm.nodePath is missing");
            return;
        }
        observable = new HashMap<String, GProperties>();
        GProperties serverObservable = new GProperties();
        // Only the /command entry gets the observer passed in; observers for the other entries
        // must be added later, for example through ConfigUtil.addObserver.
        serverObservable.addObserver(cmdObserver);

        observable.put(appNode +"/command", serverObservable);




        serverObservable = new GProperties();   // 隧道状态
        observable.put(appNode +"/tunnel", serverObservable);

        String tmp = null;
        File tmpFile = null;
        // defHomeKey is looked up as a property name: with defHomeKey cm.home and
        // -Dcm.home=/opt/app, the tunnel file is /opt/app/conf/tunnel.properties.
        String confHome = System.getProperty(defHomeKey, System.getProperty("user.dir"));
        try {
            tmp = confHome + TUNNEL_FILE;
            tmpFile = new File(tmp);
            // Creating the directory and an empty file first lets load succeed on a first start,
            // so the entry starts empty instead of failing. procConnect and procDataChange later
            // overwrite this file with values from ZooKeeper, and the next start reads them back
            // from here.
            tmpFile.getParentFile().mkdirs();
            tmpFile.createNewFile();
            serverObservable.load(tmp);
        } catch (IOException e) {
            LOG.error("file can't found: " + tmp, e);
        }


        serverObservable = new GProperties();  ///nodes
        observable.put(appNode +"/nodes", serverObservable);




        serverObservable = new GProperties();  // 配置属性
        observable.put(appNode +"/config", serverObservable);
        try {
            tmp = confHome + CONFIG_FILE;
            tmpFile = new File(tmp);
            tmpFile.getParentFile().mkdirs();
            tmpFile.createNewFile();
            serverObservable.load(tmp);
        } catch (IOException e) {
            LOG.error("file can't found: " + tmp, e);
        }

        ConfigUtil.initObservable(observable);
    }  


    /**
     * Only starts the connection: the ZooKeeper constructor returns before the session is
     * established, and all later work happens in ConnectWatcher on the client's event thread. main
     * and the Expired handler call run() directly, so it runs on the caller's thread.
     */
    public void run() {
        // Session timeout in milliseconds; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException, which is not caught here.
        String timeOut = System.getProperty("cm.timeout", "3000");
        String zkDisable = System.getProperty("cm.disable");
        // With cm.disable=true no client is created, so only the values loaded from the local
        // files in the constructor are available.
        if ("true".equals(zkDisable)) {
            return;
        }
        try {
            if (zkSessionId == -1) {  // 首次连接 或者很久断开
                zk = new ZooKeeper(connStr, Integer.valueOf(timeOut),
                        new ConnectWatcher(this));
                LOG.debug("create new zkclient");
            } else {
                // Passing the saved id and password asks the server to resume the earlier session,
                // so its ephemeral /nodes entry survives if the session has not expired.
                zk = new ZooKeeper(connStr, Integer.valueOf(timeOut),
                        new ConnectWatcher(this), zkSessionId, zkSessionPasswd);
                LOG.debug("create new zkclient");
            }
        } catch (IOException e) {
            LOG.warn(e.toString());
        }

    }

    /**
     * Manual test entry. It sets SOCKS proxy properties and default connection values and wires a
     * DefaultServerManager as the command observer. It passes "." as the config-home property
     * name, so user.dir is used unless a property named "." is set.
     */
    public static void main(String[] args) throws InterruptedException {
        System.setProperty("socksProxyHost" , "127.0.0.1");
        System.setProperty("socksProxyPort" , "7070");
        System.setProperty("cm.connStr", System.getProperty("cm.connStr", "203.0.113.31:3002"));
        System.setProperty("cm.nodePath", System.getProperty("cm.nodePath", "/com.zenronix.sale/prd/saleWeb"));
        System.setProperty("tc.appName", "zkClient-Test");

        ConfigManager cm = new ConfigManager(new DefaultServerManager(), ".");
        cm.run();

        System.out.println("class.path=" + System.getProperty("java.class.path"));
        System.out.println("CM-ThreadId=" + cm.getId());
        System.out.println("CM-ThreadName=" + cm.getName());
        System.out.println("socksProxyHost=" + System.getProperty("socksProxyHost"));
        System.out.println("socksProxyPort=" + System.getProperty("socksProxyPort"));
        // Nothing ever notifies mtx, so the main thread stays parked here while events are handled
        // on the ZooKeeper client's threads; only an interrupt ends the loop.
        Integer mtx = new Integer(0);
        try {
            synchronized (mtx) {
                for (; ; ) {
                    mtx.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves as the default watcher given to the ZooKeeper constructor, which receives
     * connection-state events and the watches set with getData(path, true). It also serves as the
     * explicit watcher for this process's /nodes entry and for data watches re-armed in
     * procDataChange.
     */
    class ConnectWatcher implements Watcher {
        ConfigManager cm;

        public ConnectWatcher(ConfigManager cm) {
            this.cm = cm;
        }

        @Override
        public void process(WatchedEvent event) {
            // ZooKeeper watches fire once, so listening continues only because procConnect sets
            // watches again on each connect and procDataChange re-arms one on each change.
            switch (event.getType()) {
                case None://none 指的是当前zk的状态
                    switch(event.getState()) {
                        case SyncConnected:
                            procConnect(event);
                            break;
                        case AuthFailed:
                            LOG.error("The ZooKeeper Auth faile for " + cm.getConnStr());
                            break;
                        case Expired:
                            LOG.error("The ZooKeeper Expired for " + cm.getConnStr());
                            // Every watcher of the expired client hears this: the first makes run()
                            // open a new session, the others then find the new client alive.
                            if (!cm.getZk().getState().isAlive()) {
                                zkSessionId  = -1L;
                                cm.run();
                            }
                            break;
                        case Disconnected:
                            LOG.error("The ZooKeeper Disconnected for " + cm.getConnStr());
                            break;
                        default:
                            break;
                    }
                    break;
                case NodeCreated:
                    LOG.info("The Node be created:" + event.getPath());//noting dont do
                    break;
                case NodeDeleted:
                    LOG.info("The Node be deleted:" + event.getPath());
                    break;
                case NodeChildrenChanged:
                    LOG.info("The Node children be changed:" + event.getPath());
                    break;
                case NodeDataChanged:
                    procDataChange(event);
                    break;
                default:
                    // Any event type not listed above leaves the watcher as an unchecked
                    // exception.
                    throw new RuntimeException("Invalid Type value for conversion to EventType");
            }
        }

        /**
         * Runs on every SyncConnected, including a reconnect after Disconnected within the same
         * session, so each step here is repeated on every reconnect.
         */
        private void procConnect(WatchedEvent event) {
            // ConfigUtil gets the live client before any node is read, so callers of
            // ConfigUtil.getZooKeeper see the current session.
            ConfigUtil.initZooKeeper(cm.getZk());
            // Saved so that a later run() can resume this session; Expired and destroy() reset the
            // id to -1.
            zkSessionId = zk.getSessionId();
            zkSessionPasswd = zk.getSessionPasswd();

            registerNode();

            for(Map.Entry<String, GProperties> entry : cm.getObservable().entrySet()) {
                // Every key begins with appNode, so entries are skipped here only when cm.nodePath
                // itself starts with tc.
                if(entry.getKey().startsWith("tc."))continue;

                Properties prop = new Properties();
                String path = entry.getKey();
                byte[] cfgData = null;
                try {
                    // Passing true sets a watch for the default ConnectWatcher, which later raises
                    // NodeDataChanged into procDataChange. If the node is missing, getData throws
                    // and the warning is logged. cfgData then stays null and the entry keeps its
                    // local values, with no watch left on that node.
                    cfgData = cm.getZk().getData(path, true,  null);
                } catch (KeeperException e) {
                    LOG.warn(e.toString());
                } catch (InterruptedException e) {
                    LOG.warn(e.toString());
                }

                if(cfgData != null) {
                    InputStream is = new ByteArrayInputStream(cfgData);
                    try {
                        prop.load(is);
                        is.close();
                    } catch (IOException e) {
                        LOG.warn("error in load properties", e);
                    }

                    GProperties val = entry.getValue();
                    // Values are merged into the GProperties that is already in the shared map, so
                    // observers keep the same object across reconnects.
                    val.putAll(prop);
                    try {
                        // Only /config and /tunnel are written back to disk and notified here;
                        // /command and /nodes are merged without notifying anyone until a later
                        // data change.
                        if(path.equals(cm.getAppNode()+"/config")) {
                           /** 服务端 System.Property 获取 **/ 
                            val.store(System.getProperty(defHomeKey, System.getProperty("user.dir"))
                                    + CONFIG_FILE);

                            entry.getValue().notifyObservers();
                        } else if(path.equals(cm.getAppNode()+"/tunnel")) {
                            val.store(System.getProperty(defHomeKey, System.getProperty("user.dir"))
                                    + TUNNEL_FILE);
                            entry.getValue().notifyObservers();
                        }
                    } catch (IOException e) {
                        LOG.warn("error in save properties", e);
                    }
                }
            }
        }

        /**
         * Announces this process as appNode/nodes/<ip>:<pid>, with the details from getClientInfo
         * stored as the node's data in HashMap toString form. The node is ephemeral, so ZooKeeper
         * removes it when the session ends.
         */
        private void registerNode(){
            Map<String, Object> nodeInfo = getClientInfo();
            String path = cm.getAppNode() +"/nodes"+"/"+ nodeInfo.get("app.ip")+":"+nodeInfo.get("app.pid");

            try {
                // The persistent parent is created on first use, because ZooKeeper cannot create a
                // node under a missing parent.
                if(ConfigManager.this.getZk().exists(cm.getAppNode()+"/nodes", false) == null){
                    ConfigManager.this.getZk().create(cm.getAppNode()+"/nodes", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
                }
                // When a resumed session still owns this node, create throws NodeExistsException;
                // the stack trace is printed and the exists watch below is not set.
                ConfigManager.this.getZk().create(path, nodeInfo.toString().getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);

                // Watches this process's own node. A data change on it reaches procDataChange and
                // its /nodes branch, while a deletion is only logged.
                ConfigManager.this.getZk().exists(path, new ConnectWatcher(cm));
            } catch (KeeperException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        private Map<String,Object> getClientInfo() {
            String port = System.getProperty("tc.appPort");
            String name = System.getProperty("tc.appName");
            RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
            // RuntimeMXBean names have the form pid@host on common JVMs, e.g. 4321@web01 gives
            // 4321.
            String pid = mxBean.getName().split("@")[0];
            Map<String,Object> nodeInfo = new HashMap<String,Object> ();
            InetAddress addr = null;
            String ip = null;
            // If the local host cannot be resolved, ip and hostName stay null and the registered
            // path ends in null:<pid>.
            try {
                addr = InetAddress.getLocalHost();
                ip = addr.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            String hostName = addr != null ? addr.getHostName() : null;
            //一些标准属性  系统 虚拟机 主机名 用户名 ip信息 终端信息
            nodeInfo.put("DIC-zkclient.version","1.4.10");
            nodeInfo.put("app.ip", ip);
            nodeInfo.put("app.port", port);
            nodeInfo.put("app.name", name);
            nodeInfo.put("app.pid", pid);
            nodeInfo.put("java.command", mxBean.getSystemProperties().get("sun.java.command"));
            nodeInfo.put("vm", mxBean.getSystemProperties().get("java.vm.name"));
            nodeInfo.put("os.name", mxBean.getSystemProperties().get("os.name"));
            nodeInfo.put("hostName", hostName);
            nodeInfo.put("user.name", mxBean.getSystemProperties().get("user.name"));
            nodeInfo.put("user.dir", mxBean.getSystemProperties().get("user.dir"));
            return nodeInfo;
        }

        /**
         * Re-reads the changed node with this watcher, which re-arms the one-shot data watch, then
         * merges the values into the matching GProperties. Paths found in the map are handled as
         * in procConnect, except that /command is flagged through setNotify before observers are
         * told. Any other path is checked against the /nodes child pattern.
         */
        private void procDataChange(WatchedEvent event) {
            LOG.info("The Node data is changed: " + event.getPath());
            try {
                Properties prop = new Properties();
                byte[] data = cm.getZk().getData(event.getPath(), this,  null);
                InputStream is = new ByteArrayInputStream(data);
                prop.load(is);
                is.close();

                GProperties val = cm.getObservable().get(event.getPath());
                if(val != null) {
                    val.putAll(prop);
                    if (event.getPath().equals(cm.getAppNode()+"/config")) {
                       /** 服务端 System.Property 获取 **/
                        val.store(System.getProperty(defHomeKey,System.getProperty("user.dir")) + CONFIG_FILE);

                    } else if (event.getPath().equals(cm.getAppNode()+"/tunnel")) {
                        val.store(System.getProperty(defHomeKey,System.getProperty("user.dir")) + TUNNEL_FILE);
                    } else if (event.getPath().equals(cm.getAppNode()+"/command")) {
                        val.setNotify();
                    }
                    val.notifyObservers();
                } else {//其他节点下属性改变 例如某一个ip节点下面属性改变
                    // appNode is inserted into the pattern as is, so regex characters in it, such
                    // as '.', keep their regex meaning. Matches the child names that registerNode
                    // writes, "<ip>:<pid>", e.g. 10.0.0.5:4321.
                    Pattern p = Pattern.compile(cm.getAppNode()+"/nodes"+"/([a-zA-Z0-9.]*):[0-9]*");
                    Matcher m = p.matcher(event.getPath());
                    // find() is not anchored, so the pattern may match anywhere in the event path.
                    if(m.find()){
                        // All matching node children merge into the single /nodes entry, and the
                        // observers of that entry are notified.
                        val = cm.getObservable().get(cm.getAppNode()+"/nodes");
                        val.putAll(prop);
                        val.notifyObservers();
                    }
                }
            } catch (KeeperException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

}
