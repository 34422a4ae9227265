/*
 * Stand-in for the host's aiur.nexus.msg.JobInfo: the job and the future of that job a reply is for.
 */
package aiur.nexus.msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class JobInfo extends Transmitable {
	private static final long serialVersionUID = 1L;
	private long jobId;
	private int futureId;

	public JobInfo() {
	}

	public JobInfo(long jobId, int futureId) {
		this.jobId = jobId;
		this.futureId = futureId;
	}

	/** The key of the future this job information points at. */
	String key() {
		return jobId + ":" + futureId;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeLong(out, jobId);
		ByteUtil.writeInt(out, futureId);
	}

	public void deserialize(InputStream in) throws IOException {
		jobId = ByteUtil.readLong(in);
		futureId = ByteUtil.readInt(in);
	}

	public Transmitable getInstance() {
		return new JobInfo();
	}
}
