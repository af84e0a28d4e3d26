/*
 * Input stream for a local resource, which opens its file and hands the stream to the base class
 * as inStream.
 */
package com.novell.vo.file;

import java.io.FileInputStream;
import java.io.IOException;

public class LocalFileInputStream
	extends NPSFileResourceInputStream
{
	String DT="LocalFileInputStream";
    
    private FileInputStream inputStream;

    public LocalFileInputStream(NPSFileResource file) throws IOException{
    	super(file);
    	// The cast requires a LocalFileResource; any other resource type throws
    	// ClassCastException.
    	inputStream = new FileInputStream( ((LocalFileResource)file).getFile());
		super.inStream = inputStream;
    }
}
