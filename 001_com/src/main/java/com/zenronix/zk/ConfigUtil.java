/*
 * Static registry through which other code reaches the GProperties map built by ConfigManager and
 * its ZooKeeper client. initObservable copies the map in once and records cm.nodePath. The
 * observer methods then look entries up by appNode plus a suffix such as /config. initZooKeeper is
 * called on each connect.
 */
package com.zenronix.zk;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.zk.GProperties;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtil {
	private static final Logger LOG = LoggerFactory
			.getLogger(ConfigUtil.class);
	
	private static final Map<String, GProperties> APPS_PROPERTIES = new HashMap<String, GProperties>();
	
	static ZooKeeper ZK;
	static String appNode;
	
	/**
	 * node is a suffix: with cm.nodePath /app, node /config finds /app/config. An unknown suffix
	 * throws NullPointerException naming the full path.
	 */
	public static synchronized Map addObserver(String node, Observer o) {
		Observable ob = APPS_PROPERTIES.get(appNode + node);
		if(ob == null) {
			throw new NullPointerException(appNode + node +" not exists.");
		}
		ob.addObserver(o);
		return (Map)ob;
	}
		
	public static GProperties getObservable(String node) {
		return APPS_PROPERTIES.get(appNode + node);
	}
	public static synchronized void deleteObserver(String node, Observer o) {
		Observable ob = APPS_PROPERTIES.get(appNode + node);
		if(ob == null) {
            throw new NullPointerException(appNode + node +" is invalid.");
		}
		ob.deleteObserver(o);
	}
	
	public static boolean isInited(){
		return APPS_PROPERTIES.size() > 0;
	}
	
	public static void initObservable(Map app) { //初始化
		appNode = System.getProperty("cm.nodePath");
		if(appNode == null) {
			LOG.error("system property: cm.nodePath is missing");
		}
		// A second call with a filled map throws, and appNode has already been re-read by then.
		if(APPS_PROPERTIES.size() > 0) {
			throw new RuntimeException("Observable is already initializated.");
		}
		APPS_PROPERTIES.putAll(app);
	}
	
	public static void initZooKeeper(ZooKeeper zk) {
		ZK = zk;
	}
	
	public static ZooKeeper getZooKeeper() {
		return ZK;
	}
}
