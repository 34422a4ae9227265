/*
 * Stand-in for the host's m2.context.msg.ext.body.common.ErrorMessage: why a request failed.
 */
package m2.context.msg.ext.body.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class ErrorMessage extends Transmitable {
	private static final long serialVersionUID = 1L;
	private String message;

	public ErrorMessage() {
	}

	public ErrorMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return message;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeString(out, message);
	}

	public void deserialize(InputStream in) throws IOException {
		message = ByteUtil.readString(in);
	}

	public Transmitable getInstance() {
		return new ErrorMessage();
	}
}
