/*
 * Checks how a ConfigManagerCenter routes each push. A config push reaches both the general
 * observer and the config observer and is stored to conf/configuration.properties. Tunnel and
 * command pushes reach only their own observer.
 */
package com.zenronix.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ConfigManagerCenterTest {
	static final String NODE = "/demo/dev/center";

	@Test
	public void eachObserverHearsItsOwnNodeAndConfigIsStored() throws Exception {
		LocalZooKeeper zk = new LocalZooKeeper();
		File home = zk.app(NODE);
		// With the tunnel node deleted before run, the first tunnel write below creates it and the
		// second changes it. Both must be heard.
		zk.client.delete(NODE + "/tunnel", -1);
		new File(home, "conf").mkdirs();
		System.setProperty("center.home", home.getPath());
		ConfigManagerCenter cmc = new ConfigManagerCenter(NODE, zk.connStr, "center.home");
		LocalZooKeeper.Heard any = new LocalZooKeeper.Heard();
		LocalZooKeeper.Heard config = new LocalZooKeeper.Heard();
		LocalZooKeeper.Heard tunnel = new LocalZooKeeper.Heard();
		LocalZooKeeper.Heard cmd = new LocalZooKeeper.Heard();
		cmc.addObserver(any);
		cmc.addConfigObserver(config);
		cmc.addTunnelObserver(tunnel);
		cmc.addCmdObserver(cmd);
		cmc.run();
		zk.awaitWatches(3);

		zk.write(NODE + "/config", "db.url=jdbc:center\n");
		assertEquals("jdbc:center", any.next().get("db.url"));
		assertEquals("jdbc:center", config.next().get("db.url"));
		assertTrue(LocalZooKeeper.read(new File(home, "conf/configuration.properties")).contains("db.url=jdbc\\:center"));

		zk.write(NODE + "/tunnel", "tunnel.port=3\n");
		assertEquals("3", tunnel.next().get("tunnel.port"));
		// A second value on the same node checks that the tunnel watch is set again after the
		// first push.
		zk.write(NODE + "/tunnel", "tunnel.port=4\n");
		assertEquals("4", tunnel.next().get("tunnel.port"));
		zk.write(NODE + "/command", "Server.cmd=restart\n");
		assertEquals("restart", cmd.next().get("Server.cmd"));
		// Both observers heard the config push once and were drained, so they must have heard
		// nothing from the tunnel and command writes.
		assertTrue(any.silent() && config.silent() && tunnel.silent());
	}
}
