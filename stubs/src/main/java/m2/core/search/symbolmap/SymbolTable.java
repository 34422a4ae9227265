/*
 * Stand-in for the host's m2.core.search.symbolmap.SymbolTable: maps each character of a text.
 * English letters (plain or full-width) fold to plain upper case; with special characters on,
 * full-width forms become their plain ones and the ideographic space a space.
 */
package m2.core.search.symbolmap;

public class SymbolTable {
	private final boolean eng;
	private final boolean spChar;

	SymbolTable(boolean eng, boolean spChar) {
		this.eng = eng;
		this.spChar = spChar;
	}

	private char map(char c) {
		boolean fullWidth = c >= '\uFF01' && c <= '\uFF5E';
		char plain = fullWidth ? (char) (c - 0xFEE0) : c;
		if (eng && Character.isLetter(plain) && plain < 128)
			return Character.toUpperCase(plain);
		if (spChar && fullWidth)
			return plain;
		if (spChar && c == '\u3000')
			return ' ';
		return c;
	}

	public char[] get(char[] text) {
		char[] c = new char[text.length];
		for (int i = 0; i < c.length; i++)
			c[i] = map(text[i]);
		return c;
	}

	public String get(String text) {
		return text == null ? null : new String(get(text.toCharArray()));
	}
}
