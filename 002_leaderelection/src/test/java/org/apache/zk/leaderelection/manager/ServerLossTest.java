/*
 * Tests how a single candidate reacts when its ZooKeeper server goes away and comes back. Each
 * test creates its own LocalZooKeeper because it stops and restarts that server. The helper brings
 * the candidate to ACTIVE, stops the server and returns once activeToNeutral is recorded.
 */
package org.apache.zk.leaderelection.manager;

import static org.apache.zk.leaderelection.manager.LocalZooKeeper.await;
import static org.apache.zk.leaderelection.manager.LocalZooKeeper.lrm;
import static org.apache.zk.leaderelection.manager.LocalZooKeeper.state;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.I0Itec.zkclient.ZkClient;
import org.junit.Test;

import example.ElectionExample;

public class ServerLossTest {

	/** Starts one candidate, waits until it is active, then stops the server and waits until it is told. */
	static ProcessManager activeThenServerDown(LocalZooKeeper zk) throws Exception {
		// No service name is set here, and the second test reads candidates under
		// /example/election/leadercandidates.
		Map<String, String> config = ElectionExample.config(zk.address(), "one", null);
		config.put(ProcessManagerConstants.TASK_DELAY_TIMEOUT, "100");
		ProcessManager pm = new ProcessManager(config, Collections.singletonMap("node", "one"));
		pm.start();
		await(() -> lrm(pm).isPrimary());

		zk.stop();
		await(() -> lrm(pm).transitions.contains("activeToNeutral"));
		return pm;
	}

	@Test
	public void activeGoesNeutralWhileTheServerIsDownAndActiveWhenItReturns() throws Exception {
		LocalZooKeeper zk = new LocalZooKeeper();
		ProcessManager pm = activeThenServerDown(zk);
		assertEquals("NEUTRAL", state(pm));

		zk.start();
		await(() -> lrm(pm).isPrimary());
		// The exact list shows the candidate returns to active from neutral, with no second start
		// transition.
		assertEquals("[startInActive, activeToNeutral, neutralToActive]", lrm(pm).transitions.toString());
		assertEquals("ACTIVE", state(pm));
		pm.stop();
	}

	@Test
	public void stopWhileTheServerIsDownClosesTheClientSoItsNodeExpires() throws Exception {
		LocalZooKeeper zk = new LocalZooKeeper();
		ProcessManager pm = activeThenServerDown(zk);
		// Stop runs while the server is still down; the wait below ends only when no candidate
		// node remains after the restart.
		pm.stop();
		zk.start();
		ZkClient client = new ZkClient(zk.address());
		await(() -> client.getChildren("/example/election/leadercandidates").isEmpty());
		client.close();
	}
}
