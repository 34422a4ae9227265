/*
 * Stand-in for the host's m2.core.index.extractor.TermExtractorFactory: every extractor name gives
 * the stand-in WordExtractor.
 */
package m2.core.index.extractor;

import aiur.nexus.common.NxException;

public class TermExtractorFactory {

	public static TermExtractor createTermExtractor(String name, String option, boolean useSymbolMap) throws NxException {
		if (name == null)
			throw new NxException("TermExtractorFactory", "[ERROR] create extractor", "No extractor name");
		return new WordExtractor();
	}
}
