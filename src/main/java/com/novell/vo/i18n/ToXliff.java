package com.novell.vo.i18n;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class takes a single consoleone .properties file and spits out a similar 
 * .xliff file (at least, the <trans-unit> tags).  The full property key is
 * used as the id of the <trans-unit> tag.  So for example, this input: 
 * 
 * mycomponent_kwenoughtforpeopletologinwithout = Enough For People To Login 
 * Without Novell Client.
 * 
 * produces the following output:
 * <trans-unit id="mycomponent_kwenoughtforpeopletologinwithout">
 * 	<source><![CDATA[Enough For People To Login Without Novell Client.]]></source>
 * </trans-unit>
 * 
 */
public class ToXliff {
	public static void main(String [] args)
	{
		FileOutputStream out = null;
		String outputFile = null;
		BufferedWriter writer = null;
		
		// Exit codes: -1 for bad arguments, -2 when the input can't be read, -3 when the output
		// file can't be created.
		if (args.length < 1) {
			System.err.println("Syntax:\n\tToXliff <Java Properties Input File> [Optional Output File]");
			System.exit(-1);
		} else if (args.length > 1)
			outputFile = args[1];
		
		String inputFile = args[0];	
		InputStream inputStream = null;
		Properties props = new Properties(); 
		
		try {			
			inputStream = new FileInputStream(inputFile);
			props.load(inputStream);
		} catch (FileNotFoundException e) {
			System.err.println(new StringBuffer("Could not open the specified input file \"").append(inputFile).append("\".").toString());
			System.exit(-2);
		} catch (IOException e) {
			System.err.println(new StringBuffer("Problems building a java.util.Properties object from the input file \"").append(inputFile).append("\".").toString());
			System.exit(-2);
		}
		
		if (outputFile != null) {
			try {
				out = new FileOutputStream (outputFile);
				writer = new BufferedWriter(new PrintWriter(out));
			} catch (FileNotFoundException e) {
				System.err.println(new StringBuffer("Could not create the output file \"").append(outputFile).append("\".").toString());
				System.exit(-3);
			}
		} else 
			writer = new BufferedWriter(new PrintWriter(System.out));
				
		
		try {
			// Failures while writing are printed but the process still exits normally with status
			// 0.
			toXliff(props, writer);
		} catch (Exception exce) {
			System.err.println(exce.getLocalizedMessage());
		}
	}
	
	public static void toXliff(Properties inputProperties, BufferedWriter writer) throws Exception
	{
		if (null != inputProperties && writer != null) {
			String key = null;
	        String value = null;
	        
	        // Keys come from a Hashtable, so trans-units are written in hash order, not in the
	        // order of the input file.
	        Enumeration keysEnum = inputProperties.keys();
	         
	        while (keysEnum.hasMoreElements()) {
	            key = (String) keysEnum.nextElement();
	            value = inputProperties.getProperty(key);
	          
	            writer.write("<trans-unit id=\"");
	            writer.write(key);
	            // Lines are ended with CRLF whatever the platform, so the output uses Windows line
	            // endings even when run elsewhere.
	            writer.write("\">\r\n");
	            writer.write("\t<source><![CDATA[");
	            // The value goes inside a CDATA section unescaped, so the key above is the only
	            // part written as a plain XML attribute.
	            writer.write(value);
	            writer.write("]]></source>\r\n");
	            writer.write("</trans-unit>\r\n");
	        }
	          
	        // Only flushed, never closed; the caller keeps ownership of the writer and its
	        // underlying stream.
	        writer.flush();
		} else
			throw new IllegalArgumentException("toXliff() was called with a null parameter.");
	}

}
