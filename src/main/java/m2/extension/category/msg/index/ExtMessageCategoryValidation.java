/*
 * Handles an external category validation request by forwarding it to the node that owns the
 * collection and relaying a boolean answer back to the external caller. The runnable resolves the
 * destination from the request's collection ID and registers a future. It then dispatches a
 * CategoryValidationReqMsg tagged with that future's ID and blocks until the reply fills the
 * future. Slot 0 of the reply goes back as the response.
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
import aiur.stargate.msg.type.BooleanT;

import m2.core.service.CollectionDestinationFactory;
import m2.extension.category.msg.management.categoryRecommend.CategoryValidationReqMsg;

public class ExtMessageCategoryValidation extends ExtNetMessage {

	public ExtMessageCategoryValidation() {
		
	}

	@Override
	public Transmitable getInstance() {
		return new ExtMessageCategoryValidation();
	}

	@Override
	public ExtFailOverRunnable extractNxRunnable() {
		
		return new ExtFailOverRunnable(this) {
			public void runReal() throws InterruptedException, NxException
			{
				String collectionID = ((CategoryValidationReqT) m_ExtRequest).getCollectionID();
				
				GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
				GlobalIdentifier destination = CollectionDestinationFactory.getCollectionGid(collectionID);
				
				FutureData future = new FutureData("CategoryValidationReqT", 0);
				// The future must be registered before the message is built, because its ID is
				// what the JobInfo carries to the remote side.
				int futureId = addFuture(future);
				
				JobInfo jobInfo = new JobInfo(getJobID(), futureId);
				CategoryValidationReqMsg msg = new CategoryValidationReqMsg(source, destination, jobInfo,
						(CategoryValidationReqT) m_ExtRequest);
				
				Dispatcher.putMessageIfAvailable(msg);
				// Blocks this worker until the reply completes the future; no timeout is given
				// here.
				future.take();
				
				Message data = future.extractData();
				
				// The reply is expected to hold a BooleanT at slot 0; any other type fails this
				// cast with ClassCastException.
				BooleanT result = (BooleanT) data.get(0);
				ExtResponse response = new ExtResponse(1, result);
				
				ExtMessageCategoryValidation.this.send(response);
			}
		};
	}
	
}
