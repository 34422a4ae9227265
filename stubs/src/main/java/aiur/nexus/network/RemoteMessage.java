/*
 * Stand-in for the host's node-to-node transport: a message for another server travels to it as
 * the body of a request of this class, which hands it to that server's dispatcher.
 */
package aiur.nexus.network;

import aiur.nexus.msg.ExtFailOverRunnable;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.msg.external.ExtNetMessage;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtResponse;

public class RemoteMessage extends ExtNetMessage {
	private static final long serialVersionUID = 1L;

	public ExtFailOverRunnable extractNxRunnable() {
		return new ExtFailOverRunnable(this) {
			public void runReal() {
				Dispatcher.putMessageIfAvailable((NxMessage) m_ExtRequest);
				send(new ExtResponse(1));
			}
		};
	}

	public Transmitable getInstance() {
		return new RemoteMessage();
	}
}
