/*
 * Stand-in for the host's m2.core.service.CollectionLock: a collection's indexing lock, the file
 * .lock in its folder; lock is false when another run holds it.
 */
package m2.core.service;

import java.io.File;
import java.io.IOException;

public class CollectionLock {
	private final File file;

	public CollectionLock(String baseDir) {
		file = new File(baseDir, ".lock");
	}

	public boolean lock() throws IOException {
		return file.createNewFile();
	}

	public void unlock() throws IOException {
		if (file.exists() && !file.delete())
			throw new IOException("Cannot delete " + file);
	}
}
