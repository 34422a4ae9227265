/*
 * Builds the category full index for one collection from its repository into the sequence-chosen
 * index directory. It records the elapsed time and document count in the CollectionStatus from the
 * request body, then replies to the admin server with IndexBuildCategoryResMsg. When the
 * collection is missing or an NxException occurs, it marks the status 'F' and still replies,
 * attaching the exception in the second case. The collection lock is released from the catch block
 * and from finalizeRun.
 */
package m2.extension.category.msg.index;

import aiur.forge.util.DateUtil;
import aiur.forge.util.FileUtil;
import aiur.nexus.common.NxException;
import aiur.nexus.common.msg.AlertingReqMsg;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureFailOverRunnable;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.nexus.setting.client.SettingManagerClient;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

import java.io.File;
import java.io.IOException;

import m2.context.database.entity.CollectionStatus;
import m2.context.msg.status.IndexingStatus;
import m2.context.setting.collection.CollectionSetting;
import m2.core.index.FullIndexer;
import m2.core.repository.RepositoryFile;
import m2.core.repository.provider.DirectSequencialDocumentProvider;
import m2.core.service.CollectionLock;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.core.service.CoreSettingService;

public class IndexBuildCategoryReqMsg extends NxMessage {
	
	private static final String SERVICE = "IndexBuildCategoryReqMsg";
	
	public IndexBuildCategoryReqMsg() {
	}

	/**
	 * The body holds the collection ID at slot 0 and the CollectionStatus at slot 1, which runReal
	 * reads back and updates.
	 */
	public IndexBuildCategoryReqMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, String collectionID, CollectionStatus status) {
		super(source, destination, jobInfo);
		body = new Message(2);
		body.setString(0, collectionID);
		body.set(1, status);
	}

	@Override
	public Transmitable getInstance() {
		return new IndexBuildCategoryReqMsg();
	}
	
	public String getCollectionID() {
		return body.getString(0);
	}

	@Override
	public FailOverRunnable extractNxRunnable() {
		return new FutureFailOverRunnable(destination, source, jobInfo) {
			@Override
			public void runReal() throws NxException, InterruptedException {
				System.out.println("◆ Category Index Build Start : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));

				// These locals shadow the message's own source and destination, so the reply goes
				// from this server to the admin server.
				GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
				GlobalIdentifier destination = NetworkManager.getInstance().getAdminGid();
				String collectionID = body.getString(0);
				CollectionStatus status = (CollectionStatus)body.get(1);
				IndexingStatus.getInstance(collectionID).set(4, 0, System.currentTimeMillis());
				
				RepositoryFile rep = null;
				try {
					boolean success = true;
					CollectionService cs = CoreService.getInstance().getCollectionService(collectionID);

					if (cs == null) {
						System.out.println("Collection does not exist : " + collectionID);
						success = false;
					} else {
						int sequence = cs.getSequence();
						String append = sequence == 1 ? "" : "1";
						String baseDir = cs.getBaseDirectory();
						// The directory follows the sequence. For example, a base of "/c" with
						// sequence 1 gives "/c/index", and sequence 2 gives "/c/index1".
						String tempIndexDir = baseDir + File.separator + "index" + append;
						File tempIndexDirFile = new File(tempIndexDir);
						// mkdirs runs first so the directory exists, and deleteFiles then empties
						// it before indexing writes into it.
						tempIndexDirFile.mkdirs();
						FileUtil.deleteFiles(tempIndexDirFile);
						CollectionSetting temp_setting = CoreSettingService.getInstance().getCollectionSetting(collectionID);
						String serverDirectory = SettingManagerClient.getInstance().getAbsolutePrefix();
						// The base directory of the setting object used for indexing is set to the
						// server's absolute prefix plus "/collections/" plus the collection ID.
						temp_setting.setBaseDirectory(serverDirectory + "/collections/" + collectionID);
						long startTime = System.currentTimeMillis();
						FullIndexer indexer = new FullIndexer(temp_setting, cs.getBufferSize(), "index" + append + "/");
						// The repository path is built from cs.getBaseDirectory() with the same
						// suffix as the index directory.
						rep = new RepositoryFile(temp_setting, false, baseDir + File.separator + "repository" + append + "/");

						indexer.fullIndex(new DirectSequencialDocumentProvider(rep));						
						// startTime is taken after the directory setup, so the elapsed time covers
						// only setup of the indexer and repository plus the indexing itself.
						status.setIndexElapsedTime(System.currentTimeMillis() - startTime);
						status.setTotalSize(indexer.getLastDoc());
					}

					// The repository is closed and set to null here so that the finally block does
					// not close it a second time.
					if(rep != null) {
						rep.close();
						rep = null;
					}
					
					// Success is false only when the collection service is missing, and in that
					// case the reply carries no exception.
					if (!success) {
						status.setState('F');
					}

					Dispatcher.putMessageIfAvailable(new IndexBuildCategoryResMsg(source, destination, jobInfo, success, status));
				} catch (NxException e) {
					unlock();
					Dispatcher.putMessageIfAvailable(AlertingReqMsg.create(e));
					status.setState('F');
					Dispatcher.putMessageIfAvailable(new IndexBuildCategoryResMsg(source, destination, jobInfo, false, status, e));
				} finally {
					if(rep != null) {
						rep.close();
					}
				}
			}
			
			@Override
			public void finalizeRun() throws InterruptedException, NxException {
				try {
					unlock();
				} finally {
					super.finalizeRun();
				}
			}
			// This builds a fresh lock from the collection setting's base directory and skips
			// unlocking when the collection service cannot be found.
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
