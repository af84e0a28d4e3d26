// Stand-in for the outside XSLT processor library (not available): plain JDK clock, beside JAXP.
package com.novell.xsl.util;

/**
 * Wall-clock stopwatch in milliseconds, started when made.
 */
public class Timer
{
    private final long start;
    private long lap;

    public Timer()
    {
        start = System.currentTimeMillis();
        lap = start;
    }

    /** Milliseconds since the last lap, or since the start for the first lap. */
    public long getLapTime()
    {
        long now = System.currentTimeMillis();
        long time = now - lap;
        lap = now;
        return time;
    }

    /** Milliseconds since the start. */
    public long getTotalTime()
    {
        return System.currentTimeMillis() - start;
    }

    public String millisToString(long millis)
    {
        return millis + " ms";
    }
}
