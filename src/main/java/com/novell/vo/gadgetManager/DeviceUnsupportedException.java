/*
 * Portal exception for an unsupported device, with an optional message passed to PortalException.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.PortalException;

public class DeviceUnsupportedException extends PortalException
{
    public DeviceUnsupportedException()
    {
        super();
    }
    public DeviceUnsupportedException(String s)
    {
        super(s);
    }
}
