/*
 * Stand-in for the host's aiur.nexus.msg.FutureResMsg: a reply; where it arrives it completes the
 * future of its job information with its body.
 */
package aiur.nexus.msg;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class FutureResMsg extends NxMessage {
	private static final long serialVersionUID = 1L;

	public FutureResMsg() {
	}

	public FutureResMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo) {
		super(source, destination, jobInfo);
	}

	public FutureResMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, Message body) {
		super(false, source, destination, jobInfo, body);
	}

	public void setBody(Message body) {
		this.body = body;
	}

	/** Nothing runs where a reply arrives; the dispatcher completes the future. */
	public FailOverRunnable extractNxRunnable() {
		return null;
	}

	public Transmitable getInstance() {
		return new FutureResMsg();
	}
}
