/*
 * Drives the portal's directory configuration wizard end to end, against a throwaway copy of the
 * web app and an in-process LDAP directory. Before each test, startDirectory makes a fresh copy
 * with no portal properties, so the portal starts unconfigured, and brings the directory up; stop
 * shuts both servers down afterwards. The browser-side tests chain get and post. Each post submits
 * to the form action found in the page before it, so every step must be given the page the
 * previous step returned. The silent tests write a properties file with silentConfiguration and
 * pass it to the wizard's main entry point. They then check the directory through a JNDI context
 * bound as the administrator.
 */
package com.novell.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.Inheritance;
import com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard;
import com.novell.vo.sdk.ldap.ldapServer;
import com.sun.net.httpserver.HttpServer;

/**
 * Walks the configuration wizard /servlet/configure from the browser's side, on a copy of the web
 * app without PortalServlet.properties (the PortalWebappTest harness). The directory it configures
 * is the portal's own LDAP server on port 4422, started here from the copy's WEB-INF/Disconnected.xml.
 * Silent configure and unconfigure run through DirectoryConfigWizard.main, as from the command line.
 */
public class ConfigurationWizardTest
{
    /**
     * Captures the target of the first form tag on a wizard page. The match is case-sensitive on
     * "ACTION" and needs the attribute right after "<form " with one space, so a page whose form
     * is written any other way makes post fail its find assertion.
     */
    private static final Pattern FORM_ACTION = Pattern.compile("<form ACTION=\"([^\"]+)\"");

    /**
     * Created fresh before each test. stop ends it by clearing its isReady flag and waiting up to
     * five seconds for its thread.
     */
    private ldapServer directory;
    /**
     * Its server field stays null until start is called, which is why stop checks it before
     * stopping.
     */
    private final PortalWebappTest web = new PortalWebappTest();
    /**
     * A new copy per test. silentConfiguration writes its properties file beside this folder, in
     * the parent.
     */
    private File webapp;

    @Before
    public void startDirectory() throws Exception
    {
        webapp = PortalWebappTest.copyWebapp("wizard");
        // Removing the properties file leaves the portal unconfigured, which makes it redirect to
        // the wizard. The wizard writes this same file back when configuration succeeds.
        new File(webapp, "WEB-INF/PortalServlet.properties").delete();
        directory = new ldapServer();
        directory.init(new File(webapp, "WEB-INF/Disconnected.xml").getPath(), false, false);
        directory.start();
        // Polls at most 100 times at 100 ms, about ten seconds. If the flag never turns true, the
        // loop ends quietly and the test fails later, at its first directory call.
        for (int i = 0; i < 100 && !directory.isReady; i++)
            Thread.sleep(100);
    }

    @After
    public void stop() throws Exception
    {
        // Only tests that called web.start have a server to stop; the silent tests never start
        // one.
        if (web.server != null)
            web.server.stop();
        // Clearing isReady lets the server thread finish; join gives up after 5000 ms, so a thread
        // that keeps running does not hang the test run.
        directory.isReady = false;
        directory.join(5000);
    }

    @Test
    public void typicalConfigurationCreatesThePortalObjectAndThePortalStartsWithIt() throws Exception
    {
        int port = web.start(webapp);
        HttpURLConnection c = PortalWebappTest.open(port, "/vo/servlet/portal");
        // While unconfigured, the portal answers with a 302 redirect to the wizard instead of a
        // page.
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("/vo/servlet/configure"));

        String page = get(port, "/vo/servlet/configure");
        page = post(port, page, "NEXT=Next");                                     // Welcome
        assertTrue(page, page.contains("name=\"PARAMETER_ADMIN_DN\""));
        // Posts the directory address and the administrator's credentials. The DN is URL-encoded
        // because it contains "=" and ",".
        page = post(port, page, "PARAMETER_SERVER_LDAP=127.0.0.1&PARAMETER_SERVER_LDAP_PORT=4422"
            + "&PARAMETER_ADMIN_DN=" + enc("cn=admin,o=nps") + "&PARAMETER_ADMIN_PASSWORD=secret&NEXT=Next");
        assertTrue(page, page.contains("ERROR_DIRECTORY_VERSION"));             // LDAP: no vendor version here
        // Confirms going on despite the version warning, which leads to the type step.
        page = post(port, page, "ACTION=QueryContinue&NEXT=Next");
        page = post(port, page, "PARAMETER_TYPE=TYPE_TYPICAL&NEXT=Next");         // Type
        assertTrue(page, page.contains("cn=pco,ou=VirtualOffice,o=nps"));        // Summary
        // Starting the configuration makes the wizard answer with a progress page rather than the
        // result.
        page = post(port, page, "ACTION=Summary&NEXT=Next");
        // Reloads the wizard every half second, up to 60 times, so it waits about thirty seconds
        // for the finished page before the assertion below fails.
        for (int i = 0; i < 60 && !page.contains("Configuration done"); i++)     // progress page
        {
            Thread.sleep(500);
            page = get(port, "/vo/servlet/configure");
        }
        assertTrue(page, page.contains("The portal object was created."));

        // The wizard's last step writes PortalServlet.properties into the copy; its DN and
        // directory address must match what was posted above.
        Properties psp = new Properties();
        try (FileInputStream in = new FileInputStream(new File(webapp, "WEB-INF/PortalServlet.properties")))
        {
            psp.load(in);
        }
        String pcoDN = psp.getProperty("System.PortalConfigurationObjectDN");
        assertEquals("cn=pco,ou=VirtualOffice,o=nps", pcoDN);
        assertEquals("127.0.0.1:4422", psp.getProperty("System.DirectoryAddress"));

        // the new portal object in the directory, with the written GUID and this portal's location
        InitialDirContext ctx = administrator();
        // Asks for just the three attributes the assertions below compare.
        Attributes pco = ctx.getAttributes(pcoDN, new String[] {"objectClass", "bhObjectGUID", "bhLocation"});
        ctx.close();
        assertTrue(pco.get("objectClass").contains("bhPortal"));
        assertEquals(psp.getProperty("System.GUID"), pco.get("bhObjectGUID").get());
        // The expected location is built from this run's port, so it only matches if the wizard
        // records the address the portal was reached on.
        assertEquals("http://localhost:" + port + "/vo/servlet/portal", pco.get("bhLocation").get());

        // the public user's settings record, from portal/public.xml
        PortalConnection pc = new PortalConnection("127.0.0.1:4422", "cn=admin,o=nps", "secret");
        // The connection must be logged in before readAll can read the user's record through it.
        pc.login();
        Inheritance publicUser = new Inheritance();
        publicUser.setBaseDirectoryObject("cn=publicUser,ou=VirtualOffice,o=nps");
        // The record is read under the portal's GUID from the written properties, so it must
        // belong to this portal object.
        publicUser.readAll(pc, psp.getProperty("System.GUID"), true, true, true);
        assertNotNull(publicUser.getDirectoryConfig());

        // restarted, the portal starts with it
        web.server.stop();
        // The restarted server may listen on another port, so the port is taken again from start.
        port = web.start(webapp);
        c = PortalWebappTest.open(port, "/vo/servlet/portal");
        // With the properties now present, the portal serves its login page directly instead of
        // redirecting.
        assertEquals(200, c.getResponseCode());
        page = PortalWebappTest.read(c.getInputStream());
        assertTrue(page, page.contains("<form name=\"login\""));

        // the value query answers the administrator, who has the rights on the portal object
        String query = "/vo/servlet/configure?" + DirectoryConfigWizard.class.getName() + "_ActionFinished=PSP"
            + "&PARAMETER_KEY=System.PortalConfigurationObjectDN&PARAMETER_ADMIN_DN=";
        // The query names the wizard class with the ActionFinished suffix and the value PSP,
        // asking for one key of PortalServlet.properties; the answer is XML with the value in a
        // Value element.
        page = get(port, query + enc("cn=admin,o=nps") + "&PARAMETER_ADMIN_PASSWORD=secret");
        assertTrue(page, page.contains("<Value>" + pcoDN + "</Value>"));
        // The same query with the public user's credentials is refused with 403, because that user
        // has no rights on the portal object.
        c = PortalWebappTest.open(port, query + enc("cn=public,o=nps") + "&PARAMETER_ADMIN_PASSWORD=public");
        assertEquals(403, c.getResponseCode());
    }

    @Test
    public void silentUnconfigureRemovesThePortalForTheAdministratorOnly() throws Exception
    {
        // 8080 only ends up in the location written to the portal object; no server listens on it
        // in this test.
        File file = silentConfiguration(8080);
        File psp = new File(webapp, "WEB-INF/PortalServlet.properties");
        // Three arguments (properties file, administrator DN, password) run a configure; adding
        // "unconfigure" as a fourth reverses it.
        DirectoryConfigWizard.main(new String[] {file.getPath(), "cn=admin,o=nps", "secret"});
        assertTrue(psp.isFile());

        // One administrator context stays open across both unconfigure runs and is used to look at
        // the portal object after each.
        InitialDirContext ctx = administrator();

        // the public user has no rights on the portal object: nothing is removed
        DirectoryConfigWizard.main(new String[] {file.getPath(), "cn=public,o=nps", "public", "unconfigure"});
        // After the public user's attempt, the properties file and the recorded location must both
        // be unchanged.
        assertTrue(psp.isFile());
        assertEquals("http://localhost:8080/vo/servlet/portal",
            ctx.getAttributes("cn=pco,ou=VirtualOffice,o=nps").get("bhLocation").get());

        // the administrator's unconfigure takes the last location off and removes the portal
        DirectoryConfigWizard.main(new String[] {file.getPath(), "cn=admin,o=nps", "secret", "unconfigure"});
        // After the administrator's run, the properties file is deleted from the copy.
        assertFalse(psp.exists());
        // Only NameNotFoundException counts as removed; any other naming error propagates and
        // fails the test.
        try
        {
            ctx.getAttributes("cn=pco,ou=VirtualOffice,o=nps");
            fail("the portal object is still there");
        }
        catch (NameNotFoundException e)
        {
            // removed
        }
        ctx.close();
    }

    /** Upgrading the portal object, the wizard asks its location for the password in a POST body. */
    @Test
    public void upgradeAsksThePortalLocationWithTheCredentialsInThePostBody() throws Exception
    {
        // The handler runs on the HTTP server's threads while the test thread reads the list
        // afterwards, so a thread-safe list is used.
        List<String> asked = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, which the silent configuration then writes as
        // the portal's location.
        HttpServer location = HttpServer.create(new InetSocketAddress(0), 0);
        location.createContext("/", x -> {
            // Records each request as its method, full URI with any query string, and body, so the
            // assertions can tell where the credentials travelled.
            asked.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            // Answers 404 with no body (-1). The test only needs the request to have been made,
            // not to succeed.
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        location.start();
        try
        {
            // The portal object's location points at this recording server.
            File file = silentConfiguration(location.getAddress().getPort());
            DirectoryConfigWizard.main(new String[] {file.getPath(), "cn=admin,o=nps", "secret"});
            // The second run on the same properties finds the portal object already there. That
            // upgrade path is what makes the wizard contact the location.
            DirectoryConfigWizard.main(new String[] {file.getPath(), "cn=admin,o=nps", "secret"});
        }
        finally
        {
            // Stops the recorder with no grace delay, even when a wizard run throws.
            location.stop(0);
        }
        // At least one request must have arrived, or the loop below would pass without checking
        // anything.
        assertFalse(asked.isEmpty());
        // Each request must be a POST with no query string in its URI and with the administrator's
        // password as a form value in the body.
        for (String request : asked)
            assertTrue(request, request.startsWith("POST ") && !request.contains("?") && request.contains("=secret"));
    }

    @Test
    public void wrongAdministratorPasswordIsShownOnTheLoginStep() throws Exception
    {
        int port = web.start(webapp);
        // Loads the wizard and moves past the welcome step, which gives the login form.
        String page = post(port, get(port, "/vo/servlet/configure"), "NEXT=Next");
        page = post(port, page, "PARAMETER_SERVER_LDAP=127.0.0.1&PARAMETER_SERVER_LDAP_PORT=4422"
            + "&PARAMETER_ADMIN_DN=" + enc("cn=admin,o=nps") + "&PARAMETER_ADMIN_PASSWORD=wrong&NEXT=Next");
        // A wrong password keeps the wizard on the login step, showing the authentication error
        // key and the password field again.
        assertTrue(page, page.contains("ERROR_LDAP_AUTHENTICATION_FAIL"));
        assertTrue(page, page.contains("name=\"PARAMETER_ADMIN_PASSWORD\""));
        // Nothing is written when the login fails.
        assertFalse(new File(webapp, "WEB-INF/PortalServlet.properties").exists());
    }

    /** The properties file of a silent configure of a typical portal at the given web port. */
    private File silentConfiguration(int webPort) throws Exception
    {
        Properties wizard = new Properties();
        // The install directory is the web app copy, so the wizard writes and deletes
        // PortalServlet.properties there, where the tests look for it.
        wizard.setProperty("PARAMETER_INSTALL_DIRECTORY", webapp.getPath() + "/");
        wizard.setProperty("PARAMETER_SERVER_LDAP", "127.0.0.1");
        wizard.setProperty("PARAMETER_SERVER_LDAP_PORT", "4422");
        wizard.setProperty("PARAMETER_SERVER_LDAP_SSL", "false");
        wizard.setProperty("PARAMETER_TYPE", "TYPE_TYPICAL");
        wizard.setProperty("PARAMETER_PCO_DN", "cn=pco,ou=VirtualOffice,o=nps");
        wizard.setProperty("PARAMETER_SERVER_WEB", "localhost");
        wizard.setProperty("PARAMETER_SERVER_WEB_SCHEME", "http");
        // The web port is the only thing the caller chooses; together with the host, scheme and
        // context path it makes up the portal's location.
        wizard.setProperty("PARAMETER_SERVER_WEB_PORT", String.valueOf(webPort));
        wizard.setProperty("PARAMETER_WEB_APP_SERVER_CONTEXT_PATH", "/vo");
        // The file sits beside the copy, not inside it, so it is not part of the web app.
        File file = new File(webapp.getParentFile(), "wizard.properties");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            wizard.store(out, null);
        }
        return file;
    }

    /**
     * Binds over plain LDAP to the test directory as the administrator through the JDK's LDAP
     * context factory; the caller must close the context.
     */
    private static InitialDirContext administrator() throws Exception
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:4422");
        env.put(Context.SECURITY_PRINCIPAL, "cn=admin,o=nps");
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        return new InitialDirContext(env);
    }

    /**
     * Requires 200, so a redirect or error page fails here and shows its status.
     */
    private static String get(int port, String path) throws Exception
    {
        HttpURLConnection c = PortalWebappTest.open(port, path);
        assertEquals(200, c.getResponseCode());
        return PortalWebappTest.read(c.getInputStream());
    }

    // submits the form of the page, as the browser does
    private static String post(int port, String page, String form) throws Exception
    {
        // The form action is relative, so it is resolved against /vo/servlet/; a page with no form
        // fails the assertion and shows the page.
        Matcher m = FORM_ACTION.matcher(page);
        assertTrue(page, m.find());
        HttpURLConnection c = PortalWebappTest.open(port, "/vo/servlet/" + m.group(1));
        // Turning output on makes the connection send a POST with the form text as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream())
        {
            out.write(form.getBytes("UTF-8"));
        }
        // Each wizard step answers 200 with the next page, so a redirect or error fails here.
        assertEquals(200, c.getResponseCode());
        return PortalWebappTest.read(c.getInputStream());
    }

    private static String enc(String s) throws Exception
    {
        return URLEncoder.encode(s, "UTF-8");
    }
}
