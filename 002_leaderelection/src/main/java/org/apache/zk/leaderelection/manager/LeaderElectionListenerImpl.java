/*
 * Adapts the election service's callbacks to the LRM, mapping each listener event onto one LRM
 * state transition; the disconnected state is called neutral on the LRM side. The persistent data
 * storage is held only to be passed to the LRM on initialize. OperationFailedException from the
 * LRM propagates back to the caller.
 */
package org.apache.zk.leaderelection.manager;

import java.util.Map;

import org.apache.zk.leaderelection.LeaderElectionListener;
import org.apache.zk.leaderelection.OperationFailedException;

/**
 * Implementation of the Leader Listener for decision making and giving signal to the LRM to take actions.
 * 
 *
 */
public class LeaderElectionListenerImpl implements LeaderElectionListener{
	private final PersistentDataStorage persistentDataStorage;
	private final LRM lrm;
	public LeaderElectionListenerImpl(LRM lrm, PersistentDataStorage persistentDataHolder) {
		this.lrm = lrm;
		this.persistentDataStorage = persistentDataHolder;
	}
	@Override
	public void startAsActive() throws OperationFailedException {
		lrm.startInActive();
	}

	@Override
	public void switchFromDisconnectedToActive() throws OperationFailedException {
		lrm.neutralToActive();
	}

	@Override
	public void switchFromActiveToDisconnected() throws OperationFailedException {
		lrm.activeToNeutral();
	}

	@Override
	public void switchFromStandbyToDisconnected() throws OperationFailedException {
		lrm.standByToNeutral();
	}

	@Override
	public void switchFromStandbyToActive() throws OperationFailedException {
		lrm.standByToActive();
	}

	@Override
	public void startAsStandby(Map<String, String> activeServerProperties) throws OperationFailedException {
		lrm.startInStandby(activeServerProperties);
	}

	@Override
	public void switchFromDisconnectedToStandby(Map<String, String> activeServerProperties) throws OperationFailedException {
		lrm.neutralToStandBy(activeServerProperties);
	}
	@Override
	public void switchFromLeaderToStandby(Map<String, String> activeServerProperties) throws OperationFailedException {
		// LRM has no direct active-to-standby transition, so the process first drops to neutral
		// and then enters standby; if the first step throws, the second is not attempted.
		lrm.activeToNeutral();
		lrm.neutralToStandBy(activeServerProperties);
	}
	@Override
	public void stop() {
		lrm.stop();
	}
	@Override
	public void initialize() {
		lrm.initialize(persistentDataStorage);
	}

}
