/*
 * Stand-in for the host's m2.core.service.CollectionSequence: which of a collection's two index and
 * repository folders is live; status 1 means index1/repository1, 0 index/repository. It is kept
 * in the file "sequence" of the collection's folder.
 */
package m2.core.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CollectionSequence {
	private final File file;

	public CollectionSequence(String baseDir, boolean create) {
		file = new File(baseDir, "sequence");
		if (create && !file.exists())
			setStatus(0);
	}

	public int getStatus() {
		try {
			return file.exists() ? Integer.parseInt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()) : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	public void setStatus(int status) {
		try {
			Files.write(file.toPath(), String.valueOf(status).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}
}
