package org.apache.zk.leaderelection.manager;

import java.util.Map;

import org.apache.zk.leaderelection.OperationFailedException;

/**
 * Life cycle Manager will have abilities to start a process in different states. 
 * Also it has operations to switch from one state to another state.
 *
 */
public interface LRM {
	/**
	 * starts the process as active.
	 * @throws OperationFailedException 
	 */
	void startInActive() throws OperationFailedException;
	/**
	 * starts the process as standby.
	 * @param activeServerProperties 
	 * @throws OperationFailedException 
	 */
	void startInStandby(Map<String, String> activeServerProperties) throws OperationFailedException;
	/**
	 * switches from standby to Active state.
	 * @throws OperationFailedException 
	 */
	void standByToActive() throws OperationFailedException;
	
	/**
	 * switches from Active to disconnected state.
	 * @throws OperationFailedException 
	 */
	void activeToNeutral() throws OperationFailedException;
	
	/**
	 * switches from disconnected to Active state.
	 * @throws OperationFailedException 
	 */
	void neutralToActive() throws OperationFailedException;
	/**
	 * switches from standby to disconnected state.
	 * @throws OperationFailedException 
	 */
	void standByToNeutral() throws OperationFailedException;
	/**
	 * switches from disconnected state to standby state.
	 * @param activeServerProperties 
	 * @throws OperationFailedException 
	 */
	void neutralToStandBy(Map<String, String> activeServerProperties) throws OperationFailedException;
	/**
	 * returns true if the process is the Active Process. otherwise false.
	 * @return primary or not
	 */
	boolean isPrimary();
	
	/**
	 * This operation will be triggered when the leaderelection manager want to stop the process.
	 * 
	 */
	void stop();
	
	/**
	 * triggered when the application is initializing, with the persistent data storage.
	 */
	void initialize(Object persistentDataStorage);
}
