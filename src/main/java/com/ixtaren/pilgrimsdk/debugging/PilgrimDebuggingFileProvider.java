package com.ixtaren.pilgrimsdk.debugging;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;

public final class PilgrimDebuggingFileProvider extends FileProvider {

	public static final FileProviderCompanion Companion = new FileProviderCompanion();

	public static final class FileProviderCompanion {
		private FileProviderCompanion() {
		}

		/**
		 * Returns the file in the shared folder if it was newly created, otherwise null.
		 */
		public final File getSharedFile(Context context,
				String name
		) {
			// All shared files live in a "shared" subfolder of the app's external files directory.
			File sharedDir = new File(context.getExternalFilesDir(null), "shared");
			File logFile = new File(sharedDir, name);
			return FileUtilsKt.createFileIfAbsent(logFile) ? logFile : null;
		}

		public final File copyToSharedFolder(Context context,
				File file,
				String fileName
		) throws IOException {
			// The copy keeps the name given in fileName, not the source file's name.
			File sharedDir = new File(context.getExternalFilesDir(null), "shared");
			// Overwrites an existing copy; 8 KiB is Kotlin's default copy buffer size.
			return FilesKt.copyTo(file, new File(sharedDir, fileName), true, ConstantsKt.DEFAULT_BUFFER_SIZE);
		}

		public final Uri getShareUri(Context context,
				File file
		) {
			// The authority must equal the one this provider is declared with; getUriForFile
			// throws IllegalArgumentException for files outside its configured paths.
			return FileProvider.getUriForFile(context,
					context.getPackageName() + ".pilgrimsdk.debugging.log.email.provider", file);
		}
	}
}
