package org.apache.zk.leaderelection;

/**
 * Various kind of task that we purposefully trigger on the detection of various kind of events.
 *
 */
public enum Task {

	/**
	 * Tasks are dispatched by constant, so each trigger stays distinct even when two tasks run the
	 * same action.
	 */
	LEADER_ELECTION {
		@Override
		void execute(LeaderElectionHandler leaderElectionHandler) {
			leaderElectionHandler.performLeaderElection();
			
		}
	}, ZK_DISCONNECTED {
		@Override
		void execute(LeaderElectionHandler leaderElectionHandler) {
			leaderElectionHandler.handleZkDisconnected();
		}
	}, ZK_RECONNECTED {
		@Override
		void execute(LeaderElectionHandler leaderElectionHandler) {
			leaderElectionHandler.performLeaderElection();
		}
	};

	abstract void execute(LeaderElectionHandler leaderElectionHandler);
}
