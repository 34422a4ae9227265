/*
 * Asks a server whether a value is valid for a category field in one collection, then sends back
 * the answer. The request object sits in slot 0 of a one-slot body. The runnable reads it through
 * getInfo, looks up the collection's category index manager and asks it for the validation result.
 * It then dispatches a CategoryValidationResMsg carrying that result as a BooleanT.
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
import aiur.stargate.msg.type.BooleanT;

import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.core.service.index.IndexManager;
import m2.extension.category.CategoryIndexManager;
import m2.extension.category.msg.index.CategoryValidationReqT;

public class CategoryValidationReqMsg extends NxMessage {

	public CategoryValidationReqMsg() {

	}

	public CategoryValidationReqMsg(GlobalIdentifier source,
			GlobalIdentifier destination, JobInfo jobInfo,
			CategoryValidationReqT categoryValidationReq) {

		// The superclass gets a null body, so the one-slot Message is created here before the
		// request is stored in it.
		super(false, source, destination, jobInfo, null);

		body = new Message(1);
		
		body.set(0, categoryValidationReq);
	}

	@Override
	public Transmitable getInstance() {
		return new CategoryValidationReqMsg();
	}

	/**
	 * Casts slot 0 back to the request type, relying on the body set by the field constructor.
	 */
	public CategoryValidationReqT getInfo() {
		return (CategoryValidationReqT) body.get(0);
	}
	
	@Override
	public FailOverRunnable extractNxRunnable() {

		return new FailOverRunnable() {

			@Override
			public void runReal() throws InterruptedException, NxException {
				
				CategoryValidationReqT request = CategoryValidationReqMsg.this.getInfo();
				
				String collectionID = request.getCollectionID();
				
				String categoryField = request.getCategoryField().toUpperCase().trim(); //공백 제거 & 대문자로 변환하여 검색
				
				String categoryValue = request.getCategoryValue();
				
				CollectionService cs = CoreService.getInstance().getCollectionService(collectionID);
				
				IndexManager index = cs.getIndex();
				
				// The cast assumes the collection's category manager is a CategoryIndexManager;
				// the field is normalized before the lookup, but the value is passed unchanged.
				CategoryIndexManager cm = (CategoryIndexManager) index.getCategoryManager();
				
				boolean validationResult = cm.getCategoryValidationResult(categoryField, categoryValue);
				
				BooleanT result;
				
				if(validationResult){
					result = new BooleanT(true);
				}else{
					result = new BooleanT(false);
				}
				
				// The reply goes back to this request's source, with its jobInfo.
				CategoryValidationResMsg resMsg = new CategoryValidationResMsg(CategoryValidationReqMsg.this.destination,
						CategoryValidationReqMsg.this.source, CategoryValidationReqMsg.this.jobInfo, result);
				
				Dispatcher.putMessageIfAvailable(resMsg);
				
			}

			@Override
			public void finalizeRun() throws InterruptedException, NxException {
			}
		};
	}

}
