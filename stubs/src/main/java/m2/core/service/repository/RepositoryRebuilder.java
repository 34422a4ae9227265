/*
 * Stand-in for the host's m2.core.service.repository.RepositoryRebuilder: rebuilds the other
 * repository folder from the documents of the live one.
 */
package m2.core.service.repository;

import aiur.nexus.common.NxException;
import m2.core.repository.RepositoryFile;
import m2.core.repository.document.Document;

public class RepositoryRebuilder {
	private final RepositoryManager manager;
	private int lastDocNumber;

	public RepositoryRebuilder(RepositoryManager manager, long bufferSize) {
		this.manager = manager;
	}

	public void rebuild() throws NxException {
		RepositoryFile from = new RepositoryFile(manager.setting, false, manager.liveDir);
		RepositoryFile to = new RepositoryFile(manager.setting, true, manager.otherDir);
		try {
			for (Document d = from.read(); d != null; d = from.read()) {
				to.add(d);
				lastDocNumber++;
			}
		} finally {
			from.close();
			to.close();
		}
	}

	public int getLastDocNumber() {
		return lastDocNumber;
	}
}
