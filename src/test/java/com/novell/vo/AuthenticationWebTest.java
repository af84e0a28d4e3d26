/*
 * Tests the portal's authentication over HTTP against a web app started before each test, and
 * through reflection on the web app's own classes. request sends every call, requires status 200
 * and keeps the last GI_ID it saw; form posts that GI_ID back with the fields. The CookieManager,
 * installed as the default handler, carries the session cookie between calls. Two tests change the
 * admin password directly in the directory to lock the secret store, then check the prompts that
 * unlock it or leave it locked.
 */
package com.novell.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Login, logout, password change and the secret store through the portal servlet, in the embedded
 * Jetty of PortalWebappTest, as the user cn=admin,o=nps (password secret) of the shipped datastore.
 * The forms post to the Authenticator gadget by the GI_ID of the last page.
 */
public class AuthenticationWebTest
{
    private static final String PORTAL = "/vo/servlet/portal";
    private static final String LOGIN_FORM = "<form name=\"login\"";
    private static final String LOGGED_IN = "<b>admin</b>";
    private static final String FULLPAGE = "FULLPAGE=branding&NPState=fullpage&";
    private static final Pattern GI_ID = Pattern.compile("name=\"GI_ID\" value=\"([^\"]*)\"");

    private final PortalWebappTest portal = new PortalWebappTest();
    /**
     * A null store gives the default in-memory store; ACCEPT_ALL keeps every cookie, including the
     * VO cookie that implicitLogins copies and adds back.
     */
    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private int port;
    private String gid;

    @Before
    public void start() throws Exception
    {
        // JUnit makes a new instance for each test, so each test's connections use its own cookie
        // store; stop clears the default handler again.
        CookieHandler.setDefault(cookies);
        port = portal.start(PortalWebappTest.copyWebapp("authentication"));
    }

    @After
    public void stop() throws Exception
    {
        CookieHandler.setDefault(null);
        portal.stop();
    }

    @Test
    public void loginAndLogout() throws Exception
    {
        // With no session, the portal shows the login form; the form posts that follow log in by
        // short name and then log out.
        assertTrue(get(PORTAL).contains(LOGIN_FORM));
        String page = form("loginButton=Login&username=admin&password=secret");
        assertTrue(page, page.contains(LOGGED_IN) && page.contains("name=\"logoutButton\""));
        page = form("logoutButton=Logout");
        assertTrue(page, page.contains(LOGIN_FORM));

        // The authentication service, by full DN, answers with the gadget's XML.
        page = post("NPService=AuthenticationService&loginButton=1&username=" + enc("cn=admin,o=nps") + "&password=secret");
        assertTrue(page, page.contains("<State><![CDATA[StateLoggedIn]]></State>"));
        page = post("NPService=AuthenticationService&logoutButton=1");
        assertTrue(page, page.contains("<State><![CDATA[StateLoggedOut]]></State>"));
    }

    @Test
    public void badCredentialsAreRefusedAndReported() throws Exception
    {
        BlockingQueue<String> failures = listen("com.novell.vo.event.PortalLoginFailedBadCredentialsEvent",
            "com.novell.vo.event.PortalLoginFailedBadCredentialsNullPasswordEvent");
        String page = post("NPService=AuthenticationService&loginButton=1&username=admin&password=wrong");
        assertTrue(page, page.contains("<ERROR>Login failed. Please check your user name and password"));
        // poll returns null if no event comes within 10 seconds, which fails the assertEquals.
        assertEquals("PortalLoginFailedBadCredentialsEvent", failures.poll(10, TimeUnit.SECONDS));

        get(PORTAL);
        // The get above refreshes gid from a page that has the login form; an empty password gives
        // its own message and its own event.
        page = form("loginButton=Login&username=admin&password=");
        assertTrue(page, page.contains("Login failed. You must enter a password.") && page.contains(LOGIN_FORM));
        assertEquals("PortalLoginFailedBadCredentialsNullPasswordEvent", failures.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void implicitLogins() throws Exception
    {
        assertTrue(get(PORTAL + "?NPUser=admin&NPPassword=secret").contains(LOGGED_IN));

        // Clearing the cookies drops the session, so each Basic header is checked on a new session
        // instead of one that is already logged in.
        cookies.getCookieStore().removeAll();
        String basic = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes("UTF-8"));
        assertTrue(request(PORTAL, null, basic).contains(LOGGED_IN));
        cookies.getCookieStore().removeAll();
        basic = "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes("UTF-8"));
        assertTrue(request(PORTAL, null, basic).contains("Login failed. Please check"));

        // Remember me: the cookie names the user and a key; the password comes back from the
        // user's encrypted password attribute on a later request of a new session.
        cookies.getCookieStore().removeAll();
        get(PORTAL);
        assertTrue(form("loginButton=Login&username=admin&password=secret&REMEMBER_ME=true").contains(LOGGED_IN));
        HttpCookie remembered = cookie("VO");
        assertNotNull(remembered);
        // hex builds the password as uppercase hex of its characters, and the cookie value must
        // not contain that text.
        assertTrue(remembered.getValue(), !remembered.getValue().contains(hex("secret")));
        cookies.getCookieStore().removeAll();
        // Only VO is put back for the portal URI, with no JSESSIONID, so the login on the new
        // session can only come from the remembered cookie.
        cookies.getCookieStore().add(URI.create("http://localhost:" + port + PORTAL), remembered);
        assertTrue(get(PORTAL).contains(LOGGED_IN));
    }

    @Test
    public void passwordChange() throws Exception
    {
        get(PORTAL);
        form("loginButton=Login&username=admin&password=secret");
        assertTrue(form(FULLPAGE + "PasswordChangePrompt=true").contains("<form name=\"changePassword\""));
        String change = FULLPAGE + "PasswordChangeRequest=true&";
        String page = form(change + "oldpw=secret&newpw=new1&newpw2=new2");
        // Mismatched new passwords give the portal's message; a wrong old password then gets error
        // code 16 from the directory, and the form is shown again.
        assertTrue(page, page.contains("The new passwords do not match."));
        // The directory refuses a wrong old password.
        page = form(change + "oldpw=wrong&newpw=new1&newpw2=new1");
        assertTrue(page, page.contains("error code 16") && page.contains("<form name=\"changePassword\""));
        page = form(change + "oldpw=secret&newpw=new1&newpw2=new1");
        assertTrue(page, page.contains("Your password has been changed."));

        get(PORTAL);
        form("logoutButton=Logout");
        // After logging out, the old password fails and only the new one logs in.
        assertTrue(form("loginButton=Login&username=admin&password=secret").contains("Login failed."));
        assertTrue(form("loginButton=Login&username=admin&password=new1").contains(LOGGED_IN));
    }

    /** A password change whose current password does not unlock the secret store leaves it locked. */
    @Test
    public void passwordChangeLeavesALockedStoreLocked() throws Exception
    {
        get(PORTAL);
        form("loginButton=Login&username=admin&password=secret");
        // The class is loaded through the web app's loader, so the instance passes isInstance
        // against AuthenticationManager's parameter types.
        Object creds = webappClass("com.novell.vo.authentication.BasicCredentials")
            .getConstructor(String.class, String.class).newInstance("jdoe", "pw1");
        authenticationManager("setCredentials", portalSession(), "Basic", "localhost", creds, null);
        form("logoutButton=Logout");
        // The password is changed through LDAP rather than the portal, so the store made under the
        // old password is reported locked at the next login.
        changePasswordInDirectory("secret", "changed");
        assertTrue(form("loginButton=Login&username=admin&password=changed").contains("Your secret store is locked."));
        // The change succeeds while the store is locked, yet the next page still reports the store
        // as locked.
        String page = form(FULLPAGE + "PasswordChangeRequest=true&oldpw=changed&newpw=new1&newpw2=new1");
        assertTrue(page, page.contains("Your password has been changed."));
        page = get(PORTAL);
        assertTrue(page, page.contains("Your secret store is locked."));
    }

    /**
     * What a gadget keeps in the user's secret store (the default PortalSecretStoreImpl, records
     * on the user's entry) is there at the next login. After the password was changed outside the
     * portal the store is locked until the previous password unlocks it.
     */
    @Test
    public void secretStoreKeepsCredentials() throws Exception
    {
        get(PORTAL);
        form("loginButton=Login&username=admin&password=secret");
        Object creds = webappClass("com.novell.vo.authentication.BasicCredentials")
            .getConstructor(String.class, String.class).newInstance("jdoe", "pw1");
        authenticationManager("setCredentials", portalSession(), "Basic", "localhost", creds, null);
        authenticationManager("setSharedCredentials", portalSession(), "Mail", creds, null);
        form("logoutButton=Logout");

        changePasswordInDirectory("secret", "changed");
        String page = form("loginButton=Login&username=admin&password=changed");
        assertTrue(page, page.contains(LOGGED_IN) && page.contains("Your secret store is locked."));
        try {
            // A locked store must throw; Method.invoke wraps that in InvocationTargetException,
            // and the cause is checked by simple name because its class lives in the web app's
            // loader.
            authenticationManager("getCredentials", portalSession(), "Basic", "localhost", null);
            fail("a locked store gave out a secret");
        }
        catch (InvocationTargetException e) {
            assertEquals("SSException", e.getCause().getClass().getSimpleName());
        }

        assertTrue(form(FULLPAGE + "displayPrompts=Unlock").contains("name=\"unlockSS\""));
        page = form(FULLPAGE + "unlockSS=Unlock&oldpw=wrong&newpw=changed&newpw2=changed");
        assertTrue(page, page.contains("The secret store could not be unlocked"));
        // Unlocking takes the password from before the outside change as oldpw: the wrong one
        // fails and secret succeeds.
        page = form(FULLPAGE + "unlockSS=Unlock&oldpw=secret&newpw=changed&newpw2=changed");
        assertTrue(page, page.contains("Your secret store is unlocked."));

        // After unlocking, both the per-host credentials and the shared Mail credentials come back
        // as they were stored.
        Object back = authenticationManager("getCredentials", portalSession(), "Basic", "localhost", null);
        assertEquals("jdoe", back.getClass().getMethod("getUserName").invoke(back));
        assertEquals("pw1", back.getClass().getMethod("getPassword").invoke(back));
        back = authenticationManager("getSharedCredentials", portalSession(), "Mail", null);
        assertEquals("pw1", back.getClass().getMethod("getPassword").invoke(back));
    }

    private String get(String path) throws IOException
    {
        return request(path, null, null);
    }

    private String post(String body) throws IOException
    {
        return request(PORTAL, body, null);
    }

    /** Posts the fields to the Authenticator of the last page. */
    private String form(String fields) throws IOException
    {
        return post("GI_ID=" + enc(gid) + "&" + fields);
    }

    private String request(String path, String body, String authorization) throws IOException
    {
        HttpURLConnection c = PortalWebappTest.open(port, path);
        if (authorization != null)
            c.setRequestProperty("Authorization", authorization);
        if (body != null)
        {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test; when a page has no GI_ID field, gid keeps its
        // earlier value.
        assertEquals(200, c.getResponseCode());
        String page = PortalWebappTest.read(c.getInputStream());
        Matcher m = GI_ID.matcher(page);
        if (m.find())
            gid = m.group(1);
        return page;
    }

    private HttpCookie cookie(String name)
    {
        for (HttpCookie c : cookies.getCookieStore().getCookies())
            if (c.getName().equals(name))
                return c;
        return null;
    }

    private static String enc(String s) throws IOException
    {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String hex(String s)
    {
        StringBuilder sb = new StringBuilder();
        // Each char becomes two hex digits, so "se" becomes 7365.
        for (char ch : s.toCharArray())
            sb.append(String.format("%02X", (int) ch));
        return sb.toString();
    }

    private void changePasswordInDirectory(String oldPassword, String newPassword) throws Exception
    {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:4422");
        env.put(Context.SECURITY_PRINCIPAL, "cn=admin,o=nps");
        env.put(Context.SECURITY_CREDENTIALS, oldPassword);
        DirContext ctx = new InitialDirContext(env);
        ctx.modifyAttributes("cn=admin,o=nps", new ModificationItem[] {
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userPassword", newPassword)) });
        ctx.close();
    }

    // The web app has its own copy of the portal classes; these reach them through its class loader.

    private WebAppContext webapp()
    {
        return (WebAppContext) portal.server.getHandler();
    }

    private Class<?> webappClass(String name) throws ClassNotFoundException
    {
        return webapp().getClassLoader().loadClass(name);
    }

    /** The PortalSession of this client's HTTP session. */
    private Object portalSession()
    {
        SessionHandler sessions = webapp().getSessionHandler();
        // getId turns the JSESSIONID cookie value into the session id that the session handler
        // looks up; the portal keeps its session under PORTAL_SESSION.
        String id = sessions.getSessionIdManager().getId(cookie("JSESSIONID").getValue());
        return sessions.getSession(id).getAttribute("PORTAL_SESSION");
    }

    /** Calls the static AuthenticationManager method whose parameters take these arguments. */
    private Object authenticationManager(String name, Object... args) throws Exception
    {
        // getMethods gives only public methods, in no fixed order, and the first method that fits
        // is called.
        for (Method m : webappClass("com.novell.vo.authentication.AuthenticationManager").getMethods())
        {
            Class<?>[] types = m.getParameterTypes();
            boolean fits = m.getName().equals(name) && types.length == args.length;
            for (int i = 0; fits && i < types.length; i++)
                fits = args[i] == null || types[i].isInstance(args[i]);
            if (fits)
                return m.invoke(null, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** Collects the simple class names of the portal events posted under these names. */
    private BlockingQueue<String> listen(String... eventNames) throws Exception
    {
        BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
        Class<?> listener = webappClass("com.novell.vo.event.PortalEventListener");
        // The proxy implements the listener type from the web app's loader. equals and hashCode
        // answer by identity, toString returns a fixed text, and every other method returns null,
        // including onPortalEvent after it queues the event's simple class name.
        Object proxy = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] { listener }, (p, m, a) -> {
            if (m.getName().equals("onPortalEvent"))
                posted.add(a[0].getClass().getSimpleName());
            if (m.getName().equals("equals"))
                return p == a[0];
            if (m.getName().equals("hashCode"))
                return System.identityHashCode(p);
            return m.getName().equals("toString") ? "listener" : null;
        });
        webappClass("com.novell.vo.event.PortalEventManager")
            .getMethod("registerEventListener", listener, String[].class).invoke(null, proxy, eventNames);
        return posted;
    }
}
