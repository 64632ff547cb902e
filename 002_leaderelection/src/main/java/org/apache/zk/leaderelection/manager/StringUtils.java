package org.apache.zk.leaderelection.manager;

public class StringUtils {
	/** true for null or "". */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}
}
