/*
 * Tests leader election between ProcessManager candidates that share one local ZooKeeper server,
 * which is created once for the class. Each test uses its own service name and builds candidates
 * through start, which tags each one with its node name. The tests wait on the recorded
 * transitions and primary flag, then check states and shared data.
 */
package org.apache.zk.leaderelection.manager;

import static org.apache.zk.leaderelection.manager.LocalZooKeeper.await;
import static org.apache.zk.leaderelection.manager.LocalZooKeeper.lrm;
import static org.apache.zk.leaderelection.manager.LocalZooKeeper.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import example.ElectionExample;

public class ProcessManagerTest {
	/**
	 * One server for all tests in the class, created in startServer and not stopped here.
	 */
	static LocalZooKeeper zk;

	@BeforeClass
	public static void startServer() throws Exception {
		zk = new LocalZooKeeper();
	}

	/**
	 * The node name goes into the example config and also into the candidate's data map, which is
	 * the data a standby later reports, e.g. "{node=one}".
	 */
	static ProcessManager start(String service, String node) throws Exception {
		Map<String, String> config = ElectionExample.config(zk.address(), node, null);
		config.put(ProcessManagerConstants.SERVICE_NAME, service);
		config.put(ProcessManagerConstants.TASK_DELAY_TIMEOUT, "100");
		ProcessManager pm = new ProcessManager(config, Collections.singletonMap("node", node));
		pm.start();
		return pm;
	}

	/** Starts "one", waits until it is active, then starts "two" and waits until it is told its state. */
	static ProcessManager[] electedPair(String service) throws Exception {
		ProcessManager first = start(service, "one");
		// Waiting until "one" is primary before starting "two" fixes which candidate becomes
		// active.
		await(() -> lrm(first).isPrimary());
		ProcessManager second = start(service, "two");
		// The second candidate does not become primary here, so the wait is on its first recorded
		// transition instead.
		await(() -> !lrm(second).transitions.isEmpty());
		return new ProcessManager[] { first, second };
	}

	@Test
	public void firstIsActiveSecondStandbyWithActiveData() throws Exception {
		ProcessManager[] pair = electedPair("elect");
		ProcessManager first = pair[0], second = pair[1];

		assertEquals("[startInActive]", lrm(first).transitions.toString());
		// The standby's transition carries the active candidate's data map, so it names "one".
		assertEquals("[startInStandby {node=one}]", lrm(second).transitions.toString());
		assertEquals("ACTIVE", state(first));
		assertEquals("STANDBY", state(second));
		first.stop();
		second.stop();
	}

	@Test
	public void stoppingTheActiveMakesTheStandbyActive() throws Exception {
		ProcessManager[] pair = electedPair("failover");
		ProcessManager first = pair[0], second = pair[1];

		first.stop();
		await(() -> lrm(second).isPrimary());
		// The check uses contains rather than the exact list, so any earlier transitions of the
		// standby do not matter.
		assertTrue(lrm(second).transitions.contains("standByToActive"));
		assertEquals("ACTIVE", state(second));
		second.stop();
	}

	@Test
	public void sentinelKeepsTheFirstWritersData() throws Exception {
		ProcessManager first = start("sentinel", "one");
		ProcessManager second = start("sentinel", "two");
		String kept = first.getPersistentSentinelData();
		// A non-empty value right after start shows the first candidate has already written the
		// sentinel.
		assertFalse(kept.isEmpty());

		// The second candidate offers different data, yet both still read the first value, so an
		// existing sentinel is kept.
		second.createPersistentSentinelPath("offered by two");
		assertEquals(kept, second.getPersistentSentinelData());
		assertEquals(kept, first.getPersistentSentinelData());
		first.stop();
		second.stop();
	}
}
