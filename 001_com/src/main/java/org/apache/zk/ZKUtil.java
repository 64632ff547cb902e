package org.apache.zk;

import java.util.HashMap;
import java.util.Map;

import org.apache.zookeeper.ZooKeeper;

public class ZKUtil {
	/**
	 * One registry per class loader, keyed by full path such as <tc.appNode>/config.
	 */
	private static final Map<String, GProperties> APPS_PROPERTIES = new HashMap<String, GProperties>();

	static ZooKeeper ZK;

	public static boolean isInited(){
		return APPS_PROPERTIES.size() > 0;
	}

	public static void initObservable(String appNode, Map app) { //初始化
		if(APPS_PROPERTIES.size() > 0) {
			throw new RuntimeException("Observable is already initializated.");
		}
		APPS_PROPERTIES.putAll(app);
	}

	public static void initZooKeeper(ZooKeeper zk) {
		ZK = zk;
	}
}
