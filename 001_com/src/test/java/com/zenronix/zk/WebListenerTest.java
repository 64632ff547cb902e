/*
 * Starts an embedded Jetty server with the listener added to a servlet context. The manager class
 * name and the name of the system property holding the home folder are passed as init parameters.
 * A missing or unknown manager class must make start throw IllegalStateException. A known one must
 * write configuration.properties, register one child under nodes, and remove it when the server
 * stops.
 */
package com.zenronix.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;

import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/** Both listeners as a servlet container starts them: their context starts, registers, writes files, and stops. */
public class WebListenerTest {

	/**
	 * Port 0 lets the server take a free port.
	 */
	static Server start(ServletContextListener listener, String managerClass, String homeKey) throws Exception {
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// A null class leaves Server.manager.class unset, which is the refusal case.
		if (managerClass != null) {
			context.setInitParameter("Server.manager.class", managerClass);
		}
		// Server.home carries the name of a system property such as cm.home, not a folder path.
		context.setInitParameter("Server.home", homeKey);
		context.addEventListener(listener);
		server.setHandler(context);
		server.start();
		return server;
	}

	/** A manager class that can't be made stops the context from starting. */
	static void assertRefused(ServletContextListener listener, String homeKey) throws Exception {
		try {
			start(listener, "example.NoSuchManager", homeKey);
			fail("started without a manager");
		} catch (IllegalStateException expected) {
		}
	}

	static void startRegisterAndStop(ServletContextListener listener, String managerClass, String homeKey,
			LocalZooKeeper zk, String node, File home) throws Exception {
		Server server = start(listener, managerClass, homeKey);
		File config = new File(home, "conf/configuration.properties");
		// The file is written after start returns, so this polls until first.key=1, set by
		// LocalZooKeeper.app, shows up.
		LocalZooKeeper.await(() -> LocalZooKeeper.read(config).contains("first.key=1"));
		assertEquals(1, zk.client.getChildren(node + "/nodes", false).size());

		server.stop();
		// After stop the registered child must go. This is polled because its removal need not be
		// immediate.
		LocalZooKeeper.await(() -> zk.client.getChildren(node + "/nodes", false).isEmpty());
	}

	@Test
	public void configManagerListener() throws Exception {
		LocalZooKeeper zk = new LocalZooKeeper();
		File home = zk.app("/web/app");
		System.setProperty("cm.connStr", zk.connStr);
		System.setProperty("cm.nodePath", "/web/app");
		System.setProperty("cm.home", home.getPath());

		try {
			start(new WebServletContextListener(), null, "cm.home");
			fail("started without Server.manager.class");
		} catch (IllegalStateException e) {
			// The refused start must leave ConfigUtil uninitialised, so the valid start below
			// begins from nothing set.
			assertFalse(ConfigUtil.isInited());
		}
		assertRefused(new WebServletContextListener(), "cm.home");
		startRegisterAndStop(new WebServletContextListener(), "com.zenronix.zk.DefaultServerManager", "cm.home",
				zk, "/web/app", home);
	}

	@Test
	public void configureManageListener() throws Exception {
		LocalZooKeeper zk = new LocalZooKeeper();
		File home = zk.app("/web/old");
		System.setProperty("tc.cmServer", zk.connStr);
		System.setProperty("tc.appNode", "/web/old");
		System.setProperty("tc.home", home.getPath());

		// Fully qualified, because both packages have a class named WebServletContextListener.
		assertRefused(new org.apache.zk.client.WebServletContextListener(), "tc.home");
		startRegisterAndStop(new org.apache.zk.client.WebServletContextListener(),
				"org.apache.zk.client.DefaultServerManage", "tc.home", zk, "/web/old", home);
	}
}
