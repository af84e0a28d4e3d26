/*
 * Holds one statistic's value and the name of its class.
 */
package com.novell.vo.statistics;

public class StatRetrieval
{
  public String statType = null;
  public Object statValue = null;

  StatRetrieval (Class type, Object value)
  {
    statType = type.getName();
    statValue = value;
  }
}
