/*
 * Runs an LDAP listener as a thread over one in-memory pTree, which init loads from a config file
 * or from a bundled default resource. Callers set the public options, call init, start the thread,
 * and may call startSaveAlways once isReady is true. run accepts sockets and gives each one to its
 * own ldapConnection thread, which shares this server and the connections list. Clearing isReady
 * ends the accept loop and the periodic saver; run then closes every connection, waits for the
 * list to empty, saves the tree if needed and sets isDown.
 */
package com.novell.vo.sdk.ldap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class ldapServer extends Thread
{

    public boolean debug;
    public String debugFile;
    public BufferedWriter debugOut;
    public boolean checkSchema;
    public pTree myTree;
    public int port;
    public int saveInterval;
    /**
     * When true, accept waits at most 500 ms, so the loop notices a cleared isReady; when false,
     * accept blocks until the next client arrives.
     */
    public boolean setSocketTimeout;
    public boolean limitUsers;
    public boolean alwaysCreateFile;
    public int userLimit;
    /**
     * Set true once the server socket is bound; clearing it stops both the accept loop and
     * saveThread.
     */
    public boolean isReady;
    public boolean isDown;
    /**
     * Set when the bundled tree cannot be read or the server socket cannot be opened.
     */
    public boolean errorLoading;
    public int sent;
    public int recv;
    /**
     * Kept by init so that saveThread and the final save in run write back with the same path,
     * encryption and format.
     */
    private String initConfigFile;
    private boolean initEncrypt;
    private boolean initBytes;
    public Vector connections;

    public void incSent()
    {
        sent++;
    }

    public void incRecv()
    {
        recv++;
    }

    /**
     * With debugFile set, lines go to the writer that init opens, and any write error, including a
     * writer not yet opened, is ignored. Without debugFile, lines go to standard output.
     */
    public void printDebug(String str)
    {
        if(debug)
            if(debugFile != null)
            {
                try
                {
                    debugOut.write(str);
                    debugOut.newLine();
                }
                catch(Exception e) { }
            } else
            {
                System.out.println(str);
            }
    }

    public void printDebug(Exception e)
    {
        if(debug)
            if(debugFile != null)
            {
                try
                {
                    e.printStackTrace(new PrintWriter(debugOut));
                }
                catch(Exception e2) { }
            } else
            {
                e.printStackTrace();
            }
    }

    /**
     * Needs init to have set the config file, and run to have set isReady, because saveThread
     * quits at once when isReady is false.
     */
    public void startSaveAlways()
    {
        if(initConfigFile == null)
        {
            return;
        } else
        {
            (new saveThread(this)).start();
            return;
        }
    }

    /**
     * configFile must not be null, since it is checked with File.exists. bFast picks the .xld
     * bundled resource instead of the .xml one and is passed on as the format flag.
     */
    public void init(String configFile, boolean encrypt, boolean bFast)
    {
        initConfigFile = configFile;
        initEncrypt = encrypt;
        initBytes = bFast;
        pTreePopulate ptp = new pTreePopulate();
        if((new File(configFile)).exists())
        {
            myTree = ptp.buildTree(configFile, true, encrypt, bFast, null);
        } else
        {
            InputStream is = null;
            if(bFast)
                is = getClass().getClassLoader().getResourceAsStream("DefaultTreeData.xld");
            else
                is = getClass().getClassLoader().getResourceAsStream("DefaultTreeData.xml");
            // If the resource is absent, myTree stays the empty pTree made by the constructor and
            // errorLoading stays false.
            if(is != null)
                try
                {
                    // Binary form hands the stream straight to buildTree. Text form reads the
                    // whole resource as UTF-8 into one string, ending each line with println's
                    // line separator, and passes that string instead.
                    if(initBytes)
                    {
                        myTree = ptp.buildTree(null, false, false, initBytes, is);
                    } else
                    {
                        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                        BufferedReader br = new BufferedReader(isr);
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        String line = br.readLine();
                        while(line != null) 
                        {
                            pw.println(line);
                            line = br.readLine();
                        }
                        pw.close();
                        String data = sw.toString();
                        is.close();
                        myTree = ptp.buildTree(data, false, false, initBytes, null);
                    }
                }
                catch(IOException e)
                {
                    errorLoading = true;
                    e.printStackTrace();
                }
        }
        // Set after loading because buildTree replaces myTree, so checkSchema must already be set
        // when init runs.
        myTree.setCheckSchema(checkSchema);
        myTree.setTranslate(false);
        // checkTranslate is static, so this affects every pTreeValue in the process, not just this
        // server's tree.
        if(!debug)
            pTreeValue.checkTranslate = false;
        if(debugFile != null)
            try
            {
                debugOut = new BufferedWriter(new FileWriter(debugFile, true));
            }
            catch(Exception e) { }
    }

    public void run()
    {
        ServerSocket listen = null;
        try
        {
            listen = new ServerSocket(port);
            isReady = true;
            // A timeout raises SocketTimeoutException, an IOException caught inside the loop, so
            // the loop just re-checks isReady.
            if(setSocketTimeout)
                listen.setSoTimeout(500);
            do
            {
                if(!isReady)
                    break;
                try
                {
                    Socket client = listen.accept();
                    boolean ok = true;
                    // Over the user limit the accepted socket is closed and dropped.
                    if(limitUsers)
                        if(ldapConnection.activeCount() >= userLimit)
                            ok = false;
                    if(ok)
                    {
                        ldapConnection lconn = new ldapConnection();
                        lconn.setServer(this);
                        lconn.setClient(client);
                        // Listed before it starts, so a connection that ends at once can still
                        // take itself out of the list that the shutdown below waits on.
                        connections.add(lconn);
                        lconn.start();
                    } else
                    {
                        client.close();
                    }
                }
                catch(IOException e) { }
            } while(true);
        }
        catch(IOException e)
        {
            // Reached when the port cannot be bound; the return still runs the finally block
            // below, which saves the tree.
            errorLoading = true;
            return;
        }
        finally
        {
            // The loop never removes an entry itself: it re-closes the first connection's socket
            // every 100 ms until that connection takes itself out of the list.
            while(connections.size() > 0)
            {
                ldapConnection lconn = (ldapConnection)connections.elementAt(0);
                lconn.isClientConnected = false;
                try
                {
                    lconn.client.close();
                    Thread.sleep(100L);
                }
                catch(IOException e1)
                {
                    e1.printStackTrace();
                }
                catch(InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }

            try
            {
                if(listen != null)
                    listen.close();
            }
            catch(IOException e) { }
            // Saves when alwaysCreateFile is set and the config file is missing, or when the tree
            // has unsaved changes.
            boolean damnSave = false;
            if(alwaysCreateFile)
            {
                File checkIt = new File(initConfigFile);
                if(!checkIt.exists())
                    damnSave = true;
            }
            if(myTree.isDirty())
                damnSave = true;
            if(damnSave)
                pTreePopulate.saveTree(initConfigFile, myTree, initEncrypt, initBytes);
            // Set last, so a caller polling isDown knows the final save has finished.
            isDown = true;
        }
    }

    public ldapServer()
    {
        debug = false;
        debugFile = null;
        debugOut = null;
        checkSchema = false;
        myTree = new pTree();
        // Defaults are port 4422 and a 500 ms save interval; the limit of 5 users applies only
        // when limitUsers is true.
        port = 4422;
        saveInterval = 500;
        setSocketTimeout = true;
        limitUsers = false;
        alwaysCreateFile = false;
        userLimit = 5;
        isReady = false;
        isDown = false;
        errorLoading = false;
        sent = 0;
        recv = 0;
        initConfigFile = null;
        initEncrypt = false;
        initBytes = false;
        connections = new Vector();
    }

    /**
     * Background saver that writes the tree to the config file every saveInterval ms if it is
     * dirty, until isReady turns false.
     */
    public static class saveThread extends Thread
    {

        private final ldapServer server;

        public void run()
        {
            do
            {
                if(!server.isReady)
                    break;
                try
                {
                    Thread.sleep(server.saveInterval);
                    if(server.myTree.isDirty())
                    {
                        // The flag is flipped before saving, so a change made during the save
                        // marks the tree dirty again and is written on the next pass.
                        server.myTree.toggleDirty();
                        pTreePopulate.saveTree(server.initConfigFile, server.myTree, server.initEncrypt, server.initBytes);
                    }
                }
                catch(InterruptedException e) { }
            } while(true);
        }

        public saveThread(ldapServer ldapserver)
        {
            server = ldapserver;
        }
    }
}
