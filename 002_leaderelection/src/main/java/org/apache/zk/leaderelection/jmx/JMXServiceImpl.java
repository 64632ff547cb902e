package org.apache.zk.leaderelection.jmx;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;
import org.apache.zk.leaderelection.manager.ProcessManager;

/**
 * Implementation of the JMXService and it exposes services by starting the Rmi
 * Registry on a specific port. This implementation exposes the URL with the
 * format as below :<br>
 * "service:jmx:rmi://<remoteIP:remotePort>/jndi/rmi://<jndiIP:jndiPort>/<connectorName>"
 * -remoteIP:remotePort : what can be contacted remotely for calling this URL
 * <br>
 * -jndiIP:jndiPort:on this IP and port Rmi registry will be started for
 * contacting the Mbeans <br>
 * <br>
 * 
 * For example : the URL can be :
 * service:jmx:rmi://ihost:5000/jndi/rmi://ihost:3876/jmxservice ihost:5000 is
 * the remoteIP:remotePort ihost:3876 is the jndiIP:port jmxservice is the
 * connectorName
 * 
 * Clients log in with a user and password from the password file given to the
 * constructor.
 */
public class JMXServiceImpl implements JMXService {
	
	private static final int SOCKET_TIMEOUT = 20000;
	private String connectorName;
	private final int jmxPort;
	private MBeanServer beanServer;
	private JMXConnectorServer jmxConnectorServer;
	private final Object lock = new Object();
	private String jmxIp;
	private static final Logger LOG = Logger
			.getLogger(ProcessManager.class);
	private int jmxConnectorServerPort = -1;
	private final String passwordFile;

	/**
	 * 
	 * @param jmxPort
	 *            port will be used in creating the Rmi Registry.
	 * @param jmxConnectorServerPort
	 *            -jmx connector server port is "-1" if no jmx.remote.x.port is
	 *            specified in environment variables. If value is not -1, then
	 *            client should connect to the IP for
	 *            'jmxConnectorServerPort'(instead of jndi port) while
	 *            connecting JVM by RMI over firewall.
	 * @param connectorName
	 *            is the name of the connector under which Rmi registry will has
	 *            been started.
	 * @param passwordFile
	 *            file of "user password" lines that clients log in with.
	 */
	public JMXServiceImpl(int jmxPort, String jmxIp, int jmxConnectorServerPort,
			String connectorName, String passwordFile) {
		this.jmxPort = jmxPort;
		this.jmxConnectorServerPort = jmxConnectorServerPort;
		this.connectorName = connectorName;
		this.jmxIp = jmxIp;
		this.passwordFile = passwordFile;
	}

	/**
	 * 
	 * @param jmxPort
	 *            - Port on which Rmi registry will is started
	 * @param connectorName
	 *            - Name of the connector under which Rmi registry is started.
	 * @param passwordFile
	 *            - file of "user password" lines that clients log in with.
	 */
	public JMXServiceImpl(int jmxPort, String jmxIp, String connectorName, String passwordFile) {
		this.jmxPort = jmxPort;
		this.connectorName = connectorName;
		this.jmxIp = jmxIp;
		this.passwordFile = passwordFile;
	}

	@Override
	public JMXServiceURL getJmxUrl(int port, String serviceName)
			throws Exception {

		StringBuilder builder = new StringBuilder();
		builder.append("service:jmx:rmi://");
		if (jmxConnectorServerPort != -1) {
			builder.append(jmxIp);
			builder.append(":");
			builder.append(jmxConnectorServerPort);
		}
		builder.append("/jndi/rmi://");
		builder.append(jmxIp);
		builder.append(":");
		builder.append(port);
		builder.append("/");
		builder.append(serviceName);
		return new JMXServiceURL(builder.toString());
	}

	@Override
	public ObjectInstance registerMBean(Object mBean, ObjectName name)
			throws Exception {
		ObjectInstance registerMBean = beanServer.registerMBean(mBean, name);
		LOG.info(new StringBuilder(
				"Registration of the Mbean [").append(mBean)
				.append("] with the object name [").append(name)
				.append("] is successful").toString());
		return registerMBean;
	}

	@Override
	public void stop() {
		if (jmxConnectorServer != null) {
			try {
				synchronized (lock) {
					if (jmxConnectorServer != null) {
						jmxConnectorServer.stop();
						LOG.info("JMX service is stopped successfully.");
						jmxConnectorServer = null;
					}
				}
			} catch (IOException e) {
				LOG.error("Unable to stop the JMX Connector Service", e);
			}
		}

	}

	@Override
	public void unRegisterMBean(ObjectName name) throws Exception {
		beanServer.unregisterMBean(name);
		LOG.info(new StringBuilder(
				"Un-Registration of the Mbean with the object name [").append(
				name).append("] is successful").toString());

	}

	@Override
	public void start() throws Exception {
		SocketFactoryWithTimeout socketFactory = new SocketFactoryWithTimeout(
				jmxIp, SOCKET_TIMEOUT);
		JMXUtils.setSocketFactory(socketFactory);
		LocateRegistry.createRegistry(jmxPort, null, socketFactory);
		Map<String, String> env = new HashMap<String, String>(1);
		env.put("jmx.remote.jndi.rebind", Boolean.TRUE.toString());
		env.put("jmx.remote.x.password.file", passwordFile);
		JMXServiceURL url = getJmxUrl(jmxPort, connectorName);
		beanServer = ManagementFactory.getPlatformMBeanServer();
		jmxConnectorServer = JMXConnectorServerFactory
				.newJMXConnectorServer(url, env, beanServer);
		jmxConnectorServer.start();
		Runtime.getRuntime().addShutdownHook(JMXServiceStopper.getInstance());
		LOG.info(new StringBuilder(
				"JMX service started successfully.. Remote URL : ").append(url)
				.toString());
	}
}
