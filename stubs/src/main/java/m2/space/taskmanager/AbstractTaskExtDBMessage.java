/*
 * Stand-in for the host's m2.space.taskmanager.AbstractTaskExtDBMessage: a registered job's
 * message. The server hands it the request body and a job id and runs its runnable as a task; the
 * task reports through TaskChannel and putResult2DB.
 */
package m2.space.taskmanager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.nexus.msg.FailOverRunnable;
import aiur.stargate.msg.Transmitable;

public abstract class AbstractTaskExtDBMessage extends Transmitable {
	private static final long serialVersionUID = 1L;
	protected Transmitable m_ExtRequest;
	protected long jobId;

	public abstract FailOverRunnable extractNxRunnable();

	public abstract boolean isSystem();

	public void setJob(Transmitable request, long jobId) {
		this.m_ExtRequest = request;
		this.jobId = jobId;
	}

	/** Records the job's end (type, result 'A' success or 'B' failure, message) on the server's output. */
	public void putResult2DB(long jobId, char type, char result, String message) {
		System.out.println("JOB " + jobId + " " + type + " " + result + " : " + message);
	}

	public void serialize(OutputStream out) throws IOException {
		writeTo(m_ExtRequest, out);
	}

	public void deserialize(InputStream in) throws IOException {
		m_ExtRequest = readFrom(in);
	}
}
