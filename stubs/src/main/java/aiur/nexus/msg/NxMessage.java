/*
 * Stand-in for the host's aiur.nexus.msg.NxMessage: a message between nodes, with its addresses,
 * job information and body, run by extractNxRunnable where it arrives.
 */
package aiur.nexus.msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public abstract class NxMessage extends Transmitable {
	private static final long serialVersionUID = 1L;
	protected GlobalIdentifier source;
	protected GlobalIdentifier destination;
	protected JobInfo jobInfo;
	protected Message body;

	public NxMessage() {
	}

	public NxMessage(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo) {
		this(false, source, destination, jobInfo, null);
	}

	public NxMessage(boolean system, GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, Message body) {
		this.source = source;
		this.destination = destination;
		this.jobInfo = jobInfo;
		this.body = body;
	}

	public abstract FailOverRunnable extractNxRunnable();

	public JobInfo getJobInfo() {
		return jobInfo;
	}

	public GlobalIdentifier getSource() {
		return source;
	}

	public GlobalIdentifier getDestination() {
		return destination;
	}

	public Message getBody() {
		return body;
	}

	public void serialize(OutputStream out) throws IOException {
		writeTo(source, out);
		writeTo(destination, out);
		writeTo(jobInfo, out);
		writeTo(body, out);
	}

	public void deserialize(InputStream in) throws IOException {
		source = (GlobalIdentifier) readFrom(in);
		destination = (GlobalIdentifier) readFrom(in);
		jobInfo = (JobInfo) readFrom(in);
		body = (Message) readFrom(in);
	}
}
