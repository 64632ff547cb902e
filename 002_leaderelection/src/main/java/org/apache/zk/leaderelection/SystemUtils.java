/*
 * Ends the whole JVM at once with exit status -1.
 */
package org.apache.zk.leaderelection;

public class SystemUtils {

	public static void exitSystem() {
		System.exit(-1);
	}
}
