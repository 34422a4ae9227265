/*
 * Serves an external feature-list request by routing a FeatureListReqMsg to the collection's node
 * and returning the FeatureListResT it gets back. The collection ID picks the destination. The
 * future's ID rides in the JobInfo so the reply built by FeatureListReqMsg can complete it. The
 * runnable waits on that future before sending anything.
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

public class ExtMessageFeatureList extends ExtNetMessage {

	public ExtMessageFeatureList() {
	}

	public Transmitable getInstance() {
		return new ExtMessageFeatureList();
	}

	public ExtFailOverRunnable extractNxRunnable() {
		
		return new ExtFailOverRunnable(this) {
			public void runReal() throws NxException, InterruptedException
			{
				String collectionID = ((FeatureListReqT) m_ExtRequest).getCollectionID();
				
				GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
				GlobalIdentifier destination = CollectionDestinationFactory.getCollectionGid(collectionID);
				
				FutureData future = new FutureData("FeatureListReq", 0);
				int futureId = addFuture(future);
				
				JobInfo jobInfo = new JobInfo(getJobID(), futureId);
				FeatureListReqMsg message = new FeatureListReqMsg(source, destination, jobInfo,(FeatureListReqT) m_ExtRequest);
				
				// Dispatch comes after the future is registered, so the future exists before any
				// reply can be routed to it.
				Dispatcher.putMessageIfAvailable(message);
				future.take();
				
				Message data = future.extractData();
				// FeatureListReqMsg's reply carries the FeatureListResT at slot 0; a different
				// type there would fail this cast.
				FeatureListResT keyListRes = (FeatureListResT) data.get(0);
				ExtResponse response = new ExtResponse(1, keyListRes);
				ExtMessageFeatureList.this.send(response);
			}
		};
	}
}
