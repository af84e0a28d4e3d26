/*
 * Accumulates measurements for one time window: the total, minimum, maximum and count of added
 * values, plus counters for logins, page hits and gadget hits. Either group can be written as one
 * XML tag through XmlUtil. A window is born when it is constructed and expires once its lifetime
 * has passed. StatWindowSet merges windows by calling the inc and set methods on a fresh window.
 */
package com.novell.vo.statistics;

import com.novell.vo.gadgetManager.XmlUtil;

import java.util.Properties;

public class StatWindow
{
  long lifetime = 60*1000;
  long total = 0;
  /**
   * Starts at Long.MAX_VALUE so the first value sets it; a window with no values reports this as
   * its min.
   */
  long min = Long.MAX_VALUE;
  long max = 0;
  long count = 0;
  long birthTime = System.currentTimeMillis();
  long logins = 0;
  long pagehits = 0;
  long gadgethits = 0;
  
  public StatWindow () {}

  public StatWindow (long time)
  {
    // Only longer times replace the one-minute default; for example, 30000 keeps 60000.
    if (time > lifetime)
      lifetime = time;
  }

  public boolean isExpired ()
  {
    return (lifetime < (System.currentTimeMillis() - birthTime));
  }

  public synchronized void addlogins (long value)
  {
	// The argument is ignored; each call counts one. The same holds for the next two methods.
	this.logins = this.logins + 1;
  }
  public synchronized void addpagehits (long value)
  {
	this.pagehits = this.pagehits + 1;
  }
  public synchronized void addgadgethits (long value)
  {
	this.gadgethits = this.gadgethits + 1;
  }
  public synchronized void add (long value)
  {
    total += value;
    count++;
    min = Math.min(min,value);
    max = Math.max(max,value);
  }

  public double getAverage ()
  {
    return (total/count);
  }
  public String getXMLData (String tagName)
  {
    StringBuffer stats = new StringBuffer();

    Properties tagData = new Properties();
    tagData.put("total", Long.toString(total));
    tagData.put("min", Long.toString(min));
    tagData.put("max", Long.toString(max));
    tagData.put("count", Long.toString(count));

    // Produces one tag whose attributes hold the four figures.
    XmlUtil.writeTag(tagName, tagData, "", stats);
    return stats.toString();
  }

  public String getLoginHitsXMLData (String tagName)
  {
    StringBuffer stats = new StringBuffer();

    Properties tagData = new Properties();
    tagData.put("logins", Long.toString(logins));
    tagData.put("pagehits", Long.toString(pagehits));
    tagData.put("gadgethits", Long.toString(gadgethits));

    XmlUtil.writeTag(tagName, tagData, "", stats);
    return stats.toString();
  }
  public void incLogins (long value) {logins += value;}
  public void incPageHits (long value) {pagehits += value;}
  public void incGadgetHits (long value) {gadgethits += value;}
  public void incLogins () {logins += 1;}
  public void incPageHits () {pagehits += 1;}
  public void incGadgetHits () {gadgethits += 1;}
  public long getLogins () {return logins;}
  public long getPageHits () {return pagehits;}
  public long getGadgetHits () {return gadgethits;}
  public long getTotal () {return total;}
  public void setTotal (long v) {total = v;}
  public void incTotal (long v) {total += v;}
  public long getMin () {return min;}
  /**
   * Keeps the smaller value rather than overwriting, so successive calls fold in a minimum; setMax
   * does the same for the maximum.
   */
  public void setMin (long v) {min = Math.min(min,v);}
  public long getMax () {return max;}
  public void setMax (long v) {max = Math.max(max,v);}
  public long getCount () {return count;}
  public void setCount (long v) {count = v;}
  public void incCount (long v) {count += v;}
  public long getBirthTime () {return birthTime;}
  public void setBirthTime (long v) {birthTime = v;}
}
