/*
 * Stand-in for the host's m2.core.index.extractor.TermExtractor: gives the terms of a text one by one.
 */
package m2.core.index.extractor;

import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;

public interface TermExtractor {

	void setInput(char[] symbol) throws NxException;

	void setInput(char[] symbol, int start, int length) throws NxException;

	void setInput(char[] symbol, boolean mergeAdditional) throws NxException;

	void setInput(char[] symbol, int start, int length, boolean mergeAdditional) throws NxException;

	/** Points result at the next term, in storage that later calls do not overwrite. */
	boolean next(CharVector result) throws NxException;

	boolean nextRemnant(CharVector result) throws NxException;

	boolean useAdditional();

	boolean nextAdditional(AdditionalResult result) throws NxException;

	void close();
}
