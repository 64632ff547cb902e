/*
 * One ConfigureManage, started in @BeforeClass from the tc.* system properties against a
 * LocalZooKeeper, serves every test. The tests check registration under nodes, the two local
 * files, a config push reaching an observer, and a restart command running restart.sh. Unlike
 * ConfigManager, its observable map is keyed by full node path.
 */
package org.apache.zk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zenronix.zk.LocalZooKeeper;

public class ConfigureManageTest {
	static final String NODE = "/old/prd/web";
	static LocalZooKeeper zk;
	static File home;
	static File marker;
	static ConfigureManage cm;

	@BeforeClass
	public static void start() throws Exception {
		zk = new LocalZooKeeper();
		home = zk.app(NODE);
		marker = new File(home, "restarted");
		System.setProperty("tc.cmServer", zk.connStr);
		System.setProperty("tc.appNode", NODE);
		System.setProperty("tc.home", home.getPath());
		System.setProperty("rsCmd", new File(home, "restart.sh").getPath());

		cm = new ConfigureManage(new DefaultServerManage(), "tc.home");
		cm.start();
		zk.awaitWatches(5);
	}

	@Test
	public void startRegistersNodeAndWritesLocalFiles() throws Exception {
		assertEquals(1, zk.client.getChildren(NODE + "/nodes", false).size());
		// The colon of jdbc:one is stored escaped as "\:", as properties files write it.
		assertTrue(LocalZooKeeper.read(new File(home, "conf/configuration.properties")).contains("db.url=jdbc\\:one"));
		assertTrue(LocalZooKeeper.read(new File(home, "conf/tunnel.properties")).contains("tunnel.port=1"));
	}

	@Test
	public void configPushReachesObservers() throws Exception {
		LocalZooKeeper.Heard heard = new LocalZooKeeper.Heard();
		// The config set is found under the full path, /old/prd/web/config.
		cm.getObservable().get(NODE + "/config").addObserver(heard);
		zk.write(NODE + "/config", "pool.size=8\n");

		assertEquals("8", heard.next().get("pool.size"));
		// Read after heard.next, so the file is expected to hold the push once observers are told.
		assertTrue(LocalZooKeeper.read(new File(home, "conf/configuration.properties")).contains("pool.size=8"));
	}

	@Test
	public void restartCommandRunsTheScript() throws Exception {
		zk.write(NODE + "/command", "Server.cmd=restart\n");

		// restart.sh appends to the marker file, so its existence proves the script ran.
		LocalZooKeeper.await(() -> marker.exists());
	}
}
