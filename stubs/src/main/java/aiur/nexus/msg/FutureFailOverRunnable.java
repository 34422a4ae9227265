/*
 * Stand-in for the host's aiur.nexus.msg.FutureFailOverRunnable: a runnable that answers a waiting
 * job; when it fails, the waiter gets a FutureFailMsg.
 */
package aiur.nexus.msg;

import aiur.nexus.common.NxException;
import aiur.nexus.service.dispatcher.Dispatcher;

public abstract class FutureFailOverRunnable extends FailOverRunnable {
	protected GlobalIdentifier source;
	protected GlobalIdentifier destination;
	protected JobInfo jobInfo;

	public FutureFailOverRunnable(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo) {
		this.source = source;
		this.destination = destination;
		this.jobInfo = jobInfo;
	}

	public void finalizeRun() throws InterruptedException, NxException {
		Dispatcher.putMessageIfAvailable(new FutureFailMsg(source, destination, jobInfo));
	}
}
