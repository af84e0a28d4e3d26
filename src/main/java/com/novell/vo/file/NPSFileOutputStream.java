/*
 * Writes bytes to an NPS file. Each constructor resolves an NPSFile as NPSFile does and opens the
 * resource's output stream right away, either plain or with an append flag. write and close
 * forward to that stream, so close must be called to finish the file; flush is OutputStream's own
 * no-op and does not reach it.
 */
package com.novell.vo.file;

import com.novell.vo.configManager.ConfigData;
import com.novell.vo.gadgetManager.GadgetInstance;

import java.io.IOException;
import java.io.OutputStream;

public class NPSFileOutputStream extends OutputStream {
	NPSFile file;
	NPSFileResource resource;
	NPSFileResourceOutputStream outStream;
	
	//When the append fuction is not used
	public NPSFileOutputStream(NPSFile file) throws IOException{
		this.file = file;
		this.resource = this.file.getResource();
		this.outStream = this.resource.getOutputStream();
	}
	public NPSFileOutputStream(GadgetInstance gadget, String path) throws IOException{
		this.file = new NPSFile(gadget,path);
		this.resource = this.file.getResource();
		this.outStream = this.resource.getOutputStream();
	}
	public NPSFileOutputStream(String communityGUID, ConfigData settings, String pathname) throws IOException{
		this.file = new NPSFile(communityGUID,settings,pathname);
		this.resource = this.file.getResource();
		this.outStream = this.resource.getOutputStream();
	}
	/**
	 * pathname serves as the whole location, as in NPSFile's three-argument form.
	 */
	public NPSFileOutputStream(String user, String pass, String pathname) throws IOException{
		this.file = new NPSFile(user,pass,pathname);
		this.resource = this.file.getResource();
		this.outStream = this.resource.getOutputStream();
	}
	
	//When the append function is used
		public NPSFileOutputStream(NPSFile file, boolean append) throws IOException{
			this.file = file;
			this.resource = this.file.getResource();
			this.outStream = this.resource.getOutputStream(append);
		}
		public NPSFileOutputStream(GadgetInstance gadget, String path, boolean append) throws IOException{
			this.file = new NPSFile(gadget,path);
			this.resource = this.file.getResource();
			this.outStream = this.resource.getOutputStream(append);
		}
		public NPSFileOutputStream(String cmGUID, ConfigData settings, String path, boolean append) throws IOException{
			this.file = new NPSFile(cmGUID,settings,path);
			this.resource = this.file.getResource();
			this.outStream = this.resource.getOutputStream(append);
		}
		public NPSFileOutputStream(String user, String pass, String path, boolean append) throws IOException{
			this.file = new NPSFile(user,pass,path);
			this.resource = this.file.getResource();
			this.outStream = this.resource.getOutputStream(append);
		}
	
	public void close() throws IOException{
		this.outStream.close();
	}
	public void write(int b) throws IOException{
		this.outStream.write(b);
	}
	/**
	 * Forwarded as write(b, 0, b.length), so a null array fails here with a NullPointerException
	 * before reaching the resource stream.
	 */
	public void write(byte[] b) throws IOException{
		this.outStream.write(b, 0, b.length);
	}
	public void write(byte[] b, int off, int len) throws IOException{
		this.outStream.write(b, off, len);
	}
}
