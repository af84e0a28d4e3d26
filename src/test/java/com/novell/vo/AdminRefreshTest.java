/*
 * Starts the portal web app once for the whole class and tests two behaviours of the running
 * portal. A page scheme saved through AdminAPI shows on pages only after
 * ConfigManager.refreshInheritCache. A directory address first listed as down is put back among
 * the directory addresses once an LDAP server answers on it, and is listed down again after that
 * server stops. Both tests share the static server, webapp copy and down address set in start.
 */
package com.novell.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.AdminAPI;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.ConfigSettings;
import com.novell.vo.configManager.Inheritance;
import com.novell.vo.configManager.Scheme;
import com.novell.vo.sdk.ldap.ldapServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web app in an embedded Jetty that loads the portal classes of this JVM, so the test
 * calls AdminAPI and ConfigManager on the running portal as an admin gadget does. Its
 * PortalServlet.properties also lists a directory address that is down, checked every 200 ms.
 */
public class AdminRefreshTest
{
    private static final String DATASTORE = "127.0.0.1:4422";
    private static Server server;
    private static File webapp;
    private static int port;
    private static String down;

    @BeforeClass
    public static void start() throws Exception
    {
        webapp = PortalWebappTest.copyWebapp("admin");
        // Binding port 0 and closing the socket at once yields a port that was free with nothing
        // listening, so the address added to the properties starts out down.
        ServerSocket s = new ServerSocket(0);
        down = "127.0.0.1:" + s.getLocalPort();
        s.close();
        // APPEND keeps the copied settings and adds these two lines; the short check interval is
        // what lets waitFor's 50 tries of 100 ms see the address come back.
        Files.write(new File(webapp, "WEB-INF/PortalServlet.properties").toPath(),
            ("System.Directory1Address=" + down + "\nSystem.ServerCheckInterval=200\n").getBytes("UTF-8"),
            StandardOpenOption.APPEND);
        server = new Server(0);
        WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/vo");
        // With parent priority, the portal's static ConfigManager state that the tests read is the
        // same state the web app uses.
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        // Server(0) lets Jetty choose a free port, which is read back from the first connector for
        // the HTTP helpers.
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
        new PortalWebappTest().stop();
    }

    @Test
    public void schemeSavedThroughAdminAPIIsServedAfterRefresh() throws Exception
    {
        assertTrue(page(login()).contains(">Home</a>"));

        // rename the container's page scheme as the page admin gadget does
        PortalConnection pc = new PortalConnection(DATASTORE, "cn=admin,o=nps", "secret");
        pc.login();
        Inheritance inheritance = new Inheritance();
        inheritance.setBaseDirectoryObject("o=nps");
        inheritance.readAll(pc, ConfigManager.getPCOID(), true, false, true);
        // The first object scheme read for the container is the one renamed from Home to Start.
        Scheme scheme = (Scheme) inheritance.getObjectSchemes().elementAt(0);
        ((ConfigSettings) scheme.getSettings()).setSetting("Name", "Start");
        AdminAPI.saveScheme(pc, scheme, AdminAPI.PAGE_TYPE, null, true);
        // Saved but not refreshed: a new login still shows Home, because pages come from the
        // inherited settings read before the save.
        assertTrue(page(login()).contains(">Home</a>"));

        ConfigManager.refreshInheritCache(null);
        String page = page(login());
        assertTrue(page, page.contains(">Start</a>"));
        assertFalse(page.contains(">Home</a>"));
    }

    @Test
    public void downDirectoryIsRetriedAndPutBack() throws Exception
    {
        // At startup the unreachable address is on the down list; starting a server on its port
        // must move it into the directory addresses within about 5 seconds.
        assertTrue(ConfigManager.getDownDirectoryAddresses().contains(down));
        ldapServer directory = directory();
        waitFor(() -> ConfigManager.getDirectoryAddresses().contains(down));

        // it goes down again: a connection to it fails over, and it is checked until it is back
        stop(directory);
        PortalConnection pc = new PortalConnection(down, "cn=admin,o=nps", "secret");
        // Logging in with the down address still succeeds; the connection reports the datastore
        // address it failed over to, and the address is listed down again.
        pc.login();
        assertEquals(DATASTORE, pc.getDirectoryAddress());
        assertTrue(ConfigManager.getDownDirectoryAddresses().contains(down));
        directory = directory();
        waitFor(() -> ConfigManager.getDirectoryAddresses().contains(down));
        stop(directory);
    }

    /** Logs in as cn=admin through the login form; returns the session cookie. */
    private static String login() throws Exception
    {
        HttpURLConnection c = PortalWebappTest.open(port, "/vo/servlet/portal");
        String page = PortalWebappTest.read(c.getInputStream());
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        // (?s) lets .* span lines, so the whole page is replaced by the captured value of the
        // GI_ID field that the login form posts back.
        String gid = page.replaceAll("(?s).*name=\"GI_ID\" value=\"([^\"]*)\".*", "$1");
        c = PortalWebappTest.open(port, "/vo/servlet/portal");
        c.setRequestProperty("Cookie", cookie);
        c.setDoOutput(true);
        c.getOutputStream().write(("GI_ID=" + URLEncoder.encode(gid, "UTF-8")
            + "&username=" + URLEncoder.encode("cn=admin,o=nps", "UTF-8")
            + "&password=secret&loginButton=Login").getBytes("UTF-8"));
        assertTrue(PortalWebappTest.read(c.getInputStream()).contains("name=\"logoutButton\""));
        return cookie;
    }

    private static String page(String cookie) throws Exception
    {
        HttpURLConnection c = PortalWebappTest.open(port, "/vo/servlet/portal");
        c.setRequestProperty("Cookie", cookie);
        return PortalWebappTest.read(c.getInputStream());
    }

    /** The project's LDAP server on the down address, serving a copy of the datastore file. */
    private static ldapServer directory() throws Exception
    {
        Path copy = new File(webapp, "WEB-INF/second.xml").toPath();
        // Each start copies the datastore file over second.xml again, so this server never sees
        // changes made during its previous run.
        Files.copy(new File(webapp, "WEB-INF/Disconnected.xml").toPath(), copy,
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ldapServer directory = new ldapServer();
        directory.port = Integer.parseInt(down.substring(down.indexOf(':') + 1));
        directory.init(copy.toString(), false, false);
        directory.start();
        return directory;
    }

    private static void stop(ldapServer directory) throws Exception
    {
        directory.isReady = false;
        directory.join(5000);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception
    {
        // Polls up to 50 times at 100 ms, about 5 seconds, then asserts once more, so a condition
        // that is still false fails the test.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
