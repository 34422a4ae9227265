/*
 * Stand-in for the host's m2.space.server.msg.index.IndexChangeReqMsg: a server changes a
 * collection over to the folders it received, and answers the job.
 */
package m2.space.server.msg.index;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;

public class IndexChangeReqMsg extends NxMessage {
	private static final long serialVersionUID = 1L;

	public IndexChangeReqMsg() {
	}

	public IndexChangeReqMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, String collection) {
		super(false, source, destination, jobInfo, new Message(1));
		body.setString(0, collection);
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {
			public void runReal() throws NxException {
				CollectionService cs = CoreService.getInstance().getCollectionService(body.getString(0));
				if (cs == null)
					throw new NxException("IndexChangeReqMsg", "[ERROR] change collection", "Unknown collection : " + body.getString(0));
				cs.change(1000L);
				Message data = new Message(1);
				data.setBoolean(0, true);
				Dispatcher.putMessageIfAvailable(new FutureResMsg(NetworkManager.getInstance().getMyGid(), source, jobInfo, data));
			}
		};
	}

	public Transmitable getInstance() {
		return new IndexChangeReqMsg();
	}
}
