/*
 * Relays an external KeyListReqT to the node owning its collection as a CategoryKeyListReqMsg. It
 * waits on a registered future for the CategoryKeyListResMsg. It then returns the KeyListResT to
 * the external caller. The order of steps matters: add the future, dispatch, take, then check
 * errorCode.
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

import m2.context.msg.ext.body.index.KeyListReqT;
import m2.context.msg.ext.body.index.KeyListResT;
import m2.core.service.CollectionDestinationFactory;

/**
 * Answers a KeyListReqT with the keys of a category index from the keyword on, as KeyListResT.
 */
public class ExtMessageCategoryKeyList extends ExtNetMessage {

	public ExtMessageCategoryKeyList() {
	}

	public Transmitable getInstance() {
		return new ExtMessageCategoryKeyList();
	}

	public ExtFailOverRunnable extractNxRunnable() {

		return new ExtFailOverRunnable(this) {
			public void runReal() throws NxException, InterruptedException
			{
				// The collection id is taken from the request itself and is used only to route and
				// in the error text.
				String collectionID = ((KeyListReqT) m_ExtRequest).getCollectionID();

				GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
				GlobalIdentifier destination = CollectionDestinationFactory.getCollectionGid(collectionID);

				FutureData future = new FutureData("CategoryKeyListReq", 0);
				// The returned id goes into JobInfo so the reply can be matched to this future.
				int futureId = addFuture(future);

				JobInfo jobInfo = new JobInfo(getJobID(), futureId);
				CategoryKeyListReqMsg message = new CategoryKeyListReqMsg(source, destination, jobInfo, (KeyListReqT) m_ExtRequest);

				Dispatcher.putMessageIfAvailable(message);
				// This waits until the remote side answers or fails.
				future.take();

				// A negative error code becomes an NxException, and no response is sent.
				if (future.errorCode() < 0) {
					throw new NxException("ExtMessageCategoryKeyList", "[ERROR] get key list", "Cannot get key list of " + collectionID);
				}
				Message data = future.extractData();
				KeyListResT keyListRes = (KeyListResT) data.get(0);
				ExtResponse response = new ExtResponse(1, keyListRes);
				ExtMessageCategoryKeyList.this.send(response);
			}
		};
	}
}
