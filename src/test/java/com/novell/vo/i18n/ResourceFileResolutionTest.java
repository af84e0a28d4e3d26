package com.novell.vo.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.novell.vo.sessionManager.PortalSession;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The system stylesheet map over a small web app tree, resolved as the portal page asks for its
 * stylesheets (skin given per set, device from the session) and as the skin switch checks a skin.
 */
public class ResourceFileResolutionTest
{
    /**
     * Paths the map returns are rooted at the web app folder (the temp root), not at the
     * stylesheet folder the map is built on, so every expected path starts with this prefix.
     */
    private static final String DIR = "/portal/stylesheets/skins/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SystemResourceFileMap map;

    @Before
    public void buildTree() throws Exception
    {
        File root = tmp.getRoot();
        // Only the default skin has language variants, and only the German one. No skin has a
        // pocketpc device folder, so every lookup must fall back to devices/default.
        String[] files = { "default/devices/default/main.xsl", "default/devices/default/main_lang.xsl",
                           "default/devices/default/main_lang_de.xsl", "classic/devices/default/main.xsl" };
        for (int i = 0; i < files.length; i++)
        {
            // File(File, String) resolves a child that starts with a slash under root, so the tree
            // stays inside the temp folder.
            File f = new File(root, DIR + files[i]);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        map = new SystemResourceFileMap(new File(root, "/portal/stylesheets/").getPath());
        // The map reads the disk only on refresh, so all files must exist before this call.
        map.refresh();
    }

    /**
     * Only getSkin and getDeviceType answer; any other session call throws, which fails the test
     * if the lookup starts asking for more.
     */
    private static PortalSession session(final String skin, final String device)
    {
        return (PortalSession)Proxy.newProxyInstance(PortalSession.class.getClassLoader(),
            new Class[] { PortalSession.class }, (proxy, method, args) ->
            {
                if (method.getName().equals("getSkin"))
                    return skin;
                if (method.getName().equals("getDeviceType"))
                    return device;
                throw new UnsupportedOperationException(method.getName());
            });
    }

    @Test
    public void fallsBackDeviceThenLanguageThenSkin()
    {
        PortalSession pocketpc = session("classic", "pocketpc");
        // device first: the skin's own default-device sheet
        assertEquals(DIR + "classic/devices/default/main.xsl",
                     map.getLocalizedPath("main.xsl", pocketpc, Locale.ENGLISH, "classic"));
        // the language is kept before the skin; the country is dropped
        assertEquals(DIR + "default/devices/default/main_lang_de.xsl",
                     map.getLocalizedPath("main_lang.xsl", pocketpc, Locale.GERMANY, "classic"));
        // a language with no sheet falls back to English in the skin
        assertEquals(DIR + "classic/devices/default/main.xsl",
                     map.getLocalizedPath("main.xsl", pocketpc, Locale.JAPANESE, "classic"));
        // no skin given: the session's skin; an unknown skin ends at the default
        assertEquals(DIR + "default/devices/default/main_lang.xsl",
                     map.getLocalizedPath("main_lang.xsl", session("nosuch", null), Locale.FRENCH, null));
        // A sheet found in no skin gives null.
        assertNull(map.getLocalizedPath("missing.xsl", pocketpc, Locale.ENGLISH, "classic"));
    }

    @Test
    public void skinSwitchAcceptsOnlySkinsOnDisk()
    {
        // Skins are the folders under skins/ that exist at refresh time.
        assertTrue(map.getAvailableSkins().contains("classic"));
        assertTrue(map.getAvailableSkins().contains("default"));
        assertFalse(map.getAvailableSkins().contains("nosuch"));
    }
}
