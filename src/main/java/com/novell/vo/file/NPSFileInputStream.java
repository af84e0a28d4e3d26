/*
 * Reads an NPS file as a byte stream. Each constructor resolves an NPSFile the same way NPSFile
 * does and opens the resource's input stream at once, so an unreadable file fails at construction.
 * read and close forward to that stream, while skip and available keep InputStream's defaults.
 */
package com.novell.vo.file;

import com.novell.vo.configManager.ConfigData;
import com.novell.vo.gadgetManager.GadgetInstance;

import java.io.IOException;
import java.io.InputStream;

public class NPSFileInputStream extends InputStream {
// Extend to implements actions on the input stream of file resource
	NPSFileResource resource;
	NPSFile file;
	NPSFileResourceInputStream inStream;

	public NPSFileInputStream(NPSFile file) throws IOException{
		this.file = file;
		this.resource = this.file.getResource();
		this.inStream = this.resource.getInputStream();
	}
	public NPSFileInputStream(GadgetInstance gadget, String path) throws IOException{
		this.file = new NPSFile(gadget,path);
		this.resource = this.file.getResource();
		this.inStream = this.resource.getInputStream();
	}
	public NPSFileInputStream(String communityGUID, ConfigData settings, String pathname) throws IOException{
		this.file= new NPSFile(communityGUID,settings,pathname);
		this.resource = this.file.getResource();
		this.inStream = this.resource.getInputStream();
	}
	/**
	 * Uses NPSFile's three-argument form, where pathname serves as the whole location.
	 */
	public NPSFileInputStream(String user, String pass, String pathname) throws IOException{
		this.file = new NPSFile(user,pass,pathname);
		this.resource = this.file.getResource();
		this.inStream = this.resource.getInputStream();
	}

	public void close() throws IOException{
		this.inStream.close();
	}
	/**
	 * Returns the next byte as 0 to 255, or -1 at the end, as the wrapped stream reports it.
	 */
	public int read() throws IOException{
		return this.inStream.read();
	}
	public int read(byte[] b) throws IOException{
		return this.inStream.read(b);
	}
	public int read(byte[] b, int off, int len) throws IOException{
		return this.inStream.read(b, off, len);
	}
}
