package com.novell.vo.serviceProviders;

import com.novell.vo.PortalException;
import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.BasicCredentials;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.BaseGadgetInstance;
import com.novell.vo.sessionManager.PortalSession;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.ServletContext;

/**
 * Sends mail through the SMTP server named in the portal settings.
 */
public class NPSMailService
{
	
	private final static String DT = "NPSMailService";	
	
	
	/**
	 * Call to determine if the MailService is configured and ready to use
	 * 		 
	 * @returns true if the SMTP server is set in NPS settings
	 */
	
	public static boolean isEnabled()
	{
		// Only checks that the setting exists, not that the server is reachable.
		if (ConfigManager.getPortalSetting("Email SMTP Server") != null) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}	
	
	/**
	 * Sends a multi-part MIME message from the current portal user, using the
	 * user's "mail" and "fullName" attributes as the From address.
	 * 
	 * @param gadget The calling gadget instance
	 * @param session The requesters PortalSession
	 * @param to A vector of addresses of the message recipients(s).  
	 * @param cc A vector of further recipient addresses
	 * @param bc A vector of further recipient addresses
	 * @param subject The subject of the message.
	 * @param msg The contents of the e-mail message to be sent.
	 * @param fileAttachments A vector of paths to files that should be attached
	 */
	
	public static void sendMessage(BaseGadgetInstance gadget, PortalSession session, Vector to, Vector cc, Vector bc, String subject, StringBuffer msg, Vector fileAttachments) throws PortalException
	{	
		// Unresolved macros come back as "%mail%" or "%fullName%", so a missing attribute shows as
		// a leading %.
		String from = NPSMacroParser.parseMacroString("%mail%", session, false);
		String fullName = NPSMacroParser.parseMacroString("%fullName%", session, false);

		if (from != null && from.startsWith("%"))
			from = null;

		if (fullName.startsWith("%"))
			fullName = session.getUserCN();

		sendMessage(from, fullName, to, cc, bc, subject, msg, fileAttachments);
	}
	
	
	/**
	 * Sends a multi-part MIME message using the information passed in as arguments.
	 * Each recipient gets a separate message.
	 * 
	 * @param from The e-mail address from which to send the message
	 * @param fullName The full name portion of the From address. Passing in null 
	 *                   means that no full name will be set.
	 * @param to A vector of addresses of the message recipients(s).  
	 * @param cc A vector of further recipient addresses
	 * @param bc A vector of further recipient addresses
	 * @param subject The subject of the message. <br>
	 * @param msg The contents of the e-mail message to be sent
	 * @param fileAttachments A vector of strings containing the Paths to files that should be attached to the
	 *           e-mail message.  
	 */
	public static void sendMessage(String from, String fullName, Vector to, Vector cc, Vector bc, String subject, StringBuffer msg, Vector fileAttachments) throws PortalException
	{
		// Builds and sends one message per recipient over its own connection. Bad addresses and
		// send errors are logged and skipped, so this returns normally even if nothing was sent.
		Debug.log(1, DT, "Sending Mail");	
		
		if (from == null || from.length() < 1)
		{
			throw new PortalException("Missing from email address");
		}
		
		if (fullName == null)		
			fullName = ""; 
		
		String smtpServer = ConfigManager.getPortalSetting("Email SMTP Server");
		
		if (smtpServer == null) 
		{
			throw new PortalException("No SMTP Server Configured");			
		}
								
		// Changes the JVM-wide system properties, so the mail.smtp.auth value persists for other
		// users of them.
		Properties props = System.getProperties();
		String userName = "";
		String password = "";
		
		try
		{
			// Any failure to load the stored credentials, including a failed cast, falls back to
			// sending without authentication and empty user name and password.
			BasicCredentials bc1 = (BasicCredentials) ConfigManager.getCredentials("EmailService",
					"secret", ConfigManager.getPortalSetting("System.Password"));
			userName = bc1.getUserName();
			password = bc1.getPassword();
			props.setProperty("mail.smtp.auth", "true");
		}
		catch (Exception e)
		{
			Debug.log(1, DT, "No username/password configured, sending without credentials");
			props.setProperty("mail.smtp.auth", "false");
		}		
				
		List recipients = new ArrayList();		
		if (to != null) recipients.addAll(to);			
		if (cc != null) recipients.addAll(cc);			
		if (bc != null) recipients.addAll(bc);
		
		if (recipients.isEmpty()) 
			throw new PortalException("No destination addresses specified");			
				
		Iterator iter = recipients.iterator();

		while (iter.hasNext())
		{
			// Entries that are not strings are ignored silently.
			Object thisTo = iter.next();

			if (thisTo instanceof String)
			try
			{
				Session session = Session.getInstance(props, null);
				MimeMessage message = new MimeMessage(session);

				InternetAddress from1 = new InternetAddress(from);
				if (!fullName.startsWith("%"))
					from1.setPersonal(fullName);
				message.setFrom(from1);

				if ((subject != null) && (subject.length() > 0))
					message.setSubject(subject);

				InternetAddress toInternetAddress = new InternetAddress((String) thisTo);
				message.setRecipient(Message.RecipientType.TO, toInternetAddress);

				// Rebuilds the body and reopens every attachment file for each recipient.
				addAttachments(message, msg, fileAttachments);
				
				message.setSentDate(new Date());
				message.saveChanges();
				

				Transport transport = session.getTransport("smtp");
				Debug.log(DT, userName + " is Connecting to SMTP server: " + smtpServer);
				// Any exception here leaves the transport unclosed.
				transport.connect(smtpServer, userName, password);
				transport.sendMessage(message, message.getAllRecipients());
				transport.close();
			}
			catch (AddressException ex)
			{
				Debug.log(1, DT, "Invalid address, skipping: " + ex);
			}
			catch (UnsupportedEncodingException e)
			{
				Debug.log(1, DT, "Encoding error: " + e);
			}
			catch (MessagingException e)
			{
				Debug.log(1, DT, "Error sending message to: " + thisTo + " error: " + e);
			}
		}
		
		Debug.log(DT, "Sending Complete");
	}

	
	
	
	/**
	 * Builds a multipart body of the text plus one part per file. Missing files are skipped; the
	 * return value reports only whether text was added and is ignored by the caller.
	 */
	private static boolean addAttachments(Message message, StringBuffer msg, Vector fileAttachments)
	{			
		boolean messageSet = false;				
		Multipart multipartMessage = new MimeMultipart();	
				
		MimeBodyPart bp = null;
		
		if(msg != null)
		{
			try
			{			
				bp = new MimeBodyPart();	
				bp.setText(msg.toString());							
				multipartMessage.addBodyPart(bp);
				messageSet = true;		
			}
			catch (Exception vde)
			{
				Debug.log(DT, 3, "Attach Message Error:");
				Debug.log(DT, 3, vde);
			}
		}
		
		try
		{	
			if (fileAttachments != null)
			{			
				Enumeration enumer = fileAttachments.elements();
				while (enumer.hasMoreElements())
				{
					String file = (String)enumer.nextElement();
					
					bp = new MimeBodyPart();
					
					FileInputStream fis = null;
					try
					{
						fis = new FileInputStream(file);
					}
					catch (FileNotFoundException fnfe)
					{
						Debug.log(DT+": File Not Found " + fnfe);
						continue;
					}

					String type = getFileType(file);						
					
					try
					{
						bp.setDataHandler(new DataHandler(new ByteArrayDataSource(fis, type)));
					}
					catch (IOException ioe)
					{
						// An unreadable file is skipped like a missing one.
						Debug.log(DT+": File Not Read " + ioe);
						continue;
					}
											
					try
					{
						// The attachment name is the part after the last "/"; it is MIME-encoded,
						// with the raw name kept if encoding fails.
						bp.setFileName (MimeUtility.encodeText(file.substring(file.lastIndexOf("/") + 1, file.length())));
					}	
					catch (MessagingException me)
					{
						bp.setFileName(file.substring(file.lastIndexOf("/") + 1, file.length()) );
					}
					catch (UnsupportedEncodingException e)
					{
						bp.setFileName(file.substring(file.lastIndexOf("/") + 1, file.length()) );
					}
				
					multipartMessage.addBodyPart(bp);
					
					try
					{
						fis.close();
					}
					catch(IOException e)
					{
						Debug.log("Could Not Close File " + file);
					}
				}
			}
			
			message.setContent(multipartMessage);
		}
		catch (MessagingException me)
		{
			Debug.log(DT+": Unable to Attach messages " + me);
		}
		
		return messageSet;					
	}
		
	/**
	 * Uses the servlet context's MIME mapping when there is one, otherwise a generic binary type.
	 */
	private static String getFileType(String path)
	{
		String type = null;
		
		ServletContext servletContext = WebappUtil.getStaticServletContext();
		if (servletContext != null)
		{
			type = servletContext.getMimeType(path);
		}
		
		if (type == null)
		{
			type = new String("application/octet-stream");
		}
		
		return type;
	}

	private final static String CREDENTIALS_CONTAINER = "EmailService";

	private final static String CREDENTIALS_NAME = "secret";

}
