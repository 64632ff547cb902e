/*
 * Implements the node's election state machine, where each constant's fireEvent maps an incoming
 * Event to one handler callback and then records the next state on the handler through
 * setNewState. The current state lives in the handler, not in the enum, so the caller must pick
 * the constant to fire on from the handler's state. Events a state does not handle are logged and
 * ignored, and the handler's state is left unchanged.
 */
package org.apache.zk.leaderelection;

import org.apache.log4j.Logger;

/**
 * Represents different states a node can be in. For each node state, this class
 * also provides corresponding state transition action for a specific event. In
 * this model,events and their detection are completely decoupled from the
 * actions to be performed on an event. Client can assign custom action to each
 * node state.
 * 
 */
public enum NodeState {

	/**
	 * Only the first election result is accepted here; a NEUTRAL event arriving before any
	 * election is logged and dropped.
	 */
	INITIAL {
		@Override
		void fireEvent(LeaderElectionHandler leaderElectionHandler, ElectionInfo info, Event event) {
			switch (event) {
			case ELECTED_AS_ACTIVE:
				logActions(Event.ELECTED_AS_ACTIVE, "StartAsActive");
				leaderElectionHandler.startAsLeaderAction();
				setNewState(leaderElectionHandler, ACTIVE);
				break;
			case ELECTED_AS_STANDBY:
				logActions(Event.ELECTED_AS_STANDBY, "StartAsStandBy");
				leaderElectionHandler.startAsSlaveAction(info);
				setNewState(leaderElectionHandler, STANDBY);
				break;
			default:
				logInvalidTransitions(event, INITIAL);
			}
		}
	},
	/**
	 * A leader leaving leadership passes through DISCONNECTED first, so its state stops reading
	 * ACTIVE before the step-down callback runs.
	 */
	ACTIVE {
		@Override
		void fireEvent(LeaderElectionHandler leaderElectionHandler, ElectionInfo info, Event event) {
			switch (event) {
			case ELECTED_AS_STANDBY:
				logActions(Event.ELECTED_AS_STANDBY, "SwitchFromActiveToStandBy");
				// The state is set before the callback, so if switchFromLeaderToSlaveAction
				// throws, the handler is left in DISCONNECTED rather than ACTIVE.
				setNewState(leaderElectionHandler, DISCONNECTED);
				leaderElectionHandler.switchFromLeaderToSlaveAction(info);
				setNewState(leaderElectionHandler, STANDBY);
				break;
			case NEUTRAL:
				logActions(Event.NEUTRAL, "SwitchFromActiveToNeutral");
				// No further state is set after this callback, so DISCONNECTED is where the leader
				// ends up.
				setNewState(leaderElectionHandler, DISCONNECTED);
				leaderElectionHandler.switchFromLeaderToDisconnectedAction();
				break;
			default:
				logInvalidTransitions(event, ACTIVE);
			}
		}
	},
	/**
	 * In this branch the callback runs before the state is set, so if a callback throws, the
	 * handler still reads STANDBY.
	 */
	STANDBY {
		@Override
		void fireEvent(LeaderElectionHandler leaderElectionHandler, ElectionInfo info, Event event) {
			switch (event) {
			case ELECTED_AS_ACTIVE:
				logActions(Event.ELECTED_AS_ACTIVE, "SwitchFromStandByToActive");
				leaderElectionHandler.switchFromSlaveToLeaderAction();
				setNewState(leaderElectionHandler, ACTIVE);
				break;
			case ELECTED_AS_STANDBY:
				// Staying standby while a new leader is elected still counts as a transition, and
				// the new ElectionInfo is handed to leaderChangedAction.
				logActions(Event.ELECTED_AS_STANDBY, "ActiveChanged");
				leaderElectionHandler.leaderChangedAction(info);
				setNewState(leaderElectionHandler, STANDBY);
				break;
			case NEUTRAL:
				logActions(Event.NEUTRAL, "SwitchFromStandByToNeutral");
				leaderElectionHandler.switchFromSlaveToDisconnectedAction();
				setNewState(leaderElectionHandler, DISCONNECTED);
				break;
			default:
				logInvalidTransitions(event, STANDBY);
			}
		}
	},
	/**
	 * Only election results move a disconnected node on, and either one is accepted; a repeated
	 * NEUTRAL is ignored.
	 */
	DISCONNECTED {
		@Override
		void fireEvent(LeaderElectionHandler leaderElectionHandler, ElectionInfo info, Event event) {
			switch (event) {
			case ELECTED_AS_ACTIVE:
				logActions(Event.ELECTED_AS_ACTIVE, "SwitchFromNeutralToActive");
				leaderElectionHandler.switchFromDisconnectedToLeaderAction();
				setNewState(leaderElectionHandler, ACTIVE);
				break;
			case ELECTED_AS_STANDBY:
				logActions(Event.ELECTED_AS_STANDBY, "SwitchFromNeutralToStandBy");
				leaderElectionHandler.switchFromDisconnectedToSlaveAction(info);
				setNewState(leaderElectionHandler, STANDBY);
				break;
			default:
				logInvalidTransitions(event, DISCONNECTED);
			}

		}

		// Logs and any string use show this state as "NEUTRAL", while name() and valueOf still use
		// DISCONNECTED.
		@Override
		public String toString() {
			return NEUTRAL;
		}
	};

	private static final String NEUTRAL = "NEUTRAL";
	private static final Logger LOG = Logger.getLogger(NodeState.class);

	/**
	 * Every message goes out at info level, so accepted transitions, like ignored ones, appear in
	 * normal logs.
	 */
	private static void logActions(Event event, String action) {
		LOG.info(new StringBuilder("On ").append(event).append(" event, performing ").append(action).append(" action.").toString());
	}

	/**
	 * The state is appended through toString, so for DISCONNECTED the message reads "since the
	 * process is NEUTRAL".
	 */
	private static void logInvalidTransitions(Event event, NodeState nodeState) {
		LOG.info(new StringBuilder("Ignore the event : ").append(event).append(", since the process is ").append(nodeState).toString());
	}

	void setNewState(LeaderElectionHandler leaderElectionHandler, NodeState newState) {
		leaderElectionHandler.setState(newState);
	}

	abstract void fireEvent(LeaderElectionHandler leaderElectionHandler, ElectionInfo info, Event event);
}
