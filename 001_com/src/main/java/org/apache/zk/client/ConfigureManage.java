/*
 * Keeps an application's property sets in step with ZooKeeper and with local files. The
 * constructor builds four GProperties keyed by znode path (appNode plus /command, /tunnel, /nodes
 * or /config), loads the tunnel and config sets from files under a home directory, and hands the
 * map to ZKUtil. run opens a session, resuming the saved one when it can, with ConnectWatcher as
 * the default watcher. On connect the watcher registers an ephemeral node for this process, reads
 * each keyed znode with a watch, merges the data and saves or notifies; each later data change
 * re-reads and re-arms the watch. The client and the session id and password are static, so every
 * instance shares them.
 */
package org.apache.zk.client;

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
import org.apache.zk.ZKUtil;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureManage extends Thread {
    /**
     * Static, and the constructor reassigns it, so the most recently constructed instance decides
     * the file paths that all instances use.
     */
    private static String CONFIG_FILE = "/conf/configuration.properties";
    private static String TUNNEL_FILE = "/conf/tunnel.properties";

    private static String VERSION = "1.4.4";
    private static final String DIR_CFG = "/config";
    private static final String DIR_NODES = "/nodes";
    private static final String DIR_CMD = "/command";
    private static final String DIR_TUNNEL = "/tunnel";
    public static final String APP_NODE_ENV = "tc.appNode";
    public static final String ZK_SERV_ENV = "tc.cmServer";
    public static final String CM_DISABLE = "cm.disable";
    public static final String CM_TIMEOUT = "cm.timeout";
    private String defHomeKey;
    volatile boolean stopAwait = false;
    final Logger LOG = LoggerFactory.getLogger(ConfigureManage.class);
    /**
     * Static client shared by every instance; the watcher reaches it both directly and through
     * getZk.
     */
    private static ZooKeeper zk;
    /**
     * The value -1 means there is no session to resume. procConnect stores the id and password
     * after each connect, and run uses them to rejoin the same session; destroy and session expiry
     * set it back to -1 so the next run opens a fresh one.
     */
    private static long zkSessionId = -1;
    private static byte[] zkSessionPasswd;
    /**
     * Maps a znode path to the property set its data is merged into; procConnect and
     * procDataChange look entries up by the event path.
     */
    Map<String, GProperties> observable;
    private String appNode;
    private String connStr;
    boolean waitShutdown = true;

    public String getAppNode() {
        return appNode;
    }

    public Map<String, GProperties> getObservable() {
        return observable;
    }

    public ZooKeeper getZk() {
        return zk;
    }

    /**
     * Clears the saved session id before closing, so a later run opens a new session instead of
     * resuming the closed one.
     */
    public void destroy() {
        stopAwait = true;
        waitShutdown = false;
        zkSessionId = -1;
        try {
            if (zk != null) {
                zk.close();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public String getConnStr() {
        return this.connStr;
    }

    public ConfigureManage(Observer cmdObserver, String defHomeKey) {
        // A non-empty server-name property moves both files under /servers/<name>/conf inside the
        // home directory.
        String WLS_NAME = System.getProperty("weblogic.Name", "");
        if (!"".equals(WLS_NAME)) {
            CONFIG_FILE = "/servers/" + WLS_NAME + "/conf/configuration.properties";
            TUNNEL_FILE = "/servers/" + WLS_NAME + "/conf/tunnel.properties";
        }
        setName("Configuration Manager");
        this.defHomeKey = defHomeKey;
        connStr = System.getProperty(ZK_SERV_ENV);
        if (connStr == null) {
            LOG.warn("system property: tc.cmServer is missing");
        }
        appNode = System.getProperty(APP_NODE_ENV);
        if (appNode == null) {
            LOG.warn("system property: tc.appNode is missing");
            // The fallback name only labels the keys; run still checks the system property itself
            // and skips connecting while it is unset.
            appNode = "local";
        }
        // 创建新的observer

        observable = new HashMap<String, GProperties>();
        // 处理命令行=
        GProperties serverObservable = new GProperties();
        // Only the command set gets the caller's observer here. Example: appNode "/a/b" stores it
        // under the key "/a/b/command".
        serverObservable.setNode(appNode);
        serverObservable.addObserver(cmdObserver);
        observable.put(appNode + DIR_CMD, serverObservable);
        // 处理通道属性文件
        serverObservable = new GProperties();
        serverObservable.setNode(appNode);
        observable.put(appNode + DIR_TUNNEL, serverObservable);
        String tmp = null;
        File tmpFile = null;
        // The home directory is the system property whose name is defHomeKey, or the working
        // directory when that property is unset.
        String confHome = System.getProperty(defHomeKey, System
                .getProperty("user.dir"));
        try {
            tmp = confHome + TUNNEL_FILE;
            tmpFile = new File(tmp);
            // Creates the directories and an empty file when they are missing, so the first start
            // loads an empty set instead of failing; any IOException is logged and the set stays
            // empty.
            tmpFile.getParentFile().mkdirs();
            tmpFile.createNewFile();
            serverObservable.load(tmp);
        } catch (IOException e1) {
            LOG.error("file can't found: " + tmp, e1);
        }
        // 处理nodes配置文件
        serverObservable = new GProperties();
        serverObservable.setNode(appNode);

        observable.put(appNode + DIR_NODES, serverObservable);
        // 处理server配置文件
        serverObservable = new GProperties();
        serverObservable.setNode(appNode);
        observable.put(appNode + DIR_CFG, serverObservable);

        try {
            tmp = confHome + CONFIG_FILE;
            tmpFile = new File(tmp);
            tmpFile.getParentFile().mkdirs();
            tmpFile.createNewFile();
            serverObservable.load(tmp);
        } catch (IOException e1) {
            LOG.error("file can't found: " + tmp, e1);
        }

        // 将所有的属性保存在ZkUtil也一份
         ZKUtil.initObservable(appNode, observable);
    }

    @Override
    public void run() {
        // The timeout is in milliseconds and defaults to 3000; a non-numeric value makes
        // Integer.valueOf throw a NumberFormatException.
        String timeOut = System.getProperty(CM_TIMEOUT, "3000");
        String zkDisable = System.getProperty(CM_DISABLE);

        // No connection is made when the disable flag is "true", when the app-node property is
        // unset, or when no server string was given.
        if ("true".equals(zkDisable) || System.getProperty(APP_NODE_ENV) == null || connStr == null) {

            return;
        }

        // 连接ZooKeeper
        try {
            // The ZooKeeper constructor returns before the session is up; the connection result
            // arrives later as an event to ConnectWatcher.
            if (zkSessionId == -1) {
                zk = new ZooKeeper(connStr, Integer.valueOf(timeOut),
                        new ConnectWatcher(this));
                LOG.debug("create new zkclient");
            } else {
                zk = new ZooKeeper(connStr, Integer.valueOf(timeOut),
                        new ConnectWatcher(this), zkSessionId, zkSessionPasswd);
                LOG.debug("create new zkclient");
            }

        } catch (IOException e) {
            // A failed client construction is only logged, and zk keeps whatever it held before.
            LOG.warn(e.toString());
        }

        return;
    }

    /**
     * Manual test entry: fills in default properties, calls run on the current thread instead of
     * starting a new one, then blocks forever on a private lock so the client's event thread can
     * keep handling events.
     */
    public static void main(String[] args) throws InterruptedException {
        // java -cp target/classes;target/dependency/* org.apache.zk.client.ConfigureManage
        System.setProperty(ZK_SERV_ENV, System.getProperty(ZK_SERV_ENV, "203.0.113.10:3002"));
        System.setProperty(APP_NODE_ENV, System.getProperty(APP_NODE_ENV, "/com.example.sale/prd/saleWeb"));
        System.setProperty("tc.appName", "zkClient-Test");
        ConfigureManage cm = new ConfigureManage(new DefaultServerManage(), ".");
        cm.run();
        System.out.println("class.path=" + System.getProperty("java.class.path"));
        System.out.println("CM-ThreadId=" + cm.getId());
        System.out.println("CM-ThreadName=" + cm.getName());
        Integer mtx = new Integer(0);
        try {
            synchronized (mtx) {
                while (true)
                    mtx.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts as the session's default watcher and also as the one-shot watcher for getData and
     * exists calls, so both session and node events come to process.
     */
    class ConnectWatcher implements Watcher {
        ConfigureManage cm;

        public ConnectWatcher(ConfigureManage cm) {
            this.cm = cm;
        }

        public void process(WatchedEvent event) {
            // Type None carries session state changes; the other types are changes on watched
            // paths.
            switch (event.getType()) {
            case None:
                switch (event.getState()) {
                case SyncConnected:
                    procConnect(event);
                    break;
                case Disconnected:
                    LOG.error("The ZooKeeper Disconnected for " + cm.getConnStr());
                    break;
                case Expired:
                    LOG.error("The ZooKeeper Expired for " + cm.getConnStr());
                    // Every watcher of the expired client hears this; the first opens a new session.
                    if (!cm.getZk().getState().isAlive()) {
                        zkSessionId = -1;
                        cm.run();
                    }
                    break;
                case AuthFailed:
                    LOG.error("The ZooKeeper Auth faile for " + cm.getConnStr());
                    break;
                }
                break;
            case NodeCreated:
                LOG.info("The Node be created:" + event.getPath());
                break;
            case NodeDeleted:
                LOG.info("The Node be deleted:" + event.getPath());
                break;
            case NodeDataChanged:
                procDataChange(event);
                break;
            case NodeChildrenChanged:
                LOG.info("The Node children be changed:" + event.getPath());
                break;
            default:
                // Any event type not listed above throws a RuntimeException on the client's event
                // thread.
                throw new RuntimeException("Invalid Type value for conversion to EventType");
            }

        }

        /**
         * Order matters: ZKUtil receives the client first, the session id and password are saved
         * for resuming, this process's node is registered, and then every keyed znode is read.
         */
        private void procConnect(WatchedEvent event) {
            ZKUtil.initZooKeeper(cm.getZk());
            zkSessionId = zk.getSessionId();
            zkSessionPasswd = zk.getSessionPasswd();
            registerNode();
            for (Map.Entry<String, GProperties> entry : cm.getObservable().entrySet()) {
                // Keys that start with "tc." are skipped here.
                if (entry.getKey().startsWith("tc.")) {
                    continue;
                }
                Properties prop = new Properties();
                String path = entry.getKey();
                byte[] cfgData = null;
                try {
                    // Passing true registers the default watcher, so a later change to this znode
                    // arrives as NodeDataChanged; on failure, such as a missing znode, cfgData
                    // stays null and the entry is skipped.
                    cfgData = cm.getZk().getData(path, true, null);
                } catch (KeeperException e) {

                    LOG.warn(e.toString());
                } catch (InterruptedException e) {
                    LOG.warn(e.toString());
                }
                if (cfgData != null) {
                    InputStream is = new ByteArrayInputStream(cfgData);
                    try {
                        prop.load(is);
                        is.close();
                    } catch (IOException e) {
                        LOG.warn("error in load properties", e);
                    }
                    GProperties val = entry.getValue();
                    // Merging marks the set changed only when a value differs. The command and
                    // nodes sets are merged here but not notified, so their changed mark waits for
                    // the next notification.
                    val.putAll(prop);

                    // 更新后要保存，更改的同样保存，如果没在集群成功的启动
                    // 配置服务中心，则本地的配置文件则要用到
                    try {
                        if (path.equals(cm.getAppNode() + DIR_CFG)) {
                            // The file is written on every connect, whether or not anything
                            // changed, before the observers are told.
                            val.store(System.getProperty(defHomeKey, System.getProperty("user.dir"))
                                    + CONFIG_FILE);
                            entry.getValue().notifyObservers();
                        } else if (path.equals(cm.getAppNode() + DIR_TUNNEL)) {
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
         * Builds the path appNode/nodes/<ip>:<pid>; for example app node "/a/b" and pid 4321 give
         * "/a/b/nodes/<ip>:4321".
         */
        private void registerNode() {
            // 获取客户端基本信息
            Map<String, Object> nodeInfo = getClientInfo();
            String path = new StringBuilder().append(cm.getAppNode()).append(DIR_NODES).append("/")
                    .append(nodeInfo.get("app.ip")).append(":").append(nodeInfo.get("app.pid"))
                    .toString();
            try {
                // 如果路径不存在，则新建所有目录
                if (getZk().exists(cm.getAppNode() + DIR_NODES, false) == null) {
                    getZk().create(cm.getAppNode() + DIR_NODES, new byte[0],
                            ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
                }
                // 建立客户端节点
                getZk().create(path, nodeInfo.toString().getBytes(),
                        ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
                // Sets a one-shot watch on this process's own node, so a change to it or its
                // deletion reaches process.
                getZk().exists(path, new ConnectWatcher(cm));
            } catch (KeeperException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private Map<String, Object> getClientInfo() {
            String port = System.getProperty("tc.appPort");
            String name = System.getProperty("tc.appName");
            RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
            // The pid is the text before '@' in the runtime name.
            String pid = mxBean.getName().split("@")[0];

            Map<String, Object> nodeInfo = new HashMap<String, Object>();
            InetAddress addr = null;
            String ip = null;
            try {
                addr = InetAddress.getLocalHost();
                ip = addr.getHostAddress();
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }
            // When the local host lookup fails, both ip and hostName are null.
            String hostName = addr != null ? addr.getHostName() : null;
            nodeInfo.put("DIC-zkclient.version", VERSION);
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
         * Re-reads the data with this watcher, which re-arms the one-shot watch. A known path is
         * merged into its set; the config and tunnel sets are saved to their files, and the
         * command set is forced changed so that a repeated command, such as "restart" sent twice,
         * still reaches observers.
         */
        private void procDataChange(WatchedEvent event) {
            LOG.info("The Node data is changed: " + event.getPath());
            try {
                Properties prop = new Properties();
                byte[] data = cm.getZk().getData(event.getPath(), this, null);
                InputStream is = new ByteArrayInputStream(data);
                prop.load(is);
                is.close();
                GProperties val = cm.getObservable().get(event.getPath());
                if (val != null) {
                    val.putAll(prop);

                    if (event.getPath().equals(cm.getAppNode() + DIR_CFG)) {
                        val.store(System.getProperty(defHomeKey, System.getProperty("user.dir"))
                                + CONFIG_FILE);
                    } else if (event.getPath().equals(cm.getAppNode() + DIR_TUNNEL)) {
                        val.store(System.getProperty(defHomeKey, System.getProperty("user.dir"))
                                + TUNNEL_FILE);
                    } else if (event.getPath().equals(cm.getAppNode() + DIR_CMD)) {
                        val.setNotify();
                    }
                    val.notifyObservers();
                } else {
                    // 不是properties配置数据，可能是nodes下的
                    Pattern p = Pattern.compile(new StringBuilder().append(cm.getAppNode())
                            .append(DIR_NODES).append("/([a-zA-Z0-9.]*):[0-9]*").toString());
                    Matcher m = p.matcher(event.getPath());
                    if (m.find()) {
                        val = cm.getObservable().get(
                                cm.getAppNode() + DIR_NODES);
                        val.putAll(prop);
                        val.notifyObservers();
                    }
                }

            } catch (KeeperException e) {
                // Any exception is printed, and when getData fails the watch for that path is not
                // re-armed.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
