/*
 * Stand-in for the host's m2.core.index.extractor.LineExtractor: gives the '\n'-separated lines of
 * a text as windows over it.
 */
package m2.core.index.extractor;

import aiur.forge.util.vector.CharVector;

public class LineExtractor {
	private char[] text;
	private int pos;

	public void setInput(char[] symbol) {
		text = symbol;
		pos = 0;
	}

	public boolean next(CharVector line) {
		if (text == null || pos > text.length)
			return false;
		int start = pos;
		while (pos < text.length && text[pos] != '\n')
			pos++;
		line.init(text, start, pos - start);
		pos++;
		return true;
	}
}
