package org.apache.zk.leaderelection;

import java.util.List;

/**
 * LeaderElectionStrategy interface which is to be implemented by the one who
 * decides the strategy for the leader election. Based on the provider strategy,
 * the process will decide which strategy to be implemented by the process.
 */
public interface LeaderElectionStrategy {
  /**
   * Election method which takes emphemeral node id of the process and all the
   * emphemeral node ids participating in the election. These are the nodes
   * available in the cluster.
   * 
   * @param myEmphemeralNodeId
   *          Emphemeral node of the process
   * @param allEmphemeralNodeIds
   *          Node ids participating in the election.
   * @return Election information.
   */
  ElectionInfo election(String myEmphemeralNodeId,
      List<String> allEmphemeralNodeIds);
}
