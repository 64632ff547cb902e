package org.apache.zk.leaderelection.jmx;

/**
 * Generic Factory which holds and provides the JMXService instance. Its a
 * singleton class.
 * 
 */
public class JMXServiceFactory {
	private JMXService m_jmxService;
	private static final JMXServiceFactory m_factory = new JMXServiceFactory();

	private JMXServiceFactory() {
	}

	public static JMXServiceFactory getInstance() {
		return m_factory;
	}

	/**
	 * returns the JMXService instance which can be used to register the mbean
	 * with a specified objectName
	 */
	public JMXService getJMXService() {
		return m_jmxService;
	}

	public void setJMXService(JMXService jmxService) {
		m_jmxService = jmxService;
	}
}
