/*
 * Sorts File objects so directories come before regular files, and within each group orders them
 * by lower-cased name.
 */
package org.sollerel.BelraRo.tracklog;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {		
	/**
	 * Compares file names case-insensitively.
	 * Directories are sorted before regular files. 
	 */
	@Override
	public int compare(Object a, Object b) {
		File o1 = (File)a;
		File o2 = (File)b;
		
		boolean l = o1.isDirectory();
		boolean r = o2.isDirectory();
		
		if (l && !r) return -1;
		if (!l && r) return 1;
		
		// Lower-casing uses the default locale; names differing only in case compare as 0.
		return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
	}

}
