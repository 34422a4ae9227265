/*
 * Stand-in for the host's m2.core.index.ExtensionIndexManager: an extension's index, opened and
 * kept up to date by the collection's index manager.
 */
package m2.core.index;

import aiur.nexus.common.NxException;
import m2.core.repository.document.Document;
import m2.core.service.CategoryDictionaryService;

public interface ExtensionIndexManager {

	void verifyExtension() throws NxException;

	void open(boolean create) throws NxException;

	void addDocument(int docid, Document d) throws NxException;

	void updateDocument(int docid, Document d) throws NxException;

	void clear() throws NxException;

	void flush() throws NxException;

	void close() throws NxException;

	int workBufferSize();

	char[][] getIndexKeyList(char[] indexID, char[] keyword, int start, int length) throws NxException;

	CategoryDictionaryService getDictionaryService();
}
