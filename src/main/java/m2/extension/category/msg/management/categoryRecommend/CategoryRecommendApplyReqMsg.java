/*
 * Runs on each receiving server to install category-recommend dictionaries pushed from the task
 * side. The message body holds one DataT keyed by collection ID. extractNxRunnable wraps it in a
 * runnable that walks those keys and replaces each collection's recommend dictionary wherever that
 * collection has a dictionary service. It then sends a cache clear for all the keys and queues a
 * CategoryRecommendApplyResMsg that carries the replace count back under the same jobInfo.
 */
package m2.extension.category.msg.management.categoryRecommend;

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
import m2.core.service.index.IndexManager;
import m2.extension.category.msg.CategoryRecommendDictionary;
import m2.space.cache.msg.CacheClearMsg;

public class CategoryRecommendApplyReqMsg extends NxMessage {

	public CategoryRecommendApplyReqMsg() {
	}

	/**
	 * Builds a one-slot body whose slot 0 is the DataT that runReal reads back by casting, so it
	 * must map collection IDs to CategoryRecommendDictionary values.
	 */
	public CategoryRecommendApplyReqMsg(GlobalIdentifier source,
			GlobalIdentifier destination, JobInfo jobInfo,
			DataT dictionaries) {
		
		super(false, source, destination, jobInfo, new Message(1));
		
		body.set(0, dictionaries);
	}

	public Transmitable getInstance() {
		return new CategoryRecommendApplyReqMsg();
	}

	public FailOverRunnable extractNxRunnable() {

		// The runnable is addressed from this node to the admin node and keeps the request's
		// jobInfo, which the sending task built from its job ID and a future ID.
		return new CategoryRecommendApplyReqMsg.RecommendCatApply(
				NetworkManager.getInstance().getMyGid(),
				NetworkManager.getInstance().getAdminGid(),
				this.jobInfo);
	}

	class RecommendCatApply extends FutureFailOverRunnable {

		public RecommendCatApply(GlobalIdentifier source,
				GlobalIdentifier destination, JobInfo jobInfo) {
			super(source, destination, jobInfo);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void runReal() throws NxException, InterruptedException {

			DataT dictionaries = (DataT) CategoryRecommendApplyReqMsg.this.body.get(0);

			List<String> collectionIDs = dictionaries.keySet();

			int replaces = 0;

			for (int i = 0; i < collectionIDs.size(); i++) {

				String collectionID = collectionIDs.get(i);

				IndexManager indexManager = CoreService.getInstance()
						.getCollectionService(collectionID).getIndex();

				ExtensionIndexManager service = indexManager
						.getCategoryManager();

				CategoryDictionaryService cService = service.getDictionaryService();

				// Collections without a dictionary service are skipped and not counted; e.g. keys
				// A and B where only A has a service give replaces = 1.
				if (cService != null) {

					cService.getCategoryRecommend().replace(
							(CategoryRecommendDictionary) dictionaries
									.get(collectionID));

					replaces++;
				}
				
			}
			
			// The cache clear still covers every key, including the skipped ones.
			String[] collections = new String[collectionIDs.size()];
			for (int i = 0; i < collections.length; i++)
				collections[i] = collectionIDs.get(i);

			// cache clear
			CacheClearMsg.sendClear(collections);
			
			Dispatcher.getInstance().put2Queue(
					new CategoryRecommendApplyResMsg(source, destination,
							jobInfo, replaces));
		}
		
	}
}
