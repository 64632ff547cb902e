/*
 * Extends ZkClient with watchForData, which uses exists with a watch to register interest in a
 * path and throws ZkNoNodeException if the node is missing.
 */
package org.apache.zk.leaderelection;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.exception.ZkNoNodeException;

public class ZkClientExtn extends ZkClient {

	@SuppressWarnings("javadoc")
	public ZkClientExtn(String zkServers, int sessionTimeout, int connectionTimeout) {
		super(zkServers, sessionTimeout, connectionTimeout);
	}

	public void watchForData(String path) {
		if (!exists(path, true)) {
			throw new ZkNoNodeException(new StringBuilder("Adding watch on path ").append(path).append(" not successful.").toString());
		}
	}
}
