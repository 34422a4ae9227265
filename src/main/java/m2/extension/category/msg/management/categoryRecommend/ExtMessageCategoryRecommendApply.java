/*
 * Task message that rebuilds category-recommend dictionaries from the database and pushes them to
 * every configured server. The runnable reads the collection ID from the external request and
 * picks the target collections. For each target it loads the recommend rows over a pooled
 * connection, turns them into a dictionary, and collects all dictionaries into one DataT keyed by
 * collection. sendDictionaries sends that DataT to each server as a CategoryRecommendApplyReqMsg,
 * waits on one future per server, and records the outcome on the task channel and in the database.
 * The errorCnt field is shared between sendDictionaries and the finally block that logs the final
 * state.
 */
package m2.extension.category.msg.management.categoryRecommend;

import aiur.forge.rdbms.ConnectionFactory;
import aiur.forge.util.DateUtil;
import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureData;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.nexus.setting.client.SettingManagerClient;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import m2.core.service.CoreSettingService;
import m2.extension.category.context.database.entity.CategoryRecommend;
import m2.extension.category.context.database.handler.CategoryRecommendDB;
import m2.extension.category.msg.CategoryRecommendDictionary;
import m2.space.taskmanager.AbstractTaskExtDBMessage;
import m2.space.taskmanager.TaskChannel;
import m2.space.taskmanager.TaskResult;

public class ExtMessageCategoryRecommendApply extends AbstractTaskExtDBMessage {

	public static final String INTEGRATION_REQUEST = "I N T E G R A T I O N";

	public ExtMessageCategoryRecommendApply() {

	}

	@Override
	public Transmitable getInstance() {
		return new ExtMessageCategoryRecommendApply();
	}

	@Override
	public boolean isSystem() {
		return false;
	}

	@Override
	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {

			// Counts servers whose reply was not a success. It lives on the runnable so that the
			// finally block in runReal can see failures that sendDictionaries reports without
			// throwing.
			int errorCnt = 0;

			public void runReal() throws NxException, InterruptedException {

				boolean success = false;

				System.out.println("\u25c6 Applying CategoryRecommend Dictionary start : "
						+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));

				try {

					DataT data = (DataT) ExtMessageCategoryRecommendApply.this.m_ExtRequest;

					// A blank collection ID rebuilds and sends every configured collection, as the
					// stop-category task does; any other ID only that collection.
					StringT collectionID = (StringT) data.get("collectionID");

					// The collection list is copied into an array so it can serve directly as the
					// target set when the ID is blank.
					List<String> collections = CoreSettingService.getInstance().getCollectionList();
					String[] collectionIDs = new String[collections.size()];

					for (int j = 0; j < collections.size(); j++) {
						collectionIDs[j] = collections.get(j);
					}

					String[] serverNames = SettingManagerClient.getInstance().getServerNames();

					CategoryRecommendDB recommendCatDB = new CategoryRecommendDB();

					String[] targets = collectionID.value.trim().equals("") ? collectionIDs : new String[] { collectionID.value };

					// One slot per collection sent. Receiving servers replace only the
					// dictionaries whose keys are present.
					DataT dictionaries = new DataT(targets.length);

					for (String target : targets) {
						System.out.println("[" + target + "] Collection apply..");

						Connection conn = null;

						List<CategoryRecommend> categoryRecommendList = null;

						// The connection is released in finally even when the query throws. Any
						// failure is wrapped in an NxException that ends the run before anything
						// is sent, leaving success false.
						try {
							conn = ConnectionFactory.getConnection();
							categoryRecommendList = recommendCatDB.getRecommendList(conn, target);

						} catch (Exception e) {
							throw new NxException("ExtMessageRecommendApply",
									"[ERROR] get recommend list from RDBMS",
									"Cannot get recommend list from RDBMS.", e);
						} finally {
							if (conn != null) {
								ConnectionFactory.release(conn);
							}
						}

						CategoryRecommendDictionary dic = new CategoryRecommendDictionary(0x4000);

						// Each key/value pair built from the rows becomes one dictionary entry
						// whose value is the whole string as a char array (offset 0, full length).
						Map<String, String> entryMap = CategoryRecommend.makeDicEntry(categoryRecommendList);

						for ( Map.Entry<String, String> entry : entryMap.entrySet() ) {
							String key = entry.getKey();
							char[] value = entry.getValue().toCharArray();
							dic.add(key, value, 0,  value.length);
						}

						dictionaries.put(target, dic);
					}

					sendDictionaries(serverNames, dictionaries);

					success = true;
				} finally {
					// A run that finished sending but had any failed server still logs as failed.
					if (success && errorCnt == 0) {
						System.out.println("\u25c6 Applying RecommendCat Dictionary finished : "
											+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
					}
						
					else {
						System.out.println("\u25c6 Applying RecommendCat Dictionary failed : "
											+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
					}
				}
			}

			private void sendDictionaries(String[] serverNames,DataT dictionaries) throws InterruptedException, NxException {

				// All futures are registered first, each pairing the job ID with its own future ID
				// in a JobInfo, and only then are the requests sent; request i carries
				// jobInfoList[i].
				FutureData[] futureList = new FutureData[serverNames.length];

				JobInfo[] jobInfoList = new JobInfo[serverNames.length];

				Message[] futureDataList = new Message[serverNames.length];

				for (int i = 0; i < serverNames.length; i++) {
					futureList[i] = new FutureData("RecommendDictionary", i);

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

				// Waits for all futures with a limit of 1,800,000 ms, i.e. 30 minutes.
				FutureData.take(futureList, 1800000L);

				String errorStream = "Servers ";

				// A future whose errorCode() is not above zero counts as a failed server. For
				// example, with servers s1 and s2 where only s2 fails, errorStream becomes
				// "Servers [s2] " and errorCnt is 1.
				for (int i = 0; i < serverNames.length; i++) {
					if (futureList[i].errorCode() > 0)
						futureDataList[i] = futureList[i].extractData();
					else {
						errorCnt++;

						errorStream = errorStream + "[" + serverNames[i]
								+ "] ";
					}
				}
				// Failure is reported to the task channel and stored with status 'B'; success
				// stores 'A' with the text "success".
				if (errorCnt > 0) {
					TaskChannel.getInstance().putTaskResult(
							new TaskResult(
									ExtMessageCategoryRecommendApply.this,
									false, errorStream + ", Failed at "
											+ errorCnt + " servers."));

					ExtMessageCategoryRecommendApply.this
							.putResult2DB(
									ExtMessageCategoryRecommendApply.this.jobId,
									'D',
									'B',
									errorStream + ", Failed at " + errorCnt
									+ " servers.");
				} else {
					TaskChannel
							.getInstance()
							.putTaskResult(
									new TaskResult(
											ExtMessageCategoryRecommendApply.this,
											true, "success"));

					ExtMessageCategoryRecommendApply.this
							.putResult2DB(
									ExtMessageCategoryRecommendApply.this.jobId,
									'D', 'A', "success");
				}
			
			}

			public void finalizeRun() throws InterruptedException, NxException {

				// Puts a failed task result with a fixed message on the channel, independent of
				// errorCnt.
				TaskChannel
						.getInstance()
						.putTaskResult(
								new TaskResult(
										ExtMessageCategoryRecommendApply.this,
										false,
										"Cannot apply Recommend Dictionary."));
			}
		};

	}

}
