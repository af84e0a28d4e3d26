/*
 * Drives NPSMailService entirely through static state: ConfigManager holds the portal settings, a
 * system property holds the SMTP port, and WebappUtil holds the servlet whose context supplies
 * MIME types. Each test gets a fresh Jetty context in startServlet, and tearDown clears all three
 * statics so no test sees another's configuration, whichever order they run in. The sending test
 * starts a GreenMail SMTP server on a free local port, sends one message with a bcc and a file,
 * and checks what arrived. The other test relies on no SMTP server being configured.
 */
package com.novell.vo.serviceProviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.novell.vo.PortalException;
import com.novell.vo.WebappUtil;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.ConfigSettings;
import com.novell.vo.configManager.PCO;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mail as BaseEmailGadgetInstance's send thread hands it to NPSMailService, delivered to a
 * GreenMail SMTP server on this machine named by the "Email SMTP Server" setting. The portal
 * servlet's context (attachment MIME types) comes from Jetty, with no connector.
 */
public class NPSMailServiceTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started per test and stopped in tearDown; WebappUtil reads the servlet's context from it.
	 */
	private Server web;

	@Before
	public void startServlet() throws Exception
	{
		// HttpServlet is abstract, so an empty anonymous subclass is enough to get a servlet with
		// a context.
		HttpServlet portal = new HttpServlet() {};
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/vo");
		ServletHolder holder = new ServletHolder(portal);
		// Init order 0 makes Jetty initialise the servlet when the server starts, so it has its
		// config and context before WebappUtil.init receives it.
		holder.setInitOrder(0);
		context.addServlet(holder, "/servlet/portal");
		// With no connector, no port is opened, but the context still starts and serves
		// getServletContext.
		web = new Server();
		web.setHandler(context);
		web.start();
		WebappUtil.init(portal);
	}

	@After
	public void tearDown() throws Exception
	{
		// Passing null clears the portal settings so that isEnabled is false in
		// refusesToSendWithoutSmtpServerSetting.
		ConfigManager.init((PCO) null);
		System.clearProperty("mail.smtp.port");
		WebappUtil.init(null);
		web.stop();
	}

	@Test
	public void sendsOneMessageWithAttachmentPerRecipient() throws Exception
	{
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed at once so GreenMail
		// can bind the same number.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// No credentials are stored, so the service logs in with an empty name; accept it.
		smtp.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		try
		{
			// The portal's settings, as kept on its configuration object.
			PCO pco = new PCO("cn=portal,o=test");
			ConfigSettings settings = new ConfigSettings();
			settings.setSetting("Email SMTP Server", "127.0.0.1");
			pco.setConfigSettings(settings);
			ConfigManager.init(pco);
			// The service hands JavaMail the system properties, so the port is JavaMail's own.
			System.setProperty("mail.smtp.port", String.valueOf(port));
			assertTrue(NPSMailService.isEnabled());

			File file = tmp.newFile("minutes.txt");
			Files.write(file.toPath(), "attached minutes".getBytes("UTF-8"));
			Vector files = new Vector();
			files.add(file.getPath());
			Vector to = new Vector();
			to.add("alice@example.com");
			Vector bc = new Vector();
			bc.add("bob@example.com");

			NPSMailService.sendMessage("carol@example.com", "Carol Sender", to, null, bc,
					"Team meeting", new StringBuffer("See you at noon"), files);

			// Two messages are expected, one for the to address and one for the bcc address; the
			// wait gives up after 10000 ms.
			assertTrue(smtp.waitForIncomingEmail(10000, 2));
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(2, got.length);
			// A sorted set makes the final check independent of the order in which the messages
			// arrived.
			Set rcpts = new TreeSet();
			for (int i = 0; i < got.length; i++)
			{
				MimeMessage m = got[i];
				assertEquals("Team meeting", m.getSubject());
				InternetAddress from = (InternetAddress) m.getFrom()[0];
				assertEquals("carol@example.com", from.getAddress());
				assertEquals("Carol Sender", from.getPersonal());
				// Each copy carries only its own recipient, so the bcc address is not revealed to
				// the to address.
				assertEquals(1, m.getAllRecipients().length);
				rcpts.add(((InternetAddress) m.getAllRecipients()[0]).getAddress());

				Multipart mp = (Multipart) m.getContent();
				// Part 0 is the body text and part 1 is the attached file.
				assertEquals(2, mp.getCount());
				assertEquals("See you at noon", mp.getBodyPart(0).getContent());
				Part att = mp.getBodyPart(1);
				assertEquals("minutes.txt", att.getFileName());
				// The type comes from the file's .txt extension, looked up through the servlet
				// context.
				assertTrue(att.getContentType(), att.isMimeType("text/plain"));
				assertEquals("attached minutes", att.getContent());
			}
			assertEquals(new TreeSet(Arrays.asList("alice@example.com", "bob@example.com")), rcpts);
		}
		finally
		{
			smtp.stop();
		}
	}

	@Test
	public void refusesToSendWithoutSmtpServerSetting()
	{
		// No PCO has been given to ConfigManager here, so there is no "Email SMTP Server" setting.
		assertFalse(NPSMailService.isEnabled());
		Vector to = new Vector();
		to.add("alice@example.com");
		try
		{
			NPSMailService.sendMessage("carol@example.com", null, to, null, null, "s",
					new StringBuffer("b"), null);
			fail("sent without an SMTP server");
		}
		catch (PortalException e)
		{
			// The exact message text is checked, so changing the service's wording breaks this
			// test.
			assertEquals("No SMTP Server Configured", e.getMessage());
		}
	}
}
