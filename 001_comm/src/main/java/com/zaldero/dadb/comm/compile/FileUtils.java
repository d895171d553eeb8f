/*
 * Walks a directory tree and joins every ".jar" file's absolute path into one classpath-style
 * string.
 */
package com.zaldero.dadb.comm.compile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	
	public static String findJars(String libStr) {
		File libPath = new File(libStr);
		
		FilenameFilter ff = new FilenameFilter() {			
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".jar");
			}
		};
		List<File> lstFile = new ArrayList<>();
		fileToList(libPath, ff, lstFile);
		
		StringBuilder sb = new StringBuilder();
		for (File file : lstFile) {
			// Each path is followed by a separator, so a non-empty result ends with one; no jars
			// gives "".
			sb.append(file.getAbsolutePath()).append(File.pathSeparator);
		}
		
		return sb.toString();
	}
	
	
	private static void fileToList(File dir, FilenameFilter searchSuffix, List<File> lstFile) {
		File[] files = dir.listFiles();
		// not a directory or not readable
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				fileToList(f, searchSuffix, lstFile);
			} else {
				// The filter gets the parent directory but only checks the name's suffix.
				if (searchSuffix.accept(dir, f.getName())) {
					lstFile.add(f);
				}
			}
		}
	}
}
