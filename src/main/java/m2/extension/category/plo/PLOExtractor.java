/*
 * Extracts named entities from text with the PLOT analyzer and returns only those whose pattern
 * label is in a set chosen by bit flags at construction. The constructors initialise the analyzer
 * from the two home directories and turn the flag byte into label strings. setInput runs one
 * analysis and rewinds a cursor, and repeated next calls walk that result's entities, so setInput
 * must come first. The variants taking offsets or a merge flag throw, and no additional or remnant
 * terms are produced.
 */
package m2.extension.category.plo;

import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;

import com.diquest.plot.PLOT;
import com.diquest.plot.PLOTResult;

import java.util.HashSet;

import m2.core.index.extractor.AdditionalResult;
import m2.core.index.extractor.TermExtractor;

public class PLOExtractor implements TermExtractor {
	/**
	 * Single-bit flags that may be OR-ed into the constructor's option byte; each selects the
	 * label string of the same name below.
	 */
	public static final byte PERSON 		 = 0x01;
	public static final byte ORGANIZATION 	 = 0x02;
	public static final byte LOCATION 		 = 0x04;
	public static final byte COUNTRY 		 = 0x08;
	public static final byte ISSUE 			 = 0x10;
	
	
	public static final String S_PERSON = "PERSON";
	public static final String S_ORGANIZATION  = "ORGANIZATION";
	public static final String S_LOCATION 	 = "LOCATION";
	public static final String S_COUNTRY 	 = "COUNTRY";
	public static final String S_ISSUE 		 = "ISSUE";
	
	private PLOT plo;
	private PLOTResult ploResult = null;

	private HashSet<String> patternSet;
	/**
	 * Index of the next entity that next will examine in ploResult; setInput resets it to zero.
	 */
	private int currentPattern = 0;

	private boolean debug = false;

	public PLOExtractor(byte option, String ploHome, String jianaHome) {
		plo = new PLOT();
		plo.init(ploHome);
		plo.jianaInit(jianaHome);

		patternSet = new HashSet<String>();
		checkPatterns(option);
	}

	public PLOExtractor(boolean debug, byte option, String ploHome, String jianaHome) {
		this.debug = debug;

		plo = new PLOT();
		plo.init(ploHome);
		plo.jianaInit(jianaHome);

		patternSet = new HashSet<String>();
		checkPatterns(option);
	}

	/**
	 * Adds the label of every flag set in p, e.g. 0x03 yields PERSON and ORGANIZATION; with 0 the
	 * set stays empty and next never returns true.
	 */
	private void checkPatterns(byte p) {
		if((p & PERSON) == PERSON) {
			patternSet.add(S_PERSON);
		}
		if((p & ORGANIZATION) == ORGANIZATION) {
			patternSet.add(S_ORGANIZATION);
		}
		if((p & LOCATION) == LOCATION) {
			patternSet.add(S_LOCATION);
		}
		if((p & COUNTRY) == COUNTRY) {
			patternSet.add(S_COUNTRY);
		}
		if((p & ISSUE) == ISSUE) {
			patternSet.add(S_ISSUE);
		}
	}

	public void close() {
		plo.fine();
	}

	public boolean next(CharVector result) throws NxException {
		// currentPattern is advanced for every entity looked at, matched or not, so the following
		// call resumes just past the one returned. With entities labelled PERSON, LOCATION,
		// ORGANIZATION and option 0x03, the first call returns entity 0, the second skips 1 and
		// returns 2, and the third returns false.
		for(int i=currentPattern ; i<ploResult.getNENum() ; i++) {
			currentPattern++;
			// The label for entity i is read from position i*4 of the pattern array.
			if(patternSet.contains(ploResult.getPattern()[i*4])) {
				String str = ploResult.getNE()[i];
				char[] carray = str.toCharArray();
				// The entity text is copied into a new char array and result is pointed at all of
				// it.
				result.init(carray, 0, carray.length);
				
				return true;
			}
		}
		return false;
	}

	public void setInput(char[] symbol) throws NxException {
		currentPattern = 0;

		ploResult = plo.analyze(symbol);
		
		if(debug) {
			System.out.println(PLOTResult.print(ploResult));
		}
	}

	public void setInput(char[] symbol, int start, int length) throws NxException {
		throw new NxException("PLOExtractor", "[ERROR] unsupported method", "unsupported method");
	}

	public boolean useAdditional() {
		return false;
	}
	
	public boolean nextAdditional(AdditionalResult result) throws NxException {
		return false;
	}

	@Override
	public boolean nextRemnant(CharVector result) throws NxException {
		return false;
	}

	@Override
	public void setInput(char[] symbol, boolean mergeAdditional) throws NxException {
		throw new NxException("PLOExtractor", "[ERROR] unsupported method", "unsupported method");
	}

	@Override
	public void setInput(char[] symbol, int start, int length, boolean mergeAdditional) throws NxException {
		throw new NxException("PLOExtractor", "[ERROR] unsupported method", "unsupported method");
	}
}
