/*
 * A home folder holding conf/configuration.properties and conf/tunnel.properties is written once,
 * and its path is put in app.home. Each test then calls a client's run directly and expects the
 * values of those files with no ZooKeeper handle (getZk null).
 */
package com.zenronix.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.apache.zk.client.ConfigureManage;
import org.apache.zk.client.DefaultServerManage;
import org.junit.BeforeClass;
import org.junit.Test;

/** Both clients stay on their local files: ConfigManager with cm.disable, ConfigureManage without tc.cmServer. */
public class LocalOnlyTest {
	static File home;

	@BeforeClass
	public static void writeLocalFiles() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		new File(home, "conf").mkdirs();
		Files.write(new File(home, "conf/configuration.properties").toPath(), "db.url=jdbc:local\n".getBytes());
		Files.write(new File(home, "conf/tunnel.properties").toPath(), "tunnel.port=9\n".getBytes());
		System.setProperty("app.home", home.getPath());
	}

	@Test
	public void configManagerDisabledServesLocalFiles() {
		// The address and node path are still set. The assertions show cm.disable is what keeps
		// the manager off ZooKeeper.
		System.setProperty("cm.connStr", "127.0.0.1:1");
		System.setProperty("cm.nodePath", "/local/app");
		System.setProperty("cm.disable", "true");
		ConfigManager cm = new ConfigManager(new DefaultServerManager(), "app.home");
		// run is called on this thread, so the sets are filled by the time it returns.
		cm.run();

		assertNull(cm.getZk());
		// ConfigUtil keys sets by suffix, as "/config" and "/tunnel".
		assertEquals("jdbc:local", ConfigUtil.getObservable("/config").get("db.url"));
		assertEquals("9", ConfigUtil.getObservable("/tunnel").get("tunnel.port"));
	}

	@Test
	public void configureManageWithoutServerServesLocalFiles() {
		// Only tc.appNode is set in this class. ConfigureManage keys its sets by full path, so the
		// config set is read under /local/app/config.
		System.setProperty("tc.appNode", "/local/app");
		ConfigureManage cm = new ConfigureManage(new DefaultServerManage(), "app.home");
		cm.run();

		assertNull(cm.getZk());
		assertEquals("jdbc:local", cm.getObservable().get("/local/app/config").get("db.url"));
	}
}
