/*
 * Carries the response that StopcategoryApplyReqMsg's runnable queues. It holds the number of
 * collections whose stop-category dictionary was replaced, stored at index 0 of a one-slot body.
 */
package m2.extension.category.msg.management.stopcategory;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class StopcategoryApplyResMsg extends FutureResMsg {

	public StopcategoryApplyResMsg(GlobalIdentifier source,
			GlobalIdentifier destination, JobInfo info, int replaces) {
		super(source, destination, info);

		Message body = new Message(1/*replaces*/);
		body.setInt(0, replaces);
		
		super.setBody(body);
	}

	public StopcategoryApplyResMsg() {
		super();
	}

	/**
	 * Both methods are empty, so handling this message runs no local work.
	 */
	@Override
	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {	
			@Override
			public void finalizeRun() throws InterruptedException, NxException {
			}
			@Override
			public void runReal() throws NxException {
			}			
		};
	}

	@Override
	public Transmitable getInstance() {
		return new StopcategoryApplyResMsg();
	}
}
