/*
 * Copies the entries of a zip archive whose names start with a given prefix into a destination
 * directory, or reads a single entry as UTF-8 text. extract walks every entry, strips the prefix
 * from each matching name, and passes the rest to resolveEntry, which rejects any name whose
 * canonical path lands outside the destination. Directory entries are created with mkdirs; file
 * entries go through extractFile, which copies the bytes with writeFile and then sets the file's
 * modification time to the entry's time.
 */
package com.novell.vo.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility methods for working with ZipFile objects.
 */
public class ZipUtils {

	public static void extract(ZipFile zip, String path, String dest) throws IOException {
		extract(zip, path, new File(dest));
	}

	public static void extract(ZipFile zip, String path, File dest) throws IOException {
		for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry)entries.nextElement();
			// The match is a plain string prefix test, so a path of "a/b" also matches "a/bc/x",
			// and an empty path matches every entry.
			if (entry.getName().startsWith(path)) {
				if (entry.isDirectory()) {
					File directory = resolveEntry(dest, entry.getName().substring(path.length()));
					directory.mkdirs();
				} else {
					extractFile(zip, entry, resolveEntry(dest, entry.getName().substring(path.length())));
				}
			}
		}
	}

	private static File resolveEntry(File dest, String name) throws IOException {
		File file = new File(dest, name);
		String basePath = new File(dest, ".").getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so that a destination of /tmp/out does not accept
		// /tmp/outside/x just because that string starts with /tmp/out.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return file;
	}

	public static File extractFile(ZipFile zip, String entryName, File destFile) throws IOException {
		return extractFile(zip, zip.getEntry(entryName), destFile);
	}

	public static File extractFile(ZipFile zip, ZipEntry entry, File destFile) throws IOException {
		InputStream entryStream = zip.getInputStream(entry);
		File newFile = writeFile(entryStream, destFile);
		// A failure here is only logged; the extracted file is still returned.
		if (false == newFile.setLastModified(entry.getTime())) {//set last modified time of extracted file so it is the same as the file in the jar
			Log.log("ZipUtils", 3, "Error setting Last Modified Time for: " + entry.getName());
		}
		return newFile;
	}


	public static String readEntry(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
		StringBuffer sb = new StringBuffer();
		InputStream inputStream = zipFile.getInputStream(zipEntry);
		byte byteArray[] = new byte[4096];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int bytesRead;
		while( -1 != (bytesRead = inputStream.read(byteArray)) )
		{
			bytes.write(byteArray, 0, bytesRead);
		}
		// The bytes are decoded only once the whole entry has been read, so a multi-byte UTF-8
		// character split across two 4096-byte reads still decodes correctly.
		sb.append(bytes.toString("UTF-8"));

		return sb.toString();
	}

	private static File writeFile(InputStream inputStream, File destFile) throws IOException {
		FileOutputStream outputStream = null;
		// Creates any missing parent directories before the output stream is opened.
		if (false == destFile.getParentFile().exists()) destFile.getParentFile().mkdirs();
		outputStream = new FileOutputStream(destFile);
		byte byteArray[] = new byte[4096];
		int bytesRead = inputStream.read(byteArray);
		while (bytesRead != -1) {
			outputStream.write(byteArray, 0, bytesRead);
			bytesRead = inputStream.read(byteArray);
		}
		outputStream.flush();
		outputStream.close();
		inputStream.close();
		return destFile;
	}

}
