/*
 * Stand-in for the host's maker of large data transfer senders.
 */
package aiur.nexus.network.ldt;

import aiur.nexus.msg.GlobalIdentifier;

public class LdtSenderFactory {

	/** A sender to the receiver listening at ip:port (the stream is not compressed here). */
	public LdtSender getLdtCompressSender(GlobalIdentifier destination, String ip, int port) {
		return new LdtSender(ip, port);
	}
}
