/*
 * Base input stream that forwards reads and close to inStream. The constructor stores only the
 * resource, so inStream must be assigned before any read or close.
 */
package com.novell.vo.file;

import java.io.IOException;
import java.io.InputStream;

public class NPSFileResourceInputStream extends InputStream {
	NPSFileResource resource;
	InputStream inStream;
	
	public NPSFileResourceInputStream(NPSFileResource resource){
		this.resource = resource;
	}
	
	public int read() throws IOException{
		return this.inStream.read();
	}
	public int read(byte[] b) throws IOException{
		return this.inStream.read(b);
	}
	public int read(byte[] b, int off, int len) throws IOException{
		return this.inStream.read(b, off, len);
	}
	public void close() throws IOException{
		this.inStream.close();
	}
}
