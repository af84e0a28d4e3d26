/*
 * Output stream for a CIFS resource, which opens the SMB file and installs the stream as the base
 * class's outStream.
 */
package com.novell.vo.file;

import java.io.IOException;

import jcifs.smb.SmbFileOutputStream;

public class CIFSFileOutputStream extends NPSFileResourceOutputStream 
{
	static final String DT="CIFSFileOutputStream";
    
	public CIFSFileOutputStream(CIFSFileResource file) throws IOException
	{
    	// The single-argument form passes append as false.
    	this( file, false);
    }

	public CIFSFileOutputStream(CIFSFileResource file,boolean append) throws IOException{
		super(file);
		// The append flag goes straight to the SMB stream.
		super.outStream = new SmbFileOutputStream( file.getSmbFile() ,append);
	}
}
