/*
 * Output stream for a local resource, which opens its file by path and installs the stream as the
 * base class's outStream.
 */
package com.novell.vo.file;

import java.io.FileOutputStream;
import java.io.IOException;

public class LocalFileOutputStream extends NPSFileResourceOutputStream 
{
	static final String DT="LocalFileOutputStream";
    
	public LocalFileOutputStream(LocalFileResource file) throws IOException
	{
    	// The single-argument form passes append as false, so the file is truncated.
    	this( file, false);
    }

	public LocalFileOutputStream(LocalFileResource file,boolean append) throws IOException{
		super(file);
		// If append is true, writes go after the existing content.
		super.outStream = new FileOutputStream( file.getFile().getPath() ,append);
	}
}
