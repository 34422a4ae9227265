/*
 * Stand-in for the host's aiur.stargate.msg.type.IntegerT: a int as a Transmitable.
 */
package aiur.stargate.msg.type;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntegerT extends Transmitable {
	private static final long serialVersionUID = 1L;
	public int value;

	public IntegerT() {
	}

	public IntegerT(int value) {
		this.value = value;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeInt(out, value);
	}

	public void deserialize(InputStream in) throws IOException {
		value = ByteUtil.readInt(in);
	}

	public Transmitable getInstance() {
		return new IntegerT();
	}
}
