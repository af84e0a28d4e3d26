/*
 * Keeps StatWindows newest first and merges those born within windowTime (at least five minutes)
 * into one summary window. update pushes a window to the front and drops old windows off the back.
 * Both get methods prune the same way before summing. All three are synchronized on the list.
 */
package com.novell.vo.statistics;

import java.util.Iterator;
import java.util.LinkedList;

public class StatWindowSet extends LinkedList
{
  //5 minute windows
  long windowTime = 300000;

  public StatWindowSet ()
  {
  }

  public StatWindowSet (long time)
  {
    // Only longer times replace the five-minute default.
    if (time > windowTime)
      windowTime = time;
  }

  public synchronized void update (StatWindow item)
  {
    this.addFirst(item);
    long last = (System.currentTimeMillis() - windowTime);
    // Windows born before now minus windowTime are removed from the oldest end.
    while ( ((StatWindow)this.getLast()).getBirthTime() < last )
      this.removeLast();
  }

  public synchronized StatWindow getStats ()
  {
    long last = (System.currentTimeMillis() - windowTime);

    while (this.size() > 0 && ((StatWindow)this.getLast()).getBirthTime() < last )
      this.removeLast();

    // A fresh window starts with min MAX_VALUE and max 0, so folding windows with mins 5 and 3
    // yields 3.
    StatWindow stats = new StatWindow();

    Iterator it = this.iterator();
    while (it.hasNext())
    {
      StatWindow swin = (StatWindow)it.next();
      stats.incCount(swin.getCount());
      stats.setMin(swin.getMin());
      stats.setMax(swin.getMax());
      stats.incTotal(swin.getTotal());
    }
    return stats;
  }

  public synchronized StatWindow getLoginPageHitStats ()
  {
    long last = (System.currentTimeMillis() - windowTime);

    while (this.size() > 0 && ((StatWindow)this.getLast()).getBirthTime() < last )
      this.removeLast();

    StatWindow stats = new StatWindow();

    Iterator it = this.iterator();
    while (it.hasNext())
    {
      StatWindow swin = (StatWindow)it.next();
      stats.incLogins(swin.getLogins());
      stats.incPageHits(swin.getPageHits());
      stats.incGadgetHits(swin.getGadgetHits());
    }
    return stats;
  }
}
