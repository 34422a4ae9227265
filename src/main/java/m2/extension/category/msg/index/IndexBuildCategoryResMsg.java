/*
 * Reports the category index build result as a future response whose three-slot body holds the
 * success flag, the CollectionStatus, and the exception wrapped in ThrowableT. Its own runnable
 * has empty bodies.
 */
package m2.extension.category.msg.index;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.ThrowableT;

import m2.context.database.entity.CollectionStatus;

public class IndexBuildCategoryResMsg extends FutureResMsg {

	public IndexBuildCategoryResMsg() {
	}

	public IndexBuildCategoryResMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, boolean success, CollectionStatus status) {
		// The five-argument form passes a null exception, so slot 2 then holds a ThrowableT built
		// from null.
		this(source, destination, jobInfo, success, status, null);
	}
	
	public IndexBuildCategoryResMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, boolean success, CollectionStatus status, NxException ex) {
		// Null is passed as the data here, and setBody then installs the three-slot message in its
		// place.
		super(source, destination, jobInfo, null);
		Message realData = new Message(3);
		realData.setBoolean(0, success);
		realData.set(1, status);
		realData.set(2, new ThrowableT(ex));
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
		return new IndexBuildCategoryResMsg();
	}
}
