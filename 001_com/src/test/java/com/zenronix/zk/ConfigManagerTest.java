/*
 * One ConfigManager, started in @BeforeClass from the cm.* system properties against a
 * LocalZooKeeper, serves every test. The tests check the registration under nodes, the local
 * files, pushes relayed to observers added through ConfigUtil, the restart script running only for
 * Server.cmd, and session replacement. Since they share that manager, each test listens through
 * its own fresh Heard and reads only the pushes it writes.
 */
package com.zenronix.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.zookeeper.ZooKeeper;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigManagerTest {
	static final String NODE = "/sale/prd/web";
	static LocalZooKeeper zk;
	static File home;
	static File marker;
	static String myNode;

	@BeforeClass
	public static void start() throws Exception {
		zk = new LocalZooKeeper();
		home = zk.app(NODE);
		marker = new File(home, "restarted");
		System.setProperty("cm.connStr", zk.connStr);
		System.setProperty("cm.nodePath", NODE);
		System.setProperty("cm.home", home.getPath());
		System.setProperty("rsCmd", new File(home, "restart.sh").getPath());
		// The node this process is expected to register: nodes/<host address>:<pid>, where the pid
		// is the runtime name before "@". For example, "4242@box" gives 4242.
		myNode = NODE + "/nodes/" + InetAddress.getLocalHost().getHostAddress() + ":"
				+ ManagementFactory.getRuntimeMXBean().getName().split("@")[0];

		new ConfigManager(new DefaultServerManager(), "cm.home").start();
		// Five watches before any test writes, so no push is missed.
		zk.awaitWatches(5);
	}

	@Test
	public void registersNodeAndWritesLocalFiles() throws Exception {
		// Exactly one child under nodes: this process, named by the part of myNode after its last
		// slash.
		assertEquals(Collections.singletonList(myNode.substring(myNode.lastIndexOf('/') + 1)),
				zk.client.getChildren(NODE + "/nodes", false));
		assertTrue(new String(zk.client.getData(myNode, false, null)).contains("app.ip="));
		assertTrue(LocalZooKeeper.read(new File(home, "conf/configuration.properties")).contains("first.key=1"));
		assertTrue(LocalZooKeeper.read(new File(home, "conf/tunnel.properties")).contains("tunnel.host=h1"));
	}

	@Test
	public void configPushReachesObserversFileAndClient() throws Exception {
		LocalZooKeeper.Heard heard = new LocalZooKeeper.Heard();
		// ConfigUtil keys observers by the child suffix such as "/config", not by the full node
		// path.
		ConfigUtil.addObserver("/config", heard);
		zk.write(NODE + "/config", "db.url=jdbc:two\n");

		assertEquals("jdbc:two", heard.next().get("db.url"));
		assertTrue(LocalZooKeeper.read(new File(home, "conf/configuration.properties")).contains("db.url=jdbc\\:two"));
		DefaultConfigManagerClient client = new DefaultConfigManagerClient();
		assertEquals("jdbc:two", client.getProperty("db.url", "none"));
		// For an absent key the client returns the given default.
		assertEquals("none", client.getProperty("absent", "none"));
	}

	@Test
	public void tunnelPushRewritesFileAndNotifies() throws Exception {
		LocalZooKeeper.Heard heard = new LocalZooKeeper.Heard();
		ConfigUtil.addObserver("/tunnel", heard);
		zk.write(NODE + "/tunnel", "tunnel.port=2\n");

		assertEquals("2", heard.next().get("tunnel.port"));
		assertTrue(LocalZooKeeper.read(new File(home, "conf/tunnel.properties")).contains("tunnel.port=2"));
	}

	@Test
	public void restartCommandRunsTheScriptAndOtherDataDoesNot() throws Exception {
		LocalZooKeeper.Heard heard = new LocalZooKeeper.Heard();
		ConfigUtil.addObserver("/command", heard);
		// Other.cmd must not run the script. Waiting on heard.next after each write makes sure the
		// manager saw this push before the next write replaces it.
		zk.write(NODE + "/command", "Other.cmd=restart\n");
		heard.next();
		zk.write(NODE + "/command", "Server.cmd=restart\n");
		heard.next();

		LocalZooKeeper.await(() -> marker.exists());
		// Gives a second run of the script time to append, so a single line proves it ran once.
		Thread.sleep(500);
		assertEquals(1, Files.readAllLines(marker.toPath()).size());
	}

	@Test
	public void expiredSessionIsReplacedAndRegistersAgain() throws Exception {
		ZooKeeper old = ConfigUtil.getZooKeeper();
		// A second client on the same session id and password closes that session when it closes.
		// This expires the session the manager holds.
		ZooKeeper twin = new ZooKeeper(zk.connStr, 10000, event -> { }, old.getSessionId(), old.getSessionPasswd());
		LocalZooKeeper.await(() -> twin.getState().isConnected());
		twin.close();
		// Waits until ConfigUtil holds a new ZooKeeper, which shows the manager replaced the
		// expired one.
		LocalZooKeeper.await(() -> ConfigUtil.getZooKeeper() != old);
		zk.awaitWatches(5);
		// After registering again there is still exactly one child, not one for each session.
		assertEquals(1, zk.client.getChildren(NODE + "/nodes", false).size());

		LocalZooKeeper.Heard heard = new LocalZooKeeper.Heard();
		ConfigUtil.addObserver("/config", heard);
		zk.write(NODE + "/config", "db.url=jdbc:renewed\n");
		assertEquals("jdbc:renewed", heard.next().get("db.url"));
	}

	@Test
	public void dataOnOwnNodeMergesIntoNodesSet() throws Exception {
		LocalZooKeeper.Heard heard = new LocalZooKeeper.Heard();
		ConfigUtil.addObserver("/nodes", heard);
		// Data set on this process's own node is expected to merge into the "/nodes" set and be
		// heard by its observers.
		zk.client.setData(myNode, "owner=ops\n".getBytes(), -1);

		assertEquals("ops", heard.next().get("owner"));
		assertEquals("ops", ConfigUtil.getObservable("/nodes").get("owner"));
	}
}
