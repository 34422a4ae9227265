/*
 * Stand-in for the host's aiur.forge.util.FloatUtil: a float with a fixed number of decimals.
 */
package aiur.forge.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloatUtil {

	public static String formatFloat(float f, int digits) {
		return new BigDecimal(Float.toString(f)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
	}
}
