/*
 * Applies stop-category dictionaries to collections on the node that runs it and reports how many
 * were replaced. The request body holds one DataT that maps collection IDs to dictionaries.
 * extractNxRunnable wraps the body in a StopcategoryApply runnable. Its runReal first expands an
 * integration request, then replaces each collection's dictionary, then asks for a cache clear on
 * the listed collections, and last queues a StopcategoryApplyResMsg with the count.
 */
package m2.extension.category.msg.management.stopcategory;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureFailOverRunnable;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.DataT;

import java.util.List;

import m2.core.index.ExtensionIndexManager;
import m2.core.service.CategoryDictionaryService;
import m2.core.service.CoreService;
import m2.core.service.CoreSettingService;
import m2.core.service.index.IndexManager;
import m2.extension.category.msg.StopcategoryDictionary;
import m2.space.cache.msg.CacheClearMsg;

public class StopcategoryApplyReqMsg extends NxMessage {

	public StopcategoryApplyReqMsg() {
		super();
	}

	public StopcategoryApplyReqMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo info, DataT stopcategory) {
		super(false, source, destination, info, new Message(1));
		body.set(0, stopcategory);
	}

	@Override
	public Transmitable getInstance() {
		return new StopcategoryApplyReqMsg();
	}	

	class StopcategoryApply extends FutureFailOverRunnable {
		public StopcategoryApply(GlobalIdentifier source, GlobalIdentifier destination, JobInfo info) {
			super(source, destination, info);
		}

		@Override
		public void runReal() throws NxException, InterruptedException {

			System.out.println("StopcategoryApply Message start");
			
			// The cast relies on slot 0 holding the DataT stored by the four-argument constructor.
			DataT dictionaries = (DataT)StopcategoryApplyReqMsg.this.body.get(0);
			dictionaries = checkIntegratedRequest(dictionaries);
			
			List<String> collectionIDs = dictionaries.keySet();
			
			int replaces = 0;

			System.out.println("collectionIDs.size() = " + collectionIDs.size());
			
			// replace
			for (int i=0; i<collectionIDs.size(); i++) {
				String collectionID = collectionIDs.get(i);
				IndexManager im = CoreService.getInstance().getCollectionService(collectionID).getIndex();
				ExtensionIndexManager eIndexManager = im.getCategoryManager();
				CategoryDictionaryService cService = eIndexManager.getDictionaryService();
				
				System.out.println("collectionIDs.get(" + i+ ") = " + collectionID);
				
				// A collection without a dictionary service is skipped and not counted, so
				// replaces can be below the number of IDs; with 3 IDs and one null service,
				// replaces is 2.
				if (cService != null) {
					System.out.println("replaceDictionary");
					cService.getStopcategory().replace((StopcategoryDictionary)(dictionaries.get(collectionID)));

					replaces++;
				}
			}
			
			//Clear 요청 함.
			String [] collections = new String[collectionIDs.size()];
			// The cache clear covers every requested ID, including the ones skipped above.
			for (int i=0; i<collections.length; i++) {
				collections[i] = collectionIDs.get(i);
			}
			CacheClearMsg.sendClear(collections);
			
			//resMsg
			Dispatcher.getInstance().put2Queue(new StopcategoryApplyResMsg(this.source, this.destination, this.jobInfo, replaces));
			
			System.out.println("StopcategoryApply Message end");
		}

		// an integration request carries one dictionary that is applied to every collection
		private DataT checkIntegratedRequest(DataT dictionaries) throws NxException {
			List<String> collectionIds = dictionaries.keySet();
			// Only a map whose single key is the INTEGRATION_REQUEST constant is expanded. Any
			// other map passes through unchanged, including one that has that key alongside real
			// IDs.
			if (collectionIds.size() == 1 && ExtMessageStopcategoryApply.INTEGRATION_REQUEST.equals(collectionIds.get(0))) {
				Transmitable data = dictionaries.get(ExtMessageStopcategoryApply.INTEGRATION_REQUEST);
				collectionIds = CoreSettingService.getInstance().getCollectionList();
				DataT dataT = new DataT(collectionIds.size());
				for(String collectionID:collectionIds)
					dataT.put(collectionID, data);
				dictionaries = dataT;
			}
			return dictionaries;
		}
	}

	@Override
	public FailOverRunnable extractNxRunnable() {
		// The source is this node and the destination is the admin node, so the response queued by
		// runReal carries these two identifiers.
		return new StopcategoryApply(
				NetworkManager.getInstance().getMyGid(),
				NetworkManager.getInstance().getAdminGid(),
				super.jobInfo);
	}
}
