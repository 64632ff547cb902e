package org.apache.zk.leaderelection;

/**
 * Represents the event occurred in the Leader Election Framework.
 */
public enum Event {
  /**
   * NEUTRAL is fired on ZooKeeper disconnect, always with a null ElectionInfo.
   */
  ELECTED_AS_ACTIVE, ELECTED_AS_STANDBY, NEUTRAL;
}
