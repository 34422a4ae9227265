/*
 * Runs the change step of a category index build for one collection and replies with
 * IndexBuildCategoryChangeResMsg. When mirroring is on, it first dispatches one
 * IndexBuildCategorySendReqMsg per mirror and waits on their futures. It then sends
 * IndexChangeReqMsg to each mirror and waits again, and any failure in either round throws. Next
 * it calls cs.change, broadcasts setting-migration and cache clear messages, and may delete the
 * old index and repository directories and run the post-index script. The collection lock is
 * released in runReal's finally block and again by finalizeRun.
 */
package m2.extension.category.msg.index;

import aiur.forge.util.DateUtil;
import aiur.forge.util.FileUtil;
import aiur.nexus.common.NxException;
import aiur.nexus.common.msg.AlertingReqMsg;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureData;
import aiur.nexus.msg.FutureFailMsg;
import aiur.nexus.msg.FutureFailOverRunnable;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import m2.context.msg.status.IndexingStatus;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.collection.Mirror;
import m2.context.setting.collection.MirrorSettingType;
import m2.core.service.CollectionLock;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.core.service.CoreSettingService;
import m2.core.service.index.PostIndexScriptRunner;
import m2.space.cache.msg.CacheClearMsg;
import m2.space.server.msg.index.IndexChangeReqMsg;
import m2.space.server.msg.index.MigrateCollectionSettingReqMsg;

public class IndexBuildCategoryChangeReqMsg extends NxMessage {
	
	private static final String SERVICE = "IndexBuildCategoryChangeReqMsg";
	
	public IndexBuildCategoryChangeReqMsg() {
	}

	/**
	 * The body has a single slot, holding the collection ID at slot 0, which getCollectionID reads
	 * back.
	 */
	public IndexBuildCategoryChangeReqMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, String collectionID) {
		super(source, destination, jobInfo);
		body = new Message(1);
		body.setString(0, collectionID);
	}

	public String getCollectionID() {
		return body.getString(0);
	}

	@Override
	public Transmitable getInstance() {
		return new IndexBuildCategoryChangeReqMsg();
	}

	@Override
	public FailOverRunnable extractNxRunnable() {
		return new FutureFailOverRunnable(destination, source, jobInfo) {

			@Override
			public void runReal() throws NxException, InterruptedException {
				System.out.println("◆ Change Start : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
				String collectionID = getCollectionID();
				
				CollectionService cs = CoreService.getInstance().getCollectionService(collectionID);
				// This lock object is only released in the finally block near the end of runReal,
				// so any exception thrown before that try block leaves this method without
				// reaching it.
				CollectionLock lock = new CollectionLock(cs.getBaseDirectory());
				IndexingStatus.getInstance(collectionID).set(6, -1, System.currentTimeMillis());
				
				CollectionSetting cSetting = CoreSettingService.getInstance().getCollectionSetting(collectionID);
				NetworkManager networkManager = NetworkManager.getInstance();
				MirrorSettingType mirrorSetting = cSetting.getMirrorSetting();
				
				int sequence = cs.getSequence();
				// The suffix is computed before cs.change runs, from the sequence at entry. A
				// sequence of 1 gives "index" and "repository", and any other value gives "index1"
				// and "repository1".
				String append = sequence == 1 ? "" : "1";
				
				// send collection
				if (mirrorSetting != null && mirrorSetting.isUseMirror() && mirrorSetting.getMirror() != null) {
					IndexingStatus.getInstance(collectionID).set(5, -1, System.currentTimeMillis());
					List<Mirror> mirrorList = mirrorSetting.getMirror();
					int mirrorSize = mirrorSetting.getMirror().size();
					FutureData[] futureDataList = new FutureData[mirrorSize];
					int[] futureIdList = new int[mirrorSize];
					GlobalIdentifier[] mirrorServerGids = new GlobalIdentifier[mirrorSize];

					// All futures are registered before any request is dispatched. This way the
					// JobInfo of each request can carry the future id that its reply has to
					// complete.
					for (int i = 0; i < mirrorSize; i++) {
						futureDataList[i] = new FutureData("FullIndexSend-" + i, i);
						futureIdList[i] = addFuture(futureDataList[i]);
					}

					for (int i = 0; i < mirrorSize; i++) {
						Mirror mirror = mirrorList.get(i);
						String mirrorServer = mirror.getName();
						GlobalIdentifier mirrorSource = networkManager.getMyGid();
						GlobalIdentifier mirrorDest = networkManager.getServerGid(mirrorServer);
						mirrorServerGids[i] = mirrorDest;
						System.out.println("Mirror destination server [" + mirrorServer + "][" + mirrorDest + "]");
						boolean hasRepository = mirror.isHasRepository();
						JobInfo jobInfo = new JobInfo(getJobID(), futureIdList[i]);
						// The send request is addressed to this server itself, since both source
						// and destination are mirrorSource. The mirror's GID, name and repository
						// flag travel in the message body instead.
						IndexBuildCategorySendReqMsg sendCollectionReqMsg = new IndexBuildCategorySendReqMsg(mirrorSource, mirrorSource, jobInfo,
								collectionID, mirrorDest, mirrorServer, hasRepository);
						Dispatcher.putMessageIfAvailable(sendCollectionReqMsg);
					}

					// The whole array is passed to take, and results are checked only after it
					// returns, so each mirror's outcome is read after the wait.
					FutureData.take(futureDataList);

					boolean sendError = false;

					for (int i = 0; i < mirrorSize; i++) {
						// A mirror counts as sent only when both checks pass. For example, error
						// code 0 with null data is still treated as a failure.
						if (futureDataList[i].errorCode() >= 0 && futureDataList[i].extractData() != null) {
							System.out.println("### [" + mirrorList.get(i).getName() + "] Collection sent.");
						} else {
							System.out.println("### ["+mirrorList.get(i).getName()+"] Cannot send collection.");
							sendError = true;
						}
					}

					// One failed mirror is enough to stop before any change request goes out. This
					// exception is thrown outside the try block below, so that block's catch and
					// finally do not handle it.
					if (sendError) {
						System.out.println("◆  Cannot change colleciton for all mirror destination servers, An Error was occurred.");
						throw new NxException(SERVICE, "[ERROR] send collection",
								"Cannot send collection.");
					}

					// change collection
					FutureData[] changeFutureDataList = new FutureData[mirrorSize];
					int[] changeFutureIdList = new int[mirrorSize];

					for (int i = 0; i < mirrorSize; i++) {
						changeFutureDataList[i] = new FutureData("FullIndexChange-"+i, i);
						changeFutureIdList[i] = addFuture(changeFutureDataList[i]);
					}

					for (int i = 0; i < mirrorSize; i++) {
						Mirror mirror = mirrorList.get(i);
						String mirrorServer = mirror.getName();
						GlobalIdentifier mirrorSource = networkManager.getMyGid();
						GlobalIdentifier mirrorDest = networkManager.getServerGid(mirrorServer);
						mirrorServerGids[i] = mirrorDest;
						System.out.println("Mirror destination server [" + mirrorServer + "][" + mirrorDest + "]");
						boolean hasRepository = mirror.isHasRepository();
						JobInfo jobInfo = new JobInfo(getJobID(), changeFutureIdList[i]);
						// Unlike the send step, the change request is addressed directly to the
						// mirror server.
						IndexChangeReqMsg indexChangeReqMsg = new IndexChangeReqMsg(mirrorSource, mirrorDest, jobInfo, collectionID);
						Dispatcher.putMessageIfAvailable(indexChangeReqMsg);
					}

					FutureData.take(changeFutureDataList);

					boolean changeError = false;

					for (int i = 0; i < mirrorSize; i++) {
						if (changeFutureDataList[i].errorCode() >= 0 && changeFutureDataList[i].extractData() != null) {
							System.out.println("### [" + mirrorList.get(i).getName() + "] collection changed.");
						} else {
							System.out.println("### [" + mirrorList.get(i).getName() + "] Cannot change collection.");
							changeError = true;
						}
					}

					// If any mirror fails to change, the throw happens before the local cs.change,
					// so this server keeps its current collection.
					if (changeError) {
						System.out.println("◆  Cannot change colleciton for master server, An Error was occurred.");
						throw new NxException(SERVICE, "[ERROR] change collection", "Cannot change collection.");
					}
				}
				
				try {
					boolean success = true;
					if (cs == null) {
						System.out.println("Collection does not exist : " + collectionID);
						success = false;
					} else {
						IndexingStatus.getInstance(collectionID).set(6, -1, System.currentTimeMillis());
						cs.change(1000L);
						MigrateCollectionSettingReqMsg.sendClear(collectionID);
						CacheClearMsg.sendClear(collectionID);
						System.gc();

						// When backup is off, the directories named with the entry-time suffix are
						// removed. For example, a sequence of 1 deletes base + "/index" and base +
						// "/repository".
						if (!cSetting.isUseBackup()) {
							String previousIndex = cSetting.getBaseDirectory() + "/index" + append;
							String previousRepository = cSetting.getBaseDirectory() + "/repository" + append;
							
							System.out.println("delete [" + previousIndex + "]");
							System.out.println("delete [" + previousRepository + "]");
							
							try {
								FileUtil.deleteDir(new File(previousIndex));
								FileUtil.deleteDir(new File(previousRepository));
							} catch (Exception e) {
								success = false;
								// This exception is caught by the catch below, so the caller
								// receives an alert and a FutureFailMsg rather than a response
								// message.
								throw new NxException(SERVICE, "[ERROR] delete previous index/repository", "Cannot delete previous index/repository.", e);
							}
						}
						
						if(!cSetting.isUseDBWatcher()) {
							new PostIndexScriptRunner(collectionID).runScript();
						}

						if (!success) {
							IndexingStatus.getInstance(collectionID).set(8, -1, System.currentTimeMillis());
							Dispatcher.putMessageIfAvailable(new IndexBuildCategoryChangeResMsg(source, destination, jobInfo, false));
						} else {
							System.out.println("◆ Change collection finished.");
							IndexingStatus.getInstance(collectionID).set(7, -1, System.currentTimeMillis());
							Dispatcher.putMessageIfAvailable(new IndexBuildCategoryChangeResMsg(source, destination, jobInfo, true));
						}
					}
				} catch (NxException e) {
					Dispatcher.putMessageIfAvailable(AlertingReqMsg.create(e));
					Dispatcher.putMessageIfAvailable(new FutureFailMsg(source, destination, jobInfo));
				} finally {
					// The cancel flag is cleared and the lock released whatever the outcome. An
					// IOException from unlock leaves runReal as an NxException.
					try {
						IndexingStatus.getInstance(collectionID).setIndexCancel(false);
						lock.unlock();
					} catch (IOException e) {
						throw new NxException(SERVICE, "[ERROR] unlock indexing status", "Cannot unlock file(.lock).", e);
					}
				}
			}

			@Override
			public void finalizeRun() throws InterruptedException, NxException {
				try {
					String collectionID = getCollectionID();
					
					IndexingStatus.getInstance(collectionID).setIndexCancel(false);
					
					unlock();
				} finally {
					super.finalizeRun();
				}
			}
			// This builds a fresh lock from the collection setting's base directory and does
			// nothing when the collection service cannot be found.
			private void unlock() throws NxException {
				String collectionID = getCollectionID();
				CollectionService cs = CoreService.getInstance().getCollectionService(collectionID);
				
				if(cs != null) {
					CollectionSetting cSetting = cs.getSetting();
					CollectionLock lock = new CollectionLock(cSetting.getBaseDirectory());
					try {
						lock.unlock();
					} catch (IOException e) {
						throw new NxException(SERVICE, "[ERROR] unlock indexing status", "Cannot unlock file(.lock).", e);
					}
				}
			}
		};
	}
}
