/*
 * Base output stream that forwards writes and close to the protected outStream. The constructor
 * only records the resource, so a subclass must set outStream before use.
 */
package com.novell.vo.file;

import java.io.IOException;
import java.io.OutputStream;

public class NPSFileResourceOutputStream extends OutputStream {
	protected NPSFileResource resource;
	protected OutputStream outStream;
	
	public NPSFileResourceOutputStream(NPSFileResource resource) {
		this.resource = resource;
	}
	
	public void close() throws IOException{
		this.outStream.close();
	}
	public void write(int b) throws IOException{
		this.outStream.write(b);
	}
	public void write(byte[] b) throws IOException{
		this.outStream.write(b, 0, b.length);
	}
	public void write(byte[] b, int off, int len) throws IOException{
		this.outStream.write(b, off, len);
	}
}
