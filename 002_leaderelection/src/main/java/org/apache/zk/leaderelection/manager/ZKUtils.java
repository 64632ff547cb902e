package org.apache.zk.leaderelection.manager;

/**
 * Utilities for Zookeeper related implementation
 *
 */
public class ZKUtils {
	private static final String START_SLASH = "/";
	private static final char START_SLASH_CHAR = START_SLASH.charAt(0);
	
	/**ephemeral node path conditions: 
	 * It should have at least one / in the string 
	 * It should not be empty string
	 * String from the last / would tell the node path.
	 * @param string - any string
	 * @return everything from the last '/' (inclusive) if not "" , otherwise ""
	 */
	public static String getEphemeral(String string) {
		if(StringUtils.isEmpty(string) || !string.contains(START_SLASH)){
			return "";
		}
		return string.substring(string.lastIndexOf(START_SLASH), string.length());
	}
	public static String getPersistentPath(String string){
		if(StringUtils.isEmpty(string) || !string.contains(START_SLASH)){
			return "";
		}
		return string.substring(0, string.lastIndexOf(START_SLASH));
	}
	/**
	 * validates ZK path , should not be empty,should start with a / and should not end with /.
	 * @param zkPath
	 */
	public static void validateZKPath(String zkPath) {
		if(StringUtils.isEmpty(zkPath)){
			throw new IllegalArgumentException("Zookeeper path is not available in the configurations provided to start the process.");
		}
		if(START_SLASH_CHAR != zkPath.charAt(0) || START_SLASH_CHAR == zkPath.charAt(zkPath.length() - 1)){
			throw new IllegalArgumentException("Zookeeper path should start with a '/' and should not end with a '/'");
		}
	}
}
