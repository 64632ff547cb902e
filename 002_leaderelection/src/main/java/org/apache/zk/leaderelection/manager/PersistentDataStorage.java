package org.apache.zk.leaderelection.manager;

/**
 * Holder for all persistent data related to the application.
 *
 */
public interface PersistentDataStorage {
	/**
	 * creates the persistent sentinel path with the given sentinel data.
	 * 
	 *@param candidateSentinelData: the sentinel data offered by this process.
	 */
	void createPersistentSentinelPath(String candidateSentinelData);
	
	/**
	 * for getting the sentinel data from storage.
	 */
	
	String getPersistentSentinelData();
}
