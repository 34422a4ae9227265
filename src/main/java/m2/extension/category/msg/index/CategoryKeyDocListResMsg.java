/*
 * Carries the ResultSet of a key document search back to the ExtMessageCategoryKeyDocList waiting
 * on its future.
 */
package m2.extension.category.msg.index;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

import m2.context.msg.protocol.result.ResultSet;

/**
 * Reply to CategoryKeyDocListReqMsg. Slot 0 holds the ResultSet.
 */
public class CategoryKeyDocListResMsg extends FutureResMsg {

	public CategoryKeyDocListResMsg() {
	}

	public CategoryKeyDocListResMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, ResultSet resultSet) {
		super(source, destination, jobInfo, null);
		// The result goes in slot 0 of the body, which is where the waiter reads it after
		// extractData.
		Message realData = new Message(1);
		realData.set(0, resultSet);
		super.setBody(realData);
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {

			// Running the reply does nothing; only its body matters to the receiver.
			public void runReal() throws InterruptedException, NxException {
			}

			public void finalizeRun() throws InterruptedException, NxException {
			}
		};
	}

	public Transmitable getInstance() {
		return new CategoryKeyDocListResMsg();
	}
}
