/*
 * Stand-in for the host's m2.core.service.CollectionService: one collection of the server, with
 * its index manager opened on the live index folder (index/ or index1/ by CollectionSequence).
 */
package m2.core.service;

import java.io.File;

import aiur.nexus.common.NxException;
import m2.context.setting.collection.CollectionSetting;
import m2.core.service.index.IndexManager;

public class CollectionService {
	public static final long BUFFER_SIZE = 16L << 20;
	private final CollectionSetting setting;
	private final String serverName;
	private IndexManager index;

	public CollectionService(CollectionSetting setting, String serverName) throws NxException {
		this.setting = setting;
		this.serverName = serverName;
		new File(getBaseDirectory(), "dic").mkdirs();
		index = new IndexManager(setting, serverName, liveFolder("index"));
	}

	private String liveFolder(String name) {
		return getBaseDirectory() + File.separator + name + (getSequence() == 1 ? "1" : "") + File.separator;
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

	public IndexManager getIndex() {
		return index;
	}

	public void close() throws NxException {
		index.close();
	}
}
