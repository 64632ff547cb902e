/*
 * Reacts to ZooKeeper session and node events for a ConfigManagerCenter. On SyncConnected it
 * registers this process as an ephemeral child under the application's nodes path. It then reads
 * the monitored paths into their properties objects, and stores and notifies the config and tunnel
 * ones. Data-change events re-read the node, re-arm the watch, merge and store the data, and
 * notify observers. Other events are only logged.
 */
package com.zenronix.zk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectWatcher implements Watcher {
	final Logger LOG =LoggerFactory.getLogger(ConnectWatcher.class);
    ConfigManagerCenter cmc;

    public ConnectWatcher(ConfigManagerCenter cm){
        cmc=cm;
    }

    public void process(WatchedEvent event) {
    	
    	// Type None carries session state changes; the other types are node events that carry a
    	// path.
    	switch(event.getType()) {
    	case None:
    		switch(event.getState()){
	    	case SyncConnected:
	    		// Runs on each SyncConnected, so registration and reload also happen again after a
	    		// reconnect.
	    		procConnect(event);
	    		break;
	    	case Disconnected:
	    		LOG.error("The ZooKeeper Disconnected for "+cmc.getConnStr());
	    		break;
	    	case AuthFailed:
	    		LOG.error("The ZooKeeper Auth faile for "+cmc.getConnStr());
	    		break;
	    	case Expired:
	    		LOG.error("The ZooKeeper Expired for "+cmc.getConnStr());
	    		break;
	    		//TODO 还可以分出很多状态来处理。
    		}
    		break;
    	case NodeCreated:
    		LOG.info("The Node be created:"+event.getPath());
    		break;
    	case NodeDeleted:
    		LOG.info("The Node be deleted:"+event.getPath());
    		break;
    	case NodeDataChanged:
    		procDataChange(event);
    		break;
    	case NodeChildrenChanged:
    		LOG.info("The Node children be changed:"+event.getPath());
    		break;
    	default :
    		// An event type outside the cases above aborts with an exception rather than being
    		// ignored.
    		throw new RuntimeException("Invalid Type value for conversion to EventType");
    	}
    }

	private void procConnect(WatchedEvent event) {
		//注册节点
		registerNode();
		
		for(Map.Entry<String,org.apache.zk.GProperties> val :cmc.propertiesMonitor.entrySet()){
			if(val.getKey().startsWith("tc.")) continue;
			Properties prop = new Properties();
			byte[] cfgData = null;
			String path = val.getKey();
			try {

                // Passing true also sets a watch through the session's default watcher, so a later
                // change raises an event.
                cfgData= cmc.getZk().getData(path, true, null);
			} catch (KeeperException e) {
			    LOG.warn(e.toString());
			} catch (InterruptedException e) {
			    LOG.warn(e.toString());
			}
			if(cfgData!=null){
				InputStream is = new ByteArrayInputStream(cfgData);
				try {
					prop.load(is);
					is.close();
				} catch (IOException e) {
					LOG.warn("error in load properties",e);
				}
				org.apache.zk.GProperties gp = val.getValue();
				// Only new or differing values mark the object changed, so notifyObservers below
				// reaches observers only when something actually changed.
				gp.putAll(prop);
				try {
					// Only the config and tunnel paths are written to local files and notified;
					// any other path is merged silently.
					if(path.equals(cmc.getAppNode()+Constants.DIR_CFG)){
						gp.store(cmc.configHome+Constants.CONFIG_FILE);
						val.getValue().notifyObservers();
					}else if(path.equals(cmc.getAppNode()+Constants.DIR_TUNNEL)){
						gp.store(cmc.configHome+Constants.TUNNEL_FILE);
						val.getValue().notifyObservers();
					}
				} catch (IOException e) {
					LOG.warn("error in save properties",e);
				}
			}
		}
	}
	
	
	
	private void registerNode() {
		Map<String,Object> nodeInfo=getClientInfo();
		String path=cmc.getAppNode()+Constants.DIR_NODES+"/"+nodeInfo.get("app.ip")+":"+nodeInfo.get("app.pid");
		try{
			// The persistent parent is created on first use, since create needs an existing
			// parent.
			if(cmc.getZk().exists(cmc.getAppNode()+Constants.DIR_NODES, false)==null){
				cmc.getZk().create(cmc.getAppNode()+Constants.DIR_NODES, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			}
			// The ephemeral node disappears when the session ends; if it already exists, create
			// throws and only a warning is logged.
			cmc.getZk().create(path, nodeInfo.toString().getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
			// Watches the new node with a fresh watcher so its deletion or data changes come back
			// through process.
			cmc.getZk().exists(path, new ConnectWatcher(cmc));
		} catch (KeeperException e) {
			LOG.warn("fail to register nodes",e);
		} catch (Exception e) {
			LOG.warn("fail to register nodes",e);
		}
	}

	private Map<String,Object> getClientInfo(){
		RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
		// Takes the runtime name up to the first '@' as the pid, e.g. 4242@host gives 4242.
		String pid = mxBean.getName().split("@")[0];
		Map<String, Object> nodeInfo = new HashMap<String, Object>();
		InetAddress addr = null;
		String ip = null;
		try {
			// If the local host cannot be resolved, ip and hostName stay null and are stored as
			// null.
			addr = InetAddress.getLocalHost();
			ip = addr.getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		String hostName = addr == null ? null : addr.getHostName(); 
		nodeInfo.put("DIC-zkclient.version",Constants.VERSION);
		nodeInfo.put("app.desc",Constants.APP_DESC);
		nodeInfo.put("app.ip",ip);
		nodeInfo.put("app.pid",pid);
		nodeInfo.put("java.command",mxBean.getSystemProperties().get("sun.java.command"));
		nodeInfo.put("vm",mxBean.getSystemProperties().get("java.vm.name"));
		//OS properties
		nodeInfo.put("os.name", mxBean.getSystemProperties().get("os.name"));
		nodeInfo.put("hostName",hostName);
		nodeInfo.put("user.name",mxBean.getSystemProperties().get("user.name"));
		nodeInfo.put("user.dir",mxBean.getSystemProperties().get("user.dir"));
		return nodeInfo;
	}
	
	private void procDataChange(WatchedEvent event) {
		LOG.info("The Node data is changed: "+event.getPath());
		try {
			Properties prop  = new Properties();
			// Passing this re-arms the watch, as ZooKeeper watches fire once; without it later
			// changes would go unseen.
			byte[] data = cmc.getZk().getData(event.getPath(), this, null);
			InputStream is = new ByteArrayInputStream(data);
			prop.load(is);
			is.close();
			org.apache.zk.GProperties val =cmc.propertiesMonitor.get(event.getPath());
			if(val!=null){
				val.putAll(prop);
				if(event.getPath().equals(cmc.getAppNode()+Constants.DIR_CFG)){
					val.store(cmc.configHome+Constants.CONFIG_FILE);
				}else if(event.getPath().equals(cmc.getAppNode()+Constants.DIR_TUNNEL)){
					val.store(cmc.configHome+Constants.TUNNEL_FILE);
				}else if(event.getPath().equals(cmc.getAppNode()+Constants.DIR_CMD)){
					// Command data forces a notification even when the merged values are
					// unchanged.
					val.setNotify();
				}
				val.notifyObservers();
			}else{//可能是nodes节点
				// Paths not in the monitor map are treated as node entries when they look like
				// ".../nodes/<ip>:<pid>", as registerNode names them; their data is merged into the
				// nodes map.
				Pattern p=Pattern.compile(cmc.getAppNode()+Constants.DIR_NODES+"/([a-zA-Z0-9.]*):[0-9]*");
				Matcher m=p.matcher(event.getPath()); 
				if(m.find()){
					// Data from a matching node entry is merged into the object kept under the
					// nodes path.
					val = cmc.propertiesMonitor.get(cmc.getAppNode()+Constants.DIR_NODES);
					if(val!=null){
						val.putAll(prop);
						val.notifyObservers();
					}
				}
			}
		} catch (KeeperException e) {
			LOG.warn("KeeperException", e);
		} catch (InterruptedException e) {
			LOG.warn("InterruptedException", e);
		} catch (IOException e) {
			LOG.warn("IOException", e);
		}
	}
}
