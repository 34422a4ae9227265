/*
 * Reply to a category validation request. The body is a one-slot Message whose slot 0 holds the
 * BooleanT result. The superclass is given a null body, and the Message is attached afterwards
 * through setBody. Both runnable methods are empty, so receiving it triggers no work here.
 */
package m2.extension.category.msg.management.categoryRecommend;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.BooleanT;

public class CategoryValidationResMsg extends FutureResMsg{

	public CategoryValidationResMsg() {
		
	}
	
	public CategoryValidationResMsg(GlobalIdentifier source,
			GlobalIdentifier destination, JobInfo jobInfo, BooleanT result) {
		
		super(source, destination, jobInfo, null);
		
		Message realData = new Message(1);
		realData.set(0, result);
		super.setBody(realData);
	}

	public FailOverRunnable extractNxRunnable() {

		return new FailOverRunnable() {

			public void finalizeRun() throws InterruptedException, NxException {}

			@Override
			public void runReal() throws InterruptedException, NxException {
			}
		};
	}

	public Transmitable getInstance() {
		return new CategoryValidationResMsg();
	}
}
