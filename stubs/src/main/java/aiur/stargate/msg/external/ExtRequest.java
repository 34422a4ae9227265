/*
 * Stand-in for the host's aiur.stargate.msg.external.ExtRequest: a client's request, naming the
 * server's message class that handles it, with its body; a job request also names its user.
 */
package aiur.stargate.msg.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class ExtRequest extends Transmitable {
	private static final long serialVersionUID = 1L;
	private String className;
	private Transmitable body;
	private String jobUser;

	public ExtRequest() {
	}

	public ExtRequest(String className, Transmitable body) {
		this.className = className;
		this.body = body;
	}

	public String getClassName() {
		return className;
	}

	public Transmitable getBody() {
		return body;
	}

	/** Marks the request as a job registered by this user. */
	public void setJobUser(String user) {
		this.jobUser = user;
	}

	public String getJobUser() {
		return jobUser;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeString(out, className);
		ByteUtil.writeString(out, jobUser);
		writeTo(body, out);
	}

	public void deserialize(InputStream in) throws IOException {
		className = ByteUtil.readString(in);
		jobUser = ByteUtil.readString(in);
		body = readFrom(in);
	}

	public Transmitable getInstance() {
		return new ExtRequest();
	}
}
