/*
 * Runs a local LDAP datastore from a small XML tree before each test and logs a portal connection
 * into it as cn=portal,o=test. It then initialises ConfigManager and AuthenticationManager on that
 * portal object, and takes it all down again afterwards. Each test points the portal's Community
 * Store setting at a store. It then hands writeReadAndDeleteFlags the folder where the files
 * should appear: either a temp folder directly or the folder a freshly started smbd exports. The
 * shared check creates, writes, reads back, lists and deletes one community's files, and compares
 * each step with what is on disk.
 */
package com.novell.vo.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.BasicCredentials;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.configManager.ConfigData;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.ConfigSettings;
import com.novell.vo.configManager.PCO;
import com.novell.vo.sdk.ldap.ldapServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The community store, written and read back the way CmConfigManager keeps a community's
 * flags.properties. The store asks the portal's secret store for CommunityStore credentials, so
 * the portal's own datastore runs with the portal object: without them the store is a local
 * folder, with them a CIFS share (Samba's smbd on this machine, spoken to through jcifs).
 */
public class NPSFileTest
{
	private static final String PCO_DN = "cn=portal,o=test";
	/**
	 * Names the community; its files land in a folder of this name under the store, as the File
	 * checks in writeReadAndDeleteFlags show.
	 */
	private static final String GUID = "{0A1B2C3D-0000-0001-1D4E-C6AB89419537}";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ldapServer datastore;
	private PortalConnection conn;
	private PCO pco;
	/**
	 * Only set by startSamba; stopPortal kills it and waits for it when present, so a CIFS test
	 * leaves no server running.
	 */
	private Process smbd;

	@Before
	public void startPortal() throws Exception
	{
		File xml = tmp.newFile("datastore.xml");
		try (FileWriter w = new FileWriter(xml))
		{
			// The portal entry's dn is PCO_DN and its userPassword matches the Password property
			// used for the login below.
			w.write("<etObject dn=\"\">"
				+ "<etAttribute name=\"objectClass\"><etValue>top</etValue></etAttribute>"
				+ "<etObject dn=\"o=test\">"
				+ "<etAttribute name=\"objectClass\"><etValue>organization</etValue></etAttribute>"
				+ "<etAttribute name=\"o\"><etValue>test</etValue></etAttribute>"
				+ "<etObject dn=\"cn=portal\">"
				+ "<etAttribute name=\"objectClass\"><etValue>bhPortal</etValue></etAttribute>"
				+ "<etAttribute name=\"cn\"><etValue>portal</etValue></etAttribute>"
				+ "<etAttribute name=\"userPassword\"><etValue>secret</etValue></etAttribute>"
				+ "<etAttribute name=\"bhVersion\"><etValue>0</etValue></etAttribute>"
				+ "<etAttribute name=\"bhObjectGUID\"><etValue>{E5BAE001-0000-00F1-1D4E-C6AB89419537}</etValue></etAttribute>"
				+ "<etAttribute name=\"bhObjectList\"><etValue>o=test</etValue></etAttribute>"
				+ "</etObject></etObject></etObject>");
		}
		datastore = new ldapServer();
		datastore.init(xml.getPath(), false, false);
		// The port is chosen before start because the Directory property below must name it.
		datastore.port = freePort();
		datastore.start();
		// Polls up to 100 times at 50 ms, so about 5 seconds at most; nothing asserts readiness
		// here, so a server that never gets ready shows up as a failing login.
		for (int i = 0; i < 100 && !datastore.isReady; i++)
			Thread.sleep(50);

		Properties props = new Properties();
		props.setProperty("Directory", "127.0.0.1:" + datastore.port);
		props.setProperty("Username", PCO_DN);
		props.setProperty("Password", "secret");
		conn = new PortalConnection();
		conn.setProperties(props);
		conn.login();
		// Steps run in this order: login, installInit, the PCO with its System.Password,
		// ConfigManager.init, then AuthenticationManager.init; cifsStoreWithStoredCredentials
		// later reads System.Password back through ConfigManager.
		ConfigManager.installInit(conn, null);
		pco = new PCO(conn, PCO_DN);
		pco.getConfigSettings().setSetting("System.Password", "secret");
		ConfigManager.init(pco);
		AuthenticationManager.init();
	}

	@After
	public void stopPortal() throws Exception
	{
		if (smbd != null)
		{
			smbd.destroy();
			smbd.waitFor();
		}
		ConfigManager.init((PCO) null);
		// Clearing isReady is the server thread's stop signal; join waits at most 10 seconds for
		// it to end.
		datastore.isReady = false;
		datastore.join(10000);
	}

	@Test
	public void localStoreWithoutCredentials() throws Exception
	{
		File store = tmp.newFolder("store");
		// A plain path and no stored credentials, so files land directly under store.
		pco.getConfigSettings().setSetting("Community Store", store.getPath());
		writeReadAndDeleteFlags(store);
	}

	@Test
	public void cifsStoreWithStoredCredentials() throws Exception
	{
		// The test is skipped, not failed, when smbd is absent at this path.
		Assume.assumeTrue("Samba's smbd is not installed", new File("/usr/sbin/smbd").canExecute());
		File share = tmp.newFolder("share");
		int port = startSamba(share, "Cifs-pass1");
		// Stores user root with the same password smbpasswd was given, under the CommunityStore
		// name; the last argument is the secret set as System.Password in startPortal.
		ConfigManager.setCredentials(conn, "CommunityStore", "secret",
				new BasicCredentials("root", "Cifs-pass1"), ConfigManager.getPortalSetting("System.Password"));
		// Uses host:port/share form; store is the share name in smb.conf, which exports share, so
		// the files appear there.
		pco.getConfigSettings().setSetting("Community Store", "127.0.0.1:" + port + "/store");
		writeReadAndDeleteFlags(share);
	}

	private void writeReadAndDeleteFlags(File onDisk) throws Exception
	{
		// An empty settings object; the store location comes from the Community Store setting the
		// calling test put on the portal object.
		ConfigData settings = new ConfigSettings();

		// The flags directory does not exist yet, so the first open fails and it is created.
		try
		{
			new NPSFileOutputStream(GUID, settings, "/flags/flags.properties");
			fail("opened a file in a missing directory");
		}
		catch (IOException expected)
		{
		}
		// mkdirs returns true because the directory was missing, and it lets the same open succeed
		// below.
		assertTrue(new NPSFile(GUID, settings, "/flags").mkdirs());
		try
		{
			// A path that climbs out with .. is refused as soon as the NPSFile is built.
			new NPSFile(GUID, settings, "/../flags");
			fail("made a file outside the community's folder");
		}
		catch (IllegalArgumentException expected)
		{
		}

		Properties flags = new Properties();
		flags.setProperty("All_USER_DEFAULTS", "5");
		NPSFileOutputStream out = new NPSFileOutputStream(GUID, settings, "/flags/flags.properties");
		flags.store(out, null);
		out.close();
		// Checks the real file: the community folder named by GUID, then the relative path.
		assertTrue(new File(onDisk, GUID + "/flags/flags.properties").isFile());

		NPSFileInputStream in = new NPSFileInputStream(GUID, settings, "/flags/flags.properties");
		Properties back = new Properties();
		back.load(in);
		in.close();
		assertEquals("5", back.getProperty("All_USER_DEFAULTS"));

		// Exactly one community folder is listed, the one written here, because each test starts
		// with an empty store.
		assertEquals(Arrays.asList(GUID), Arrays.asList(NPSFile.getCmDirNames()));
		// Removes the whole GUID folder, as the exists check after it shows.
		assertTrue(NPSFile.deleteAllCmFiles(settings, GUID));
		assertFalse(new File(onDisk, GUID).exists());
	}

	/** smbd on 127.0.0.1 only, with SMB1 (all jcifs 1.3 speaks) and the user root. */
	private int startSamba(File share, String password) throws Exception
	{
		File dir = tmp.newFolder("samba");
		int port = freePort();
		File conf = new File(dir, "smb.conf");
		String d = dir.getPath();
		try (FileWriter w = new FileWriter(conf))
		{
			w.write("[global]\n smb ports = " + port + "\n interfaces = 127.0.0.1\n bind interfaces only = yes\n"
				+ " server min protocol = NT1\n ntlm auth = yes\n disable netbios = yes\n"
				+ " load printers = no\n printcap name = /dev/null\n"
				+ " passdb backend = tdbsam:" + d + "/passdb.tdb\n private dir = " + d + "\n"
				+ " lock directory = " + d + "\n state directory = " + d + "\n cache directory = " + d + "\n"
				+ " pid directory = " + d + "\n ncalrpc dir = " + d + "/ncalrpc\n log file = " + d + "/smbd.log\n"
				+ "[store]\n path = " + share.getPath() + "\n read only = no\n");
		}
		// With -s, smbpasswd reads the new password and its confirmation from stdin, hence the
		// value written twice; -a adds root to the tdbsam file named in smb.conf.
		Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-s", "-a", "root")
			.redirectErrorStream(true).redirectOutput(new File(dir, "smbpasswd.out")).start();
		try (OutputStream stdin = passwd.getOutputStream())
		{
			stdin.write((password + "\n" + password + "\n").getBytes("UTF-8"));
		}
		// Exit code 0 means root was added; otherwise smbpasswd.out in the temp folder holds the
		// reason.
		assertEquals(0, passwd.waitFor());
		smbd = new ProcessBuilder("smbd", "--foreground", "-s", conf.getPath())
			.redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
		// Retries a TCP connect every 100 ms up to 100 times, about 10 seconds; the first accepted
		// connection means smbd is listening and the port is returned.
		for (int i = 0; i < 100; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return port;
			}
			catch (IOException notYet)
			{
				Thread.sleep(100);
			}
		}
		fail("smbd did not start");
		// fail always throws; this return only satisfies the int result type.
		return port;
	}

	private static int freePort() throws IOException
	{
		// Port 0 lets the system pick a free port; the socket closes on return, leaving the number
		// for a server to bind.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
