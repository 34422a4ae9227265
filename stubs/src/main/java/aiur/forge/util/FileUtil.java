/*
 * Stand-in for the host's aiur.forge.util.FileUtil: file name and folder helpers.
 */
package aiur.forge.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtil {

	/** The text after the last '.', upper-cased ("" when there is none). */
	public static String getUpperExtension(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toUpperCase();
	}

	/** A UTF-8 reader of the file. */
	public static BufferedReader getBufferedReader(String file) throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
	}

	/** True when the file is missing or empty. */
	public static boolean isEmpty(String path) {
		return path == null || new File(path).length() == 0;
	}

	/** Deletes the files inside the folder, and their folders, leaving the folder itself. */
	public static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				deleteDir(f);
	}

	/** Deletes the file or the folder with all it holds. */
	public static void deleteDir(File dir) {
		deleteFiles(dir);
		dir.delete();
	}
}
