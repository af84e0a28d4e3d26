package com.novell.vo.statistics;

import java.util.Hashtable;

/**
 * This class is a container for a named statistic value and its
 * configuration properties.
 */
public class Stat {
  public String            name;
  public transient Object  value;

  // Hashtable of configuration properties indexed by property name.

  protected static final int hashTableSize = 10;
  protected static final float hashTableGrowThreshold = 0.75f;

  /**
   * Keys are property names; StatBroker replaces this whole table when a bean is reconfigured.
   */
  public Hashtable statConfigs = new Hashtable(hashTableSize,
                                 hashTableGrowThreshold);

  public Stat(String nameParam, Object valueParam) {
        this.name  = nameParam;
        this.value = valueParam;
  }
}
