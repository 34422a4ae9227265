/*
 * Stand-in for the host's m2.core.repository.provider.DirectSequencialDocumentProvider: the
 * documents of a repository in stored order.
 */
package m2.core.repository.provider;

import aiur.nexus.common.NxException;
import m2.core.repository.RepositoryFile;
import m2.core.repository.document.Document;

public class DirectSequencialDocumentProvider {
	private final RepositoryFile repository;

	public DirectSequencialDocumentProvider(RepositoryFile repository) {
		this.repository = repository;
	}

	/** The next document, or null after the last one. */
	public Document next() throws NxException {
		return repository.read();
	}
}
