/*
 * Stand-in for the host's analysers (there is no morphological analysis here): the terms of a text
 * are its runs of letters and digits, Hangul included, as they stand.
 */
package m2.core.index.extractor;

import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;

public class WordExtractor implements TermExtractor {
	private char[] text = new char[0];
	private int pos;
	private int end;

	public void setInput(char[] symbol) {
		setInput(symbol, 0, symbol.length);
	}

	public void setInput(char[] symbol, int start, int length) {
		text = symbol;
		pos = start;
		end = start + length;
	}

	public void setInput(char[] symbol, boolean mergeAdditional) {
		setInput(symbol);
	}

	public void setInput(char[] symbol, int start, int length, boolean mergeAdditional) {
		setInput(symbol, start, length);
	}

	public boolean next(CharVector result) throws NxException {
		while (pos < end && !Character.isLetterOrDigit(text[pos]))
			pos++;
		if (pos >= end)
			return false;
		int start = pos;
		while (pos < end && Character.isLetterOrDigit(text[pos]))
			pos++;
		char[] term = new char[pos - start];
		System.arraycopy(text, start, term, 0, term.length);
		result.init(term, 0, term.length);
		return true;
	}

	public boolean nextRemnant(CharVector result) {
		return false;
	}

	public boolean useAdditional() {
		return false;
	}

	public boolean nextAdditional(AdditionalResult result) {
		return false;
	}

	public void close() {
	}
}
