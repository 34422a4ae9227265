/*
 * Asks a server for feature data on a search term within one collection's category field, then
 * sends the answer back. The request object lives in slot 0 of a one-slot body. The runnable reads
 * it, looks up the collection's CategoryIndexManager and asks for a FeatureResult. It copies that
 * result's feature, xq and df into a SearchFeatureResT for the reply.
 */
package m2.extension.category.msg.management.categoryRecommend;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.core.service.index.IndexManager;
import m2.extension.category.CategoryIndexManager;
import m2.extension.category.FeatureResult;
import m2.extension.category.msg.index.SearchFeatureReqT;
import m2.extension.category.msg.index.SearchFeatureResT;

public class SearchFeatureReqMsg extends NxMessage {
	
	public SearchFeatureReqMsg() {

	}

	public SearchFeatureReqMsg(GlobalIdentifier source, GlobalIdentifier destination,
			JobInfo jobInfo, SearchFeatureReqT searchFeatureReq) {
		
		// The superclass gets a null body, so the one-slot Message is built here before the
		// request is stored in it.
		super(false, source, destination, jobInfo, null);
		
		body = new Message(1);
		
		body.set(0, searchFeatureReq);
	}
	
	public SearchFeatureReqT getInfo() {
		return (SearchFeatureReqT) body.get(0);
	}

	@Override
	public Transmitable getInstance() {
		return new SearchFeatureReqMsg();
	}

	@Override
	public FailOverRunnable extractNxRunnable() {

		return new FailOverRunnable() {

			@Override
			public void runReal() throws InterruptedException, NxException {
				
				SearchFeatureReqT request = SearchFeatureReqMsg.this.getInfo();
				
				String collectionID = request.getCollectionID();
				
				// The field name is passed as given, without the trimming and upper-casing that
				// the validation request applies.
				String categoryField = request.getCategoryField();
				
				String searchTerm = request.getSearchTerm();
				
				CollectionService cs = CoreService.getInstance()
						.getCollectionService(collectionID);
				
				IndexManager index = cs.getIndex();
				
				CategoryIndexManager cm = (CategoryIndexManager) index.getCategoryManager();
				
				FeatureResult fr = cm.getFeatureResult(categoryField, searchTerm);
				
				SearchFeatureResT result = null;
				
				// When no FeatureResult comes back, the result stays null and a reply is still
				// sent, carrying null in its slot.
				if(fr != null){
					result = new SearchFeatureResT(fr.getFeature(), fr.getXq(), fr.getDf());
				}
				
				// The reply goes back to this request's source, with its jobInfo.
				SearchFeatureResMsg resMsg = new SearchFeatureResMsg(SearchFeatureReqMsg.this.destination,
						SearchFeatureReqMsg.this.source, SearchFeatureReqMsg.this.jobInfo, result);
				Dispatcher.putMessageIfAvailable(resMsg);
			}
			
			@Override
			public void finalizeRun() throws InterruptedException, NxException {}
		};
	}
 
}
