/*
 * Wraps a servlet response so text written through getWriter is kept in memory rather than sent to
 * the client, and getFlushedStream returns that text.
 */
package com.novell.vo.sessionManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class PortalResponseWrapper extends HttpServletResponseWrapper {

    protected HttpServletResponse origResponse = null;
    private   StringWriter stringWriter = null; 
    private   PrintWriter pw = null;

    public PortalResponseWrapper (HttpServletResponse response) {
        super (response);
        origResponse = response;
    }

    public String getFlushedStream() {
        return stringWriter.toString();
    }
    


    public PrintWriter getWriter () throws IOException {
        // The writer is built once, so repeated calls share one buffer.
        if(stringWriter == null) {
            stringWriter = new StringWriter();
            // Because of the BufferedWriter, text reaches stringWriter only after pw is flushed or
            // closed.
            BufferedWriter buffWriter = new BufferedWriter(stringWriter);
            pw = new PrintWriter(buffWriter);
        }
        return pw;
    }
    
}
