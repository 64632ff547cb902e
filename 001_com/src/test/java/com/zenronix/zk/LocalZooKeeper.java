package com.zenronix.zk;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/** A ZooKeeper server in the test's JVM on 127.0.0.1 and a free port, with a client to set nodes. */
public class LocalZooKeeper {
	public final ZooKeeperServer server;
	public final String connStr;
	public final ZooKeeper client;

	public LocalZooKeeper() throws Exception {
		File dir = Files.createTempDirectory("zk").toFile();
		server = new ZooKeeperServer(dir, dir, 2000);
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 60);
		factory.startup(server);
		connStr = "127.0.0.1:" + factory.getLocalPort();
		client = new ZooKeeper(connStr, 10000, event -> { });
		await(() -> client.getState().isConnected());
	}

	/** Sets the data of path, creating it and its parents where absent. */
	public void write(String path, String data) throws Exception {
		for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1)) {
			if (client.exists(path.substring(0, i), false) == null) {
				client.create(path.substring(0, i), new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			}
		}
		if (client.exists(path, false) == null) {
			client.create(path, data.getBytes("UTF-8"), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		} else {
			client.setData(path, data.getBytes("UTF-8"), -1);
		}
	}

	/**
	 * Creates an application node with its config, tunnel and command children, and returns a new
	 * home folder that holds restart.sh, a script that adds a line to the file "restarted" beside it.
	 */
	public File app(String node) throws Exception {
		write(node + "/config", "db.url=jdbc:one\nfirst.key=1\n");
		write(node + "/tunnel", "tunnel.port=1\ntunnel.host=h1\n");
		write(node + "/command", "");
		File home = Files.createTempDirectory("home").toFile();
		File script = new File(home, "restart.sh");
		Files.write(script.toPath(), ("#!/bin/sh\necho restarted >> " + new File(home, "restarted") + "\n").getBytes());
		script.setExecutable(true);
		return home;
	}

	/** Waits until the server holds count watches, so that the next write is heard. */
	public void awaitWatches(int count) throws Exception {
		await(() -> server.getZKDatabase().getDataTree().getWatchCount() >= count);
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	/** An observer that keeps a copy of each set it is told of. */
	public static class Heard implements Observer {
		final BlockingQueue<Map<Object, Object>> updates = new LinkedBlockingQueue<Map<Object, Object>>();

		public void update(Observable o, Object arg) {
			updates.add(new HashMap<Object, Object>((Map<?, ?>) arg));
		}

		public Map<Object, Object> next() throws InterruptedException {
			Map<Object, Object> m = updates.poll(20, TimeUnit.SECONDS);
			assertTrue("no update heard", m != null);
			return m;
		}

		public boolean silent() {
			return updates.isEmpty();
		}
	}
}
