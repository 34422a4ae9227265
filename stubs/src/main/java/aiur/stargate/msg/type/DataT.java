/*
 * Stand-in for the host's aiur.stargate.msg.type.DataT: named Transmitables in the order they
 * were put.
 */
package aiur.stargate.msg.type;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class DataT extends Transmitable {
	private static final long serialVersionUID = 1L;
	private final LinkedHashMap<String, Transmitable> map = new LinkedHashMap<String, Transmitable>();

	public DataT() {
	}

	public DataT(int size) {
	}

	public void put(String key, Transmitable value) {
		map.put(key, value);
	}

	public Transmitable get(String key) {
		return map.get(key);
	}

	public List<String> keySet() {
		return new ArrayList<String>(map.keySet());
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeVbInt(out, map.size());
		for (String key : map.keySet()) {
			ByteUtil.writeString(out, key);
			writeTo(map.get(key), out);
		}
	}

	public void deserialize(InputStream in) throws IOException {
		map.clear();
		for (int n = ByteUtil.readVbInt(in); n > 0; n--)
			map.put(ByteUtil.readString(in), readFrom(in));
	}

	public Transmitable getInstance() {
		return new DataT();
	}
}
