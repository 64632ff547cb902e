package com.zenronix.zk;

import org.apache.zk.GProperties;

public abstract class AbstractConfigManagerClient {
	/**
	 * The value of key in the application's config set, or null where it is absent or nothing is
	 * registered yet.
	 */
	public Object getProperty(String key) {
		GProperties config = ConfigUtil.getObservable(Constants.DIR_CFG);
		return config == null ? null : config.get(key);
	}
}
