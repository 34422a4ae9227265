/*
 * Stand-in for the host's aiur.nexus.msg.FutureFailMsg: tells a waiting runnable that its request
 * failed; its future completes with a negative code.
 */
package aiur.nexus.msg;

import aiur.stargate.msg.Transmitable;

public class FutureFailMsg extends NxMessage {
	private static final long serialVersionUID = 1L;

	public FutureFailMsg() {
	}

	public FutureFailMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo) {
		super(source, destination, jobInfo);
	}

	public FailOverRunnable extractNxRunnable() {
		return null;
	}

	public Transmitable getInstance() {
		return new FutureFailMsg();
	}
}
