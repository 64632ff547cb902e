/*
 * Checks election rules that need no server. The least sequence number leads and each other
 * candidate watches the one just before it. States ignore events with no transition, and paths
 * split at the last slash.
 */
package org.apache.zk.leaderelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.zk.leaderelection.manager.ZKUtils;
import org.junit.Test;

public class RulesTest {

	@Test
	public void leastSequenceLeadsAndEachOtherWatchesItsPredecessor() {
		LeastSequenceLeaderElectionStrategy strategy = new LeastSequenceLeaderElectionStrategy();
		// Sorted by sequence the ids are 3, 10, 12. So 3 leads and 12 watches 10, the next lower
		// id.
		ElectionInfo third = strategy.election("n-0000000012",
				new ArrayList<String>(Arrays.asList("n-0000000012", "n-0000000003", "n-0000000010")));
		assertEquals("n-0000000003", third.getLeaderEmphemeralId());
		assertEquals("n-0000000010", third.getWatchOnEmphemeralId());

		ElectionInfo leader = strategy.election("n-0000000003",
				new ArrayList<String>(Arrays.asList("n-0000000010", "n-0000000003")));
		assertEquals("n-0000000003", leader.getLeaderEmphemeralId());
		// The leader has no predecessor, so its watch id is the empty string.
		assertEquals("", leader.getWatchOnEmphemeralId());

		try {
			// No candidates: election throws IllegalArgumentException.
			strategy.election("n-0000000003", new ArrayList<String>());
			fail("elected from no candidates");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void statesIgnoreEventsWithoutATransition() {
		// a null listener fails any transition that calls it
		LeaderElectionHandler handler = new LeaderElectionHandler(new Configuration(), null, null);
		// INITIAL with NEUTRAL and ACTIVE with ELECTED_AS_ACTIVE keep their state, and the null
		// listener shows neither calls it.
		NodeState.INITIAL.fireEvent(handler, null, Event.NEUTRAL);
		assertEquals("INITIAL", handler.getProcessState());

		handler.setState(NodeState.ACTIVE);
		NodeState.ACTIVE.fireEvent(handler, null, Event.ELECTED_AS_ACTIVE);
		assertEquals("ACTIVE", handler.getProcessState());

		handler.setState(NodeState.DISCONNECTED);
		NodeState.DISCONNECTED.fireEvent(handler, null, Event.NEUTRAL);
		// DISCONNECTED with NEUTRAL moves to NEUTRAL, still without calling the listener.
		assertEquals("NEUTRAL", handler.getProcessState());
	}

	@Test
	public void pathsSplitAtTheLastSlash() {
		assertEquals("/node", ZKUtils.getEphemeral("/app/tmp/node"));
		assertEquals("/app/tmp", ZKUtils.getPersistentPath("/app/tmp/node"));
		// With no slash the ephemeral part is "". An empty path gives an empty parent.
		assertEquals("", ZKUtils.getEphemeral("node"));
		assertEquals("", ZKUtils.getPersistentPath(""));
	}
}
