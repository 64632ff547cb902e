package org.apache.zk.leaderelection;

import java.util.Map;

/**
 * Configuration is an object which represents the different configuration
 * values which are required to perform leader electio. These configuration
 * values are used to obtain the status of the znode representing the particular
 * process.
 */
public class Configuration {
  /*
   * Persistent root path
   */
  private String rootPath;

  /*
   * Ephemeral node path
   */
  private String ephePath;
  /*
   * Zookeeper url to which the process should connect.
   */
  private String zkURL;
  /*
   * Zookeeper connection timeout in milliseconds
   */
  private int zkConnetionTimeout = 30000;
  /*
   * Zookeeper connection session timeout in milliseconds
   */
  private int zkSessionTimeout = 10000;

  /*
   * When the process unable to connect to zookeeper server then the retry
   * period in milliseconds
   */
  private int initialZKConnectionRetryWaitTime = 3000;
  /*
   * Data for active and standby server.
   */
  private Map<String, String> data;

  /*
   * Delay time out for task execution
   */
  private int taskDelayTimeOut = 10000;

  /*
   * Node name for the Sentinel node.
   */
  private String zkPersistentSentinelPath;

  /**
   * Data for the sentinel Node.
   */
  private String candidateSentinelData;

  /**
   * @return the rootPath
   */
  public String getRootPath() {
    return rootPath;
  }

  /**
   * @param rootPath
   *          the rootPath to set
   */
  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  /**
   * @return the ephePath
   */
  public String getEmphemeralNodePath() {
    return ephePath;
  }

  /**
   * @param ephePath
   *          the ephePath to set
   */
  public void setEmphemeralNodePath(String ephePath) {
    // The handler appends this directly after "<root>/leadercandidates", so it should begin with a
    // slash. ZooKeeper then adds a sequence suffix, e.g. "/app" and "/node-" give
    // "/app/leadercandidates/node-0000000001".
    this.ephePath = ephePath;
  }

  /**
   * @return the zkURL
   */
  public String getZkURL() {
    return zkURL;
  }

  /**
   * @param zkURL
   *          the zkURL to set
   */
  public void setZkURL(String zkURL) {
    this.zkURL = zkURL;
  }

  /**
   * @return the zkConnetionTimeout
   */
  public int getZkConnetionTimeout() {
    return zkConnetionTimeout;
  }

  /**
   * @param zkConnetionTimeout
   *          the zkConnetionTimeout to set
   */
  public void setZkConnetionTimeout(int zkConnetionTimeout) {
    this.zkConnetionTimeout = zkConnetionTimeout;
  }

  /**
   * @return the zkSessionTimeout
   */
  public int getZkSessionTimeout() {
    return zkSessionTimeout;
  }

  /**
   * @param zkSessionTimeout
   *          the zkSessionTimeout to set
   */
  public void setZkSessionTimeout(int zkSessionTimeout) {
    this.zkSessionTimeout = zkSessionTimeout;
  }

  /**
   * @return the data
   */
  public Map<String, String> getData() {
    // This map is what the ephemeral node stores, and standbys read it back as the active server
    // details.
    return data;
  }

  /**
   * @param data
   *          the data to set
   */
  public void setData(Map<String, String> data) {
    // The map is kept by reference. It is written to ZooKeeper each time the ephemeral node is
    // created, including re-creation after it vanishes.
    this.data = data;
  }

  /**
   * @param period
   *          the initialZKConnectionRetryWaitTime to set
   */
  public void setInitialZKConnectionRetryWaitTime(int period) {
    initialZKConnectionRetryWaitTime = period;
  }

  /**
   * @return the initialZKConnectionRetryWaitTime
   */
  public int getInitialZKConnectionRetryWaitTime() {
    // This is a fixed wait between connection attempts; it does not grow, and there is no limit on
    // attempts.
    return initialZKConnectionRetryWaitTime;
  }

  /**
   * @param taskDelayTimeOut
   *          the taskDelayTimeOut to set
   */
  public void setTaskDelayTimeOut(int taskDelayTimeOut) {
    this.taskDelayTimeOut = taskDelayTimeOut;
  }

  /**
   * @return the taskDelayTimeOut
   */
  public int getTaskDelayTimeOut() {
    // Each queued task waits this long before running, so a newer task arriving in that window
    // replaces it.
    return taskDelayTimeOut;
  }

  /**
   * @param zkPersistentSentinelPath
   *          the zkPersistentSentinelPath to set
   */
  public void setPersistentSentinelPath(String zkPersistentSentinelPath) {
    // This is joined to the root path with no separator, e.g. "/app" + "/sentinel".
    this.zkPersistentSentinelPath = zkPersistentSentinelPath;
  }

  /**
   * @return the zkPersistentSentinelPath
   */
  public String getPersistentSentinelPath() {
    return zkPersistentSentinelPath;
  }

  /**
   * @param canSenData
   *          the candidateSentinelData to set
   */
  public void setCandidateSentinelData(String canSenData) {
    this.candidateSentinelData = canSenData;
  }

  /**
   * @return the candidateSentinelData
   */
  public String getCandidateSentinelData() {
    return candidateSentinelData;
  }

  @Override
  public String toString() {
    // The sentinel path and sentinel data are not included. The 30 is only an initial capacity.
    StringBuffer conf = new StringBuffer(30);
    conf.append("Configuration Details [ Root Path: ");
    conf.append(rootPath);
    conf.append(", Prefix of the emphemeral path: ");
    conf.append(ephePath);
    conf.append(", Zookeeper URL: ");
    conf.append(zkURL);
    conf.append(", Zookeeper ConnectionTimeOut: ");
    conf.append(zkConnetionTimeout);
    conf.append(", Zookeeper SessionTimeOut: ");
    conf.append(zkSessionTimeout);
    conf.append(", Initial Zookeeper ConnectionRetryWaitTime: ");
    conf.append(initialZKConnectionRetryWaitTime);
    conf.append(", TaskExecutionDelayTimeOut: ");
    conf.append(taskDelayTimeOut);
    conf.append(", Data: ");
    conf.append(data);
    conf.append(" ]");
    return conf.toString();
  }
}
