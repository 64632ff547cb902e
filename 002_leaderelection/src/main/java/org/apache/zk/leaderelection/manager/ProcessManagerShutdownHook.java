/*
 * JVM shutdown hook that calls ProcessManager.stop, skipping the call when constructed with null.
 */
package org.apache.zk.leaderelection.manager;

public class ProcessManagerShutdownHook extends Thread {
	private final ProcessManager processManager;
	public ProcessManagerShutdownHook(ProcessManager processManager) {
		this.processManager = processManager;
	}
	@Override
	public void run() {
		if (processManager != null ) {
			processManager.stop();
		}
	}

}
