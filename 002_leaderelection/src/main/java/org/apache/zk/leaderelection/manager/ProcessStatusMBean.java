package org.apache.zk.leaderelection.manager;

/**
 * It exposes the status of the process.
 * 
 */
public interface ProcessStatusMBean {
	/**returns if the process is primary or not. If its a primary process, then true. otherwise false.*/
	boolean isPrimary();
	/**
	 * returns the process's state.
	 * @return returns the process state
	 */
	String getState();
}
