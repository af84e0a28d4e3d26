/*
 * Runs the portal web app in an embedded Jetty server and provides the helpers other tests share:
 * copyWebapp builds a fresh webapp folder, start serves it on a free port, open and read make
 * plain HTTP requests. The portal's datastore listener and save thread outlive the server, so stop
 * ends them through reflection and waits until port 4422 can be bound again before the next start.
 * Its own tests check the login form, that a login is saved to the datastore file, and the
 * redirect to configure when the properties file is missing.
 */
package com.novell.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Test;

/**
 * Starts the web app in an embedded Jetty with context /vo, from a copy of src/main/webapp in
 * target/ (the portal writes into its webapp folder). The copy gets the compiled classes in
 * WEB-INF/classes, so each web app loads its own portal classes and static state.
 */
public class PortalWebappTest
{
    /**
     * Set by start and null before that, so stop also works when a test never started the server.
     */
    Server server;

    @After
    public void stop() throws Exception
    {
        if (server != null)
            server.stop();
        // The portal never stops its datastore; end its listener so port 4422 is free again.
        for (Thread t : Thread.getAllStackTraces().keySet())
        {
            // Threads are matched by class name and reached by reflection because their classes
            // come from the web app's own class loader.
            if (t.getClass().getName().equals("com.novell.vo.sdk.ldap.ldapServer"))
            {
                // Setting the public isReady field to false is what ends the listener; join then
                // waits up to 30 s for the thread to finish.
                t.getClass().getField("isReady").setBoolean(t, false);
                t.join(30000);
            }
        }
        // its save thread may still be writing the datastore file that the next start reads
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().equals("com.novell.vo.sdk.ldap.ldapServer$saveThread"))
                t.join(30000);
        // the next start needs the port itself, not only a finished listener thread
        for (int i = 0; i < 300; i++)
        {
            // Binding a ServerSocket succeeds only once port 4422 is free, and try-with-resources
            // releases it at once. After 300 tries of 100 ms (30 s), stop returns without failing.
            try (java.net.ServerSocket probe = new java.net.ServerSocket(4422))
            {
                break;
            }
            catch (java.io.IOException inUse)
            {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void portalPageShowsLoginForm() throws Exception
    {
        int port = start(copyWebapp("configured"));
        HttpURLConnection c = open(port, "/vo/servlet/portal");
        assertEquals(200, c.getResponseCode());
        String page = read(c.getInputStream());
        assertTrue(page, page.contains("<form name=\"login\""));
        assertTrue(page, page.contains("name=\"password\""));
        assertTrue(page, page.contains("name=\"loginButton\""));
    }

    /** A login writes to the user's directory entry; the datastore saves it to its file. */
    @Test
    public void loginIsSavedToTheDatastoreFile() throws Exception
    {
        File webapp = copyWebapp("login");
        int port = start(webapp);
        HttpURLConnection c = open(port, "/vo/servlet/portal");
        String page = read(c.getInputStream());
        // Only the name=value part of the session cookie is kept. The login POST has to carry the
        // same session that the page's GI_ID was issued for.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        // (?s) lets .* span lines, and the greedy leading .* makes the capture the last GI_ID on
        // the page. If none is found, the whole page comes back unchanged.
        String gid = page.replaceAll("(?s).*name=\"GI_ID\" value=\"([^\"]*)\".*", "$1");

        c = open(port, "/vo/servlet/portal");
        c.setRequestProperty("Cookie", cookie);
        c.setDoOutput(true);
        // The body is form-encoded, and the DN is URL-encoded because it holds '=' and ','.
        c.getOutputStream().write(("GI_ID=" + URLEncoder.encode(gid, "UTF-8")
            + "&username=" + URLEncoder.encode("cn=admin,o=nps", "UTF-8")
            + "&password=secret&loginButton=Login").getBytes("UTF-8"));
        page = read(c.getInputStream());
        assertTrue(page, page.contains("name=\"logoutButton\""));

        Path datastore = new File(webapp, "WEB-INF/Disconnected.xml").toPath();
        // The file is saved asynchronously, so the test re-reads it every 100 ms, for up to 50
        // tries, until the attribute appears.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(datastore), "UTF-8").contains("bhPortalConfigRW"); i++)
            Thread.sleep(100);
        assertTrue(new String(Files.readAllBytes(datastore), "UTF-8").contains("bhPortalConfigRW"));
    }

    @Test
    public void unconfiguredPortalRedirectsToConfigure() throws Exception
    {
        File webapp = copyWebapp("unconfigured");
        // Without this properties file the portal counts as unconfigured.
        Files.delete(new File(webapp, "WEB-INF/PortalServlet.properties").toPath());
        int port = start(webapp);
        HttpURLConnection c = open(port, "/vo/servlet/portal");
        // Redirects are not followed (see open), so the 302 and its Location header stay visible.
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/vo/servlet/configure"));
    }

    int start(File webapp) throws Exception
    {
        // Port 0 lets the operating system pick a free port, which is read back from the connector
        // once start has bound it.
        server = new Server(0);
        WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/vo");
        // Makes a web app that fails to deploy throw from server.start, instead of leaving it
        // silently unavailable.
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    static HttpURLConnection open(int port, String path) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Tests check redirect responses themselves, so they must not be followed.
        c.setInstanceFollowRedirects(false);
        return c;
    }

    static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Collects all bytes until -1 and decodes them only at the end, so a multibyte UTF-8
        // character split across two reads stays intact.
        for (int n; (n = in.read(buf)) != -1;)
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    static File copyWebapp(String name) throws IOException
    {
        // The path is relative to the working directory. Any earlier copy is removed first, so no
        // files from a previous run remain.
        Path target = Paths.get("target", "webapp-test", name);
        if (Files.exists(target))
        {
            try (Stream<Path> s = Files.walk(target))
            {
                // Reverse order visits children before their parents, so each directory is empty
                // when it is deleted; failed deletes are ignored.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        copy(Paths.get("src", "main", "webapp"), target);
        // The classes are copied after the webapp tree, so they replace any same-named files
        // already in WEB-INF/classes.
        copy(Paths.get("target", "classes"), target.resolve("WEB-INF").resolve("classes"));
        return target.toFile();
    }

    private static void copy(Path from, Path to) throws IOException
    {
        try (Stream<Path> s = Files.walk(from))
        {
            // The cast lets a plain for loop throw the checked IOException from Files.copy.
            // Files.walk yields a directory before its contents, so each directory exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) s::iterator)
            {
                // The relative path keeps the tree layout, and the root itself maps to `to`
                // itself.
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(dest);
                else
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
