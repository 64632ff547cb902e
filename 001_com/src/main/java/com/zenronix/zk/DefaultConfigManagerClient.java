/*
 * Adds a string getter that falls back to a default when the value is null.
 */
package com.zenronix.zk;

public class DefaultConfigManagerClient extends AbstractConfigManagerClient {
	public String getProperty(String key,String defaultValue){
		Object value=super.getProperty(key);
		if(value==null) return defaultValue;
		return (String)value;
	}
}
