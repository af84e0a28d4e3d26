/*
 * Declares the operations each store backend supplies, modeled on java.io.File: metadata, listing,
 * rename, delete and mkdir, plus factories for input and output streams. NPSFile and the stream
 * classes work only through this type, and getChildResource lets a directory resolve its entries
 * within the same store.
 */
package com.novell.vo.file;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public interface NPSFileResource {
	public NPSFileResource getChildResource(String child);
	public String getName();
	public String getParent();
	public String getPath();
	public String getCanonicalPath();
	public boolean exists();
	public boolean canRead();
	public boolean canWrite();
	public boolean isDirectory();
	public boolean isFile();
	public boolean isHidden();
	public long lastModified();
	public String[] list();
	public boolean renameTo(NPSFileResource dest);
	public boolean delete();
	public boolean mkdir();
	public boolean mkdirs();
	public long length();
	public URL toURL() throws MalformedURLException;
	public int hashCode();
	public boolean equals(Object obj);
	public String toString();
	
	public NPSFileResourceInputStream getInputStream() throws IOException;
	public NPSFileResourceOutputStream getOutputStream() throws IOException;
	public NPSFileResourceOutputStream getOutputStream(boolean append) throws IOException;
}
