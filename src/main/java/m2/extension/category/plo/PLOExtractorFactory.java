/*
 * Builds PLO term extractors that read from fixed default directories under the M2S home, one for
 * PLOT data and one for Korean resources, and closes them again.
 */
package m2.extension.category.plo;

import aiur.forge.util.M2SEnv;
import aiur.nexus.common.NxException;

import java.io.File;

import m2.core.index.extractor.TermExtractor;

public class PLOExtractorFactory {
	public static String defaultPloHome = M2SEnv.getHome() + File.separator + "plot";
	public static String defaultJianaHome = M2SEnv.getHome() + File.separator + "resources" + File.separator + "korean";

	public static TermExtractor createPLOExtractor(String extractor, boolean debug, byte option) throws NxException {
		// Only the name PLO, in any letter case, is accepted; anything else raises an NxException
		// naming the value given.
		if(extractor.equalsIgnoreCase("PLO")) {
			return new PLOExtractor(debug, option,
					defaultPloHome,
					defaultJianaHome);
		}
		throw new NxException("PLOExtractorFactory", "[ERROR] create PLOExtractor", "Unknwon PLOExtractor [extractor:" + extractor + "]");
	}

	public static void closeExtractor(TermExtractor extractor) {
		extractor.close();
	}
}
