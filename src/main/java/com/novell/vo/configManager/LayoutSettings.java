package com.novell.vo.configManager;

import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.debug.Debug;
import com.novell.xml.dom.DOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Exports the layout of a portal (page sets, pages and themes with their
 * gadget assignments) as XML and imports such XML into a portal object.
 * <p>
 * The document written by exportSettings and read by importSettings is:
 * <pre>
 * &lt;layout&gt;
 *   &lt;pageset id="page set GUID"&gt;
 *     &lt;config&gt;&lt;setting&gt;...&lt;/setting&gt;&lt;/config&gt;
 *     &lt;member id="page or theme GUID"/&gt; ...
 *   &lt;/pageset&gt;
 *   &lt;page id="page GUID" schemeID="n"&gt;    (or &lt;theme ...&gt;)
 *     &lt;config&gt;
 *       &lt;setting&gt;...&lt;/setting&gt;                      scheme settings
 *       &lt;custom_config&gt;&lt;setting/&gt;...&lt;/custom_config&gt;
 *       &lt;gadget_assignment id="assignment unique ID"&gt;
 *         &lt;setting&gt;...&lt;/setting&gt;                    assignment properties
 *         &lt;custom_config&gt;...&lt;/custom_config&gt;
 *         &lt;gadget_config&gt;&lt;setting/&gt;...&lt;/gadget_config&gt;
 *       &lt;/gadget_assignment&gt;
 *     &lt;/config&gt;
 *   &lt;/page&gt;
 * &lt;/layout&gt;
 * </pre>
 * The settings use the same setting elements as the bhConfig records. Every
 * object an import creates gets a new GUID; the id it had in the file is kept
 * in its hidden COMPONENT_ID setting. Gadget assignments are tied to the
 * gadget of the target portal that has the same gadget instance class.
 */
public class LayoutSettings
{
	private static final String DT = "LayoutSettings";

	/**
	 * Hidden setting that tags the page sets, pages, themes and gadget
	 * configurations created by an import with their id in the imported file.
	 */
	private static final String COMPONENT_ID = "com.novell.vo.configManager.LayoutSettings.componentID";

	/** setVector selector for the list of created page set FDNs. */
	private static final int PAGE_SETS = 1;
	/** setVector selector for the list of created page FDNs. */
	private static final int PAGES = 2;
	/** setVector selector for the list of created theme FDNs. */
	private static final int THEMES = 3;

	private static final String LAYOUT = "layout";
	private static final String PAGE_SET = "pageset";
	private static final String PAGE = "page";
	private static final String THEME = "theme";
	private static final String MEMBER = "member";
	private static final String GADGET_CONFIG = "gadget_config";
	private static final String ID = "id";
	private static final String SCHEME_ID = "schemeID";

	private PortalConnection m_pc = null;
	private PCO m_pco = null;

	// FDN lists filled by importSettings, set by the caller through setVector
	private Vector m_vPageSets = null;
	private Vector m_vPages = null;
	private Vector m_vThemes = null;

	// Gadget configurations of the portal keyed by gadget instance class
	private Hashtable m_htGadgetsByClass = null;

	/**
	 * Constructor for the portal object with the given distinguished name.
	 *
	 * @param pc A PortalConnection with rights to read and create objects
	 * @param sPCODN The full distinguished name of the portal object
	 */
	public LayoutSettings(PortalConnection pc, String sPCODN)
	{
		this(pc, new PCO(sPCODN));
	}

	/**
	 * Constructor for the given portal object.
	 *
	 * @param pc A PortalConnection with rights to read and create objects
	 * @param pco The portal object
	 */
	public LayoutSettings(PortalConnection pc, PCO pco)
	{
		m_pc = pc;
		m_pco = pco;
	}

	/**
	 * Sets a list that importSettings fills with the FDNs of the objects it
	 * creates.
	 *
	 * @param iType PAGE_SETS, PAGES or THEMES
	 * @param v The list to add to
	 */
	public void setVector(int iType, Vector v)
	{
		// Any other iType is ignored.
		if (iType == PAGE_SETS)
			m_vPageSets = v;
		else if (iType == PAGES)
			m_vPages = v;
		else if (iType == THEMES)
			m_vThemes = v;
	}

	/**
	 * Exports a page or a theme.
	 *
	 * @param scheme The page or theme to export
	 *
	 * @return The layout document, or null if it could not be built.
	 */
	public Document exportSettings(SchemeConfig scheme)
	{
		Document doc = null;
		try
		{
			doc = newDocument();
			Element root = doc.createElement(LAYOUT);
			doc.appendChild(root);
			addScheme(doc, root, scheme);
		}
		catch (Exception e)
		{
			Debug.log(DT, 1, e);
			doc = null;
		}
		return doc;
	}

	/**
	 * Exports a page set with the pages and themes it holds.
	 *
	 * @param pageSet The page set to export
	 *
	 * @return The layout document, or null if it could not be built.
	 */
	public Document exportSettings(PageSetConfig pageSet)
	{
		Document doc = null;
		try
		{
			doc = newDocument();
			Element root = doc.createElement(LAYOUT);
			doc.appendChild(root);

			Element ps = doc.createElement(PAGE_SET);
			ps.setAttribute(ID, pageSet.getGUID(m_pc));
			root.appendChild(ps);
			// A config element is written even for empty settings.
			addSettings(doc, ps, ConfigSettings.CONFIG, pageSet.getConfigSettings(m_pc));

			// A null GUID list writes a page set with no members.
			Vector vGUIDs = pageSet.getGUIDList();
			if (vGUIDs != null)
			{
				for (int i = 0; i < vGUIDs.size(); i++)
				{
					String sGUID = (String)vGUIDs.elementAt(i);
					Element member = doc.createElement(MEMBER);
					member.setAttribute(ID, sGUID);
					ps.appendChild(member);

					// Members that are not pages or themes of this portal are
					// listed but not written out.
					Object o = lookupScheme(sGUID);
					// A GUID listed twice writes its page twice. On import both copies are
					// created, and members point to the last one.
					if (o instanceof SchemeConfig)
						addScheme(doc, root, (SchemeConfig)o);
				}
			}
		}
		catch (Exception e)
		{
			Debug.log(DT, 1, e);
			// Failures are logged at level 1 and reported only by the null return.
			doc = null;
		}
		return doc;
	}

	/**
	 * Imports a layout document written by exportSettings: creates its pages
	 * and themes, then its page sets, in the portal object's container. The
	 * FDNs of the created objects are added to the lists given to setVector.
	 *
	 * @param is The layout XML; nothing is imported when it is null.
	 */
	public void importSettings(InputStream is)
		throws PortalDirectoryException, IOException, SAXException, ParserConfigurationException
	{
		if (is == null)
			return;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Comments are dropped for the same reason whitespace is stripped below: a comment would
		// otherwise be taken as a setting's value.
		dbf.setIgnoringComments(true);
		// The parser reads no external entities or DTDs, so the document comes only from the
		// stream.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(is);
		// The settings readers take the first child node as the value.
		DOMUtil.stripWhitespace(doc);
		Element root = doc.getDocumentElement();

		String sPortalDN = m_pco.getFDN();
		String sPortalGUID = m_pco.getGUID(m_pc);
		// New objects go beside the portal object, in its parent container.
		String sContainer = PortalConnection.getObjectParent(sPortalDN);

		// Pages and themes first, so that page sets can name their new GUIDs
		Hashtable htGUIDs = new Hashtable();	// String[file id] = new GUID
		// First pass: pages and themes only; other elements are skipped here.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
				continue;
			Element e = (Element)n;
			SchemeConfig config = null;
			int iType = 0;
			String sPrefix = null;
			Vector vCreated = null;
			if (PAGE.equals(e.getTagName()))
			{
				config = new PageConfig();
				iType = Inheritance.REC_TYPE_OS;
				sPrefix = "Page";
				vCreated = m_vPages;
			}
			else if (THEME.equals(e.getTagName()))
			{
				config = new ThemeConfig();
				iType = Inheritance.REC_TYPE_BA;
				sPrefix = "Theme";
				vCreated = m_vThemes;
			}
			else
				continue;

			String sID = e.getAttribute(ID);
			Element cfg = getChild(e, ConfigSettings.CONFIG);
			Scheme scheme = new Scheme();
			scheme.setSettings(readSettings(cfg));
			// Set after reading, so it replaces any COMPONENT_ID the file carries.
			scheme.getSettings().setSetting(COMPONENT_ID, sID);
			Element custom = getChild(cfg, GadgetAssignment.CUSTOM_CONFIG_XML_TAG);
			if (custom != null)
				scheme.setCustomConfigSettings(readSettings(custom));
			scheme.setGadgetAssignments(readAssignments(cfg, scheme));

			// The name passed is the scheme name after Page or Theme, e.g. PageHome for a page
			// named Home.
			String sFDN = m_pc.getUniqueDN(sPrefix + scheme.getName(), sContainer);
			// Created before the scheme is written, since the scheme needs the new object's GUID.
			config.createObject(m_pc, sFDN, sPortalDN);

			scheme.setFDN(sFDN);
			scheme.setObjectID(config.getGUID());
			scheme.setPortalID(sPortalGUID);
			scheme.setSchemeType(iType);
			String sSchemeID = e.getAttribute(SCHEME_ID);
			// Without schemeID none is set here. A non-numeric value throws NumberFormatException
			// out of importSettings after the object was created.
			if (sSchemeID.length() != 0)
				scheme.setSchemeID(Long.parseLong(sSchemeID));
			config.setScheme(scheme);
			config.writeScheme(m_pc);

			Vector vAssignments = scheme.getGadgetAssignments();
			for (int i = 0; i < vAssignments.size(); i++)
			{
				GadgetAssignment ga = (GadgetAssignment)vAssignments.elementAt(i);
				// Gadget configurations are written under the target portal's GUID.
				if (ga.hasGadgetConfig())
					ga.writeConfigSettings(m_pc, sPortalGUID);
			}

			// Lets the page sets below swap file ids for new GUIDs.
			htGUIDs.put(sID, config.getGUID());
			// Lists are filled only when setVector gave one.
			if (vCreated != null)
				vCreated.add(sFDN);
			if (Debug.isLoggable(3))
				Debug.log(DT, 3, "Imported " + sID + " as " + sFDN);
		}

		// Second pass: page sets, after every page and theme has its new GUID.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element) || !PAGE_SET.equals(((Element)n).getTagName()))
				continue;
			Element e = (Element)n;
			String sID = e.getAttribute(ID);
			ConfigSettings settings = readSettings(getChild(e, ConfigSettings.CONFIG));
			settings.setSetting(COMPONENT_ID, sID);

			// Members that the file does not hold keep their GUID.
			Vector vGUIDs = new Vector();
			for (Node m = e.getFirstChild(); m != null; m = m.getNextSibling())
			{
				if (!(m instanceof Element) || !MEMBER.equals(((Element)m).getTagName()))
					continue;
				String sMember = ((Element)m).getAttribute(ID);
				String sGUID = (String)htGUIDs.get(sMember);
				vGUIDs.add(sGUID != null ? sGUID : sMember);
			}

			PageSetConfig pageSet = new PageSetConfig();
			pageSet.setGUIDList(vGUIDs);
			// Named from the Name setting with PageSet after it.
			String sFDN = m_pc.getUniqueDN(settings.getSingleSetting("Name") + "PageSet", sContainer);
			pageSet.createObject(m_pc, sFDN, sPortalDN);
			// The portal object is made a trustee of the new page set.
			m_pc.addTrustee(sFDN, sPortalDN, "[All Attributes Rights]", 6, false, false);

			// The settings record is written for this portal object, which need
			// not be the one the ConfigManager runs with.
			pageSet.setConfigSettings(settings);
			ObjectConfigRecord ocr = new ObjectConfigRecord(settings);
			ocr.setGadgetID(0);
			ocr.setObjectGUID(pageSet.getGUID());
			ocr.setPCO(sPortalGUID);
			ocr.setSchemeID(0);
			ocr.setType(0);
			ocr.convertDOMtoXML();
			new ObjectConfig(sPortalGUID, sFDN, "bhConfig").writeRecord(m_pc, ocr);

			if (m_vPageSets != null)
				m_vPageSets.add(sFDN);
			if (Debug.isLoggable(3))
				Debug.log(DT, 3, "Imported " + sID + " as " + sFDN);
		}
	}

	/**
	 * Adds a page or theme element with its scheme to the root element.
	 */
	private void addScheme(Document doc, Element root, SchemeConfig config)
		throws PortalDirectoryException
	{
		// Any config that is not a ThemeConfig is written as a page.
		Element e = doc.createElement(config instanceof ThemeConfig ? THEME : PAGE);
		e.setAttribute(ID, config.getGUID());
		root.appendChild(e);

		Scheme scheme = config.getScheme();
		// Without a scheme only the id is written; an import then reads empty settings.
		if (scheme == null)
			return;
		e.setAttribute(SCHEME_ID, String.valueOf(scheme.getSchemeID()));
		Element cfg = addSettings(doc, e, ConfigSettings.CONFIG, scheme.getSettings());
		// addSettings always returns an element for CONFIG, so cfg is never null here.
		addSettings(doc, cfg, GadgetAssignment.CUSTOM_CONFIG_XML_TAG, scheme.getCustomConfigSettings());

		Vector vAssignments = scheme.getGadgetAssignments();
		if (vAssignments == null)
			return;
		for (Enumeration en = vAssignments.elements(); en.hasMoreElements();)
		{
			GadgetAssignment ga = (GadgetAssignment)en.nextElement();
			ConfigData props = ga.getAssignmentProperties();
			// The gadget is found again by its instance class in the target portal.
			String sClass = ga.getGadgetInstanceClass();
			// An assignment without an instance class takes the one of its gadget.
			if ((sClass == null || sClass.length() == 0) && ga.getGadgetDN() != null && ga.getGadgetDN().length() != 0)
			{
				GadgetConfig gc = m_pco.getGadgetConfig(m_pc, ga.getGadgetDN());
				if (gc != null)
					sClass = gc.getGadgetInstanceClass();
			}
			// Without a class the assignment is still written, but an import ties it to no gadget.
			if (sClass != null && sClass.length() != 0)
				props.setSetting(GadgetAssignment.GADGET_INSTANCE_CLASS, sClass);

			Element a = addSettings(doc, cfg, GadgetAssignment.GADGET_ASSIGNMENT_XML_TAG, props);
			a.setAttribute(ID, ga.getUniqueID());
			addSettings(doc, a, GadgetAssignment.CUSTOM_CONFIG_XML_TAG, ga.getCustomAssignmentConfig());
			if (ga.hasGadgetConfig())
				addSettings(doc, a, GADGET_CONFIG, ga.getGadgetConfig());
		}
	}

	/**
	 * Reads the gadget assignments of a page or theme element and ties each
	 * to the portal's gadget with the same instance class.
	 */
	private Vector readAssignments(Element cfg, Scheme scheme)
		throws PortalDirectoryException
	{
		Vector vAssignments = new Vector();
		// A missing config element gives no assignments.
		for (Node n = cfg != null ? cfg.getFirstChild() : null; n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element) || !GadgetAssignment.GADGET_ASSIGNMENT_XML_TAG.equals(((Element)n).getTagName()))
				continue;
			Element e = (Element)n;
			GadgetAssignment ga = new GadgetAssignment();
			ga.readSettings(getChild(e, ConfigSettings.SETTING));
			ga.setScheme(scheme);

			// The first gadget of the target portal with this class, or null.
			GadgetConfig gc = lookupGadget(ga.getGadgetInstanceClass());
			if (gc != null)
			{
				ga.setGadgetDN(gc.getFDN());
				ga.setGadgetID(gc.getGUID());
			}
			else
			{
				// Kept as an assignment of its instance class only
				ga.setGadgetDN("");
				ga.setGadgetID(String.valueOf(GadgetAssignment.NO_GADGET_ID));
			}

			Element custom = getChild(e, GadgetAssignment.CUSTOM_CONFIG_XML_TAG);
			if (custom != null)
				ga.setCustomAssignmentConfig(readSettings(custom));

			Element gadgetConfig = getChild(e, GADGET_CONFIG);
			ConfigSettings gcs = gadgetConfig != null ? readSettings(gadgetConfig) : new ConfigSettings();
			// Set even when the file has no gadget_config, so every imported assignment gets a
			// tagged gadget configuration.
			gcs.setSetting(COMPONENT_ID, e.getAttribute(ID));
			ga.setGadgetConfig(gcs);

			vAssignments.add(ga);
		}
		return vAssignments;
	}

	/**
	 * Finds the portal's gadget with the given instance class.
	 */
	private GadgetConfig lookupGadget(String sClass)
		throws PortalDirectoryException
	{
		if (sClass == null || sClass.length() == 0)
			return null;
		// Built once per LayoutSettings; gadgets added to the portal later are not seen.
		if (m_htGadgetsByClass == null)
		{
			Hashtable ht = new Hashtable();
			Vector vDNs = m_pco.getGadgetDNList(m_pc);
			for (int i = 0; i < vDNs.size(); i++)
			{
				GadgetConfig gc = m_pco.getGadgetConfig(m_pc, (String)vDNs.elementAt(i));
				// The first gadget with a given class wins; gadgets without a class are left out.
				if (gc != null && gc.getGadgetInstanceClass() != null && !ht.containsKey(gc.getGadgetInstanceClass()))
					ht.put(gc.getGadgetInstanceClass(), gc);
			}
			m_htGadgetsByClass = ht;
		}
		return (GadgetConfig)m_htGadgetsByClass.get(sClass);
	}

	/**
	 * Finds a page, theme or page set of the portal object by its GUID,
	 * reading the portal's schemes the first time.
	 */
	private Object lookupScheme(String sGUID)
		throws PortalDirectoryException
	{
		// Schemes are read from the directory only while the portal object has none loaded.
		if (m_pco.getSchemeConfigList() == null)
			m_pco.readPortalSchemes(m_pc);
		return m_pco.lookupPortalScheme(sGUID);
	}

	/**
	 * Appends an element with the given name holding the settings' setting
	 * elements.
	 *
	 * @return The new element, or null if there are no settings.
	 */
	private static Element addSettings(Document doc, Element parent, String sName, ConfigData settings)
	{
		// Empty settings give no element, except CONFIG, which is always written so a page or
		// theme can hold its assignments.
		if (settings == null || settings.isEmpty())
			return sName.equals(ConfigSettings.CONFIG) ? appendElement(doc, parent, sName) : null;
		Element e = appendElement(doc, parent, sName);
		((ConfigSettings)settings).addSettingsToDOMAtNode(doc, e);
		return e;
	}

	private static Element appendElement(Document doc, Element parent, String sName)
	{
		Element e = doc.createElement(sName);
		parent.appendChild(e);
		return e;
	}

	/**
	 * Reads the setting elements under an element; an absent element gives
	 * empty settings.
	 */
	private static ConfigSettings readSettings(Element e)
	{
		ConfigSettings cs = new ConfigSettings();
		if (e != null)
			cs.readSettings(getChild(e, ConfigSettings.SETTING), 1);
		return cs;
	}

	/**
	 * @return The first child element with the given name, or null.
	 */
	private static Element getChild(Element parent, String sName)
	{
		// A missing parent has no children.
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && sName.equals(((Element)n).getTagName()))
				return (Element)n;
		}
		return null;
	}

	private static Document newDocument() throws ParserConfigurationException
	{
		// Only builds empty documents for export; parsing uses the configured factory in
		// importSettings.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}
}
