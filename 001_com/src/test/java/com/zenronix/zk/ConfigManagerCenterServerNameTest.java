/*
 * Checks that with weblogic.Name set to s1, a ConfigManagerCenter stores a pushed config in
 * servers/s1/conf under the home folder, not in conf, even when another center for the same node
 * was built first.
 */
package com.zenronix.zk;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** In its own JVM, since weblogic.Name changes the paths of every instance. */
public class ConfigManagerCenterServerNameTest {

	@Test
	public void aSecondInstanceStoresUnderTheSameServerFolder() throws Exception {
		LocalZooKeeper zk = new LocalZooKeeper();
		File home = zk.app("/demo/dev/named");
		// The folder is made here because GProperties.store throws IOException into a missing
		// folder.
		new File(home, "servers/s1/conf").mkdirs();
		System.setProperty("named.home", home.getPath());
		System.setProperty("weblogic.Name", "s1");
		// This first center is built and dropped, so the one under test is the second for the same
		// node.
		new ConfigManagerCenter("/demo/dev/named", zk.connStr, "named.home");
		ConfigManagerCenter cmc = new ConfigManagerCenter("/demo/dev/named", zk.connStr, "named.home");
		LocalZooKeeper.Heard config = new LocalZooKeeper.Heard();
		cmc.addConfigObserver(config);
		cmc.run();
		// Without this wait the write can land before the watches exist, and config.next would
		// time out.
		zk.awaitWatches(3);

		zk.write("/demo/dev/named/config", "db.url=jdbc:named\n");
		// The file is read only after the observer is told, so the stored file is expected to be
		// current by then.
		config.next();
		assertTrue(LocalZooKeeper.read(new File(home, "servers/s1/conf/configuration.properties"))
				.contains("db.url=jdbc\\:named"));
	}
}
