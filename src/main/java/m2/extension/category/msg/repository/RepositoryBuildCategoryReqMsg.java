/*
 * Defines a request message that builds a collection's document repository, together with the
 * runnable that performs the build when the message is handled. The body holds the collection ID
 * in slot 0 and a CollectionStatus in slot 1. The runnable takes the collection's file lock, then
 * either rebuilds an existing repository in place or collects documents, through database watchers
 * or a collect script, and builds a new repository from the collected insert files. It records
 * timings and counts in the status and replies to the admin node with a
 * RepositoryBuildCategoryResMsg. The locked flag ties together the unlock paths in the error
 * handler, finalizeRun and unlock.
 */
package m2.extension.category.msg.repository;

import aiur.forge.util.DateUtil;
import aiur.forge.util.FileUtil;
import aiur.forge.util.M2SEnv;
import aiur.forge.util.process.RuntimeExecutor;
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
import java.util.List;

import m2.context.database.entity.CollectionStatus;
import m2.context.msg.status.IndexingStatus;
import m2.context.setting.affilter.DbWatcherFilterSetting;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.datasource.DataSourceSetting;
import m2.context.setting.dbwatcher.DbWatcherSetting;
import m2.context.setting.dbwatcherlist.DbWatcherList;
import m2.core.dbwatcher.multi.MultiDbWatcherRunner;
import m2.core.repository.bulk.DocumentFileBuilder;
import m2.core.schema.DocumentSchema;
import m2.core.service.CollectionLock;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.core.service.CoreSettingService;
import m2.core.service.repository.RepositoryManager;
import m2.core.service.repository.RepositoryRebuilder;

public class RepositoryBuildCategoryReqMsg extends NxMessage
{
	/**
	 * Service name passed as the first argument of every NxException raised here.
	 */
	private final static String SERVICE = "RepositoryBuildCategoryReqMsg";

	public RepositoryBuildCategoryReqMsg()
	{
	}

	public RepositoryBuildCategoryReqMsg(GlobalIdentifier source, GlobalIdentifier destination,
			JobInfo jobInfo, String collectionID, CollectionStatus status)
	{
		super(source, destination, jobInfo);

		// Slot 0 holds the collection ID, and slot 1 holds the status that the runnable fills in
		// and returns in the reply.
		this.body = new Message(2);
		this.body.setString(0, collectionID);
		this.body.set(1, status);
	}

	public Transmitable getInstance()
	{
		return new RepositoryBuildCategoryReqMsg();
	}

	public String getCollectionID()
	{
		return this.body.getString(0);
	}

	public FailOverRunnable extractNxRunnable()
	{
		return new FutureFailOverRunnable(destination, source, jobInfo)
		{
			// True once this run holds the collection lock; a lock another process holds is left.
			private boolean locked = false;

			public void runReal() throws InterruptedException, NxException
			{
				// 자신 출발지  목적지를 알아냄
				GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
				// The reply goes from this node to the admin node, both looked up through
				// NetworkManager rather than read from the message's own addresses.
				GlobalIdentifier destination = NetworkManager.getInstance().getAdminGid();
				// success starts true and is cleared by a missing repository or a failed collect
				// script; updated tells the reply whether a repository was written.
				boolean success = true;
				boolean updated = false;
				
				// CollectionStatus 추출
				CollectionStatus status = (CollectionStatus) body.get(1);

				try
				{
					String collectionID = body.getString(0);
					// Records the current time in this collection's indexing status as the start
					// of the job.
					IndexingStatus.getInstance(collectionID).set(2, 0,
							System.currentTimeMillis());

					System.out.println("◆ Document collect start. : "
							+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
					
					// Settings 획득
					CoreSettingService settingService = CoreSettingService.getInstance();
					CollectionSetting newSetting = settingService
							.getCollectionSetting(collectionID);

					// Collection 획득
					CollectionService cs = CoreService.getInstance().getCollectionService(
							collectionID);

					// A missing collection fails before any lock is taken, so the error handler's
					// unlock does nothing while locked is still false.
					if (cs == null)
					{
						throw new NxException(SERVICE, "[ERROR] check collection existence",
								"Collection does not exists : " + collectionID);
					}

					CollectionLock lock = new CollectionLock(cs.getBaseDirectory());
					// A quarter of the collection buffer goes to the rebuild or build; a 400 MB
					// buffer gives 100 MB.
					long repositoryFullBuildBufferSize = cs.getBufferSize() / 4L;

					boolean lockFlag = false;
					try
					{
						lockFlag = lock.lock();
						// locked stores the result so the unlock paths release only a lock this
						// run took.
						locked = lockFlag;
					}
					catch (IOException e)
					{
						throw new NxException(SERVICE, "[ERROR] lock index status",
								"Cannot lock to file(.lock)", e);
					}
					// Another process holds the collection lock, so this build stops here and leaves
					// that lock in place.
					if (!lockFlag)
					{
						throw new NxException(SERVICE, "[ERROR] check the other index process",
								"Cannot build repository, the other process is already indexing. : "
										+ collectionID);
					}
					

					// 컬렉션 없을시 예외처리
					if (cs == null)
					{
						System.out.println("Collection does not exist : " + collectionID);
						success = false;
					}
					else
					{
						RepositoryManager manager = cs.getRepository();
						
						if (manager == null)
						{
							System.out.println("Repository does not exist : " + collectionID);
							success = false;
						}
						else if (newSetting.isUseRebuild() && manager.getNumDocuments() != 0)
						{
							// This path runs only when rebuild is on in the setting and the
							// repository already holds documents; it works on the existing
							// repository and collects nothing.
							System.out.println("Category Index Rebuild..");
							long start = System.currentTimeMillis();

							RepositoryRebuilder builder = new RepositoryRebuilder(manager,
									repositoryFullBuildBufferSize);
							try
							{
								builder.rebuild();
							}
							catch (Exception e)
							{
								throw new NxException(SERVICE,
										"[ERROR] rebuild repository",
										"Cannot rebuild repository.", e);
							}
							updated = true;
							status.setRepositoryElapsedTime(System.currentTimeMillis() - start);
							status.setInsertSize(builder.getLastDocNumber());
						}
						else
						{
							// check and collect document
							RepositoryManager.initDataDirs(cs.getBaseDirectory());
							long start = System.currentTimeMillis();

							// With DB watchers on, every watcher setting of the collection is
							// registered on one runner that uses the configured thread count, and
							// the full collect finishes before the document check; missing data
							// source or watcher settings abort with an error.
							if (newSetting.isUseDBWatcher())
							{
								List<DataSourceSetting> dataSourceSettingList = settingService
										.getDataSourceSettingList();
								if (dataSourceSettingList == null
										|| dataSourceSettingList.size() == 0)
								{
									throw new NxException(SERVICE,
											"[ERROR] check RDBMS connection information",
											"DataSourceSetting is not exists.");
								}

								List<DbWatcherFilterSetting> filterSettingList = settingService
										.getFilterSettingList();

								List<DbWatcherSetting> dbWatcherSettingList = settingService
										.getDbWatcherSettingList(collectionID);
								if (dbWatcherSettingList == null
										|| dbWatcherSettingList.size() == 0)
								{
									throw new NxException(SERVICE,
											"[ERROR] check DBWatcher information",
											"DBWatcher Setting does not exists : " + collectionID);
								}

								DocumentSchema schema = new DocumentSchema(settingService
										.getCollectionSetting(collectionID));

								DbWatcherList dbWatcherList = settingService
										.getDbWatcherListSetting(collectionID);

								MultiDbWatcherRunner mdbRunner = new MultiDbWatcherRunner(
										collectionID, dbWatcherList.getThread(),
										MultiDbWatcherRunner.Type.FULL,
										cs.getBaseDirectory());

								for (int i = 0; i < dbWatcherSettingList.size(); i++)
								{
									mdbRunner.register(dbWatcherSettingList.get(i),
											cs.getBaseDirectory(), schema, dataSourceSettingList,
											filterSettingList);
								}

								mdbRunner.run();
								status.setCollectElapsedTime(System.currentTimeMillis() - start);

							}
							else
							{
								// Otherwise a script in the collection base directory runs:
								// category_collect.bat on Windows, and category_collect.sh through
								// sh elsewhere.
								String cmd = cs.getBaseDirectory() + "/" + "category_collect";

								if (M2SEnv.IS_WINDOWS)
								{
									cmd += ".bat";
								}
								else
								{
									cmd += ".sh";
								}

								try
								{
									// When FileUtil.isEmpty holds for the script, this is only
									// logged and success is unchanged, while an IOException from
									// running it marks failure but still leads on to the document
									// check.
									if (!FileUtil.isEmpty(cmd))
									{
										RuntimeExecutor.execute((M2SEnv.IS_WINDOWS ? "" : "sh ")
												+ cmd);
									}
									else
									{
										System.out.println("Cannot execute command (script file does not exist): "
												+ cmd);
									}
								}
								catch (IOException e)
								{
									success = false;
								}
								status.setCollectElapsedTime(System.currentTimeMillis() - start);
							}

							// The repository manager decides whether collected documents need a
							// build; the else branch handles the case where they do not.
							updated = manager.checkUpdateDocs();

							if (updated)
							{
								/*
								 * repository-temp 폴더 초기화
								 */
								System.out.println("◆ Repository Build start : "
										+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
								
								// address collection base directory
								int sequence = cs.getSequence();
								// Sequence 1 builds into "repository" and any other sequence into
								// "repository1".
								String append = (sequence == 1) ? "" : "1";

								String baseDir = cs.getBaseDirectory();
								String tempRepositoryDir = baseDir + File.separator + "repository"
										+ append;
								String collectDir = baseDir + File.separator + "data"
										+ File.separator + "insert";

								File tempRepositoryDirFile = new File(tempRepositoryDir);
								// A leftover target directory is deleted and recreated empty so
								// the build starts with no files.
								if (tempRepositoryDirFile.isDirectory())
								{
									FileUtil.deleteDir(tempRepositoryDirFile);
								}
								tempRepositoryDirFile.mkdirs();

								// The fetched setting gets its base directory set to the server's
								// absolute prefix plus /collections/ plus the collection ID before
								// it goes to the builder.
								CollectionSetting temp_setting = CoreSettingService.getInstance()
										.getCollectionSetting(collectionID);
								String serverDirectory = SettingManagerClient.getInstance()
										.getAbsolutePrefix();
								temp_setting.setBaseDirectory(serverDirectory + "/collections/"
										+ temp_setting.getId());
								start = System.currentTimeMillis();

								DocumentFileBuilder builder = new DocumentFileBuilder(
										temp_setting,
										repositoryFullBuildBufferSize,
										baseDir + "/repository" + append + "/");

								System.out.println("Build Repository : " + collectDir);
								try
								{
									// Builds the files under data/insert into the target
									// directory; close runs in finally so the builder is released
									// even when buildUp throws.
									builder.buildUp(collectDir, true);
								}
								finally
								{
									builder.close();
								}

								status.setRepositoryElapsedTime(System.currentTimeMillis() - start);
								status.setInsertSize(builder.getLastDocNumber());
							}
							else
							{
								success &= true;
								System.out
										.println("Cancel repository build, no collected document exists.");

								// With nothing to build, the lock is released here; a failed step
								// releases it below, and a built repository keeps it for the index
								// steps.
								try
								{
									lock.unlock();
								}
								catch (IOException e1)
								{
									throw new NxException(SERVICE,
											"[ERROR] unlock indexing status",
											"Cannot unlock file(.lock).", e1);
								}
							}
						}
					}

					if (!success)
					{
						// 'F' marks the status as failed for the reply. The job ends with this reply,
						// so the lock this run took is released here.
						status.setState('F');
						unlock();
					}

					Dispatcher.putMessageIfAvailable(new RepositoryBuildCategoryResMsg(source,
							destination, jobInfo, success, updated, status));
				}
				catch (NxException e)
				{
					// Any NxException releases the lock this run took, marks failure and raises an
					// alert. The finally block makes sure a failure reply carrying the exception is
					// sent even if unlock throws.
					try 
					{
						unlock();
						status.setState('F');
						Dispatcher.putMessageIfAvailable(AlertingReqMsg.create(e));
					} 
					finally
					{
						Dispatcher.putMessageIfAvailable(new RepositoryBuildCategoryResMsg(source,
								destination, jobInfo, false, updated, status, e));
					}
				}
			}

			@Override
			public void finalizeRun() throws InterruptedException, NxException
			{
				// The lock this run took is released when the run fails, and super.finalizeRun
				// runs even if unlock throws.
				try
				{
					unlock();
				}
				finally
				{
					super.finalizeRun();
				}
			}

			// The lock path comes from the collection's current setting; if the collection is
			// gone, or this run never took the lock, nothing is unlocked.
			private void unlock() throws NxException
			{
				
				// The collection ID is read from the message body, and the lock path comes from
				// the collection's setting rather than from the value used when locking.
				String collectionID = getCollectionID();
				
				CollectionService cs = CoreService.getInstance().getCollectionService(
						collectionID);
				
				if (cs != null && locked)
				{
					CollectionSetting cSetting = cs.getSetting();
					CollectionLock lock = new CollectionLock(cSetting.getBaseDirectory());
					
					try
					{
						lock.unlock();
					}
					catch (IOException e1)
					{
						throw new NxException(SERVICE,
								"[ERROR] unlock indexing status",
								"Cannot unlock file(.lock).", e1);
					}
				}
			}

		};
	}
}
