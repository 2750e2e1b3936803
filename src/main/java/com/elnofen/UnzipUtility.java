package com.elnofen;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtility {
	/**
	 * Size of the buffer to read/write data
	 */
	private static final int BUFFER_SIZE = 4096;
	
	/**
	 * Extracts a zip file into a directory, creating the directory if needed.
	 *
	 * @param zipFilePath path of the zip file
	 * @param destDirectory directory to extract into
	 * @throws IOException
	 */
	public void unzip(String zipFilePath, String destDirectory) throws IOException {
		java.io.File destDir = new java.io.File(destDirectory);
		if (!destDir.exists()) {
			// mkdirs also creates any missing parent directories of destDirectory.
			destDir.mkdirs();
		}
		// The trailing separator stops a sibling such as "dest2" from passing the prefix check for
		// "dest".
		String destPrefix = destDir.getCanonicalPath() + java.io.File.separator;
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
		ZipEntry entry = zipIn.getNextEntry();
		// iterate over zip contents
		while (entry != null) {
			// Entry names may contain ".." or absolute parts; the canonical path check below
			// resolves them.
			String filePath = destDirectory + java.io.File.separator + entry.getName();
			// skip entries that would end up outside the destination directory
			if (!new java.io.File(filePath).getCanonicalPath().startsWith(destPrefix)) {
				zipIn.closeEntry();
				entry = zipIn.getNextEntry();
				continue;
			}
			if (!entry.isDirectory()) {
				// file, extract it
				extractFile(zipIn, filePath);
			} else {
				// directory, create it
				java.io.File dir = new java.io.File(filePath);
				// This also creates one level only. extractFile creates the missing parent
				// directories of a file itself.
				dir.mkdir();
			}
			zipIn.closeEntry();
			entry = zipIn.getNextEntry();
		}
		zipIn.close();
	}
	
	/**
	 * Extracts a zip file entry
	 */
	private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
		new java.io.File(filePath).getParentFile().mkdirs();
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		byte[] bytesIn = new byte[BUFFER_SIZE];
		int read = 0;
		// read returns -1 at the end of the current entry, not at the end of the whole archive.
		while ((read = zipIn.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		bos.close();
	}
	
}
