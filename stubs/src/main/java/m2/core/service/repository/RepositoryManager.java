/*
 * Stand-in for the host's m2.core.service.repository.RepositoryManager: a collection's live
 * repository (repository/ or repository1/ by its sequence) and its data/insert folder of
 * documents to build.
 */
package m2.core.service.repository;

import java.io.File;

import aiur.nexus.common.NxException;
import m2.context.setting.collection.CollectionSetting;
import m2.core.repository.RepositoryFile;

public class RepositoryManager {
	final CollectionSetting setting;
	final String baseDir;
	final String liveDir;
	final String otherDir;

	public RepositoryManager(CollectionSetting setting, String baseDir, String liveDir, String otherDir) {
		this.setting = setting;
		this.baseDir = baseDir;
		this.liveDir = liveDir;
		this.otherDir = otherDir;
	}

	public static void initDataDirs(String baseDir) {
		new File(baseDir, "data" + File.separator + "insert").mkdirs();
	}

	/** The number of documents in the live repository. */
	public int getNumDocuments() throws NxException {
		if (!new File(liveDir, RepositoryFile.FILE_NAME).exists())
			return 0;
		RepositoryFile rep = new RepositoryFile(setting, false, liveDir);
		int n = 0;
		while (rep.read() != null)
			n++;
		rep.close();
		return n;
	}

	/** Whether data/insert holds documents to build. */
	public boolean checkUpdateDocs() {
		File[] files = new File(baseDir, "data" + File.separator + "insert").listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile() && f.length() > 0)
					return true;
		return false;
	}
}
