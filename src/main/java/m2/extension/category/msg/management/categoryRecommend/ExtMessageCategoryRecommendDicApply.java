/*
 * External request that pushes a single category-recommend dictionary to every configured server;
 * the caller supplies the dictionary instead of it being read from a database. The runnable takes
 * the collection ID and the dictionary from the request's DataT, wraps them in a one-slot DataT
 * keyed by that ID, and passes it to sendDictionaries. That method sends the same apply request to
 * each server and waits on one future per server. It then answers the external caller with an
 * ExtResponse whose code reflects whether any server failed.
 */
package m2.extension.category.msg.management.categoryRecommend;

import aiur.forge.util.DateUtil;
import aiur.nexus.common.NxException;
import aiur.nexus.msg.ExtFailOverRunnable;
import aiur.nexus.msg.FutureData;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.external.ExtNetMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.nexus.setting.client.SettingManagerClient;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtResponse;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;

import java.util.List;

import m2.core.service.CoreSettingService;
import m2.extension.category.msg.CategoryRecommendDictionary;

public class ExtMessageCategoryRecommendDicApply extends ExtNetMessage {

	public Transmitable getInstance() {
		return new ExtMessageCategoryRecommendDicApply();
	}

	public ExtFailOverRunnable extractNxRunnable() {

		return new ExtFailOverRunnable(this) {

			// Shared by sendDictionaries and the finally block in runReal. The finally block logs
			// failure when any server failed, even though no exception was thrown.
			int errorCnt = 0;

			public void runReal() throws NxException, InterruptedException {

				boolean success = false;

				System.out.println("\u25c6 Applying CategoryRecommend Dictionary start : "
						+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));

				try {

					DataT data = (DataT) ExtMessageCategoryRecommendDicApply.this.m_ExtRequest;

					StringT collectionID = (StringT) data.get("collectionID");
					CategoryRecommendDictionary dic = (CategoryRecommendDictionary) data
							.get("dic");

					
					List<String> collections = CoreSettingService.getInstance().getCollectionList();
					String[] collectionIDs = new String[collections.size()];

					for (int j = 0; j < collections.size(); j++) {
						collectionIDs[j] = collections.get(j);
					}

					String[] serverNames = SettingManagerClient.getInstance()
							.getServerNames();

					DataT dictionaries = null;

					System.out.println("[" + collectionID.value
							+ "] Collection apply..");

					// Unlike the database task, a blank ID is not expanded here; the dictionary is
					// always keyed by the given ID.
					dictionaries = new DataT(1);
					dictionaries.put(collectionID.value, dic);

					sendDictionaries(serverNames, dictionaries);

					success = true;
				} finally {
					if (success && errorCnt == 0) {
						System.out
								.println("\u25c6 Applying RecommendCat Dictionary finished : "
										+ DateUtil
												.getFormatString("yyyy-MM-dd HH:mm:ss"));
					}

					else {
						System.out
								.println("\u25c6 Applying RecommendCat Dictionary failed : "
										+ DateUtil
												.getFormatString("yyyy-MM-dd HH:mm:ss"));
					}
				}
			}

			@SuppressWarnings("unused")
			private void sendDictionaries(String[] serverNames,DataT dictionaries) throws InterruptedException, NxException {

				FutureData[] futureList = new FutureData[serverNames.length];

				JobInfo[] jobInfoList = new JobInfo[serverNames.length];

				Message[] futureDataList = new Message[serverNames.length];

				// Every future is registered before any request goes out, so each request's
				// JobInfo already holds its own future ID.
				for (int i = 0; i < serverNames.length; i++) {
					futureList[i] = new FutureData("CategoryRecommendDictionary", i);

					int futureId = addFuture(futureList[i]);

					jobInfoList[i] = new JobInfo(getJobID(), futureId);
				}

				for (int i = 0; i < serverNames.length; i++) {
					
					GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
					GlobalIdentifier destination = NetworkManager.getInstance().getServerGid(serverNames[i]);

					CategoryRecommendApplyReqMsg reqMsg = new CategoryRecommendApplyReqMsg(
							source, destination, jobInfoList[i], dictionaries);
					
					Dispatcher.putMessageIfAvailable(reqMsg);
				}

				// Waits up to 1,800,000 ms (30 minutes) for all servers.
				FutureData.take(futureList, 1800000L);

				String errorStream = "Servers ";

				for (int i = 0; i < serverNames.length; i++) {
					if (futureList[i].errorCode() > 0)
						futureDataList[i] = futureList[i].extractData();
					else {
						errorCnt++;

						errorStream = errorStream + "[" + serverNames[i]
								+ "] ";
					}
				}

				if (errorCnt > 0) {
					System.err.println("Fail to send: " + errorStream);
				}

				// The code is 1 when every server succeeded and -1 otherwise; e.g. one failure
				// among three servers gives -1. The response is sent from inside sendDictionaries,
				// so an exception before this point means no ExtResponse is sent from here.
				ExtResponse response = new ExtResponse(errorCnt == 0 ? 1 : -1);

				ExtMessageCategoryRecommendDicApply.this.send(response);
			}
		};
	}
}
