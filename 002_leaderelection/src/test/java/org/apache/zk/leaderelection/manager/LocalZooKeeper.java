/*
 * Runs a ZooKeeper server in the test's JVM that can be stopped and started again on the same port
 * and data folder. Tests can use this to break and restore a candidate's connection. Static
 * helpers poll a condition and read private ProcessManager fields by reflection.
 */
package org.apache.zk.leaderelection.manager;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.apache.zk.leaderelection.LeaderElectionService;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

import example.ExampleLRM;

/** A ZooKeeper server in the test's JVM on 127.0.0.1 and a free port, which can stop and come back. */
public class LocalZooKeeper {
	private final File dir;
	private ServerCnxnFactory factory;
	/**
	 * 0 until the first start, which binds a free port. Later starts reuse the number read after
	 * it.
	 */
	private int port;

	public LocalZooKeeper() throws Exception {
		dir = Files.createTempDirectory("zk").toFile();
		start();
		// Read after the first start, because that start asked for port 0.
		port = factory.getLocalPort();
	}

	/** Starts the server on the same port and data folder as before. */
	public void start() throws Exception {
		factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", port), 60);
		// The data folder is reused, so persistent nodes survive a stop and start.
		factory.startup(new ZooKeeperServer(dir, dir, 2000));
	}

	public void stop() {
		// Closes the listening port and the client connections. start can bring the server back.
		factory.shutdown();
	}

	public String address() {
		return "127.0.0.1:" + port;
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms and fails the test after 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	public static ExampleLRM lrm(ProcessManager pm) throws Exception {
		return (ExampleLRM) field(pm, "lrm");
	}

	public static String state(ProcessManager pm) throws Exception {
		return ((LeaderElectionService) field(pm, "leaderElectionService")).getProcessState();
	}

	/**
	 * Reads a private field of ProcessManager by name, such as lrm or leaderElectionService.
	 */
	private static Object field(ProcessManager pm, String name) throws Exception {
		Field field = ProcessManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(pm);
	}
}
