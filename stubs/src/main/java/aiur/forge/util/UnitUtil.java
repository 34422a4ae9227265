/*
 * Stand-in for the host's aiur.forge.util.UnitUtil: a size with an optional unit (K, M, G) in bytes.
 */
package aiur.forge.util;

public class UnitUtil {

	public static int toInt(String size) {
		String s = size.trim().toUpperCase();
		if (s.endsWith("B"))
			s = s.substring(0, s.length() - 1);
		int unit = 1;
		char last = s.charAt(s.length() - 1);
		if (last == 'K' || last == 'M' || last == 'G') {
			unit = last == 'K' ? 1 << 10 : last == 'M' ? 1 << 20 : 1 << 30;
			s = s.substring(0, s.length() - 1).trim();
		}
		return Integer.parseInt(s) * unit;
	}
}
