/*
 * Stand-in for the host's aiur.stargate.msg.type.StringT: a string (or null) as a Transmitable.
 */
package aiur.stargate.msg.type;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringT extends Transmitable {
	private static final long serialVersionUID = 1L;
	public String value;

	public StringT() {
	}

	public StringT(String value) {
		this.value = value;
	}

	public static String[] convert(Transmitable[] array) {
		if (array == null)
			return null;
		String[] s = new String[array.length];
		for (int i = 0; i < s.length; i++)
			s[i] = array[i] == null ? null : ((StringT) array[i]).value;
		return s;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeString(out, value);
	}

	public void deserialize(InputStream in) throws IOException {
		value = ByteUtil.readString(in);
	}

	public Transmitable getInstance() {
		return new StringT();
	}
}
