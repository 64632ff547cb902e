package org.apache.zk.leaderelection;

import org.I0Itec.zkclient.IZkDataListener;
import org.apache.log4j.Logger;

/**
 * IZkDataListener implementation which is used to know the status change on the
 * watched path.
 */
public class LeaderWatcher implements IZkDataListener {
  private static final Logger LOG = Logger.getLogger(LeaderWatcher.class);

  private final LeaderElectionHandler leaderElectionHandler;

  /**
   * This is the absolute path of the watched predecessor node. The handler compares it to avoid
   * subscribing twice to the same path.
   */
  private final String leaderPath;

  /**
   * Constructor of LeaderWatcher
   * 
   * @param leaderElectionhandler
   *          An associated handler to which the listener is added
   * @param leaderPath
   *          Absolute path of the watched Node
   */
  public LeaderWatcher(final LeaderElectionHandler leaderElectionhandler,
      final String leaderPath) {
    this.leaderElectionHandler = leaderElectionhandler;
    this.leaderPath = leaderPath;
  }

  /**
   * Handle data changes on the watched node. Data changes on the watched node
   * is ignored now.
   */
  @Override
  public void handleDataChange(final String dataPath, final Object data)
      throws Exception {
    // Data changes are ignored on purpose; only deletion of the watched node matters.
    LOG.info("Ignore the data change event from the zookeeper. Path : "
        + dataPath);
  }

  /**
   * Schedules a leader election task when the watched node is deleted.
   */
  @Override
  public void handleDataDeleted(final String emphemeralNodePath)
      throws Exception {
    LOG.info("The emphemeral node : " + emphemeralNodePath + " is deleted.");
    // This only queues the task. The election runs later on the processor thread, after the
    // configured delay.
    leaderElectionHandler.addTask(Task.LEADER_ELECTION);
  }

  public String getLeaderPath() {
    return this.leaderPath;
  }
}
