/*
 * Input stream for a CIFS resource, which opens the SMB file and hands the stream to the base
 * class as inStream.
 */
package com.novell.vo.file;

import java.io.IOException;

import jcifs.smb.SmbFileInputStream;

public class CIFSFileInputStream
	extends NPSFileResourceInputStream
{
	String DT="CIFSFileInputStream";
    
    private SmbFileInputStream smbInputStream;

    public CIFSFileInputStream(NPSFileResource file) throws IOException{
    	super(file);
    	// The cast requires a CIFSFileResource; any other resource type throws ClassCastException.
    	smbInputStream = new SmbFileInputStream( ((CIFSFileResource)file).getSmbFile());
		super.inStream = smbInputStream;
    }
}
