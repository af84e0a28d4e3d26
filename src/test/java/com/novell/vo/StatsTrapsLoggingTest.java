/*
 * Runs a portal through PortalWebappTest and checks three outputs. Statistics are read over RMI
 * from the registry on port 3333. SNMP traps are sent to a UDP receiver this test opens on a free
 * local port. Log entries are written to WEB-INF/portallog.xml and WEB-INF/logs/debug.xml. Each
 * test first adjusts its webapp copy (extra properties lines or an edited datastore) and only then
 * starts the server. The login and post helpers share the session cookie in the `cookie` field, so
 * post only works after login.
 */
package com.novell.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.novell.vo.statistics.StatsReader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Statistics over RMI, SNMP traps and the logger beans of the portal run by PortalWebappTest's
 * embedded Jetty. The shipped datastore names the stat beans (statBeans) and logger beans
 * (loggerBeans) on the portal object.
 */
public class StatsTrapsLoggingTest
{
    private final PortalWebappTest web = new PortalWebappTest();

    @After
    public void stop() throws Exception
    {
        web.stop();
    }

    @Test
    public void statValuesAreReadOverRmi() throws Exception
    {
        int port = web.start(PortalWebappTest.copyWebapp("stats"));
        // These three page loads plus the two requests inside login are what the portalAccessCount
        // >= 4 check below relies on.
        for (int i = 0; i < 3; i++)
            PortalWebappTest.read(PortalWebappTest.open(port, "/vo/servlet/portal").getInputStream());
        assertTrue(login(port, "secret").contains("name=\"logoutButton\""));

        // StatsReaderImpl is bound in the registry on the Stats RMI Port (3333 unless set), under
        // its interface name followed by the port of this portal's location URL.
        Registry registry = LocateRegistry.getRegistry("127.0.0.1", 3333);
        String name = null;
        // The suffix depends on the portal's port, so the binding is found by prefix; if several
        // match, the last one is used.
        for (String bound : registry.list())
            if (bound.startsWith(StatsReader.class.getName()))
                name = bound;
        // The failure message lists every bound name.
        assertNotNull(Arrays.toString(registry.list()), name);
        StatsReader stats = (StatsReader) registry.lookup(name);

        // Polls for up to 5 s. Integer.valueOf(1).equals also copes with a null or non-Integer
        // value while the count is not yet set.
        for (int i = 0; i < 50 && !Integer.valueOf(1).equals(stats.getCurrentStatValue("loggedInUsersCount")); i++)
            Thread.sleep(100);
        assertEquals(1, stats.getCurrentStatValue("loggedInUsersCount"));
        Collection users = stats.getLoggedInUsers();
        assertEquals(1, users.size());
        // Each user entry is a String array whose first element is the full DN.
        assertEquals("cn=admin,o=nps", ((String[]) users.iterator().next())[0]);
        assertTrue(stats.getCurrentStatValue("portalAccessCount").toString(),
            (Integer) stats.getCurrentStatValue("portalAccessCount") >= 4);
        assertTrue((Long) stats.getCurrentStatValue("portalUptime") > 0);
        // The value must be a percentage in the range 1 to 100.
        long free = (Long) stats.getCurrentStatValue("portalFreeMemoryPercent");
        assertTrue(String.valueOf(free), free > 0 && free <= 100);
    }

    @Test
    public void failedLoginAndMissingGadgetSendTraps() throws Exception
    {
        LinkedBlockingQueue<PDU> traps = new LinkedBlockingQueue<PDU>();
        Snmp receiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
        receiver.addCommandResponder(new CommandResponder()
        {
            public <A extends Address> void processPdu(CommandResponderEvent<A> e)
            {
                // The responder runs on the transport's listener thread, so traps are handed to
                // the test through a thread-safe queue.
                traps.add(e.getPDU());
            }
        });
        receiver.listen();
        try
        {
            int trapPort = ((UdpAddress) receiver.getMessageDispatcher().getTransportMappings().iterator().next()
                .getListenAddress()).getPort();
            File webapp = PortalWebappTest.copyWebapp("snmp");
            // The leading newline keeps the first appended line from joining the file's last line.
            // The two lines name both trap beans and point them at this receiver.
            Files.write(new File(webapp, "WEB-INF/PortalServlet.properties").toPath(), ("\nSnmp.TrapBeans="
                + "com.novell.vo.snmp.snmpBeans.PortalLoginFailedSnmpBean,com.novell.vo.snmp.snmpBeans.GadgetCreateFailureSnmpBean\n"
                + "Snmp.TrapTargetAddress=127.0.0.1\nSnmp.TrapTargetPort=" + trapPort + "\n").getBytes("UTF-8"),
                StandardOpenOption.APPEND);
            // the datastore's Home page gets an assignment of a gadget class that does not exist
            Path datastore = new File(webapp, "WEB-INF/Disconnected.xml").toPath();
            // The datastore stores layout config as escaped text inside its XML, so the new
            // assignment is escaped too and inserted before the first escaped closing config tag.
            String assignment = ("<gadget_assignment>" + setting("Assignment Name", "Missing") + setting("Assignment ID", "7")
                + setting("Gadget Instance Class", "test.Missing") + "</gadget_assignment>").replace("<", "&lt;").replace(">", "&gt;");
            Files.write(datastore, new String(Files.readAllBytes(datastore), "UTF-8")
                .replaceFirst("&lt;/config&gt;", assignment + "&lt;/config&gt;").getBytes("UTF-8"));
            int port = web.start(webapp);

            // the portal page shows Home, whose gadget can't be created; then a login fails
            assertTrue(login(port, "wrong").contains("name=\"loginButton\""));
            PDU gadgetTrap = null, loginTrap = null;
            // Stops once both traps are seen or a 10 s poll comes back empty. A v1 trap is taken
            // as the gadget trap, and any other type as the login trap.
            for (PDU trap; (gadgetTrap == null || loginTrap == null) && (trap = traps.poll(10, TimeUnit.SECONDS)) != null;)
            {
                if (trap.getType() == PDU.V1TRAP)
                    gadgetTrap = trap;
                else
                    loginTrap = trap;
            }
            assertNotNull(gadgetTrap);
            // The gadget trap is pinned by its enterprise OID, the enterprise-specific generic
            // type and specific number 8, and it must carry a variable under that enterprise.
            assertEquals(new OID("1.3.6.1.4.1.23.2.97"), ((PDUv1) gadgetTrap).getEnterprise());
            assertEquals(PDUv1.ENTERPRISE_SPECIFIC, ((PDUv1) gadgetTrap).getGenericTrap());
            assertEquals(8, ((PDUv1) gadgetTrap).getSpecificTrap());
            assertNotNull(gadgetTrap.getVariable(new OID("1.3.6.1.4.1.23.2.97.1.1")));
            // the failed login's event builds a v2c trap: the trap OID is a variable binding
            assertNotNull(loginTrap);
            assertEquals(PDU.TRAP, loginTrap.getType());
            assertEquals(new OID("1.3.6.1.4.1.23.2.97.2.1.1.3"), loginTrap.getVariable(new OID("1.3.6.1.6.3.1.1.4.1.0")));
            // The login trap carries the DN that was typed in.
            assertEquals("cn=admin,o=nps", loginTrap.getVariable(new OID("1.3.6.1.4.1.23.2.97.1.5")).toString());
        }
        finally
        {
            // Runs in finally so the UDP socket is released even when an assertion fails.
            receiver.close();
        }
    }

    @Test
    public void loginLogoutAndGadgetHitAreLogged() throws Exception
    {
        File webapp = PortalWebappTest.copyWebapp("logging");
        // Turns on debug logging to the file debug.xml; the event log portallog.xml is read below.
        Files.write(new File(webapp, "WEB-INF/PortalServlet.properties").toPath(),
            "\nSystem.Logging=true\nSystem.Logging.Output=file\nSystem.Logging.File=debug.xml\n".getBytes("UTF-8"),
            StandardOpenOption.APPEND);
        int port = web.start(webapp);
        String page = login(port, "secret");
        assertTrue(page, page.contains("name=\"logoutButton\""));
        // The logout form is posted in the same session because post reuses the cookie that login
        // stored.
        page = post(port, page, "logout", "logoutButton=Logout");
        assertTrue(page, page.contains("name=\"loginButton\""));

        Path log = new File(webapp, "WEB-INF/portallog.xml").toPath();
        String text = "";
        // Events are written asynchronously, so the log is re-read every 100 ms, for up to 50
        // tries, until the logout entry appears.
        for (int i = 0; i < 50 && !text.contains("PortalLogoutEvent"); i++)
        {
            Thread.sleep(100);
            text = new String(Files.readAllBytes(log), "UTF-8");
        }
        assertTrue(text, text.contains("<UserName>cn=admin,o=nps</UserName><Event>PortalLoginEvent</Event>"));
        assertTrue(text, text.contains("<Event>GadgetHitEvent</Event>"));
        // the logout entry names the user as the login event gave it, matched by session
        assertTrue(text, text.contains("<UserName>admin</UserName><Event>PortalLogoutEvent</Event>"));
        // the debug log is flushed when the portal servlet is destroyed
        web.stop();
        // Checked only after web.stop, because the debug log is flushed when the servlet is
        // destroyed. The @After stop then runs on a server that is already stopped.
        assertTrue(new String(Files.readAllBytes(new File(webapp, "WEB-INF/logs/debug.xml").toPath()), "UTF-8")
            .contains("<entry src="));
    }

    private static String setting(String name, String value)
    {
        return "<setting><name>" + name + "</name><value>" + value + "</value></setting>";
    }

    /**
     * Set by login and read by post, so a post only belongs to the session of the most recent
     * login.
     */
    private String cookie;

    /** Posts the login form of the portal page as cn=admin,o=nps with the given password. */
    private String login(int port, String password) throws Exception
    {
        HttpURLConnection c = PortalWebappTest.open(port, "/vo/servlet/portal");
        String page = PortalWebappTest.read(c.getInputStream());
        cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        // The password is appended without encoding, which works for the plain words the tests
        // pass.
        return post(port, page, "login", "username=" + URLEncoder.encode("cn=admin,o=nps", "UTF-8")
            + "&password=" + password + "&loginButton=Login");
    }

    /** Posts the named form of the page (its gadget's GI_ID and the given fields). */
    private String post(int port, String page, String form, String fields) throws Exception
    {
        // The lazy .*? takes the first GI_ID after the named form's tag, and (?s) lets the match
        // span lines. If no match is found, the whole page is sent as GI_ID.
        String gid = page.replaceAll("(?s).*<form name=\"" + form + "\".*?name=\"GI_ID\" value=\"([^\"]*)\".*", "$1");
        HttpURLConnection c = PortalWebappTest.open(port, "/vo/servlet/portal");
        c.setRequestProperty("Cookie", cookie);
        c.setDoOutput(true);
        c.getOutputStream().write(("GI_ID=" + URLEncoder.encode(gid, "UTF-8") + "&" + fields).getBytes("UTF-8"));
        return PortalWebappTest.read(c.getInputStream());
    }
}
