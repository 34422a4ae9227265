/*
 * Turns an external Query into an internal CategoryKeyDocListReqMsg. The message is routed to the
 * node that owns the query's collection. The runnable registers a future, dispatches the request
 * and blocks until the reply fills the future. It then sends the ResultSet back to the external
 * caller. The future id travels inside JobInfo, and the reply must carry it back to match.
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

import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.result.ResultSet;
import m2.core.service.CollectionDestinationFactory;

/**
 * Answers a Query for the documents whose categorize fields hold a category key, as a ResultSet.
 */
public class ExtMessageCategoryKeyDocList extends ExtNetMessage {

	public ExtMessageCategoryKeyDocList() {
	}

	public Transmitable getInstance() {
		return new ExtMessageCategoryKeyDocList();
	}

	public ExtFailOverRunnable extractNxRunnable() {

		return new ExtFailOverRunnable(this) {
			public void runReal() throws NxException, InterruptedException
			{
				String collectionID = new String(((Query) m_ExtRequest).getFromField());

				GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
				// The target node is looked up by the collection id named in the query's from
				// field.
				GlobalIdentifier destination = CollectionDestinationFactory.getCollectionGid(collectionID);

				// The future is registered before dispatch so a reply can never arrive without a
				// future waiting for it.
				FutureData future = new FutureData("CategoryKeyDocListReq", 0);
				int futureId = addFuture(future);

				JobInfo jobInfo = new JobInfo(getJobID(), futureId);
				CategoryKeyDocListReqMsg message = new CategoryKeyDocListReqMsg(source, destination, jobInfo, (Query) m_ExtRequest);

				Dispatcher.putMessageIfAvailable(message);
				// This blocks the runnable's thread until the reply or an error is put into the
				// future.
				future.take();

				// A negative error code means the request failed remotely, and it is reported as
				// an NxException naming the collection.
				if (future.errorCode() < 0) {
					throw new NxException("ExtMessageCategoryKeyDocList", "[ERROR] search key documents", "Cannot search key documents of " + collectionID);
				}
				Message data = future.extractData();
				ResultSet resultSet = (ResultSet) data.get(0);
				ExtResponse response = new ExtResponse(1, resultSet);
				ExtMessageCategoryKeyDocList.this.send(response);
			}
		};
	}
}
