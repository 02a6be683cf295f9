package com.ixtaren.pilgrimsdk.debugging;

import java.io.File;
import java.io.IOException;

public final class FileUtilsKt {

	/**
	 * Creates the file and missing parent directories. Returns false if the file already
	 * exists or could not be created.
	 */
	public static final boolean createFileIfAbsent(File file) {
		// An existing file counts as failure, so callers can tell a fresh file apart.
		if (file.exists()) {
			return false;
		}
		File parentDir = file.getParentFile();
		if (parentDir != null) {
			if (parentDir.exists()) {
				// A parent path that is a regular file blocks creation.
				if (!parentDir.isDirectory()) {
					return false;
				}
			} else if (!parentDir.mkdirs()) {
				return false;
			}
		}
		try {
			// Returns false if another process created the file after the exists() check.
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
}
