/*
 * Decodes an NPS file as characters with the platform default charset, over an NPSFileInputStream
 * opened in the constructor.
 */
package com.novell.vo.file;

import com.novell.vo.gadgetManager.GadgetInstance;

import java.io.IOException;
import java.io.InputStreamReader;

public class NPSFileReader extends InputStreamReader {

	public NPSFileReader(GadgetInstance gadget, String path) throws IOException {
		super(new NPSFileInputStream(gadget,path));
	}

	public NPSFileReader(NPSFile file) throws IOException {
		super(new NPSFileInputStream(file));
	}

}
