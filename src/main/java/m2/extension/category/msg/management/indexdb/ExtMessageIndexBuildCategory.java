/*
 * Runs a full category index for one collection as a task that drives three remote steps in order:
 * a repository build, an index build and a collection change, each sent to the server named in the
 * collection's setting. runReal sends one request per step and registers a FutureData for it under
 * this job. It then blocks on take() and reads the reply before deciding whether to go on. After
 * each step it writes a CollectionStatus row (when the database is enabled) and reports to
 * IndexingStatus and TaskChannel. The locked flag, set from the repository reply, tells
 * finalizeRun whether it must release the collection lock.
 */
package m2.extension.category.msg.management.indexdb;

import aiur.forge.util.DateUtil;
import aiur.forge.util.M2SEnv;
import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureData;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.index.IndexMsg;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.BooleanT;
import aiur.stargate.msg.type.ThrowableT;

import java.io.IOException;

import m2.context.common.ContextException;
import m2.context.database.entity.CollectionStatus;
import m2.context.database.handler.CollectionStatusDB;
import m2.context.msg.ext.body.indexdb.IndexBuildAllT;
import m2.context.msg.status.IndexingStatus;
import m2.context.setting.collection.CollectionSetting;
import m2.core.service.CollectionLock;
import m2.core.service.CoreSettingService;
import m2.extension.category.msg.index.IndexBuildCategoryChangeReqMsg;
import m2.extension.category.msg.index.IndexBuildCategoryReqMsg;
import m2.extension.category.msg.repository.RepositoryBuildCategoryReqMsg;
import m2.space.taskmanager.AbstractTaskExtDBMessage;
import m2.space.taskmanager.IndexPossibility;
import m2.space.taskmanager.TaskChannel;
import m2.space.taskmanager.TaskResult;

public class ExtMessageIndexBuildCategory extends AbstractTaskExtDBMessage implements IndexMsg {

	/**
	 * Used as the source name in every NxException this class throws.
	 */
	private static final String SERVICE = "ExtMessageIndexBuildCategory";

	public Transmitable getInstance() {
		return new ExtMessageIndexBuildCategory();
	}

	/**
	 * The request body must be an IndexBuildAllT; any other type makes this cast fail with
	 * ClassCastException.
	 */
	public String getCollectionID() {
		return ((IndexBuildAllT) m_ExtRequest).getCollectionID();
	}

	public boolean isSystem() {
		return false;
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {
			// True once the repository step succeeded, so the collection lock is this job's.
			private boolean locked = false;

			public void runReal() throws NxException, InterruptedException {
				String collectionID = getCollectionID();
				NetworkManager networkManager = NetworkManager.getInstance();
				String serverName;
				GlobalIdentifier source, destination;

				System.out.println("◆ Category Index start(" + collectionID + ") : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
				CoreSettingService service = CoreSettingService.getInstance();
				CollectionSetting cSetting = service.getCollectionSetting(collectionID);

				if (cSetting == null) {
					throw new NxException(SERVICE, "[ERROR] check collection existence", "Collection does not exist : " + collectionID);
				}

				// The state set here ('R') is replaced later: 'I' after the repository step, 'F'
				// on any failure and 'C' after the change step. The row is written before the
				// first request goes out.
				CollectionStatus status = new CollectionStatus(collectionID);
				status.setStartTime(System.currentTimeMillis());
				status.setIndexType('F');
				status.setAmType('M');
				status.setState('R');

				updateCollectionStatusDB(collectionID, status);
				// 1. MessageRepositoryBuildCategoryReq
				serverName = cSetting.getServer();
				source = networkManager.getMyGid();
				destination = networkManager.getServerGid(serverName);
				// The same source and destination serve all three steps, so every step goes to the
				// one server from cSetting.getServer(). The future id from addFuture, paired with
				// the job id in JobInfo, lets the reply reach this FutureData; take() blocks this
				// thread until it is filled.
				FutureData repositoryFutureData = new FutureData("repositoryBuildCategoryReq", 0);
				int futureId = addFuture(repositoryFutureData);
				JobInfo repositoryJobInfo = new JobInfo(getJobID(), futureId);
				RepositoryBuildCategoryReqMsg repositoryBuildCategoryReqMsg = new RepositoryBuildCategoryReqMsg(source, destination, repositoryJobInfo, collectionID, status);
				Dispatcher.putMessageIfAvailable(repositoryBuildCategoryReqMsg);
				repositoryFutureData.take();

				// An errorCode above zero is taken as a reply; otherwise the final else marks the
				// run failed without reading data. Reply layout: index 0 is the success flag, 1
				// whether anything was updated, 2 the repository's CollectionStatus and 3 the
				// remote throwable.
				if (repositoryFutureData.errorCode() > 0) {
					Message repositoryData = repositoryFutureData.extractData();
					BooleanT success = (BooleanT) repositoryData.get(0);
					// Set before the success check, so a failed repository step leaves locked
					// false and finalizeRun skips the unlock.
					locked = success.value;
					BooleanT updated = (BooleanT) repositoryData.get(1);
					CollectionStatus rStatus = (CollectionStatus) repositoryData.get(2);

					if (success.value == false) {
						System.out.println("◆ Repository Build Failed.");
						rStatus.setState('F');
						rStatus.setEndTime(System.currentTimeMillis());
						updateCollectionStatusDB(collectionID, rStatus);
						// The remote cause is attached when the reply carries one; otherwise a
						// plain NxException is thrown. In both cases the status row is already
						// marked failed.
						ThrowableT remoteExceptionT = (ThrowableT) repositoryData.get(3);
						Throwable remoteThrowable = remoteExceptionT.getThrowable();
						if (remoteThrowable != null) {
							throw new NxException(SERVICE, "[ERROR] build repository", "Build repository failed.", remoteThrowable);
						}

						throw new NxException(SERVICE, "[ERROR] build repository", "Build repository failed.");
					} else {
						// From here on, the status returned by the repository step (rStatus) is
						// carried forward and sent with the index request.
						if (updated.value) {
							System.out.println("◆ Repository Build finished.");
							rStatus.setEndTime(System.currentTimeMillis());
							rStatus.setState('I');
							updateCollectionStatusDB(collectionID, rStatus);
							// 2. MessageIndexBuildCategoryReq
							FutureData indexFutureData = new FutureData("indexBuildCategoryReq", 0);
							int indexFutureId = addFuture(indexFutureData);
							JobInfo indexJobInfo = new JobInfo(getJobID(), indexFutureId);
							IndexBuildCategoryReqMsg indexBuildCategoryReqMsg = new IndexBuildCategoryReqMsg(source, destination, indexJobInfo, collectionID, rStatus);
							Dispatcher.putMessageIfAvailable(indexBuildCategoryReqMsg);
							indexFutureData.take();

							if (indexFutureData.errorCode() > 0) {
								// Index reply layout: index 0 is the success flag, 1 the index
								// step's CollectionStatus and 2 the remote throwable.
								Message indexData = indexFutureData.extractData();
								BooleanT iSuccess = (BooleanT) indexData.get(0);
								CollectionStatus iStatus = (CollectionStatus) indexData.get(1);

								if (iSuccess.value == false) {
									System.out.println("◆ Index Build Failed.");
									iStatus.setState('F');
									iStatus.setEndTime(System.currentTimeMillis());
									updateCollectionStatusDB(collectionID, iStatus);
									// IndexingStatus gets 8 on the failure paths in this method
									// and 7 on the completed and cancelled paths.
									IndexingStatus.getInstance(collectionID).set(8, -1, System.currentTimeMillis());
									ThrowableT remoteExceptionT = (ThrowableT) indexData.get(2);
									Throwable remoteThrowable = remoteExceptionT.getThrowable();
									if (remoteThrowable != null) {
										throw new NxException(SERVICE, "[ERROR] build index", "Build Index failed.", remoteThrowable);
									} else {
										throw new NxException(SERVICE, "[ERROR] build index", "Build Index failed.");
									}
								} else {
									System.out.println("◆ Index Build Finished : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));

									// On index success rStatus keeps state 'I' and only its end
									// time is refreshed; the final 'C' state goes on iStatus after
									// the change step.
									rStatus.setEndTime(System.currentTimeMillis());
									updateCollectionStatusDB(collectionID, rStatus);
									// 3. MessageIndexBuildCategoryChangeReq
									FutureData changeFutureData = new FutureData("indexBuildCategoryChangeReq", 0);
									int changeFutureId = addFuture(changeFutureData);
									JobInfo changeJobInfo = new JobInfo(getJobID(), changeFutureId);

									System.out.println("◆ Collection Change  : "+collectionID);
									IndexBuildCategoryChangeReqMsg indexBuildCategoryChangeReqMsg = new IndexBuildCategoryChangeReqMsg(source, destination, changeJobInfo, collectionID);
									Dispatcher.putMessageIfAvailable(indexBuildCategoryChangeReqMsg);
									changeFutureData.take();

									// The change reply's payload is never read; only errorCode()
									// decides whether the change succeeded.
									if (changeFutureData.errorCode() > 0) {
										System.out.println("◆ Change Finished.");

										iStatus.setState('C');
										iStatus.setEndTime(System.currentTimeMillis());
										updateCollectionStatusDB(collectionID, iStatus);

										IndexingStatus.getInstance(collectionID).set(7, -1, System.currentTimeMillis());

										// Only the fully completed path calls
										// IndexPossibility.clean and posts a true TaskResult.
										IndexPossibility.getInstance().clean(collectionID);
										System.out.println("◆ Category Index Finished : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
										TaskChannel.getInstance().putTaskResult(new TaskResult(ExtMessageIndexBuildCategory.this, true, "Full index finished."));
									} else {
										System.out.println("◆ Change Failed.");
										throw new NxException(SERVICE, "[ERROR] change collection", "Change collection Failed.");
									}
								}
							} else {
								// No index reply arrived, so rStatus is marked failed and a plain
								// NxException is thrown.
								System.out.println("◆ Index Build Failed.");
								rStatus.setState('F');
								rStatus.setEndTime(System.currentTimeMillis());
								updateCollectionStatusDB(collectionID, rStatus);
								throw new NxException(SERVICE, "[ERROR] build index", "Build index failed.");
							}
						} else {
							// An empty collected set leaves nothing to index. This job still holds
							// the lock from the repository step, so it unlocks the base directory
							// itself before posting a false TaskResult. A failed unlock throws
							// before the status row is written.
							System.out.println("Cancel Full Index, Collected document set is empty.");
							rStatus.setState('F');
							rStatus.setEndTime(System.currentTimeMillis());

							CollectionLock lock = new CollectionLock(cSetting.getBaseDirectory());
							try {
								lock.unlock();
							} catch (IOException e) {
								throw new NxException(SERVICE, "[ERROR] unlock indexing status", "Cannot unlock file(.lock).", e);
							}

							updateCollectionStatusDB(collectionID, rStatus);
							IndexingStatus.getInstance(collectionID).set(7, -1, System.currentTimeMillis());
							TaskChannel.getInstance().putTaskResult(new TaskResult(ExtMessageIndexBuildCategory.this, false, "Full Index finished."));
						}
						// Reached after both the completed and the cancelled paths, because every
						// failure path throws before this line.
						IndexingStatus.getInstance(collectionID).set(7, -1, System.currentTimeMillis());
					}

				} else {
					// Without a repository reply the initial status, not a remote one, is marked
					// failed, and locked stays false.
					System.out.println("◆ Repository Build Failed.");
					status.setState('F');
					status.setEndTime(System.currentTimeMillis());
					updateCollectionStatusDB(collectionID, status);
					IndexingStatus.getInstance(collectionID).set(8, -1, System.currentTimeMillis());
					throw new NxException(SERVICE, "[ERROR] build repository", "Build repository failed.");
				}
			}

			// Does nothing when M2SEnv.USE_DB is off. Otherwise each call opens a new
			// CollectionStatusDB and wraps a ContextException in an NxException naming the
			// collection.
			private void updateCollectionStatusDB(String collectionID, CollectionStatus status) throws NxException {
				if (M2SEnv.USE_DB) {
					CollectionStatusDB db = new CollectionStatusDB();
					try {
						db.update(status);
					} catch (ContextException e) {
						throw new NxException(SERVICE, "[ERROR] update collection status", "Cannot update collection status : " + collectionID, e);
					}
				}
			}

			// Releases the collection lock this job holds and posts a failed result. An unknown
			// collection, or a repository step that did not succeed, leaves no lock of its own.
			public void finalizeRun() throws InterruptedException, NxException {
				String collectionID = getCollectionID();
				// The setting is looked up again because runReal's local copy is not shared; an
				// unknown collection yields null, so no unlock is tried.
				CollectionSetting cSetting = CoreSettingService.getInstance().getCollectionSetting(collectionID);

				if (cSetting != null && locked) {
					CollectionLock lock = new CollectionLock(cSetting.getBaseDirectory());
					try {
						lock.unlock();
					} catch (IOException e) {
						throw new NxException(SERVICE, "[ERROR] unlock indexing status", "Cannot unlock file(.lock).", e);
					}
				}

				// Every call sets 8 and posts a false result, whichever step failed.
				IndexingStatus.getInstance(collectionID).set(8, -1, System.currentTimeMillis());
				TaskChannel.getInstance().putTaskResult(new TaskResult(ExtMessageIndexBuildCategory.this, false, "Full Index failed."));
			}
		};
	}
}
