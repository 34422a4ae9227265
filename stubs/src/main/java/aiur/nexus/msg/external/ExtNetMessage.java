/*
 * Stand-in for the host's aiur.nexus.msg.external.ExtNetMessage: a client request's handler. The
 * server hands it the request body (m_ExtRequest) and where its answer goes; send answers once.
 */
package aiur.nexus.msg.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import aiur.nexus.msg.ExtFailOverRunnable;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtResponse;
import m2.context.msg.ext.body.common.ErrorMessage;

public abstract class ExtNetMessage extends Transmitable {
	private static final long serialVersionUID = 1L;
	public static final int ERROR = -500;
	protected Transmitable m_ExtRequest;
	private Consumer<ExtResponse> answer;

	public abstract ExtFailOverRunnable extractNxRunnable();

	public void setRequest(Transmitable request, Consumer<ExtResponse> answer) {
		this.m_ExtRequest = request;
		this.answer = answer;
	}

	public synchronized void send(ExtResponse response) {
		if (answer != null)
			answer.accept(response);
		answer = null;
	}

	public void sendError(String message) {
		send(new ExtResponse(ERROR, new ErrorMessage(message)));
	}

	public void serialize(OutputStream out) throws IOException {
		writeTo(m_ExtRequest, out);
	}

	public void deserialize(InputStream in) throws IOException {
		m_ExtRequest = readFrom(in);
	}
}
