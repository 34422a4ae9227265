/*
 * Answers an external search-feature request by sending a SearchFeatureReqMsg to the node that
 * owns the named collection and returning the SearchFeatureResT that comes back. The steps run in
 * a fixed order: resolve the destination, register a future, wrap the request with the future's ID
 * in the JobInfo, and dispatch. The runnable then blocks on the future and sends slot 0 of the
 * reply through the outer message.
 */
package m2.extension.category.msg.index;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.ExtFailOverRunnable;
import aiur.nexus.msg.FutureData;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.external.ExtNetMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtResponse;

import m2.core.service.CollectionDestinationFactory;
import m2.extension.category.msg.management.categoryRecommend.SearchFeatureReqMsg;

public class ExtMessageSearchFeature extends ExtNetMessage{
	
	public ExtMessageSearchFeature(){
		
	}
	
	@Override
	public Transmitable getInstance() {
		return new ExtMessageSearchFeature();
	}

	@Override
	public ExtFailOverRunnable extractNxRunnable() {
		
		return new ExtFailOverRunnable(this) {
			public void runReal() throws InterruptedException, NxException
			{
				String collectionID = ((SearchFeatureReqT) m_ExtRequest).getCollectionID();
				
				GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
				GlobalIdentifier destination = CollectionDestinationFactory.getCollectionGid(collectionID);
				
				FutureData future = new FutureData("SearchFeatureReqT", 0);
				// Registration yields the ID that ties the remote reply to this future.
				int futureId = addFuture(future);
				
				JobInfo jobInfo = new JobInfo(getJobID(), futureId);
				SearchFeatureReqMsg msg = new SearchFeatureReqMsg(source, destination, jobInfo, (SearchFeatureReqT) m_ExtRequest);
				
				Dispatcher.putMessageIfAvailable(msg);
				// Waits with no timeout; if no reply arrives, this runnable stays blocked.
				future.take();
				
				Message data = future.extractData();
				
				SearchFeatureResT result = (SearchFeatureResT) data.get(0);
				ExtResponse response = new ExtResponse(1, result);
				
				// The qualified this makes the outer external message, not the anonymous runnable,
				// send the response.
				ExtMessageSearchFeature.this.send(response);
			}
		};
	}
}
