package org.apache.zk.leaderelection;

import java.util.Map;

/**
 * LeaderElectionListener - Listener with call back methods for activities that
 * needs to be taken by {@link LeaderElectionHandler}.
 */
public interface LeaderElectionListener {
  /**
   * This is the listeners invoked when process comes up with Leader election
   * service. 
   * 
   * @throws OperationFailedException
   *           Thrown when unable to perform the operation
   */
  void startAsActive() throws OperationFailedException;

  /**
   * This listener method will be invoked when the process comes up with
   * the Leader Election Service. This listener will be called when the
   * process comes up, after it realizes that active is already there.
   * 
   * @param activeServerDetails
   *          Active server details
   * @throws OperationFailedException
   *           Thrown when unable to perform the operation
   */
  void startAsStandby(Map<String, String> activeServerDetails) throws OperationFailedException;

  /**
   * The process will be having the information about the leader. When I came
   * up, but the current leader is not available, if I got elevated as the
   * leader then this listener will be invoked.
   * 
   * @throws OperationFailedException
   *           Thrown when unable to perform the operation
   */
  void switchFromStandbyToActive() throws OperationFailedException;

  /**
   * Invoked when the process was the active and got disconnected from the
   * cluster.
   * 
   * @throws OperationFailedException
   *           Thrown when unable to perform the operation
   */
  void switchFromActiveToDisconnected() throws OperationFailedException;

  /**
   * Invoked when the process was a standby and got disconnected from the
   * cluster.
   * 
   * @throws OperationFailedException
   *           Thrown when unable to perform the operation
   */
  void switchFromStandbyToDisconnected() throws OperationFailedException;

  /**
   * The process will be having the information about the leader. When I got
   * disconnected with the cluster, then I will reset my state. After
   * re-connection, if I came as leader then this listener will be invoked. But
   * will not be notified with old cluster active data.
   * 
   * @throws OperationFailedException
   *           Thrown when unable to perform the operation
   */
  void switchFromDisconnectedToActive() throws OperationFailedException;

  /**
   * The process will be having the information about the leader. When I got
   * disconnected with the cluster, then I will reset my state. After
   * re-connection, if I came as standby then this listener will be called with
   * current active data as input.
   * 
   * @param activeServerDetails
   *          Current active server details
   * @throws OperationFailedException
   *           Thrown when unable to perform the operation
   */
  void switchFromDisconnectedToStandby(Map<String, String> activeServerDetails) throws OperationFailedException;

  /**
   * An active going to standby state. This used to perform any
   * stopping process. After successful completion,the listener will be called
   * with current active data .
   * 
   * @param activeServerDetails
   *          Current active server details
   * @throws OperationFailedException
   *           Thrown when unable to perform the operation
   */
  void switchFromLeaderToStandby(Map<String, String> activeServerDetails) throws OperationFailedException;

  /**
   * Invoked to gracefully stop the process
   */
  void stop();
  
  /**
   * This method will be invoked when the Leader election handler is about to
   * start the process. This can be used to create any of the resources needed
   * by Listeners.
   */
  void initialize();
}
