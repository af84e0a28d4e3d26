/*
 * Exercises the portal's servlets over real HTTP against copies of the web app in embedded Jetty,
 * mostly through the PortalWebappTest harness. startPortal prepares a copy with test files and
 * logs in as the administrator. After that, call sends GETs with the captured session cookie and
 * stores each response status in a field that the tests read after the call. port, cookie and
 * status are shared fields, so calls within a test depend on the order they run in. Two tests
 * start Jetty directly through start, which keeps those servers in a list for stop. One of them
 * runs two portals in one JVM and reaches into each web app's class loader by reflection to
 * register a listener and fire an event.
 */
package com.novell.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Test;

/**
 * Service servlets, built-in services and resource servlets through HTTP against the web app in
 * embedded Jetty (the copies and helpers of PortalWebappTest). Each test has its own session.
 */
public class ServicesWebappTest
{
    private static final String S = "/vo/servlet/";
    private final PortalWebappTest web = new PortalWebappTest();
    /**
     * Holds only the servers started through start; servers started by the harness are stopped
     * through web.stop.
     */
    private final List<Server> servers = new ArrayList<Server>();
    /**
     * Set by startPortal, by web.start in disconnectedServlet, or from Jetty's connector in the
     * packed-war test; call always uses it.
     */
    private int port;
    /**
     * Only the name=value part of the last Set-Cookie received; null means the next call starts
     * without a session.
     */
    private String cookie;
    /**
     * Status of the last call, including error statuses, since call reads error pages instead of
     * throwing.
     */
    private int status;

    @After
    public void stop() throws Exception
    {
        // stop runs after every test and is also called partway through disconnectedServlet, so
        // the list is cleared to avoid stopping a server twice.
        for (Server s : servers)
            s.stop();
        servers.clear();
        web.stop();
    }

    @Test
    public void htmlServiceServletsRenderTheServiceOrThePage() throws Exception
    {
        startPortal("html");
        // Given the target by GI_ID, each of the four HTML service servlets renders the device
        // switcher.
        for (String servlet : new String[] { "service", "frameservice", "pageservice", "fullpageservice" })
            assertTrue(servlet, call(servlet + "?GI_ID=DeviceService").contains("name=\"deviceSwitcher\""));
        // NPService names the target just as GI_ID does.
        assertTrue(call("service?NPService=SkinService").contains("name=\"skinSwitcher\""));
        // For pageservice, NPPage decides what is rendered here: the device switcher appears
        // although GI_ID names the skin service.
        assertTrue(call("pageservice?GI_ID=SkinService&NPPage=DeviceService").contains("name=\"deviceSwitcher\""));
        // portalservice, and normalfullpageservice outside full page mode, show the portal page
        for (String servlet : new String[] { "portalservice", "normalfullpageservice" })
            assertTrue(servlet, call(servlet + "?GI_ID=SkinService").contains("name=\"logoutButton\""));
        // Sets the device in the session; the next call sees the stored name.
        call("service?GI_ID=DeviceService&NPAction=setDevice&name=pda");
        assertTrue(call("service?GI_ID=DeviceService").contains("Device: <b>pda</b>"));
    }

    @Test
    public void xmlServiceServletsAnswerUnrenderedXml() throws Exception
    {
        startPortal("xml");
        for (String servlet : new String[] { "xmlservice", "xmlframeservice", "xmlpageservice", "xmlfullpageservice" })
        {
            String xml = call(servlet + "?GI_ID=SkinService");
            // Each XML servlet returns a document with an XML declaration and the target gadget,
            // unrendered.
            assertTrue(servlet + xml, xml.startsWith("<?xml") && xml.contains("id=\"SkinService\""));
            assertTrue(xml.contains("<com.novell.vo.gadgetManager.SkinSwitcher state=\"normal\">"));
        }
        // The Normal link of the gadget points back to the servlet that answered.
        assertTrue(call("xmlservice?GI_ID=SkinService").contains("<Normal>/vo/servlet/xmlservice?</Normal>"));
        for (String servlet : new String[] { "xmlportalservice", "xmlnormalfullpageservice" })
            assertTrue(servlet, call(servlet + "?GI_ID=SkinService").contains("<com.novell.vo.BrandingArea>"));
        // xmldataservice returns only the gadget's own element, empty and with no declaration, so
        // the whole body is compared.
        assertEquals("<com.novell.vo.gadgetManager.SkinSwitcher state=\"normal\"></com.novell.vo.gadgetManager.SkinSwitcher>",
            call("xmldataservice?GI_ID=SkinService"));
    }

    /**
     * The five-minute limit bounds the redirect-loop case below, so a fetch that never ends fails
     * the test instead of hanging.
     */
    @Test(timeout = 300000)
    public void customContentTransformsAFileOfTheWebapp() throws Exception
    {
        startPortal("custom");
        // The test files that startPortal wrote into the copy, fetched over this portal's own
        // port.
        String base = "http://localhost:" + port + "/vo/portal/test/";
        String page = call("customcontentservice?NPService=TransformService&FileURL=" + enc(base + "data.xml")
            + "&StylesheetURL=" + enc(base + "data.xsl"));
        assertTrue(page, page.contains("<li>alpha</li>") && page.contains("<li>beta</li>"));
        // Without a file to transform, the service answers 400.
        call("customcontentservice?NPService=TransformService");
        assertEquals(400, status);

        // a file whose server redirects to itself fails instead of being fetched for ever
        HttpServer loop = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        loop.createContext("/", x -> {
            // The Location header points back at the same server, so following redirects never
            // reaches a file.
            x.getResponseHeaders().add("Location", "http://127.0.0.1:" + x.getLocalAddress().getPort() + "/again");
            x.sendResponseHeaders(302, -1);
            x.close();
        });
        loop.start();
        try
        {
            call("customcontentservice?NPService=TransformService&FileURL=" + enc("http://127.0.0.1:" + loop.getAddress().getPort() + "/"));
            // The service gives up and answers 500.
            assertEquals(500, status);
        }
        finally
        {
            loop.stop(0);
        }

        // a client that transforms for itself is sent to a file of this host only
        call("portal?render=off");
        // A file path on this host is answered with a 302 redirect to it, while a file on another
        // host is refused with 400.
        call("customcontentservice?NPService=TransformService&FileURL=" + enc("/vo/portal/test/data.xml"));
        assertEquals(302, status);
        call("customcontentservice?NPService=TransformService&FileURL=" + enc("http://elsewhere.example/data.xml"));
        assertEquals(400, status);
    }

    @Test
    public void builtInServices() throws Exception
    {
        startPortal("builtin");
        // An unknown gadget id is rendered by ErrorService, which names the id.
        String page = call("service?GI_ID=NoSuchService");
        assertTrue(page, page.contains("<title>ErrorService</title>") && page.contains("(NoSuchService)"));

        // startPortal's classic skin copy marks its page title, so the title shows which skin the
        // session uses.
        assertFalse(call("portal").contains("<title>classic"));
        call("service?GI_ID=SkinService&name=classic");
        assertTrue(call("portal").contains("<title>classic"));
        call("service?GI_ID=DeviceService&name=pda");
        // The device switch is seen in the XML answer of the device service as a CDATA value.
        assertTrue(call("xmlservice?GI_ID=DeviceService").contains("<DeviceType><![CDATA[pda]]></DeviceType>"));

        // LaunchService actions go through xmlservice so the answers can be searched as XML.
        String launch = "xmlservice?NPService=fw.LaunchService&NPAction=";
        // Launching from SkinService shows DeviceService; Return with its id brings SkinService
        // back.
        assertTrue(call(launch + "Launch&launcher=SkinService&launch=DeviceService").contains("<Gadget title=\"DeviceService\" id=\"DeviceService\""));
        assertTrue(call(launch + "Return&returnID=DeviceService").contains("<Gadget title=\"SkinService\" id=\"SkinService\""));
        // a delegate takes the launcher's place under its id until it returns
        assertTrue(call(launch + "Delegate&launcher=SkinService&delegate=DeviceService").contains("<Gadget title=\"DeviceService\" id=\"SkinService\""));
        // While delegated, asking for SkinService renders the device switcher.
        assertTrue(call("xmlservice?GI_ID=SkinService").contains("<com.novell.vo.gadgetManager.DeviceSwitcher"));
        assertTrue(call(launch + "ReturnFromDelegate&returnID=SkinService").contains("<Gadget title=\"SkinService\" id=\"SkinService\""));
        // Without an action, the HTML LaunchService answers with a script that closes the window.
        assertTrue(call("service?NPService=fw.LaunchService").contains("window.close();"));

        assertTrue(call("service?NPService=PortalEventGadgetService&NPAction=postEvent").contains("Portal event service: ok"));
    }

    /** A refresh posted on one portal is sent to the other location of the PCO and posted there. */
    @Test
    public void refreshEventReachesTheOtherPortalLocation() throws Exception
    {
        // Both ports are picked before either portal starts, so both locations can be written into
        // A's directory data first.
        int portA = freePort(), portB = freePort();
        String locationA = "http://127.0.0.1:" + portA + S + "portal";
        String locationB = "http://127.0.0.1:" + portB + S + "portal";
        File a = PortalWebappTest.copyWebapp("clusterA");
        // Inserts a bhLocation with both portal URLs just before the GUID attribute in A's
        // datastore file; replace fails if that marker is missing.
        replace(new File(a, "WEB-INF/Disconnected.xml"), "<etAttribute name=\"bhObjectGUID\">",
            "<etAttribute name=\"bhLocation\"><etValue>" + locationA + "</etValue><etValue>" + locationB
            + "</etValue></etAttribute><etAttribute name=\"bhObjectGUID\">");
        File b = PortalWebappTest.copyWebapp("clusterB");
        // B is kept from starting its own datastore, and A, which carries it, is started first.
        replace(new File(b, "WEB-INF/PortalServlet.properties"), "StartDatastore=true", "StartDatastore=false");
        WebAppContext portalA, portalB;
        try
        {
            // each portal finds its own location by this port when it starts
            System.setProperty("com.novell.vo.directHttpPort", String.valueOf(portA));
            portalA = start(a, portA);
            System.setProperty("com.novell.vo.directHttpPort", String.valueOf(portB));
            portalB = start(b, portB);
        }
        finally
        {
            // Clearing the property in finally keeps it from reaching later tests, even when a
            // start fails.
            System.clearProperty("com.novell.vo.directHttpPort");
        }

        // The event arrives on another thread, so a blocking queue hands it to the test thread.
        final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
        // Each web app loads the portal classes through its own loader, so the listener type and
        // the manager must come from B's loader to match what B uses.
        ClassLoader loaderB = portalB.getClassLoader();
        Class<?> listenerType = loaderB.loadClass("com.novell.vo.event.PortalEventListener");
        // The proxy queues the argument of onPortalEvent and answers equals and hashCode by
        // identity, so it can be registered and found like a plain object; every other method
        // returns null.
        Object listener = Proxy.newProxyInstance(loaderB, new Class<?>[] { listenerType }, (proxy, method, args) -> {
            if (method.getName().equals("onPortalEvent"))
                received.add(args[0]);
            if (method.getName().equals("equals"))
                return proxy == args[0];
            return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
        });
        // Registers the listener with B's static event manager for refresh events only, named by
        // class.
        loaderB.loadClass("com.novell.vo.event.PortalEventManager").getMethod("registerEventListener", listenerType, String.class)
            .invoke(null, listener, "com.novell.vo.configManager.RefreshStylesheetCacheEvent");

        // The null array is cast to Object so invoke passes it as the single argument instead of
        // as the argument array.
        portalA.getClassLoader().loadClass("com.novell.vo.configManager.ConfigManager")
            .getMethod("refreshStylesheetCache", String[].class).invoke(null, (Object) null);

        // Waits up to 20 seconds; poll returns null if nothing came, which the next assertion
        // reports.
        Object event = received.poll(20, TimeUnit.SECONDS);
        assertNotNull("no event arrived at " + locationB, event);
        // The event carries A's location as its origin and is marked as not local, so it arrived
        // from the other portal.
        assertEquals(locationA, event.getClass().getMethod("getOriginServerID").invoke(event));
        assertEquals(Boolean.FALSE, event.getClass().getMethod("isLocalEvent").invoke(event));
    }

    @Test
    public void resourceServlets() throws Exception
    {
        File webapp = startPortal("resources");
        // A path under locatorservice is found in the module's default skin and default device
        // folder.
        assertEquals("hello module\n", call("locatorservice/demo/hello.txt"));
        // a copy from before the file changed is sent again; a missing file is not found
        String stamp = PortalWebappTest.open(port, S + "locatorservice/demo/hello.txt").getHeaderField("Last-Modified");
        File hello = new File(webapp, "portal/modules/demo/skins/default/devices/default/hello.txt");
        Files.write(hello.toPath(), "changed\n".getBytes("UTF-8"));
        // Setting the file two seconds after the stamp makes a request with the old stamp get the
        // new content with 200, not a 304.
        hello.setLastModified(Long.parseLong(stamp) + 2000);
        HttpURLConnection c = PortalWebappTest.open(port, S + "locatorservice/demo/hello.txt");
        c.setRequestProperty("If-Modified-Since", stamp);
        assertEquals(200, c.getResponseCode());
        assertEquals("changed\n", PortalWebappTest.read(c.getInputStream()));
        call("locatorservice/demo/missing.txt");
        assertEquals(404, status);
        // The resource servlet serves any file of the copy by its path; ?DUMP lists the files it
        // knows.
        assertTrue(call("resource/portal/test/data.xml").contains("<item>alpha</item>"));
        assertTrue(call("resource/?DUMP").contains("/portal/test/data.xml"));
        // the resource servlet runs the configuration wizard its init-param names
        assertTrue(call("configure").contains("ActionFinished=com.novell.vo.configManager.directoryConfig.DirectoryConfigWelcome"));
    }

    @Test
    public void extractResourceSetFromAPackedWar() throws Exception
    {
        File webapp = PortalWebappTest.copyWebapp("packed");
        // Without the properties file the portal starts unconfigured.
        Files.delete(new File(webapp, "WEB-INF/PortalServlet.properties").toPath());
        File war = new File(webapp.getParentFile(), "packed.war");
        // The war is zipped from the copy and written beside it.
        zip(webapp.toPath(), war);
        File folder = new File(webapp, "extracted");
        try
        {
            // The property picks the extraction folder at start and is cleared straight after, so
            // other tests don't see it.
            System.setProperty("com.novell.vo.ResourceSetFolder", folder.getAbsolutePath());
            // Started on port 0, so the chosen port is read from Jetty's first connector.
            port = ((ServerConnector) start(war, 0).getServer().getConnectors()[0]).getLocalPort();
        }
        finally
        {
            System.clearProperty("com.novell.vo.ResourceSetFolder");
        }
        File mainXsl = new File(folder, "portal/stylesheets/skins/default/devices/default/main.xsl");
        // Nothing is extracted before the servlet is called, so the file appearing afterwards
        // proves the call did it.
        assertFalse(mainXsl.exists());
        call("extractresourceset");
        assertEquals(200, status);
        assertTrue(mainXsl.isFile());
        assertTrue(new File(folder, "WEB-INF/classes").isDirectory());
    }

    @Test
    public void runtimeServletRewritesRelativeUrlsToThePortalHost() throws Exception
    {
        startPortal("runtime");
        // TUNNELURL points back at this portal's own page, whose form actions are relative.
        String page = call("runtime?REMOTE_PROVIDER=TIBCO&TUNNELURL=" + enc("http://localhost:" + port + S + "portal"));
        // The relative action is rewritten to an absolute URL on the portal's host and port.
        assertTrue(page, page.contains("action=\"http://localhost:" + port + "/vo/servlet/portal\""));
        assertFalse(page, page.contains("action=\"portal\""));
    }

    @Test
    public void disconnectedServlet() throws Exception
    {
        startPortal("connected");
        assertTrue(call("disconnected").contains("The portal is already running in connected mode."));
        // Stopping here shuts the connected portal down so a second, unconfigured copy can be
        // started.
        stop();

        File webapp = PortalWebappTest.copyWebapp("disconnected");
        Files.delete(new File(webapp, "WEB-INF/PortalServlet.properties").toPath());
        port = web.start(webapp);
        // The old cookie belongs to the stopped server, so the session starts over.
        cookie = null;
        assertTrue(call("disconnected").contains("<form name=\"login\""));
        // Credentials given to the disconnected servlet log in straight away, giving a page with
        // the logout button.
        assertTrue(call("disconnected?NPUser=" + enc("cn=admin,o=nps") + "&NPPassword=secret").contains("name=\"logoutButton\""));
    }

    /** Only the gadget a request names (GI_ID, NPService, taskId) sees its parameters. */
    @Test
    public void parametersReachOnlyTheTargetGadget() throws Exception
    {
        startPortal("visibility");
        // minWnd names no target here, so SkinService is not minimized and stays maximized.
        String page = call("xmlportalservice?minWnd=SkinService");
        // Takes the id of the Portal gadget, the main page, out of the XML answer.
        String mainPage = page.replaceAll("(?s).*?<Gadget title=\"Portal\" id=\"([^\"]*)\".*", "$1");
        assertTrue(call("xmlservice?GI_ID=SkinService").contains("state=\"max\""));
        // Addressed to the main page by its id, the same parameter minimizes SkinService.
        call("xmlportalservice?GI_ID=" + enc(mainPage) + "&minWnd=SkinService");
        assertTrue(call("xmlservice?GI_ID=SkinService").contains("state=\"min\""));
        // taskId is enough to target DeviceService, whose name parameter sets the device.
        call("xmlservice?taskId=DeviceService&name=pda");
        assertTrue(call("xmlservice?GI_ID=SkinService").contains("<DeviceType><![CDATA[pda]]></DeviceType>"));
    }

    @Test
    public void unknownServiceWhileLoggedOutAsksForLogin() throws Exception
    {
        startPortal("unknown");
        // Dropping the cookie starts a request with no session.
        cookie = null;
        String page = call("service?GI_ID=NoSuchService");
        assertTrue(page, page.contains("<form name=\"login\""));
        // The login form appears without naming the unknown service.
        assertFalse(page.contains("NoSuchService"));
    }

    @Test
    public void resourceSetServletBlocksWebInfAndFileTypes() throws Exception
    {
        startPortal("blocked");
        // WEB-INF is refused in either case, and .properties files are refused anywhere; a missing
        // file that is allowed gives 404.
        call("resource/WEB-INF/web.xml");
        assertEquals(403, status);
        call("resource/web-inf/PortalServlet.properties");
        assertEquals(403, status);
        call("resource/portal/test/secret.properties");
        assertEquals(403, status);
        call("resource/portal/test/missing.xml");
        assertEquals(404, status);
    }

    /** A copy of the web app with test files, started and logged in as the datastore's admin. */
    private File startPortal(String name) throws Exception
    {
        File webapp = PortalWebappTest.copyWebapp(name);
        // The data file and stylesheet are used by the transform and resource tests.
        write(webapp, "portal/test/data.xml", "<?xml version=\"1.0\"?><items><item>alpha</item><item>beta</item></items>");
        write(webapp, "portal/test/data.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"items\"><ul><xsl:for-each select=\"item\"><li><xsl:value-of select=\".\"/></li></xsl:for-each></ul>"
            + "</xsl:template></xsl:stylesheet>");
        // Only the blocked-file test asks for this file.
        write(webapp, "portal/test/secret.properties", "key=value\n");
        // Placed where locatorservice looks up the demo module's files.
        write(webapp, "portal/modules/demo/skins/default/devices/default/hello.txt", "hello module\n");
        // a device and a skin of the system stylesheets, the skin marked in its page title
        String main = new String(Files.readAllBytes(new File(webapp, "portal/stylesheets/skins/default/devices/default/main.xsl").toPath()), "UTF-8");
        write(webapp, "portal/stylesheets/skins/default/devices/pda/main.xsl", main);
        // The classic skin's title gets a marker, so a page shows which skin was chosen.
        write(webapp, "portal/stylesheets/skins/classic/devices/default/main.xsl", main.replace("<title>", "<title>classic "));
        port = web.start(webapp);
        // Logging in through URL parameters also gives this test its session cookie.
        assertTrue(call("portal?NPUser=" + enc("cn=admin,o=nps") + "&NPPassword=secret").contains("name=\"logoutButton\""));
        return webapp;
    }

    /** A web app (folder or war, the war not extracted) on the given port (0: any). */
    private WebAppContext start(File webapp, int httpPort) throws Exception
    {
        // A port of 0 lets Jetty pick one.
        Server server = new Server(httpPort);
        WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/vo");
        // The war is served without unpacking, and a failing web app makes server.start throw
        // instead of starting quietly.
        context.setExtractWAR(false);
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        // Added before start, so stop also covers a server whose start failed.
        servers.add(server);
        server.start();
        return context;
    }

    /** GET of a servlet URL in this test's session; keeps the status. */
    private String call(String path) throws IOException
    {
        HttpURLConnection c = PortalWebappTest.open(port, S + path);
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        // getResponseCode sends the request; status is kept before the body is read.
        status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null)
            cookie = setCookie.split(";")[0];
        // Statuses of 400 and above have their body on the error stream, which may be null; a
        // missing body gives an empty string.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : PortalWebappTest.read(in);
    }

    private static String enc(String s) throws IOException
    {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void write(File webapp, String path, String text) throws IOException
    {
        Path p = new File(webapp, path).toPath();
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes("UTF-8"));
    }

    private static void replace(File file, String from, String to) throws IOException
    {
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Fails if the marker is absent; every occurrence is replaced.
        assertTrue(file + " has no " + from, text.contains(from));
        Files.write(file.toPath(), text.replace(from, to).getBytes("UTF-8"));
    }

    private static int freePort() throws IOException
    {
        // The socket is closed on return, so the port is free for the caller to bind.
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    private static void zip(Path folder, File war) throws IOException
    {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(war.toPath()));
             Stream<Path> files = Files.walk(folder))
        {
            // Files.walk gives the folder itself first, then everything below it in depth-first
            // order, so each folder comes before its contents.
            for (Path p : (Iterable<Path>) files::iterator)
            {
                // Zip entry names must use "/" whatever the platform's separator is.
                String name = folder.relativize(p).toString().replace(File.separatorChar, '/');
                // The folder itself relativizes to an empty name and gets no entry.
                if (name.isEmpty())
                    continue;
                // A trailing "/" marks a directory entry, which has no content.
                out.putNextEntry(new ZipEntry(Files.isDirectory(p) ? name + "/" : name));
                if (!Files.isDirectory(p))
                    Files.copy(p, out);
                out.closeEntry();
            }
        }
    }
}
