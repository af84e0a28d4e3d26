/*
 * Serves one client socket on its own thread. Each pass of run parses and processes at most one
 * incoming message, then writes at most one reply from sendMsgQueue, where operations append their
 * encoded responses. The loop stops when isClientConnected turns false or an exception is thrown;
 * the socket is then closed and the thread removes itself from the server's connection list.
 * setServer and setClient must be called before start; without a client, run returns at once.
 */
package com.novell.vo.sdk.ldap;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * This is the client connection object.
 */
public class ldapConnection extends Thread {
  public Vector sendMsgQueue = new Vector();
  public boolean isClientConnected = false;
  public Socket client = null;
  
  ldapMessage lm = new ldapMessage();
  ldapServer ls = null;
  
  public String boundName = null;

  public ldapConnection() {
  }
  
  public void setServer(ldapServer v) {
    ls = v;
  }
  
  public void setClient(Socket v) {
    client = v;
  }
  
  /**
   * The thread will decode each message coming from the client, process it and then
   * send back to the user anything that needs to be sent.
   */
  public void run() {
    byte[] buf = null;
    if (client == null) {
      return;
    }
    
    isClientConnected = true;
    
    try {
      while (isClientConnected) {
        lm = new ldapMessage();
        lm.setInputStream(client.getInputStream());
        lm.setConnection(this);
        if (lm.parse(this) > 0) {
          ls.printDebug(lm.toString());
          lm.process();
          ls.incRecv();
        }
        buf = null;
        // One reply is sent per pass, so a search that queues three entries and a done message
        // needs four passes; ldapMessage.parse skips reading while replies wait and no input is
        // available, which lets the queue drain.
        if (sendMsgQueue.size() > 0) {
          ldapMessage ms = (ldapMessage)sendMsgQueue.elementAt(0);
          buf = ms.getData();
          sendMsgQueue.remove(0);
          ls.printDebug(ms.toString());
        }
        if (buf != null) {
          OutputStream sos = client.getOutputStream();
          sos.write(buf);
          sos.flush();
          ls.incSent();
        }
      }
    } catch (Exception e) {
      ls.printDebug(e);
    } finally {
      try {
        if (client != null) {
          client.close();
        }
      } catch (IOException e) {
      }
      ls.connections.remove(this);
    }
  }
}
