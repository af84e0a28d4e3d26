/*
 * Tests page-set export and import between two portal objects of one directory, plus two checks of
 * config settings that need no directory. startDatastore writes a small directory tree to a
 * temporary file, starts the LDAP server on a free port and logs one PortalConnection in as the
 * administrator. The import test and the class's teardown share that connection and server;
 * stopDatastore ends the server after the last test. The import test puts a hand-written layout
 * into portal A, exports the page set as a DOM, serializes it, and imports that text into portal
 * B. It then reads B's schemes to compare the copy with the source.
 */
package com.novell.vo.configManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.sdk.ldap.ldapServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.directory.BasicAttribute;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Exports a page set with its pages from one portal object of a datastore run
 * by the project's LDAP server and imports it into another.
 */
public class LayoutSettingsTest
{
	/**
	 * Both portal objects sit in their own container under the same organization, each with a
	 * gadget of the same class.
	 */
	private static final String PCO_A = "cn=PCO,ou=a,o=test";
	private static final String PCO_B = "cn=PCO,ou=b,o=test";
	/** The hidden setting an import tags its objects with. */
	private static final String COMPONENT_ID = "com.novell.vo.configManager.LayoutSettings.componentID";

	/**
	 * Shared by every test in the class and stopped once after them.
	 */
	private static ldapServer server;
	private static PortalConnection pc;

	@BeforeClass
	public static void startDatastore() throws Exception
	{
		// The datastore file is temporary and is deleted when the JVM exits.
		File store = File.createTempFile("layout", ".xml");
		store.deleteOnExit();
		FileOutputStream out = new FileOutputStream(store);
		// Nested etObject elements carry names relative to their parent, so the tree is the root,
		// o=test, the administrator and the two containers.
		out.write(("<etObject dn=\"\">" + attr("objectClass", "top")
			+ "<etObject dn=\"o=test\">" + attr("objectClass", "organization") + attr("o", "test")
			+ "<etObject dn=\"cn=admin\">" + attr("objectClass", "inetOrgPerson") + attr("cn", "admin")
			+ attr("userPassword", "secret") + "</etObject>"
			+ container("a") + container("b")
			+ "</etObject></etObject>").getBytes("UTF-8"));
		out.close();

		// The free port is found by binding and closing a socket; it must be set on the server
		// before init.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		server = new ldapServer();
		server.port = port;
		server.init(store.getPath(), false, false);
		server.start();
		// Waits at most 100 times 50 ms, about five seconds, for the server to report ready.
		for (int i = 0; i < 100 && !server.isReady; i++)
			Thread.sleep(50);

		pc = new PortalConnection("localhost:" + port, "cn=admin,o=test", "secret");
		pc.login();
	}

	/** A container with a portal object and a gadget of class test.Clock */
	private static String container(String ou)
	{
		// The GUIDs differ per container, so a resolved assignment shows which container's gadget
		// it names; the portal object lists its gadget in bhObjectList.
		return "<etObject dn=\"ou=" + ou + "\">" + attr("objectClass", "organizationalUnit") + attr("ou", ou)
			+ "<etObject dn=\"cn=PCO\">" + attr("objectClass", "bhPortal") + attr("cn", "PCO")
			+ attr("bhObjectGUID", "{PCO-" + ou + "}") + attr("bhObjectList", "cn=Clock,ou=" + ou + ",o=test")
			+ "</etObject>"
			+ "<etObject dn=\"cn=Clock\">" + attr("objectClass", "bhGadget") + attr("cn", "Clock")
			+ attr("bhObjectGUID", "{Clock-" + ou + "}") + attr("bhInstanceClassName", "test.Clock")
			+ "</etObject></etObject>";
	}

	private static String attr(String name, String value)
	{
		return "<etAttribute name=\"" + name + "\"><etValue>" + value + "</etValue></etAttribute>";
	}

	@AfterClass
	public static void stopDatastore() throws Exception
	{
		if (server != null)
		{
			server.isReady = false;
			server.join(5000);
		}
	}

	@Test
	public void exportedPageSetImportsIntoAnotherPortal() throws Exception
	{
		// A module's Layout.xml puts a page set with two pages into portal A.
		String layout = "<layout><pageset id=\"ps\"><config>" + setting("Name", "Sales") + "</config>"
			+ "<member id=\"p1\"/><member id=\"p2\"/></pageset>"
			+ "<page id=\"p1\" schemeID=\"7\"><config>" + setting("Name", "News")
			+ "<gadget_assignment id=\"a1\">" + setting("Assignment Name", "Clock") + setting("Assignment ID", "3")
			+ setting("Gadget Instance Class", "test.Clock") + setting("Priority", "1") + "</gadget_assignment>"
			+ "</config></page>"
			+ "<page id=\"p2\" schemeID=\"8\"><config>" + setting("Name", "Reports") + "</config></page></layout>";
		// This first import goes to portal A with no vectors set, so nothing is collected.
		new LayoutSettings(pc, PCO_A).importSettings(new ByteArrayInputStream(layout.getBytes("UTF-8")));

		// Export it from A as AdminAPI does, and import the result into B.
		PCO a = new PCO(PCO_A);
		// Schemes must be read before findPageSet can see the imported page set.
		a.readPortalSchemes(pc);
		PageSetConfig sales = findPageSet(a);
		Document doc = new LayoutSettings(pc, a).exportSettings(sales);
		assertNotNull(doc);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// An identity transformer turns the exported DOM into bytes to feed the second import.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

		LayoutSettings toB = new LayoutSettings(pc, new PCO(PCO_B));
		Vector vPageSets = new Vector();
		Vector vPages = new Vector();
		Vector vThemes = new Vector();
		// Slots 1, 2 and 3 collect the page sets, pages and themes the import creates; the counts
		// below show one page set, two pages and no themes.
		toB.setVector(1, vPageSets);
		toB.setVector(2, vPages);
		toB.setVector(3, vThemes);
		toB.importSettings(new ByteArrayInputStream(xml.toByteArray()));
		assertEquals(1, vPageSets.size());
		assertEquals(2, vPages.size());
		assertEquals(0, vThemes.size());

		// B now holds a page set with the same pages, in the same order.
		PCO b = new PCO(PCO_B);
		b.readPortalSchemes(pc);
		PageSetConfig copy = findPageSet(b);
		assertTrue(copy.getFDN().endsWith(",ou=b,o=test"));
		// The copy carries the source page set's GUID in the hidden setting.
		assertEquals(sales.getGUID(), copy.getConfigSettings().getSingleSetting(COMPONENT_ID));
		Vector vGUIDs = copy.getGUIDList();
		assertEquals(2, vGUIDs.size());
		// The copy's GUID list keeps the source order: News first, then Reports.
		PageConfig news = (PageConfig)b.lookupPortalScheme((String)vGUIDs.elementAt(0));
		PageConfig reports = (PageConfig)b.lookupPortalScheme((String)vGUIDs.elementAt(1));
		assertEquals("News", news.getName());
		assertEquals("Reports", reports.getName());
		// The pages vector holds the DNs of the created pages.
		assertTrue(vPages.contains(news.getFDN()));
		// Each copied page carries its source page's GUID, taken from the source page set in the
		// same position.
		assertEquals(sales.getGUIDList().elementAt(0), news.getSchemeProperties().getSingleSetting(COMPONENT_ID));

		// The assignment now names B's gadget of the same class.
		GadgetAssignment clock = (GadgetAssignment)news.getScheme().getGadgetAssignments().elementAt(0);
		assertEquals("Clock", clock.getAssignmentName());
		// The assignment is resolved by gadget class to B's Clock, with B's DN and GUID.
		assertEquals("cn=Clock,ou=b,o=test", clock.getGadgetDN());
		assertEquals("{Clock-b}", clock.getGadgetID());
	}

	@Test
	public void replacedSchemeReplacesTheCategoriesAPageMatches()
	{
		PageConfig page = new PageConfig();
		page.setScheme(schemeIn("News"));
		Vector news = new Vector(Arrays.asList("News"));
		// isCategoryMatch follows the scheme set last, so after replacing the scheme the old
		// category no longer matches.
		assertTrue(page.isCategoryMatch(news));
		page.setScheme(schemeIn("Sports"));
		assertFalse(page.isCategoryMatch(news));
	}

	/** A stored value is read back as an object only when it is of a Java or portal class. */
	@Test
	public void storedObjectsOfOtherClassesAreNotRead() throws Exception
	{
		ConfigSettings settings = new ConfigSettings();
		// Settings hold the object as the hex text of its Java serialization.
		settings.setSetting("kept", serialized(new Date(5)));
		settings.setSetting("other", serialized(new BasicAttribute("cn", "admin")));
		// The Date comes back equal, while the directory attribute is read as null.
		assertEquals(new Date(5), settings.getSingleObjectSetting("kept"));
		assertNull(settings.getSingleObjectSetting("other"));
	}

	private static Scheme schemeIn(String category)
	{
		ConfigSettings settings = new ConfigSettings();
		// A scheme whose only setting is its category list.
		settings.setSetting(SchemeConfig.CATEGORIES_SETTING, category);
		Scheme scheme = new Scheme();
		scheme.setSettings(settings);
		return scheme;
	}

	private static String serialized(Object o) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		// Each byte becomes two uppercase hex digits, so the text is twice the length of the
		// serialized bytes.
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes.toByteArray())
			hex.append(String.format("%02X", b));
		return hex.toString();
	}

	private static String setting(String name, String value)
	{
		return "<setting><name>" + name + "</name><value>" + value + "</value></setting>";
	}

	private static PageSetConfig findPageSet(PCO pco)
	{
		// Returns the first page set named Sales among the loaded schemes, or null if there is
		// none.
		for (Enumeration e = pco.getSchemeConfigList().elements(); e.hasMoreElements();)
		{
			Object o = e.nextElement();
			if (o instanceof PageSetConfig && "Sales".equals(((PageSetConfig)o).getName()))
				return (PageSetConfig)o;
		}
		return null;
	}
}
