/*
 * Turns ZkClient connection-state callbacks into Tasks handed to the handler through addTask, so
 * each reaction runs as a Task. Disconnected becomes ZK_DISCONNECTED, and SyncConnected becomes
 * ZK_RECONNECTED, which reruns the leader election. Any other state is only logged.
 */
package org.apache.zk.leaderelection;

import org.I0Itec.zkclient.IZkStateListener;
import org.apache.log4j.Logger;
import org.apache.zookeeper.Watcher;

public class ZKConnectionWatcher implements IZkStateListener {
	private static final Logger LOG = Logger.getLogger(ZKConnectionWatcher.class);
	private final LeaderElectionHandler leaderElectionHandler;

	@SuppressWarnings("javadoc")
	public ZKConnectionWatcher(LeaderElectionHandler leaderElectionHandler) {
		this.leaderElectionHandler = leaderElectionHandler;
	}

	/**
	 * A new session takes no action of its own, since the SyncConnected event that follows
	 * triggers the election.
	 */
	public void handleNewSession() throws Exception {
		LOG.info("New Session established callback from Zookeeper. No need to do anything, wait for the next SyncConnected event from zookeeper");
	}

	public void handleStateChanged(Watcher.Event.KeeperState state) throws Exception {
		LOG.info(new StringBuilder("Received state changed event from Zookeeper : ").append(state).toString());

		switch (state) {
		case Disconnected:
			leaderElectionHandler.addTask(Task.ZK_DISCONNECTED);
			break;
		case SyncConnected:
			leaderElectionHandler.addTask(Task.ZK_RECONNECTED);
			break;
		default:
			LOG.info(new StringBuilder("Ignore state changed event from Zookeeper : ").append(state).toString());
		}
	}
}
