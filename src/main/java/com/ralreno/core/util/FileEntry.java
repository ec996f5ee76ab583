/*
 * Wraps a File so that collections of entries sort by file name alone, using case-sensitive String
 * ordering reduced to -1, 0 or 1.
 */
package com.ralreno.core.util;

import java.io.File;

class FileEntry implements Comparable {

	private File file;

	public FileEntry(File file) {
		super();
		this.file = file;
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	@Override
	public int compareTo(Object another) {
		// The argument must be a FileEntry; any other type throws ClassCastException.
		FileEntry other = (FileEntry) another;
		if (file.getName().compareTo(other.getFile().getName()) > 0) {
			return 1;
		} else if (file.getName().compareTo(other.getFile().getName()) < 0) {
			return -1;
		} else {
			return 0;
		}
	}

}
