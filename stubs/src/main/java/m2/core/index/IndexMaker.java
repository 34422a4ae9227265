/*
 * Stand-in for the host's m2.core.index.IndexMaker: what the full indexer feeds documents to.
 */
package m2.core.index;

import aiur.nexus.common.NxException;
import m2.core.repository.document.Document;

public interface IndexMaker {

	void addDocument(int docid, Document d) throws NxException;

	long approxSize();

	void flushAndRestart() throws NxException;

	void close() throws NxException;
}
