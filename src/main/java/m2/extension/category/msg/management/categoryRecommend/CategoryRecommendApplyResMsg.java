/*
 * Reply to a recommend-dictionary apply request. The body is a one-slot Message whose int slot 0
 * is the number of collections whose dictionary the receiving server replaced. Its runnable leaves
 * runReal and finalizeRun empty, so receiving it runs no work of its own.
 */
package m2.extension.category.msg.management.categoryRecommend;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class CategoryRecommendApplyResMsg extends FutureResMsg {

	public CategoryRecommendApplyResMsg(GlobalIdentifier source,
			GlobalIdentifier destination, JobInfo jobInfo, int replaces) {

		super(source, destination, jobInfo);

		Message message = new Message(1);

		message.setInt(0, replaces);

		super.setBody(message);
	}

	public CategoryRecommendApplyResMsg() {
	}

	public FailOverRunnable extractNxRunnable() {

		return new FailOverRunnable() {

			public void runReal() throws NxException {
			}

			public void finalizeRun() throws InterruptedException, NxException {
			}

		};
	}

	public Transmitable getInstance() {
		return new CategoryRecommendApplyResMsg();
	}

}
