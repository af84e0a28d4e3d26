package com.novell.vo.statistics;

/**
 * The exception is thrown when a Bean cannot be instantiated 
 * thru the StatBroker.
 */

public class CannotInstantiateBeanException extends java.lang.Exception {

    /**
     * Class constructor.
     */
    public CannotInstantiateBeanException() {};

    /**
     * Class constructor.
     * @param s is the message descriving this exception.
     */
    public CannotInstantiateBeanException(String s) {
        // The message is usually built from a resource bundle pattern with the bean class name.
        super(s);
    };
};
