/*
 * Stand-in for the host's aiur.stargate.msg.type.BooleanT: a boolean as a Transmitable.
 */
package aiur.stargate.msg.type;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BooleanT extends Transmitable {
	private static final long serialVersionUID = 1L;
	public boolean value;

	public BooleanT() {
	}

	public BooleanT(boolean value) {
		this.value = value;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeBoolean(out, value);
	}

	public void deserialize(InputStream in) throws IOException {
		value = ByteUtil.readBoolean(in);
	}

	public Transmitable getInstance() {
		return new BooleanT();
	}
}
