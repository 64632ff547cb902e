/*
 * Starts one ProcessManager with JMX on a free port and a password file, and waits until its LRM
 * is primary. It then reads the ProcessStatus MBean over RMI: a connection without credentials is
 * refused, and one with them reads State ACTIVE and Primary true. After stop the MBean must no
 * longer be registered.
 */
package org.apache.zk.leaderelection.manager;

import static org.apache.zk.leaderelection.manager.LocalZooKeeper.await;
import static org.apache.zk.leaderelection.manager.LocalZooKeeper.lrm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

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
	public void processStatusIsReadOverJmxWithAPasswordAndUnregisteredOnStop() throws Exception {
		LocalZooKeeper zk = new LocalZooKeeper();
		int port;
		// Opening and closing a socket on port 0 yields a free port number for JMX.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		File passwords = File.createTempFile("jmx", ".password");
		// One user and password per line, separated by a space, as JMX password files are read.
		Files.write(passwords.toPath(), "ops secret\n".getBytes());
		Map<String, String> config = ElectionExample.config(zk.address(), "alpha", String.valueOf(port));
		// Without the password file the same settings must first be refused.
		ConfigurationErrorsTest.assertRefused(config);
		config.put(ProcessManagerConstants.JMX_PASSWORD_FILE, passwords.getPath());
		ProcessManager pm = new ProcessManager(config, Collections.singletonMap("node", "alpha"));
		pm.start();
		// As the only candidate it is expected to be elected, which ExampleLRM shows as primary.
		await(() -> lrm(pm).isPrimary());

		ObjectName name = new ObjectName("ProcessStatus:process=alpha");
		// The path after the port is the JMX service name, alpha.
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/alpha");
		try {
			JMXConnectorFactory.connect(url).close();
			fail("connected without a password");
		} catch (SecurityException expected) {
		}
		// The credentials are a String array of user then password.
		Map<String, Object> login = Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { "ops", "secret" });
		try (JMXConnector connector = JMXConnectorFactory.connect(url, login)) {
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			assertEquals("ACTIVE", connection.getAttribute(name, "State"));
			assertEquals(Boolean.TRUE, connection.getAttribute(name, "Primary"));
		}
		pm.stop();
		assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
	}
}
