/*
 * Checked exception for portal components, created either without a message or with one.
 */
package com.novell.vo;

import java.io.Serializable;

/**
 * <p>Exception raised by portal components.
 */

public class PortalException extends Exception implements Serializable {
    public PortalException() {
        super();
    }
    public PortalException(String message) {
        super(message);
    }
}
