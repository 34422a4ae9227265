/*
 * Carries the result of a category index send back to the requester. The body holds a single
 * boolean in slot 0. Its runnable's runReal is empty, so on arrival nothing runs beyond what
 * FutureResMsg and FutureFailOverRunnable themselves do.
 */
package m2.extension.category.msg.index;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureFailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class IndexBuildCategorySendResMsg extends FutureResMsg {
	public IndexBuildCategorySendResMsg() {}
	public IndexBuildCategorySendResMsg(GlobalIdentifier source, GlobalIdentifier destination,
			JobInfo jobInfo, boolean success){
		super(source, destination, jobInfo);
		Message message = new Message(1);
		message.setBoolean(0, success);
		super.setBody(message);
	}

	public Transmitable getInstance() {
		return new IndexBuildCategorySendResMsg();
	}

	public FailOverRunnable extractNxRunnable() {
		return new FutureFailOverRunnable(destination, source, jobInfo) {
			public void runReal() throws NxException, InterruptedException {
			}
		};
	}
}
