/*
 * Encodes characters with the platform default charset onto an NPSFileOutputStream, with or
 * without append. OutputStreamWriter buffers the encoded bytes, so buffered output reaches the
 * file on flush or close.
 */
package com.novell.vo.file;

import com.novell.vo.gadgetManager.GadgetInstance;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class NPSFileWriter extends OutputStreamWriter {
	public NPSFileWriter(GadgetInstance gadget, String path) throws IOException {
		super(new NPSFileOutputStream(gadget,path));
	}
	public NPSFileWriter(GadgetInstance gadget, String path, boolean append) throws IOException {
		super(new NPSFileOutputStream(gadget,path,append));
	}

	public NPSFileWriter(NPSFile file) throws IOException {
		super(new NPSFileOutputStream(file));
	}
	public NPSFileWriter(NPSFile file, boolean append) throws IOException {
		super(new NPSFileOutputStream(file,append));
	}
}
