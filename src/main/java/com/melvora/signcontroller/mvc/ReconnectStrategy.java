package com.melvora.signcontroller.mvc;

/**
 * Allows to implement a custom strategy for assigning a reconnect time for a
 * sign.
 */
public interface ReconnectStrategy {

  /**
   * Get the length of time to wait before attempting reconnect.
   */
  public abstract long getReconnectWaitMillis();

  /**
   * Reset the reconnect waiting interval. Used when the connection has
   * succeeded.
   */
  public abstract void reset();

}
