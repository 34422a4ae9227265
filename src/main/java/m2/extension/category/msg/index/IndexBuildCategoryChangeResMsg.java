/*
 * Carries the boolean outcome of the category change back as a future response, stored in a
 * one-slot body with the flag at slot 0. Its own runnable has empty bodies.
 */
package m2.extension.category.msg.index;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class IndexBuildCategoryChangeResMsg extends FutureResMsg {

	public IndexBuildCategoryChangeResMsg() {
	}

	public IndexBuildCategoryChangeResMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, boolean success) {
		// Null is passed as the data here, and setBody then installs the one-slot message holding
		// the success flag.
		super(source, destination, jobInfo, null);
		Message realData = new Message(1);
		realData.setBoolean(0, success);
		super.setBody(realData);
	}

	@Override
	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {
			@Override
			public void finalizeRun() throws InterruptedException, NxException {
			}

			@Override
			public void runReal() throws InterruptedException, NxException {
			}
		};
	}

	@Override
	public Transmitable getInstance() {
		return new IndexBuildCategoryChangeResMsg();
	}
}
