/*
 * Stand-in for the host's aiur.nexus.msg.FailOverRunnable: the work a message does where it
 * arrives. Each runnable is a job with its own id; futures it adds are numbered from 0 and
 * completed by replies that carry JobInfo(jobId, futureId). finalizeRun runs when runReal fails.
 */
package aiur.nexus.msg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import aiur.nexus.common.NxException;
import aiur.stargate.msg.Message;

public abstract class FailOverRunnable implements Runnable {
	private static final AtomicLong jobs = new AtomicLong();
	private static final Map<String, FutureData> futures = new ConcurrentHashMap<String, FutureData>();
	private final long jobID = jobs.incrementAndGet();
	private int nextFuture;
	private Throwable failure;

	public abstract void runReal() throws NxException, InterruptedException;

	public void finalizeRun() throws InterruptedException, NxException {
	}

	public long getJobID() {
		return jobID;
	}

	public synchronized int addFuture(FutureData future) {
		int id = nextFuture++;
		futures.put(new JobInfo(jobID, id).key(), future);
		return id;
	}

	/** Completes the future a reply is for: a positive code with the body, or a negative one. */
	public static void complete(JobInfo jobInfo, int code, Message body) {
		FutureData f = jobInfo == null ? null : futures.remove(jobInfo.key());
		if (f != null)
			f.complete(code, body);
	}

	/** Why runReal failed, or null. */
	public Throwable getFailure() {
		return failure;
	}

	/** Runs runReal, and finalizeRun when it fails; true when runReal succeeded. */
	public boolean runAndFinalize() {
		try {
			runReal();
			return true;
		} catch (Throwable t) {
			failure = t;
			t.printStackTrace();
			try {
				finalizeRun();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	public void run() {
		runAndFinalize();
	}
}
