/*
 * Stand-in for the host's aiur.forge.util.CharUtil: character tests and case mapping.
 */
package aiur.forge.util;

public class CharUtil {

	/** A letter of the English alphabet. */
	public static boolean isAlpha(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/** Upper-cases the window in place and gives the same array. */
	public static char[] toUpperCase(char[] s, int begin, int len) {
		for (int i = begin; i < begin + len; i++)
			s[i] = Character.toUpperCase(s[i]);
		return s;
	}

	/** An upper-cased copy of the window, indexed from 0. */
	public static char[] getUpperCase(char[] s, int begin, int len) {
		char[] c = new char[len];
		System.arraycopy(s, begin, c, 0, len);
		return toUpperCase(c, 0, len);
	}
}
