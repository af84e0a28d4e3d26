/*
 * Builds portal module archives (.npm) on disk, installs them through the installmodule servlet,
 * and checks the result in the served files and the directory entries. Each module is a jar whose
 * manifest carries the module ID and version; its Layout.xml and nested gadget package decide
 * which page set, page and gadget get created. The servlet reports each outcome in a ModuleResult
 * header. The tests show a newer version being installed and an older one being refused with 409.
 * Each test starts the shared `web` server on a fresh webapp copy, and the @After method stops it.
 */
package com.novell.vo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.ModuleConfig;
import com.novell.vo.configManager.PCO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installs a small portal module (.npm) through the installmodule servlet of the web app run by
 * PortalWebappTest's embedded Jetty. The module and its gadget package (.npg) are built here from
 * the entries PortalModule and UnZipGadget read.
 */
public class ModuleInstallTest
{
    /**
     * The same class name is used as the gadget assignment's class in Layout.xml, as GADGETCODE in
     * GadgetSetup.xml, and as the folder name checked under portal/gadgets, so the assertions
     * depend on all three matching.
     */
    private static final String GADGET_CLASS = "test.Clock";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PortalWebappTest web = new PortalWebappTest();

    @After
    public void stop() throws Exception
    {
        web.stop();
    }

    @Test
    public void uploadedModuleIsInstalled() throws Exception
    {
        // copyWebapp deletes and re-copies target/webapp-test/modules, so each test starts from
        // the shipped webapp even though all three tests use the same folder name.
        File webapp = PortalWebappTest.copyWebapp("modules");
        int port = web.start(webapp);

        // Each module is written into its own new folder because the archive is always named
        // Sales.npm.
        HttpURLConnection c = upload(port, module(tmp.newFolder(), "1.0.1"));
        assertEquals(200, c.getResponseCode());
        // The HTTP status stays 200 while the install outcome travels in the ModuleResult header,
        // as the 409 case below also shows.
        assertEquals("200", c.getHeaderField("ModuleResult"));

        // its files: the package, the webapp files and the gadget's files
        assertTrue(new File(webapp, "packages/Sales.npm").isFile());
        // This page is served because of the jar entry currentwebapp/sales/index.html.
        c = PortalWebappTest.open(port, "/vo/sales/index.html");
        assertEquals(200, c.getResponseCode());
        assertTrue(PortalWebappTest.read(c.getInputStream()).contains("Sales"));
        File gadget = new File(webapp, "portal/gadgets/" + GADGET_CLASS);
        assertTrue(new File(gadget, "AvailableSettings.xml").isFile());
        // The gadget package holds this sheet under bin/resources/skins/..., but the installed
        // copy sits directly under skins/.
        assertTrue(new File(gadget, "skins/default/devices/default/main.xsl").isFile());

        // the module object on the portal object, with its gadget, page set and page
        PortalConnection pc = new PortalConnection("127.0.0.1:4422", "cn=admin,o=nps", "secret");
        pc.login();
        ModuleConfig module = new PCO(pc, "cn=portal,o=nps").getModule("test.sales");
        assertNotNull(module);
        assertEquals("1.0.1", module.getVersion());
        assertEquals(1, module.getGadgetList().size());
        // The gadget list holds strings that are passed to readStringAttribute as entry names, and
        // the entry's class attribute must equal GADGET_CLASS.
        assertEquals(GADGET_CLASS, pc.readStringAttribute((String)module.getGadgetList().elementAt(0), "bhInstanceClassName"));
        assertEquals(1, module.getPageSetList().size());
        assertEquals(1, module.getPageList().size());
        // The first argument is the failure message. The layout names the page News, and the
        // stored page entry is expected to contain PageNews.
        assertTrue((String)module.getPageList().elementAt(0), ((String)module.getPageList().elementAt(0)).contains("PageNews"));

        // an older upload of the same file name is checked against the installed copy
        c = upload(port, module(tmp.newFolder(), "1.0.0"));
        // Only the header is checked here, and the next line checks that the refused upload left
        // just one .npm file in packages.
        assertEquals("409", c.getHeaderField("ModuleResult"));
        assertArrayEquals(new String[] {"Sales.npm"}, new File(webapp, "packages").list((d, n) -> n.endsWith(".npm")));
    }

    @Test
    public void olderModuleIsRefusedAndBadPasswordForbidden() throws Exception
    {
        int port = web.start(PortalWebappTest.copyWebapp("modules"));
        assertEquals("200", install(port, module(tmp.newFolder(), "1.0.1"), "secret").getHeaderField("ModuleResult"));

        HttpURLConnection c = install(port, module(tmp.newFolder(), "1.0.0"), "secret");
        assertEquals(200, c.getResponseCode());
        assertEquals("409", c.getHeaderField("ModuleResult"));

        c = install(port, module(tmp.newFolder(), "1.0.2"), "wrong");
        // The wrong password is refused with HTTP 403 itself rather than a ModuleResult header,
        // and version 1.0.2 is newer, so the refusal can only come from the password.
        assertEquals(403, c.getResponseCode());
    }

    @Test
    public void newerPackageIsInstalledAtStartUp() throws Exception
    {
        File webapp = PortalWebappTest.copyWebapp("modules");
        int port = web.start(webapp);
        assertEquals("200", install(port, module(tmp.newFolder(), "1.0.1"), "secret").getHeaderField("ModuleResult"));
        // The server is stopped before the package is replaced, so the next start finds a newer
        // Sales.npm than the one it installed; stop also frees port 4422.
        web.stop();

        // a newer package copied into packages/ is installed by GadgetInstaller.SyncGadgets at start-up
        Files.copy(module(tmp.newFolder(), "1.0.2").toPath(), new File(webapp, "packages/Sales.npm").toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        // The returned port is not needed because the check goes to the datastore, not over HTTP.
        web.start(webapp);
        PortalConnection pc = new PortalConnection("127.0.0.1:4422", "cn=admin,o=nps", "secret");
        pc.login();
        String version = null;
        // Polls every 100 ms, for at most 100 tries (about 10 s), until the stored version reads
        // 1.0.2.
        for (int i = 0; i < 100 && !"1.0.2".equals(version); i++)
        {
            Thread.sleep(100);
            version = new PCO(pc, "cn=portal,o=nps").getModule("test.sales").getVersion();
        }
        assertEquals("1.0.2", version);
    }

    /** Installs a module on this machine by its path (MODULE_PATH). */
    private static HttpURLConnection install(int port, File module, String password) throws IOException
    {
        // The DN is percent-encoded by hand (%3D is '=', %2C is ','). The password is appended
        // raw, which works for the plain words the tests pass. The absolute path is URL-encoded
        // because it holds separators.
        return PortalWebappTest.open(port, "/vo/servlet/installmodule?DN=cn%3Dadmin%2Co%3Dnps&PASSWORD=" + password
            + "&MODULE_PATH=" + URLEncoder.encode(module.getAbsolutePath(), "UTF-8"));
    }

    /** Uploads a module as a browser form does (multipart MODULE_FILE). */
    private static HttpURLConnection upload(int port, File module) throws IOException
    {
        // setDoOutput makes the request a POST once the body is written. open has already turned
        // off redirect following.
        HttpURLConnection c = PortalWebappTest.open(port, "/vo/servlet/installmodule");
        c.setDoOutput(true);
        // The boundary XyZ here must match every "--XyZ" delimiter in the body. Each part's
        // headers end with a blank CRLF line, and "--XyZ--" closes the form.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = c.getOutputStream();
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"DN\"\r\n\r\ncn=admin,o=nps\r\n"
            + "--XyZ\r\nContent-Disposition: form-data; name=\"PASSWORD\"\r\n\r\nsecret\r\n"
            + "--XyZ\r\nContent-Disposition: form-data; name=\"MODULE_FILE\"; filename=\"Sales.npm\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        // The jar bytes go in unchanged, and the CRLF that follows belongs to the closing
        // delimiter, not to the file.
        out.write(Files.readAllBytes(module.toPath()));
        out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        // Closing the stream finishes the body, and the response is read later through
        // getResponseCode or getHeaderField.
        out.close();
        return c;
    }

    /** Writes Sales.npm: manifest, a webapp file, Layout.xml with one page, and a gadget package. */
    private static File module(File dir, String version) throws IOException
    {
        // The tests rely on these attributes: Module-ID is the name getModule("test.sales") finds,
        // and Implementation-Version is what getVersion returns and what the 409 check compares.
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.put(Attributes.Name.IMPLEMENTATION_TITLE, "Sales");
        a.put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        a.putValue("Module-ID", "test.sales");
        File npm = new File(dir, "Sales.npm");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(npm), mf))
        {
            put(jar, "currentwebapp/sales/index.html", "<html><body>Sales</body></html>");
            // Page set ps lists member p1, which points to page p1. The page's config holds one
            // gadget assignment of GADGET_CLASS, which gives the single page set, page and gadget
            // asserted above.
            put(jar, "Resources/Layout.xml", "<layout><pageset id=\"ps\"><config>" + setting("Name", "Sales")
                + "</config><member id=\"p1\"/></pageset><page id=\"p1\" schemeID=\"1\"><config>" + setting("Name", "News")
                + "<gadget_assignment id=\"a1\">" + setting("Assignment Name", "Clock") + setting("Assignment ID", "1")
                + setting("Gadget Instance Class", GADGET_CLASS) + "</gadget_assignment></config></page></layout>");
            // The gadget package is a zip stored as one jar entry. It is written by wrapping the
            // jar stream in a second ZipOutputStream.
            jar.putNextEntry(new ZipEntry("packages/Clock.npg"));
            ZipOutputStream npg = new ZipOutputStream(jar);
            put(npg, "GadgetSetup.xml", "<GADGETSETUP><GADGETCODE>" + GADGET_CLASS + "</GADGETCODE>"
                + "<GADGETNAME>Clock</GADGETNAME><GADGETVERSION>1.0.0</GADGETVERSION>"
                + "<GADGETCATEGORIES>Tools</GADGETCATEGORIES></GADGETSETUP>");
            put(npg, "AvailableSettings.xml", "<config/>");
            put(npg, "bin/resources/skins/default/devices/default/main.xsl",
                "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>");
            // finish ends the inner zip without closing the jar beneath it. close here would close
            // the jar too, and the try-with-resources then closes the jar.
            npg.finish();
        }
        return npm;
    }

    /**
     * Writes one UTF-8 text entry and closes it. It serves both the jar and the inner zip because
     * JarOutputStream is a ZipOutputStream.
     */
    private static void put(ZipOutputStream zip, String name, String content) throws IOException
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
    }

    private static String setting(String name, String value)
    {
        // Name and value are inserted without XML escaping, which works for the plain text passed
        // here.
        return "<setting><name>" + name + "</name><value>" + value + "</value></setting>";
    }
}
