package org.apache.zk.leaderelection;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Leader Election strategy which is based on the least number of emphemeral node
 * sequence id.
 */
public class LeastSequenceLeaderElectionStrategy implements
    LeaderElectionStrategy {

  private static final Logger LOG = Logger
      .getLogger(LeastSequenceLeaderElectionStrategy.class);

  private static final int FIRST = 0;

  /**
   * Election method which takes emphemeral node id of the process and all the
   * emphemeral node ids participating in the election. These are the nodes
   * available in the cluster. This implementation of the Leader Election
   * strategy which returns least sequence id is the leader.
   * 
   * @param myEmphemeralNodeId
   *          Emphemeral node of the process
   * @param allEmphemeralNodeIds
   *          Node ids participating in the election.
   * @return Election information.
   */
  public ElectionInfo election(final String myEmphemeralNodeId,
      final List<String> allEmphemeralNodeIds) {
    // An empty list is rejected. The caller's own node is normally among the children.
    if (allEmphemeralNodeIds.size() == 0) {
      throw new IllegalArgumentException(
          "Atleast one node should present to elect the leader");
    }
    // Sorting is in place on the caller's list. Zero-padded sequence suffixes sort in creation
    // order when prefixes match, e.g. "node-0000000002" before "node-0000000010".
    Collections.sort(allEmphemeralNodeIds);
    LOG
        .info("The following emphemeral nodes will be participating in the leader election : "
            + allEmphemeralNodeIds);
    final String leaderId = allEmphemeralNodeIds.get(FIRST);
    // This stays empty when this process is first or not in the list.
    String watchOnEmphemeralId = "";
    for (int index = 0; index < allEmphemeralNodeIds.size(); index++) {
      final String emphemeralNodeId = allEmphemeralNodeIds.get(index);
      if ((index != FIRST) && emphemeralNodeId.equals(myEmphemeralNodeId)) {
        // Each candidate watches its immediate predecessor, not the leader, so a single departure
        // wakes only one process. For [a1, a2, a3] with me = a3, the watch is on a2.
        watchOnEmphemeralId = allEmphemeralNodeIds.get(index - 1);
      }
    }

    return new ElectionInfo(leaderId, watchOnEmphemeralId);
  }
}
