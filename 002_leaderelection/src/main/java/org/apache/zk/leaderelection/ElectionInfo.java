package org.apache.zk.leaderelection;

/**
 * ElectionInfo is an bean which holds the information about the leader and the
 * on whom the current process should watch for its active state.
 */
public class ElectionInfo {
  /**
   * These are child names under the candidate directory, not full paths.
   */
  private String leaderEmphemeralId;
  private String watchOnEmphemeralId;

  /**
   * Constructor of Election Info.
   * 
   * @param leaderEmphemeralId
   *          The emphemeral node id of the current active.
   * @param watchOnEmphemeralId
   *          The emphemeral node id of the known process on whom the current
   *          process need to watch for its leader state changes
   */
  public ElectionInfo(String leaderEmphemeralId, String watchOnEmphemeralId) {
    // With the least-sequence strategy, watchOnEmphemeralId is the empty string when this process
    // is first in order or absent.
    this.leaderEmphemeralId = leaderEmphemeralId;
    this.watchOnEmphemeralId = watchOnEmphemeralId;
  }

  /**
   * Gets the emphemeral node id of the current active node
   * 
   * @return emphemeral node id of the current active node
   */
  public String getLeaderEmphemeralId() {
    return leaderEmphemeralId;
  }

  /**
   * Gets the emphemeral node id on whom the current process need to watch for
   * its pending state changes.
   * 
   * @return emphemeral node id on whom the current process need to watch.
   */
  public String getWatchOnEmphemeralId() {
    return watchOnEmphemeralId;
  }
}
