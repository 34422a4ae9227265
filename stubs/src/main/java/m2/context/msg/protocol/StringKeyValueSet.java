/*
 * Stand-in for the host's m2.context.msg.protocol.StringKeyValueSet: named string values in the
 * order they were put.
 */
package m2.context.msg.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

import aiur.forge.util.ByteUtil;

public class StringKeyValueSet {
	private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		map.put(key, value);
	}

	public String get(String key) {
		return map.get(key);
	}

	public String[] getKeys() {
		return map.keySet().toArray(new String[map.size()]);
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeVbInt(out, map.size());
		for (String key : map.keySet()) {
			ByteUtil.writeString(out, key);
			ByteUtil.writeString(out, map.get(key));
		}
	}

	/** Reads the values serialize wrote into this set. */
	public void deserialize(InputStream in) throws IOException {
		map.clear();
		for (int n = ByteUtil.readVbInt(in); n > 0; n--)
			map.put(ByteUtil.readString(in), ByteUtil.readString(in));
	}

	public boolean equals(Object o) {
		return o instanceof StringKeyValueSet && map.equals(((StringKeyValueSet) o).map);
	}

	public int hashCode() {
		return map.hashCode();
	}

	public String toString() {
		return map.toString();
	}
}
