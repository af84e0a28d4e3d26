/*
 * Lets a user pick the device type the portal renders for, storing the choice in session
 * attributes. init puts the gadget in the normal state and registers the setDevice action;
 * processRequest sends every request to onSetDeviceAction. That method either resets the device to
 * default and re-detects it from the User-Agent header, or accepts a name listed by the system
 * resource map. The gadget's data output is only an empty element tagged with the class name and
 * state.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.debug.Debug;
import com.novell.vo.i18n.ResourceFileManager;
import com.novell.vo.i18n.ResourceFileMap;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class DeviceSwitcher extends BaseGadgetInstance
{
    public void init(String[] arg0)
    {
        setState(STATE_NORMAL);
        addActionListener(this, ACTION_SET_DEVICE);
    }

    public void getNormalData(HttpServletRequest request, BufferedWriter out,
                        Document gadgetRequest) throws GadgetInstanceException
    {
        getData(request, out, gadgetRequest);
        return;
    }

    /**
     * Same as getNormalData under a differently cased name; both only write the empty gadget
     * element.
     */
    public void getnormalData(HttpServletRequest request, BufferedWriter out,
                        Document gadgetRequest) throws GadgetInstanceException
    {
        getData(request, out, gadgetRequest);
        return;
    }

    public void getData(HttpServletRequest request, BufferedWriter out,
                        Document gadgetRequest) throws GadgetInstanceException
    {
        try
        {
            writeGadgetXMLStartTagWithState(out);
            writeGadgetXMLEndTag(out);
        }
        catch ( IOException e )
        {
            throw new GadgetInstanceException( e.getLocalizedMessage() );
        }

    }

    /**
     * Writes an opening tag named after the runtime class, e.g.
     * <com.novell.vo.gadgetManager.DeviceSwitcher state="normal">, leaving out the attribute when
     * the state is null; getData writes the matching end tag.
     */
    public void writeGadgetXMLStartTagWithState(BufferedWriter out) throws IOException
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(getClass().getName());

        // Write out our state if there is one.
        String state = getState();
        if (null != state)
        {
            buf.append(" state=\"");
            buf.append(state);
            buf.append("\"");
        }

        buf.append(">");
        out.write(buf.toString());
    }

    public static final String DT = "DeviceSwitcher";

    public static final String PARAM_DEVICE_NAME = "name";

    public static final String ACTION_SET_DEVICE = "setDevice";

    public static final String STATE_NORMAL = "normal";

    public void onSetDeviceAction(HttpServletRequest request) throws GadgetInstanceException
    {
        String deviceName = request.getParameter(DeviceSwitcher.PARAM_DEVICE_NAME);


        //Reset to the default device and detect the platform again from the user agent.
        if (deviceName != null && deviceName.equalsIgnoreCase("RESETDEVICESETTINGS"))
        {
	        session.setAttribute("DEVICE_TYPE", "default");
	        session.setAttribute("DeviceType", "default");
	        // The header is tried under two spellings; when both are missing the attributes stay
	        // at default and setDeviceType is not called.
	        String ua = request.getHeader("User-Agent");
			if ( ua == null )
				ua = request.getHeader("user-agent");			
			if ( ua != null )
			{
		        session.setAttribute("BROWSER_PLATFORM", ua);
		        session.setDeviceType(ua);
			}
        }
        else if (deviceName != null && isValidDevice(deviceName))
        {
	        // Both attribute names always get the same value, as in the reset branch above.
	        session.setAttribute("DEVICE_TYPE", deviceName);
	        session.setAttribute("DeviceType", deviceName);
        }
        else if (Debug.isLoggable(1))
        {
            // A null name or one not in the device list changes nothing; it is only logged when
            // level 1 logging is on.
            Debug.log(DT, "The device specified ("+deviceName+") is not a valid device available to the portal.");
        }
    }

    /**
     * process the request (based on the action and the data provided in the request)
     */
    public void processRequest(HttpServletRequest request) throws GadgetInstanceException
    {
        // Runs the device action for every request, whatever action it names.
        onSetDeviceAction(request);
    }

    /**
     * False when the system resource map or its device list is missing; the match is exact, unlike
     * the case-insensitive reset keyword.
     */
    private boolean isValidDevice(String deviceName)
    {
        ResourceFileMap rfm = ResourceFileManager.getSystemResourceFileMap();
        if (rfm != null)
        {
            Collection availableDevices = rfm.getAvailableDevices();
            if (availableDevices != null)
                if (availableDevices.contains(deviceName))
                    return true;
        }
        return false;
    }
}
