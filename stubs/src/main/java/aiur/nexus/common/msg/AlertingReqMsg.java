/*
 * Stand-in for the host's aiur.nexus.common.msg.AlertingReqMsg: an alert about a failure, printed
 * on the server's output where it arrives.
 */
package aiur.nexus.common.msg;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class AlertingReqMsg extends NxMessage {
	private static final long serialVersionUID = 1L;

	public AlertingReqMsg() {
	}

	public static NxMessage create(NxException e) {
		AlertingReqMsg msg = new AlertingReqMsg();
		msg.source = msg.destination = NetworkManager.getInstance().getAdminGid();
		msg.body = new Message(1);
		msg.body.setString(0, e.getMessage());
		return msg;
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {
			public void runReal() {
				System.out.println("ALERT : " + body.getString(0));
			}
		};
	}

	public Transmitable getInstance() {
		return new AlertingReqMsg();
	}
}
