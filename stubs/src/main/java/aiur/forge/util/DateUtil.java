/*
 * Stand-in for the host's aiur.forge.util.DateUtil: the current time in a SimpleDateFormat pattern.
 */
package aiur.forge.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String getFormatString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
