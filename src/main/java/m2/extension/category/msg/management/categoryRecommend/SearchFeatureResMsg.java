/*
 * Reply to a feature search request. The body is a one-slot Message whose slot 0 holds the
 * SearchFeatureResT, or null when the server found no FeatureResult. The Message is attached
 * through setBody after the superclass is given a null body. Both runnable methods are empty, so
 * receiving it does no work here.
 */
package m2.extension.category.msg.management.categoryRecommend;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

import m2.extension.category.msg.index.SearchFeatureResT;

public class SearchFeatureResMsg extends FutureResMsg {
	
	public SearchFeatureResMsg() {
		
	}

	public SearchFeatureResMsg(GlobalIdentifier source,
			GlobalIdentifier destination, JobInfo jobInfo, SearchFeatureResT result) {
		
		super(source, destination, jobInfo, null);
		
		Message realData = new Message(1);
		realData.set(0, result);
		super.setBody(realData);
	}

	@Override
	public FailOverRunnable extractNxRunnable() {

		return new FailOverRunnable() {

			@Override
			public void runReal() throws InterruptedException, NxException {
				
			}
			
			@Override
			public void finalizeRun() throws InterruptedException, NxException {}
		};
	}
 
	@Override
	public Transmitable getInstance() {
		return null;
	}

}
