/*
 * Builds per-field stop-category dictionaries from the relational database and sends them to every
 * server, either for all collections or for the one named in the request. runReal reads
 * collectionID from the DataT request and loads the matching rows. It then groups keywords into
 * one StopcategoryDictionary per distinct field and nests them as collection id to field to
 * dictionary. sendDictionaries sends that same nested DataT to each server, waits for all replies,
 * and posts the job result to TaskChannel and the job database. The shared errorCnt field lets
 * runReal's final log tell a partial failure from success.
 */
package m2.extension.category.msg.management.stopcategory;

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
import aiur.stargate.msg.type.BooleanT;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import m2.core.service.CoreSettingService;
import m2.extension.category.context.database.entity.CollectionFieldStopcategory;
import m2.extension.category.context.database.handler.FieldStopcategoryDB;
import m2.extension.category.msg.StopcategoryDictionary;
import m2.space.taskmanager.AbstractTaskExtDBMessage;
import m2.space.taskmanager.TaskChannel;
import m2.space.taskmanager.TaskResult;

public class ExtMessageFieldStopcategoryApply extends AbstractTaskExtDBMessage {
	public Transmitable getInstance() {
		return new ExtMessageFieldStopcategoryApply();
	}

	public boolean isSystem() {
		return false;
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {

			// Counts servers that gave no reply. It is an instance field so the count set in
			// sendDictionaries is still visible in runReal's finally block.
			int errorCnt = 0;

			public void runReal() throws NxException, InterruptedException {
				// Becomes true only after sendDictionaries returns, so any exception before that
				// logs the failed message. The finally block only logs and does not swallow the
				// exception.
				boolean success = false;
				System.out.println("◆ Applying Field Stopcategory Dictionary start : "
						+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
				try {
					DataT data = (DataT) ExtMessageFieldStopcategoryApply.this.m_ExtRequest;
					BooleanT isIntegration = (BooleanT) data.get("isIntegration");
					StringT collectionID = (StringT) data.get("collectionID");

					List<String> collections = CoreSettingService.getInstance().getCollectionList();
					// The array fixes the order in which the all-collections branch builds its
					// per-collection entries.
					String[] collectionIDs = new String[collections.size()];
					for (int i = 0; i < collections.size(); i++) {
						collectionIDs[i] = collections.get(i);
					}
					// 서버 이름 가져오기
					String[] serverNames = SettingManagerClient.getInstance().getServerNames();
					FieldStopcategoryDB fieldStopcategoryDB = new FieldStopcategoryDB();
					// 보낼 사전
					DataT dictionaries = null;
					// collection id가 ''이면 모든 collection의 사전을 가져옴
					if (collectionID.value.equals("")) {
						System.out.println("All Collection apply..");
						// 모든 사전을 가져옴
						List collectionFieldStopcategoryList = null;
						Connection conn = null;
						// The connection is released in finally whether the query succeeds or
						// fails; a query error is rethrown as NxException with its cause.
						try {
							conn = ConnectionFactory.getConnection();
							collectionFieldStopcategoryList = fieldStopcategoryDB.getAllCollectionFieldStopcategory(conn);
						} catch (Exception e) {
							if (conn != null) {
								try {
									conn.close();
								} catch (SQLException e1) {
								}
							}
							throw new NxException("ExtMessageFieldStopcategoryApply",
									"[ERROR] get field Stopcategory list from RDBMS",
									"Cannot get field Stopcategory list from RDBMS.", e);
						} finally {
							if (conn != null) {
								ConnectionFactory.release(conn);
							}
						}
						
						boolean same = false;
						// collection size 만큼 돌림
						dictionaries = new DataT(collectionIDs.length);
						// For each known collection the whole row list is scanned. A collection
						// with no rows still gets an entry, holding an empty field DataT.
						for (int i = 0; i < collectionIDs.length; i++) {
							// collection 별 field list를 담고있음
							ArrayList<String> ar = new ArrayList<String>();
							for (int j = 0; j < collectionFieldStopcategoryList.size(); j++) {
								CollectionFieldStopcategory cr = (CollectionFieldStopcategory) collectionFieldStopcategoryList
										.get(j);
								// 현재 collection의 필드만 담는다
								if (cr.getCollectionID().equals(collectionIDs[i])) {
									// list의 첫번째는 그냥 넣음
									if (ar.size() < 1) {
										ar.add(cr.getField());
									}

									for (int k = 0; k < ar.size(); k++) {
										// 같은 필드가 있는지 확인
										if (cr.getField().equals(ar.get(k))) {
											same = true;
											break;
										} else {
											same = false;
										}
									}
									// 같은 필드명이 없으면 새로운 필드로 간주하고 넣음
									if (!same) {
										ar.add(cr.getField());
									}
								}
							}

							// 현재 collection의 필드별 사전
							HashMap<String, StopcategoryDictionary> dicMap = new HashMap<String, StopcategoryDictionary>();
							for (int j = 0; j < ar.size(); j++) {
								// 필드별로 사전 만듦
								StopcategoryDictionary dic = new StopcategoryDictionary(16384);
								String field = ar.get(j);
								// 필드 사전에 단어 등록
								for (int k = 0; k < collectionFieldStopcategoryList.size(); k++) {
									CollectionFieldStopcategory cr = (CollectionFieldStopcategory) collectionFieldStopcategoryList
											.get(k);
									// collectionID와 field가 모두 같을 때
									if (collectionIDs[i].equals(cr.getCollectionID()) && field.equals(cr.getField())) {
										dic.add(cr.getKeyword());
									}
								}
								// 현재 collection의 필드별 사전에 담는다
								dicMap.put(field, dic);
							}
							// 보낼 형식
							DataT dics = new DataT(ar.size());
							for (int x = 0; x < ar.size(); x++) {
								dics.put(ar.get(x), dicMap.get(ar.get(x)));
							}
							dictionaries.put(collectionIDs[i], dics);
						}
					} else {
						System.out.println("[" + collectionID.value + "] Collection apply..");
						List collectionFieldStopcategoryList = null;
						Connection conn = null;
						try {
							conn = ConnectionFactory.getConnection();
							collectionFieldStopcategoryList = fieldStopcategoryDB
									.getCollectionFieldStopcategoryList(conn, collectionID.value);
						} catch (Exception e) {
							throw new NxException("ExtMessageFieldStopcategoryApply",
									"[ERROR] get field Stopcategory list from RDBMS",
									"Cannot get field Stopcategory list from RDBMS.", e);
						} finally {
							if (conn != null) {
								ConnectionFactory.release(conn);
							}
						}

						// Same first-seen dedup as the all-collections branch, seeded from the row
						// at index 0. An empty row list leaves ar empty, so one collection with no
						// fields is sent.
						ArrayList<String> ar = new ArrayList<String>();
						boolean same = false;
						// 현재 collection의 필드 구분
						for (int i = 0; i < collectionFieldStopcategoryList.size(); i++) {
							CollectionFieldStopcategory cr = (CollectionFieldStopcategory) collectionFieldStopcategoryList
									.get(i);
							String field = cr.getField();

							// list의 첫번째는 그냥 넣음
							if (i == 0) {
								ar.add(field);
							}

							for (int j = 0; j < ar.size(); j++) {
								// 같은 필드가 있는지 확인
								if (field.equals(ar.get(j))) {
									same = true;
									break;
								} else {
									same = false;
								}
							}
							// 같은 필드명이 없으면 새로운 필드로 간주하고 넣음
							if (!same) {
								ar.add(field);
							}
						}
						// 현재 collection의 필드별 사전
						HashMap<String, StopcategoryDictionary> dicMap = new HashMap<String, StopcategoryDictionary>();
						for (int i = 0; i < ar.size(); i++) {
							// 필드별로 사전 만듦
							StopcategoryDictionary dic = new StopcategoryDictionary(16384);
							// 필드 사전에 단어 등록
							for (int j = 0; j < collectionFieldStopcategoryList.size(); j++) {
								CollectionFieldStopcategory cr = (CollectionFieldStopcategory) collectionFieldStopcategoryList
										.get(j);
								// field가 같을 때
								if (ar.get(i).equals(cr.getField())) {
									dic.add(cr.getKeyword());
								}
							}
							// 현재 collection의 필드별 사전에 담는다
							dicMap.put(ar.get(i), dic);
						}
						// 보낼 형식
						DataT dics = new DataT(ar.size());
						for (int i = 0; i < ar.size(); i++) {
							dics.put(ar.get(i), dicMap.get(ar.get(i)));
						}
						// 보낼 형식
						dictionaries = new DataT(1);
						dictionaries.put(collectionID.value, dics);

					}
					// 서버에 보냄
					sendDictionaries(serverNames, dictionaries);
					success = true;
				} finally {
					if (success && errorCnt == 0) {
						System.out.println("◆ Applying Field Stopcategory Dictionary finished : "
								+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
					} else {
						System.out.println("◆ Applying Field Stopcategory Dictionary failed : "
								+ DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
					}
				}
			}

			private void sendDictionaries(String[] serverNames, DataT dictionaries)
					throws InterruptedException, NxException {
				// One FutureData, JobInfo and reply slot per server, all indexed alike. All
				// futures are registered in this loop before the next loop sends any request, so
				// every id exists before any request goes out.
				FutureData[] futureList = new FutureData[serverNames.length];
				JobInfo[] jobInfoList = new JobInfo[serverNames.length];
				Message[] futureDataList = new Message[serverNames.length];

				for (int i = 0; i < serverNames.length; ++i) {
					futureList[i] = new FutureData("StopcategoryDictionary", i);
					int futureId = addFuture(futureList[i]);
					jobInfoList[i] = new JobInfo(getJobID(), futureId);
				}

				for (int i = 0; i < serverNames.length; ++i) {
					GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
					GlobalIdentifier destination = NetworkManager.getInstance().getServerGid(serverNames[i]);

					FieldStopcategoryApplyReqMsg reqMsg = new FieldStopcategoryApplyReqMsg(source, destination,
							jobInfoList[i], dictionaries);
					Dispatcher.putMessageIfAvailable(reqMsg);
				}

				// Waits on all futures together with a limit of 1800000 ms, which is thirty
				// minutes. A server whose future has errorCode() not above zero then counts as
				// failed.
				FutureData.take(futureList, 1800000L);

				// Example: with servers a, b and c where only b fails, this yields "Servers [b] ,
				// Failed at 1 servers.", posted as false and written to the job DB with code 'B'.
				// When all servers reply, code 'A' is written.
				String errorStream = "Servers ";
				for (int i = 0; i < serverNames.length; ++i) {
					if (futureList[i].errorCode() > 0) {
						futureDataList[i] = futureList[i].extractData();
					} else {
						++errorCnt;
						errorStream = errorStream + "[" + serverNames[i] + "] ";
					}
				}

				if (errorCnt > 0) {
					TaskChannel.getInstance().putTaskResult(new TaskResult(ExtMessageFieldStopcategoryApply.this, false, errorStream + ", Failed at " + errorCnt + " servers."));
					ExtMessageFieldStopcategoryApply.this.putResult2DB(ExtMessageFieldStopcategoryApply.this.jobId, 'D', 'B', errorStream + ", Failed at " + errorCnt + " servers.");
				}else {
					TaskChannel.getInstance().putTaskResult(new TaskResult(ExtMessageFieldStopcategoryApply.this, true, "success"));
					ExtMessageFieldStopcategoryApply.this.putResult2DB(ExtMessageFieldStopcategoryApply.this.jobId, 'D', 'A', "succss");
				}		
			}

			// Posts only a failed TaskResult; unlike sendDictionaries, it writes nothing to the
			// job DB.
			public void finalizeRun() throws InterruptedException, NxException {
				TaskChannel.getInstance().putTaskResult(
						new TaskResult(ExtMessageFieldStopcategoryApply.this, false, "Cannot apply Field Stopcategory Dictionary."));
			}
		};
	}
}
