package org.apache.zk.leaderelection;

/**
 * LeaderElectionService gives the entry point to perform all the leader
 * election service and communication between Leader Election algorithm and the
 * external modules.
 */
public class LeaderElectionService {
  /**
   * All calls are delegated to this single handler.
   */
  private LeaderElectionHandler leaderElectionHandler;

  /*
   * Creates an instance of the Leader Election Service, which will be
   * participating in the election.
   */
  public LeaderElectionService(final Configuration configuration,
      final LeaderElectionListener listener,
      final LeaderElectionStrategy leaderElectionStrategy) {
    leaderElectionHandler = new LeaderElectionHandler(configuration, listener,
        leaderElectionStrategy);
  }

  /**
   * Creates an instance of the Leader Election Service, which will be
   * participating in the election - which taken the Leader Election strategy
   * as most Least Sequence Leader Election Strategy.
   */
  public LeaderElectionService(final Configuration configuration,
      final LeaderElectionListener listener) {
    // By default, the candidate with the lowest sequence number becomes active.
    this(configuration, listener, new LeastSequenceLeaderElectionStrategy());
  }

  /**
   * Starts the Leader Election Service, and participates in any of the
   * election activities.
   */
  public void start() {
    // This blocks until a ZooKeeper connection succeeds, retrying without limit. The election
    // itself runs later on the processor thread, which calls the listener.
    leaderElectionHandler.start();
  }

  /**
   * Stops the Leader Election Service and will exit from any of the
   * participation with the election. If the current process is the Active
   * server then this operation will cause the other standby to know for the
   * absence of the active and will cause in new election to happen.
   */
  public void stop() {
    // If the handler is in the DISCONNECTED state, our node is not deleted here; it goes when the
    // closed session expires.
    leaderElectionHandler.stop();
  }
  
  /**
   * Creates sentinel path, if not present. The data passed as argument will be
   * set to the sentinel node.
   * 
   * @param candidateSentinelData
   *          Sentinel Data
   */
  public void createPersistentSentinelPath(String candidateSentinelData) {
    // This must follow start(), since it uses the connected client. Only the first writer's data
    // is kept.
    leaderElectionHandler.createPersistentSentinelPath(candidateSentinelData);
  }

  /**
   * Get the data which is present in the sentinel node.
   * 
   * @return Current sentinel node data.
   */
  public String getPersistentSentinelData() {
    return leaderElectionHandler.getPersistentSentinelData();
  }
  
  /**
   * Returns the current state of the process as a string. This is for information
   * purpose to the external module, and not intended for taking activities in
   * the process.
   *  
   * @return Returns the current state of the process.
   */
  public String getProcessState(){
    return leaderElectionHandler.getProcessState();
  }
}
