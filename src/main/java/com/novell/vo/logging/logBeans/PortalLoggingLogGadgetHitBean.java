/*
 * Writes one XML LogEntry line to the shared portal log for each gadget-hit or scheme-hit event
 * the portal event manager delivers. init() registers for the two event class names, reads the log
 * file name through PortalLogBean.init() and fetches the cached PrintWriter for that file.
 * onPortalEvent() then picks the matching writer method by event type. The writer and file name
 * are static, so every instance writes through the writer fetched last, and refreshSettings()
 * swaps it after a configuration change.
 */
package com.novell.vo.logging.logBeans;

import com.novell.vo.event.GadgetHitGadgetEvent;
import com.novell.vo.event.GadgetHitSchemeEvent;
import com.novell.vo.event.PortalEvent;
import com.novell.vo.event.PortalEventManager;

import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class PortalLoggingLogGadgetHitBean extends PortalLogBean implements Serializable {

	private static String m_sFile = "PortalLog.xml";
	private static PrintWriter	m_p = null;
	/**
	 * Fully qualified event class names, passed unchanged to both register and unregister, so one
	 * list keeps the two calls in step.
	 */
	private static String [] PortalGadgetHitEvents = {
		"com.novell.vo.event.GadgetHitGadgetEvent",
		"com.novell.vo.event.GadgetHitSchemeEvent"
	};

	public PortalLoggingLogGadgetHitBean() {
		// super() already runs this class's init() through dynamic dispatch, so init() executes
		// twice during construction.
		super();
		init();
	}

	public void shutdown() {
		PortalEventManager.unRegisterEventListener(this, PortalGadgetHitEvents);
	}
	
	public void init() {
		
		PortalEventManager.registerEventListener(this, PortalGadgetHitEvents);
		super.init();
		this.m_sFile = super.getLogFile();
		// getPrintWriter hands back the same cached writer for the same resolved path, or null if
		// the file could not be opened.
		this.m_p = this.getPrintWriter ( this.m_sFile );
		return;
	}	

	public void refreshSettings() {
		super.init();
		this.m_sFile = super.getLogFile();
		this.m_p = this.getPrintWriter ( this.m_sFile );
	}	

	
	protected void writeGadgetHitEvent ( GadgetHitGadgetEvent e) {
		Date theDate = new Date();
		Long theLong = new Long ( theDate.getTime()) ;
		// Short date with medium time in the default locale; DateLong holds the same instant as
		// epoch milliseconds.
		DateFormat nf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		
		// A null writer means the file could not be opened, and the event is then dropped without
		// any log line.
		if ( this.m_p != null ) {
			StringBuffer sb = new StringBuffer();
			sb.append("<LogEntry>");
			sb.append("<DateString>");
			sb.append(nf.format(theDate));
			sb.append("</DateString>");
			sb.append("<DateLong>");
			sb.append(theLong);
			sb.append("</DateLong>");
			sb.append("<UserName>");
			sb.append(e.getUserName());
			sb.append("</UserName>");
			
			sb.append("<GadgetAssingmentName>");
			sb.append(e.getAssignment().getAssignmentName());
			sb.append("</GadgetAssingmentName>");
			
			sb.append("<GadgetAssingmentDN>");
			sb.append(e.getAssignment().getGadgetDN());
			sb.append("</GadgetAssingmentDN>");

			sb.append("<Action>");
			sb.append(e.getAction());
			sb.append("</Action>");
			
			sb.append("<Event>");
			sb.append("GadgetHitEvent");
			sb.append("</Event>");
			
			sb.append("</LogEntry>");
			this.writeToPrintWriter( this.m_p, sb.toString());
			// Flushing after every entry puts it in the file at once instead of leaving it in the
			// writer's buffer.
			this.m_p.flush();
		}
	}
	
	protected void writeSchemaHitEvent ( GadgetHitSchemeEvent e) {
		Date theDate = new Date();
		Long theLong = new Long ( theDate.getTime()) ;
		DateFormat nf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		
		if ( this.m_p != null ) {
			StringBuffer sb = new StringBuffer();
			sb.append("<LogEntry>");
			sb.append("<DateString>");
			sb.append(nf.format(theDate));
			sb.append("</DateString>");
			sb.append("<DateLong>");
			sb.append(theLong);
			sb.append("</DateLong>");
			sb.append("<UserName>");
			sb.append(e.getUserName());
			sb.append("</UserName>");
			
			sb.append("<GadgetAssingmentName>");
			sb.append(e.getAssignment().getAssignmentName());
			sb.append("</GadgetAssingmentName>");
			
			sb.append("<GadgetAssingmentDN>");
			sb.append(e.getAssignment().getGadgetDN());
			sb.append("</GadgetAssingmentDN>");

			sb.append("<Action>");
			sb.append(e.getAction());
			sb.append("</Action>");
			
			sb.append("<Event>");
			sb.append("SchemeHitEvent");
			sb.append("</Event>");
			
			sb.append("</LogEntry>");
			this.writeToPrintWriter( this.m_p, sb.toString());
			this.m_p.flush();
		}
	}

	
	/**
	 * Events of any other type fall through both checks and are ignored.
	 */
	public void onPortalEvent(PortalEvent e) {
		if ( e instanceof GadgetHitGadgetEvent) {
			writeGadgetHitEvent ( (GadgetHitGadgetEvent) e );
		} else {
			if ( e instanceof GadgetHitSchemeEvent) {
				writeSchemaHitEvent ( (GadgetHitSchemeEvent) e );
			}
		}
	}
}
