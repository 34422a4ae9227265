/*
 * Stand-in for the host's aiur.stargate.msg.external.ExtResponse: the server's answer, a code and
 * its data (an ErrorMessage when the code is -100 or less).
 */
package aiur.stargate.msg.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class ExtResponse extends Transmitable {
	private static final long serialVersionUID = 1L;
	private int errorCode;
	private Transmitable data;

	public ExtResponse() {
	}

	public ExtResponse(int errorCode) {
		this.errorCode = errorCode;
	}

	public ExtResponse(int errorCode, Transmitable data) {
		this.errorCode = errorCode;
		this.data = data;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Transmitable getData() {
		return data;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeInt(out, errorCode);
		writeTo(data, out);
	}

	public void deserialize(InputStream in) throws IOException {
		errorCode = ByteUtil.readInt(in);
		data = readFrom(in);
	}

	public Transmitable getInstance() {
		return new ExtResponse();
	}
}
