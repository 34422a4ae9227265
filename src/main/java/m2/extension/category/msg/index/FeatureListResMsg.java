package m2.extension.category.msg.index;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

/**
 * This is a future response message for FeatureList Message
 * 
 * @see ExtMessageFeatureList
 * @see FeatureListResT
 */
public class FeatureListResMsg extends FutureResMsg {

	public FeatureListResMsg() {
	}

	/**
	 * @param source
	 * @param destination
	 * @param jobInfo
	 * @param featureListRes
	 */
	public FeatureListResMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, FeatureListResT featureListRes) {
		super(source, destination, jobInfo, null);
		Message realData = new Message(1);
		realData.set(0, featureListRes);
		super.setBody(realData);
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {

			public void runReal() throws InterruptedException, NxException {
				// do nothing
			}

			public void finalizeRun() throws InterruptedException, NxException {
			}
		};
	}

	public Transmitable getInstance() {
		return new FeatureListResMsg();
	}
}
