package org.apache.zk.leaderelection.manager;

import static org.apache.zk.leaderelection.manager.LocalZooKeeper.await;
import static org.apache.zk.leaderelection.manager.LocalZooKeeper.lrm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.Collections;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

import example.ElectionExample;

/** One JMX-enabled ProcessManager: the RMI socket factory and registry can be set once per JVM. */
public class JmxStatusTest {

	@Test
	public void processStatusIsReadOverJmxAndUnregisteredOnStop() throws Exception {
		LocalZooKeeper zk = new LocalZooKeeper();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		ProcessManager pm = new ProcessManager(ElectionExample.config(zk.address(), "alpha", String.valueOf(port)),
				Collections.singletonMap("node", "alpha"));
		pm.start();
		await(() -> lrm(pm).isPrimary());

		ObjectName name = new ObjectName("ProcessStatus:process=alpha");
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/alpha");
		try (JMXConnector connector = JMXConnectorFactory.connect(url)) {
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			assertEquals("ACTIVE", connection.getAttribute(name, "State"));
			assertEquals(Boolean.TRUE, connection.getAttribute(name, "Primary"));
		}
		pm.stop();
		assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
	}
}
