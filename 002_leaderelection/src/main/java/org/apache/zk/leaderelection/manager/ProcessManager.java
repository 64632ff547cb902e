/*
 * Wires a process into leader election from a string configuration map. start() builds the LRM
 * from its configured class, turns the ZooKeeper keys into a Configuration, and hands both to a
 * LeaderElectionService through a listener that forwards state changes to the LRM. When a JMX
 * service name is configured, a connector is started before the election and a ProcessStatus MBean
 * is registered on it. The manager is also the listener's persistent data storage, delegating
 * sentinel reads and writes to the election service, so those calls need start() first.
 */
package org.apache.zk.leaderelection.manager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.zk.leaderelection.Configuration;
import org.apache.zk.leaderelection.LeaderElectionService;
import org.apache.zk.leaderelection.jmx.JMXService;
import org.apache.zk.leaderelection.jmx.JMXServiceFactory;
import org.apache.zk.leaderelection.jmx.JMXServiceImpl;

/**
 * This manager to initiate elections for processes supplied from configuration.
 * 
 * 
 */
public class ProcessManager implements PersistentDataStorage {

	/**
	 * The JMX service stored on this factory is the one the JVM-level JMX shutdown hook stops.
	 */
	private static final JMXServiceFactory JMXSERVICE_FACTORY = JMXServiceFactory
			.getInstance();
	private static final Logger logger = Logger.getLogger(ProcessManager.class);
	private LRM lrm;
	private Map<String, String> config;
	private LeaderElectionService leaderElectionService;
	private Map<String, String> data;
	/**
	 * Set only when the status MBean is registered; stop() treats it as the sign that JMX was
	 * started.
	 */
	private ObjectName objectName;

	public ProcessManager(Map<String, String> config,
			Map<String, String> data) {
		this.config = config;
		this.data = data;
	}

	public void start() throws Exception {
		// Fails with IllegalArgumentException if lrm.impl is missing or empty, before any
		// ZooKeeper or JMX resource exists.
		lrm = LRMProvider.getProcessLRM(getConfigData(config,
				ProcessManagerConstants.LRM));
		Configuration configuration = createConfiguration();
		// The listener receives this manager as its persistent data storage, and the sentinel
		// methods below delegate to leaderElectionService, so this field must be set before the
		// election runs.
		leaderElectionService = new LeaderElectionService(configuration, new LeaderElectionListenerImpl(lrm,this));
		// JMX starts before the election, so a bad port or a missing password file aborts start()
		// before any election begins.
		startJMXService();
		leaderElectionService.start();
		// Added last, so a start() that throws registers no ProcessManager hook.
		Runtime.getRuntime().addShutdownHook(new ProcessManagerShutdownHook(this));
	}

	private void startJMXService() throws Exception {
		String jmxPort = config.get(ProcessManagerConstants.JMX_PORT);
		String jmxConnectorPort = config.get(ProcessManagerConstants.JMX_CONNECTOR_SERVER_PORT);
		String jmxServiceName = config.get(ProcessManagerConstants.JMX_SERVICE_NAME);
		String jmxIP =  validateAndGetJMXIP(config.get(ProcessManagerConstants.JMX_IP));

		// Without ha.service.name no JMX service is created, objectName stays null, and stop()
		// skips JMX cleanup.
		if(jmxServiceName == null) {
			logger.info("JMX Service for OM is not supported for this process");
			return;
		}
		int jmxPortNumber = validateAndGetPort(jmxPort, ProcessManagerConstants.JMX_PORT);
		// The password file is required only once JMX is enabled.
		String jmxPasswordFile = getConfigData(config, ProcessManagerConstants.JMX_PASSWORD_FILE);
		
		JMXService jmxService = null;
		if (jmxConnectorPort == null) {
			jmxService = new JMXServiceImpl(jmxPortNumber,jmxIP, jmxServiceName, jmxPasswordFile);
		}
		else {
			int jmxConnectorPortNumber = validateAndGetPort(jmxConnectorPort, ProcessManagerConstants.JMX_CONNECTOR_SERVER_PORT);
			jmxService  = new JMXServiceImpl(jmxPortNumber,jmxIP,
								jmxConnectorPortNumber, jmxServiceName, jmxPasswordFile);
		}
		jmxService.start();
		// Stored on the factory only after start() succeeds, so the MBean registration below and
		// the JMX shutdown hook both see a running service.
		JMXSERVICE_FACTORY.setJMXService(jmxService);
		registerProcessStatusMBean(jmxServiceName);
	}
	
	private String validateAndGetJMXIP(String configuredIP) throws UnknownHostException {
		// A missing ha.jmx.ip defaults to the local host's address; UnknownHostException escapes
		// only if that local lookup fails.
		if(configuredIP == null) {
			return InetAddress.getLocalHost().getHostAddress();
		}
		try {
			// The lookup result is discarded; it only shows that the name resolves, and the
			// configured text is returned as given.
			InetAddress.getByName(configuredIP);
			return configuredIP;
		} catch (UnknownHostException e) {
			logger.warn(new StringBuilder("The Configured ")
			.append(ProcessManagerConstants.JMX_IP).append(" is invalid.")
			.append(configuredIP).append(" , So considering the IP as localhost")
			.toString());
			return InetAddress.getLocalHost().getHostAddress();
		}
	}



	/**
	 * Accepts only 1024 to 65535 inclusive; for example, "8080" returns 8080, while "80", "70000",
	 * "abc" or null each throw IllegalArgumentException naming the key.
	 */
	private int validateAndGetPort(String jmxPort, String portName) {
		int port = -1;
		try {
			port = Integer.parseInt(jmxPort);
		} catch (NumberFormatException ne) {
			throw new IllegalArgumentException(new StringBuilder("\"")
			.append(portName).append("\"")
			.append(" number is not valid , configured port is ")
			.append(jmxPort).append(" , Allowed range [1024-65535].")
			.toString());
		}
		if (port < 1024 || port > 65535) {
			throw new IllegalArgumentException(new StringBuilder("\"")
			.append(portName).append("\"")
			.append(" number is not valid , configured port is :")
			.append(jmxPort).append(" , Allowed range [1024-65535].")
			.toString());
		}
		return port;
	}

	private void registerProcessStatusMBean(String jmxServiceName) throws Exception {
		// The key value is the ha.service.name text, so "svc" gives ProcessStatus:process=svc.
		objectName = new ObjectName(new StringBuilder("ProcessStatus:process=").append(jmxServiceName).toString());
		JMXSERVICE_FACTORY.getJMXService().registerMBean(new ProcessStatus(lrm,leaderElectionService), objectName);
	}

	private Configuration createConfiguration() {
		String rootPath = getConfigData(config,
				ProcessManagerConstants.ZK_ROOT_PATH);
		String ephePath = getConfigData(config, ProcessManagerConstants.ZK_EPHE_PATH);
		// Both paths must be non-empty, start with '/' and not end with '/'.
		ZKUtils.validateZKPath(rootPath);
		ZKUtils.validateZKPath(ephePath);
		String zkURL = getConfigData(config, ProcessManagerConstants.ZK_URL);
		String configConnectionTimeOut = config.get(ProcessManagerConstants.ZK_CONNECTION_TIMEOUT);
		// Values below the defaults (60000 ms for connection, 20000 ms for session) are raised to
		// the default, so the defaults act as minimums.
		int zkConnetionTimeout = getIntValue(configConnectionTimeOut, ProcessManagerConstants.DEFAULT_ZK_CONNECTION_TIMEOUT,
				ProcessManagerConstants.ZK_CONNECTION_TIMEOUT);
		String configSessionTimeOut = config.get(ProcessManagerConstants.ZK_SESSION_TIMEOUT);
		int zkSessionTimeout = getIntValue(configSessionTimeOut, ProcessManagerConstants.DEFAULT_ZK_SESSION_TIMEOUT, ProcessManagerConstants.ZK_SESSION_TIMEOUT);
		String componentName = getConfigData(config, ProcessManagerConstants.SERVICE_NAME);
		// Each service elects under its own child of the root; for example, /app1 with
		// service.name comp gives /app1/comp.
		rootPath = new StringBuilder(rootPath).append("/").append(componentName).toString();
		String configTaskDelayTimeOut = config.get(ProcessManagerConstants.TASK_DELAY_TIMEOUT);
		// Computed after the session timeout, because its cap is derived from it.
		int taskDelayTimeOut = getTaskDelayTimeOut(configTaskDelayTimeOut,zkSessionTimeout);
		Configuration configuration = new Configuration();
		configuration.setTaskDelayTimeOut(taskDelayTimeOut);
		configuration.setInitialZKConnectionRetryWaitTime(ProcessManagerConstants.DEAFAULT_INITIAL_ZKCONNECTION_RETRY_WAIT_TIME);
		configuration.setData(data);
		configuration.setEmphemeralNodePath(ephePath);
		configuration.setRootPath(rootPath);
		configuration.setZkConnetionTimeout(zkConnetionTimeout);
		configuration.setZkSessionTimeout(zkSessionTimeout);
		configuration.setZkURL(zkURL);
		configuration.setPersistentSentinelPath(ProcessManagerConstants.ZK_PERSISTENT_SENTINEL_PATH);
		return configuration;
	}
	/**
	 * Caps the task delay at half the session timeout. With a session timeout of 20000, a missing
	 * or non-numeric value gives 10000, 8000 stays 8000, and 15000 is replaced by 10000. No lower
	 * bound is applied, so a negative value is returned as is.
	 */
	private int getTaskDelayTimeOut(String configData, int zkSessionTimeout) {
		int defaultValue = zkSessionTimeout/2;
		if(configData == null ) {
			return defaultValue;
		}
		int value;
		try {
			value = Integer.parseInt(configData);
		} catch (NumberFormatException e){
			logger.warn(new StringBuilder("Value configured : ")
					.append(configData).append(" for ")
					.append(ProcessManagerConstants.TASK_DELAY_TIMEOUT)
					.append(" is invalid, continuing with default value : ")
					.append(defaultValue).toString());
			return defaultValue;
		}
		if(value > defaultValue) {
			logger.warn(new StringBuilder("Value configured : ")
			.append(value).append(" for ")
			.append(ProcessManagerConstants.TASK_DELAY_TIMEOUT)
			.append(" is greater than max value : ")
			.append(defaultValue).append(" ,Continuing with default value : ").append(defaultValue)
			.toString());
			return defaultValue;
		}
		return value;
	}

	/**
	 * Returns the default when the value is missing, blank or non-numeric, and raises anything
	 * smaller than the default; with a default of 20000, "30000" gives 30000 and "5000" gives
	 * 20000.
	 */
	private int getIntValue(String configData, int defaultValue, String configName) {
		int value = 0;
		if(!isValidData(configName, configData,defaultValue))
			return defaultValue;
		try {
			value = Integer.parseInt(configData);
		} catch (NumberFormatException e) {
			logger.warn(new StringBuilder("Value configured : ").append(configData)
					.append(" for ")
					.append(configName)
					.append(" is invalid, continuing with default value : ")
					.append(defaultValue).toString());
			return defaultValue;
		}
		if (value < defaultValue) {
			logger.warn(new StringBuilder("Value configured : ").append(configData)
					.append(" for ")
					.append(configName)
					.append(" is less than the minimum value:")
					.append(defaultValue).append(" ,Continuing with default : ").append(defaultValue)
					.toString());
			value = defaultValue;
		}
		return value;
	}

	private boolean isValidData(String configName, String configData, int defaultValue) {
		if(configData == null) {
			logger.warn(new StringBuilder(configName).append(" is not configured, continue with default value : ")
					.append(defaultValue).toString());
			 return false;
		}
		// The trim is used only for this blank check; getIntValue parses the untrimmed text, so "
		// 5000" passes here, fails parseInt and falls back to the default.
		if(configData.trim().length() == 0) {
			logger.warn(new StringBuilder(
					"No value configured for ").append(configName)
					.append(", continue with default value : ")
					.append(defaultValue).toString());
			  return false;
		}
		return true;
	}

	private String getConfigData(Map<String, String> config, String key) {
		String val = config.get(key);
		// Values rejected by StringUtils.isEmpty throw IllegalArgumentException naming the key,
		// which aborts start().
		if (StringUtils.isEmpty(val)) {
			throw new IllegalArgumentException(new StringBuilder(
					key).append(
					" should be available in configurations.").toString());
		}
		return val;
	}
	/**
	 * Runs from the shutdown hook or directly; the null checks let it run after a start() that
	 * stopped early. The election stops before the MBean is unregistered and the connector closed.
	 */
	public void stop(){
		if (leaderElectionService != null ) {
			leaderElectionService.stop();
		}
		if (objectName != null) {
			JMXService service = JMXSERVICE_FACTORY.getJMXService();
			unregisterMbean(service);
			// JMXServiceImpl.stop clears its connector and ignores later calls, so the JMX
			// shutdown hook finds nothing left to do after this.
			service.stop();
		}
	}
	private void unregisterMbean(JMXService service) {
		try {
			 service.unRegisterMBean(objectName);
		} catch (Exception e) {
			logger.error(new StringBuilder("Unable to un-register the mbean with the object name :").append(objectName).toString(), e);
			
		}
		
	}
	@Override
	public void createPersistentSentinelPath(String candidateSentinelData) {
		// Throws NullPointerException if called before start() has created the election service.
		leaderElectionService.createPersistentSentinelPath(candidateSentinelData);
		
	}
	@Override
	public String getPersistentSentinelData(){
		return leaderElectionService.getPersistentSentinelData();
	}
}
