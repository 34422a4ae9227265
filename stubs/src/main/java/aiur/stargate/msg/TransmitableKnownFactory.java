/*
 * Stand-in for the host's aiur.stargate.msg.TransmitableKnownFactory: the registry of known
 * Transmitable types, numbering each class name in the order it is first asked for.
 */
package aiur.stargate.msg;

import java.util.HashMap;
import java.util.Map;

public class TransmitableKnownFactory {
	private static final Map<String, Integer> types = new HashMap<String, Integer>();

	public static synchronized int getType(String className) {
		Integer type = types.get(className);
		if (type == null)
			types.put(className, type = types.size() + 1);
		return type;
	}
}
