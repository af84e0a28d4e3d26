package com.novell.vo.serviceProviders;

import com.novell.vo.debug.Debug;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class BadDomainCache {

    // how often to try and see if the bad address is back up, in minutes
    private static int updateInterval = 5;
    /**
     * Five minutes in milliseconds, 300000, fixed when the class loads.
     */
    private static int realUpdateInterval = BadDomainCache.updateInterval * 60 * 1000;
    private static CheckAddressValidity badAddressThread = null;

    private static Hashtable badAddressCache = new Hashtable();

    private static String portString = "80";

    /**
     * Each call starts another checker thread that never ends.
     */
    public static void init(){
	// start a thread that periodically checks the validity of the 
	// bad addresses
	badAddressThread = new CheckAddressValidity();
	badAddressThread.start();
    }



    /**
     * Always answers false, so entries in the cache do not affect callers of this method.
     */
    public static boolean isDomainBad(String domainName){
	return false;
    }

    public static void addBadDomain(String domainName){
	String badAddress = new String("true");
    	// Null or empty names are ignored. The value stored is only a placeholder, since the key
    	// alone marks the domain.
    	if ((domainName != null) && (!domainName.equals("")))
    	{
            synchronized (badAddressCache)
            {
                badAddressCache.put(domainName, badAddress);
            }
    	}
    }

    public static void removeBadDomainEntry(String domainName){
    	if ((domainName != null) && (!domainName.equals("")))
    	{
            synchronized (badAddressCache)
            {
                badAddressCache.remove(domainName);
            }
    	}
    }



    // Remove all entries from the cache.
    static void clearCache(){
        synchronized (badAddressCache)
	{
            // Replaces the table instead of clearing it, so code already waiting on the old
            // table's lock ends up locking a different object.
            badAddressCache = new Hashtable();
        }
    }


    private static class CheckAddressValidity extends Thread {

        public void run(){
            String domainName = null;
            Enumeration badAddresses = null;
            while (true){
                try {
                    // An interrupt is logged and the check goes ahead early.
                    sleep(BadDomainCache.realUpdateInterval);
                } catch (Exception e) {
                    Debug.log("BadDomainCache - Exception", e);
                }
                // see if each of the bad addresses are good now
                synchronized (badAddressCache)
                {
                    // Only getting the enumeration is locked, and Hashtable enumerations tolerate
                    // later changes while being iterated.
                    badAddresses =  BadDomainCache.badAddressCache.keys();
                }
                while (badAddresses.hasMoreElements()){
                    try {
                        domainName = (String)badAddresses.nextElement();

                        // if an exception is thrown, the address is really bad
                        int port = (new Integer(BadDomainCache.portString)).intValue();
                        InetAddress inetAddress = InetAddress.getByName(domainName);
                        Socket t = new Socket(inetAddress, port);
                        // if check of the address succeeds, remove from the badAddress cache
                        t.close();
                        BadDomainCache.removeBadDomainEntry(domainName);
                        Debug.log("BadDomainCache", "Clearing address from cache " + domainName);
                    } catch (Exception ee){
                        // bad address!, keep in the cache and keep trying every now and then
                    }
                }
            }
        }

    }



}
