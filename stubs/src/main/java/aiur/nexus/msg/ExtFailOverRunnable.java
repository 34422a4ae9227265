/*
 * Stand-in for the host's aiur.nexus.msg.ExtFailOverRunnable: the work of a client request; when
 * it fails, the client is answered with an error.
 */
package aiur.nexus.msg;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.external.ExtNetMessage;

public abstract class ExtFailOverRunnable extends FailOverRunnable {
	private final ExtNetMessage owner;

	public ExtFailOverRunnable(ExtNetMessage owner) {
		this.owner = owner;
	}

	public void finalizeRun() throws InterruptedException, NxException {
		owner.sendError(String.valueOf(getFailure()));
	}
}
