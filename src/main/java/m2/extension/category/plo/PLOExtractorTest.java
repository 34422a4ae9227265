/*
 * Interactive driver that reads lines from standard input, runs a debug-mode extractor with all
 * five categories enabled on each line, and prints every entity found, prompting with > between
 * lines. The PLOT and Korean resource paths are relative to the working directory.
 */
package m2.extension.category.plo;

import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import m2.core.index.extractor.TermExtractor;

public class PLOExtractorTest {

	public static void main(String[] args) throws NxException {
		String defaultPloHome = "../plot";
		String defaultJianaHome = "../m2_core/resources/korean";
		
		byte ploOption = PLOExtractor.PERSON|PLOExtractor.ORGANIZATION|PLOExtractor.LOCATION|PLOExtractor.COUNTRY|PLOExtractor.ISSUE;
		boolean PLOdebug = true;
		
		TermExtractor extractor  = new PLOExtractor(PLOdebug, ploOption, defaultPloHome, defaultJianaHome);

		String line = null;
		BufferedReader reader = new BufferedReader( new InputStreamReader(System.in) );
		try {
			System.out.print(">");
			while((line = reader.readLine()) != null) {
				CharVector result = new CharVector();
				
				extractor.setInput(line.toCharArray());
				while(extractor.next(result)) {
					System.out.println(result);
				}

				System.out.print(">");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// When input ends, the extractor is handed to the shared pool rather than closed.
		PLOExtractorPool.PLO_POOL.releaseExtractor(extractor);
	}
	
}
