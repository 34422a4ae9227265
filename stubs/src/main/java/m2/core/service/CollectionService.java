/*
 * Stand-in for the host's m2.core.service.CollectionService: one collection of the server, with
 * its index manager opened on the live index folder (index/ or index1/ by CollectionSequence).
 */
package m2.core.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import aiur.nexus.common.NxException;
import m2.context.setting.collection.CollectionSetting;
import m2.core.service.index.IndexManager;
import m2.core.service.repository.RepositoryManager;

public class CollectionService {
	public static final long BUFFER_SIZE = 16L << 20;
	private CollectionSetting setting;
	private final String serverName;
	private IndexManager index;

	public CollectionService(CollectionSetting setting, String serverName) throws NxException {
		this.setting = setting;
		this.serverName = serverName;
		index = new IndexManager(setting, serverName, folder("index", true));
	}

	/** The live folder of this name (index or repository), or the other one that builds go into. */
	public String folder(String name, boolean live) {
		return getBaseDirectory() + File.separator + name + ((getSequence() == 1) == live ? "1" : "") + File.separator;
	}

	public CollectionSetting getSetting() {
		return setting;
	}

	public String getBaseDirectory() {
		return setting.getBaseDirectory();
	}

	public int getSequence() {
		return new CollectionSequence(getBaseDirectory(), false).getStatus();
	}

	public long getBufferSize() {
		return BUFFER_SIZE;
	}

	public synchronized IndexManager getIndex() {
		return index;
	}

	public RepositoryManager getRepository() {
		return new RepositoryManager(setting, getBaseDirectory(), folder("repository", true), folder("repository", false));
	}

	/**
	 * Puts the newly built folders (index and repository of the other sequence) in place of the
	 * live ones, which take the built ones' names, and reopens the index with the collection's
	 * current setting, which the build used; the sequence stays.
	 */
	public synchronized void change(long wait) throws NxException {
		index.close();
		swap(folder("index", true), folder("index", false));
		swap(folder("repository", true), folder("repository", false));
		setting = CoreSettingService.getInstance().getCollectionSetting(setting.getId());
		index = new IndexManager(setting, serverName, folder("index", true));
	}

	private static void swap(String live, String built) throws NxException {
		try {
			Path a = Paths.get(live), b = Paths.get(built), t = a.resolveSibling(a.getFileName() + ".swap");
			Files.createDirectories(a);
			Files.createDirectories(b);
			Files.move(a, t);
			Files.move(b, a);
			Files.move(t, b);
		} catch (IOException e) {
			throw new NxException("CollectionService", "[ERROR] change", "Cannot change " + live, e);
		}
	}

	public void close() throws NxException {
		index.close();
	}
}
