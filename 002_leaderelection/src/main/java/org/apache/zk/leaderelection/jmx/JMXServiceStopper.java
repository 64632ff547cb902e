/*
 * Shutdown hook that stops the JMX service held by JMXServiceFactory when the JVM exits, created
 * once and shared by every caller.
 */
package org.apache.zk.leaderelection.jmx;

/**
 * JVM ShutDown hook to stop the JMX Service.
 * 
 */
public class JMXServiceStopper extends Thread {

	private JMXServiceStopper() {

	}

	private static JMXServiceStopper serviceStopper = null;

	@Override
	public void run() {
		JMXService service = JMXServiceFactory.getInstance().getJMXService();
		// No JMX service was ever set on the factory, so there is nothing to stop.
		if (service != null) {
			service.stop();
		}
	}

	public static JMXServiceStopper getInstance() {
		if (serviceStopper == null) {
			synchronized (JMXServiceStopper.class) {
				if (serviceStopper == null) {
					serviceStopper = new JMXServiceStopper();
				}
			}
		}
		return serviceStopper;
	}
}
