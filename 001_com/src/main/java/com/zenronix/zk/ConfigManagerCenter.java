/*
 * Watches three ZooKeeper nodes under a path given by the caller and passes their properties to
 * Observers registered through the add...Observer methods. run() opens or resumes the session. On
 * connect, ConnectWatcher only sets exists watches, so values arrive when a node is created or its
 * data changes, not at startup. procDataChange reads the node, re-arms the watch, merges the
 * values into the matching GProperties, writes /config to a local file and notifies observers. The
 * client, session id and password are static and separate from those in ConfigManager.
 */
package com.zenronix.zk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

import org.apache.zk.GProperties;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Variant driven by constructor arguments that watches appNode/config, appNode/command and
 * appNode/tunnel.
 */
public class ConfigManagerCenter extends Thread {
	final Logger LOG = LoggerFactory.getLogger(ConfigManagerCenter.class);

	private static String CONFIG_FILE = "/conf/configuration.properties"; // 配置文件
	private static String TUNNEL_FILE = "/conf/tunnel.properties"; // 隧道文件

	private static ZooKeeper zk; // 使用zk做为配置管理中心
	private static long zkSessionId = -1L;
	private static byte[] zkSessionPasswd;

	String connStr;
	String appNode;
	String configHome;
	/**
	 * Holds appNode/config, appNode/command and appNode/tunnel; lookups of any other path return
	 * null.
	 */
	Map<String, GProperties> propertiesMonitor = new HashMap<String, GProperties>();

	public String getAppNode() {
		return appNode;
	}

	public ZooKeeper getZk() {
		return zk;
	}

	public void destroy() {
		zkSessionId = -1L;
		try {
			if (zk != null)
				zk.close();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getConnStr() {
		return connStr;
	}

	/**
	 * configHome is kept as the name of a system property that procDataChange reads to locate the
	 * config file. No local file is loaded here, so all three entries start empty.
	 */
	public ConfigManagerCenter(String nodePath, String connStr, String configHome) {
		// 按 weblogic Server Name 区分配置文件路径
		String WLS_NAME = System.getProperty("weblogic.Name", "");
		if (!"".equals(WLS_NAME)) {
			CONFIG_FILE = "/servers/" + WLS_NAME + "/conf/configuration.properties";
			TUNNEL_FILE = "/servers/" + WLS_NAME + "/conf/tunnel.properties";
		}

		this.setName("Configuration Manager Server");
		appNode = nodePath;
		this.connStr = connStr;
		this.configHome = configHome;
		propertiesMonitor.put(appNode + "/config", new GProperties());
		propertiesMonitor.put(appNode + "/command", new GProperties());
		propertiesMonitor.put(appNode + "/tunnel", new GProperties());
	}
	
	public void addObserver(Observer o){
		propertiesMonitor.get(appNode + "/config").addObserver(o);
	}

	public void addConfigObserver(Observer o) {
		propertiesMonitor.get(appNode + "/config").addObserver(o);
	}

	public void addTunnelObserver(Observer o) {
		propertiesMonitor.get(appNode + "/tunnel").addObserver(o);
	}

	public void addCmdObserver(Observer o) {
		propertiesMonitor.get(appNode + "/command").addObserver(o);
	}

	/**
	 * Only starts the connection; events are then handled by ConnectWatcher. A non-numeric
	 * cm.timeout makes Integer.valueOf throw NumberFormatException out of run().
	 */
	public void run() {
		String timeOut = System.getProperty("cm.timeout", "3000");
		String zkDisable = System.getProperty("cm.disable");
		if ("true".equals(zkDisable)) {// 本地关闭远程配置监听和配置文件修改
			return;
		}

		try {
			if (zkSessionId == -1) { // 首次连接 或者很久断开
				zk = new ZooKeeper(connStr, Integer.valueOf(timeOut), new ConnectWatcher(this));
				LOG.debug("create new zkclient");
			} else { // 之前被注销，现在重新连接
				zk = new ZooKeeper(connStr, Integer.valueOf(timeOut), new ConnectWatcher(this), zkSessionId,
						zkSessionPasswd);
				LOG.debug("create new zkclient");
			}
		} catch (IOException e) {
			LOG.warn(e.toString());
		}

	}

	public static void main(String[] args) throws InterruptedException {
		String connStr = System.getProperty("cm.connStr", "203.0.113.31:3002");
		String nodePath = System.getProperty("cm.nodePath", "/com.zenronix.demo/dev/demo");
		String configHome = "conf";
		ConfigManagerCenter cm = new ConfigManagerCenter(nodePath, connStr, configHome);
		cm.run();
		
		System.out.println("class.path=" + System.getProperty("java.class.path"));
		System.out.println("CM-ThreadId=" + cm.getId());
		System.out.println("CM-ThreadName=" + cm.getName());

		Integer mtx = new Integer(0);
		try {
			synchronized (mtx) {
				for (;;) {
					mtx.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	class ConnectWatcher implements Watcher {
		ConfigManagerCenter cm;

		public ConnectWatcher(ConfigManagerCenter cm) {
			this.cm = cm;
		}

		@Override
		public void process(WatchedEvent event) {
			switch (event.getType()) {
			case None:// none 指的是当前zk的状态
				switch (event.getState()) {
				case SyncConnected:
					procConnect(event);
					break;
				case AuthFailed:
					LOG.error("The ZooKeeper Auth faile for " + cm.getConnStr());
					break;
				case Expired:
					LOG.error("The ZooKeeper Expired for " + cm.getConnStr());
					// zk is the static field, so after the first watcher calls run() the check
					// sees the new live client and the remaining watchers skip the reconnect.
					if (!zk.getState().isAlive()) {
						zkSessionId = -1L; // 避免下次重连后 Session 不一致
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
				LOG.info("The Node be created:" + event.getPath());
				// The node was absent at connect: load it and watch it from now on.
				procDataChange(event);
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
				throw new RuntimeException("Invalid Type value for conversion to EventType");
			}
		}

		/**
		 * Current data is not read here. exists(path, true) leaves a watch whether or not the node
		 * exists: it fires NodeCreated for a missing node and NodeDataChanged for an existing one,
		 * and both reach procDataChange.
		 */
		private void procConnect(WatchedEvent event) {
			zkSessionId = zk.getSessionId();
			zkSessionPasswd = zk.getSessionPasswd();

			for (Map.Entry<String, GProperties> entry : propertiesMonitor.entrySet()) {
				String path = entry.getKey();

				try {
					zk.exists(path, true);
				} catch (Exception e) {
					LOG.warn(e.toString());
				}
			}
		}

		private void procDataChange(WatchedEvent event) {
			LOG.info("The Node data is changed: " + event.getPath());

			// Paths with c. anywhere past the first character are ignored, e.g. /app/tc.x.
			// Returning before getData also leaves that node with no watch.
			if (event.getPath().indexOf("c.") > 0) {
				LOG.info("The Node data is from c.* : " + event.getPath());
				return;
			}

			try {
				Properties prop = new Properties();
				byte[] data = zk.getData(event.getPath(), this, null);
				InputStream is = new ByteArrayInputStream(data);
				prop.load(is);
				is.close();
				// Only the three monitored paths have entries here, and they are also the only
				// paths watched, so events reaching this point come from them.
				GProperties val = propertiesMonitor.get(event.getPath());
				val.putAll(prop);

				if (event.getPath().equals(appNode + "/config")) {
					// configHome is a property name: with configHome cfg.dir and
					// -Dcfg.dir=/opt/app, the file is /opt/app/conf/configuration.properties.
					// /tunnel is merged and notified but not written to disk.
					String confHome = System.getProperty(configHome);
					val.store(confHome + CONFIG_FILE);
				} else if (event.getPath().equals(appNode + "/command")) {
					val.setNotify();
				}
				val.notifyObservers();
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
