/*
 * Starts one ldapServer for the whole class on a temporary XML datastore holding the root entry,
 * o=test and cn=admin with password secret. The tests drive it through JNDI simple binds made by
 * bind. They share that server and its data, and each test deletes the entries it adds before it
 * finishes, so every test sees the same seed tree. One test works below JNDI, parsing and
 * re-encoding a raw BER filter with the JDK's internal encoder and decoder classes.
 */
package com.novell.vo.sdk.ldap;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The portal's own LDAP server, started on a small XML datastore and used through JNDI. */
public class LdapServerTest
{
    /**
     * Shared by all tests; bind reads its port.
     */
    private static ldapServer server;
    private static File store;

    @BeforeClass
    public static void start() throws Exception
    {
        store = File.createTempFile("datastore", ".xml");
        try (FileWriter w = new FileWriter(store))
        {
            w.write("<etObject dn=\"\">"
                + "<etAttribute name=\"objectClass\"><etValue>top</etValue></etAttribute>"
                + "<etObject dn=\"o=test\">"
                + "<etAttribute name=\"objectClass\"><etValue>organization</etValue></etAttribute>"
                + "<etAttribute name=\"o\"><etValue>test</etValue></etAttribute>"
                + "<etObject dn=\"cn=admin\">"
                + "<etAttribute name=\"objectClass\"><etValue>inetOrgPerson</etValue></etAttribute>"
                + "<etAttribute name=\"cn\"><etValue>admin</etValue></etAttribute>"
                + "<etAttribute name=\"sn\"><etValue>Admin</etValue></etAttribute>"
                + "<etAttribute name=\"userPassword\"><etValue>secret</etValue></etAttribute>"
                + "</etObject></etObject></etObject>");
        }
        server = new ldapServer();
        server.init(store.getPath(), false, false);
        // No port is assigned here; bind uses whatever server.port holds once the server runs.
        server.start();
        // Waits up to 100 times at 50 ms; the assert fails the class if the server never signals
        // readiness.
        for (int i = 0; i < 100 && !server.isReady; i++)
            Thread.sleep(50);
        assertTrue(server.isReady);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Clearing isReady is the stop signal; join waits up to 10 seconds before the temp
        // datastore is deleted.
        server.isReady = false;
        server.join(10000);
        store.delete();
    }

    private static DirContext bind(String dn, String password) throws Exception
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + server.port);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, dn);
        env.put(Context.SECURITY_CREDENTIALS, password);
        // Building the InitialDirContext performs the simple bind, so a bad password fails here
        // rather than on first use.
        return new InitialDirContext(env);
    }

    @Test
    public void bindSearchAddModifyCompareDelete() throws Exception
    {
        DirContext ctx = bind("cn=admin,o=test", "secret");
        try
        {
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration<SearchResult> found = ctx.search("o=test", "(cn=admin)", sc);
            assertTrue(found.hasMore());
            // sn comes from the seed XML, so this shows the datastore was loaded.
            assertEquals("Admin", found.next().getAttributes().get("sn").get());

            // true makes attribute names in this set case-insensitive.
            BasicAttributes attrs = new BasicAttributes(true);
            BasicAttribute oc = new BasicAttribute("objectClass", "inetOrgPerson");
            attrs.put(oc);
            attrs.put("sn", "User");
            attrs.put("mail", "user@example.org");
            ctx.createSubcontext("cn=user,o=test", attrs);

            // REPLACE swaps all sn values for the one given; the read-back asks only for sn.
            ctx.modifyAttributes("cn=user,o=test", new ModificationItem[] {
                new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("sn", "Changed")) });
            Attribute sn = ctx.getAttributes("cn=user,o=test", new String[] {"sn"}).get("sn");
            assertEquals("Changed", sn.get());

            // JNDI's LDAP provider sends an object-scope search that returns no attributes and
            // uses a plain equality filter as an LDAP compare request, so the next two lines test
            // the server's compare.
            SearchControls compare = new SearchControls();
            compare.setSearchScope(SearchControls.OBJECT_SCOPE);
            compare.setReturningAttributes(new String[0]);
            assertTrue(ctx.search("cn=user,o=test", "(mail=user@example.org)", compare).hasMore());
            // A value the entry lacks gives no result, which is the compare's false case.
            assertFalse(ctx.search("cn=user,o=test", "(mail=other@example.org)", compare).hasMore());

            // Deleting and then searching the subtree shows the entry is gone, which restores the
            // seed data for the other tests.
            ctx.destroySubcontext("cn=user,o=test");
            assertFalse(ctx.search("o=test", "(cn=user)", sc).hasMore());
        }
        finally
        {
            ctx.close();
        }
    }

    /** Delete removes only a leaf that exists, below entries three levels deep. */
    @Test
    public void deleteRefusesAMissingEntryAndOneWithChildren() throws Exception
    {
        DirContext ctx = bind("cn=admin,o=test", "secret");
        try
        {
            BasicAttributes attrs = new BasicAttributes(true);
            attrs.put(new BasicAttribute("objectClass", "organizationalUnit"));
            // The same attribute set serves both entries; ou=leaf sits three levels below the
            // root.
            ctx.createSubcontext("ou=units,o=test", attrs);
            ctx.createSubcontext("ou=leaf,ou=units,o=test", attrs);
            try
            {
                // The server must refuse to delete an entry that has a child; JNDI reports that
                // refusal as ContextNotEmptyException.
                ctx.destroySubcontext("ou=units,o=test");
                fail("an entry with a child was deleted");
            }
            catch (ContextNotEmptyException e)
            {
            }
            // The child survives the refused delete.
            assertNotNull(ctx.getAttributes("ou=leaf,ou=units,o=test").get("objectClass"));
            try
            {
                // A missing target surfaces as NameNotFoundException.
                ctx.destroySubcontext("ou=missing,o=test");
                fail("a missing entry was deleted");
            }
            catch (NameNotFoundException e)
            {
            }
            // Child first, then parent, so both deletes hit a leaf and the tree is back to its
            // seed form.
            ctx.destroySubcontext("ou=leaf,ou=units,o=test");
            ctx.destroySubcontext("ou=units,o=test");
            // the root entry keeps its name
            assertEquals("top", ctx.getAttributes("").get("objectClass").get());
            // Deletes below o=test leave its other children in place.
            assertNotNull(ctx.getAttributes("cn=admin,o=test").get("sn"));
        }
        finally
        {
            ctx.close();
        }
    }

    /** Substring matches ignore case and need the whole initial part; ordering and extensible matches. */
    @Test
    public void substringOrderingAndExtensibleFilters() throws Exception
    {
        DirContext ctx = bind("cn=admin,o=test", "secret");
        try
        {
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setReturningAttributes(new String[] {"cn"});
            // *MIN is a final-substring match, and admin matches it even though the case differs.
            assertEquals("cn=admin,o=test", ctx.search("o=test", "(cn=*MIN)", sc).next().getNameInNamespace());
            // The initial part administrator is longer than admin, so a partial initial match must
            // not count.
            assertFalse(ctx.search("o=test", "(cn=administrator*)", sc).hasMore());
            // Ordering match: Admin sorts at or below Zed, so cn=admin is found.
            assertTrue(ctx.search("o=test", "(sn<=Zed)", sc).hasMore());
            // Extensible match naming the caseIgnoreMatch rule on cn with the value admin.
            assertEquals("cn=admin,o=test", ctx.search("o=test", "(cn:caseIgnoreMatch:=admin)", sc).next().getNameInNamespace());
            // Plain equality still matches after the other filter kinds.
            assertTrue(ctx.search("o=test", "(cn=admin)", sc).hasMore());
        }
        finally
        {
            ctx.close();
        }
    }

    /** An extensible-match filter encodes back to the bytes it was parsed from. */
    @Test
    public void extensibleFilterEncodesAsItWasParsed() throws Exception
    {
        BerEncoder read = new BerEncoder();
        // 0xa9 is the context tag of an LDAP extensibleMatch filter; 0x81, 0x82 and 0x83 tag its
        // matchingRule, type and matchValue fields, and dnAttributes is left out.
        read.beginSeq(0xa9);
        read.encodeString("caseIgnoreMatch", 0x81, true);
        read.encodeString("cn", 0x82, true);
        read.encodeString("admin", 0x83, true);
        read.endSeq();
        // getBuf returns the whole buffer, so only the first getDataLen bytes are the encoding.
        byte[] bytes = Arrays.copyOf(read.getBuf(), read.getDataLen());
        Filter filter = new Filter();
        filter.parse(new BerDecoder(bytes, 0, bytes.length));
        BerEncoder written = new BerEncoder();
        // Re-encoding must produce exactly the same bytes, so the filter must keep all three
        // fields and add none, such as a dnAttributes flag.
        filter.encode(written);
        assertArrayEquals(bytes, Arrays.copyOf(written.getBuf(), written.getDataLen()));
    }

    @Test(expected = AuthenticationException.class)
    public void wrongPasswordGivesError49() throws Exception
    {
        // close runs only if the bind succeeds; the expected exception is the one JNDI raises for
        // LDAP result 49, invalid credentials.
        bind("cn=admin,o=test", "wrong").close();
    }
}
