/*
 * Reads stopcategory keywords from the relational database, packs them into StopcategoryDictionary
 * objects, sends them to every configured server and records the outcome as a task result. runReal
 * picks one of three sources: the integrated keyword list, the rows of every collection, or the
 * rows of one collection. Each branch opens a connection, queries through StopcategoryDB and
 * releases the connection before it builds dictionaries. sendDictionaries then registers one
 * future per server, sends each server a StopcategoryApplyReqMsg carrying the same map, waits, and
 * reports success or failure both to TaskChannel and through putResult2DB.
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
import java.util.List;

import m2.core.service.CoreSettingService;
import m2.extension.category.context.database.entity.CollectionStopcategory;
import m2.extension.category.context.database.entity.IntegratedStopcategory;
import m2.extension.category.context.database.handler.StopcategoryDB;
import m2.extension.category.msg.StopcategoryDictionary;
import m2.space.taskmanager.AbstractTaskExtDBMessage;
import m2.space.taskmanager.TaskChannel;
import m2.space.taskmanager.TaskResult;

public class ExtMessageStopcategoryApply extends AbstractTaskExtDBMessage {
    /**
     * Map key used in place of a collection ID to mark the single dictionary built from the
     * integrated keyword list.
     */
    public static final String INTEGRATION_REQUEST = "I N T E G R A T I O N";

    public Transmitable getInstance() { return new ExtMessageStopcategoryApply(); }

    public FailOverRunnable extractNxRunnable() {
        return new FailOverRunnable() {
            // Failed-server count written by sendDictionaries and read in runReal's finally block
            // to pick the log line.
            int errorCnt = 0;

            public void runReal() throws NxException, InterruptedException {
                boolean success = false;
                System.out.println("◆ Applying Stopcategory Dictionary start : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
                try {
                    DataT data = (DataT) ExtMessageStopcategoryApply.this.m_ExtRequest;

                    BooleanT isIntegration = (BooleanT) data.get("isIntegration");
                    StringT collectionID = (StringT) data.get("collectionID");
                    List<String> collections = CoreSettingService.getInstance().getCollectionList();
                    String[] collectionIDs = new String[collections.size()];
                    for(int j = 0; j < collections.size(); j++) collectionIDs[j] = collections.get(j);
                    String[] serverNames = SettingManagerClient.getInstance().getServerNames();
                    StopcategoryDB stopcategoryDB = new StopcategoryDB();

                    DataT dictionaries = null;
                    // Integration takes precedence: when isIntegration is true the collectionID
                    // value is never consulted.
                    if(isIntegration.value) {
                        System.out.println("Integrated apply..");
                        Connection conn = null;
                        List integratedStopcategoryList = null;
                        // Any query failure is rethrown as NxException, which skips sending and
                        // makes the outer finally block log failure; the finally below releases
                        // the connection in every case.
                        try {
                            conn = ConnectionFactory.getConnection();
                            integratedStopcategoryList = stopcategoryDB.getAllIntegratedStopcategory(conn);
                        } catch(Exception e) {
                            throw new NxException("ExtMessageStopcategoryApply", "[ERROR] get stopcategory list from RDBMS", "Cannot get stopcategory list from RDBMS.", e);
                        } finally {
                            if(conn != null) ConnectionFactory.release(conn);
                        }
                        // Every integrated keyword goes into one dictionary, which is sent under
                        // INTEGRATION_REQUEST rather than under any collection ID.
                        StopcategoryDictionary dic = new StopcategoryDictionary(16384);
                        for(int i = 0; i < integratedStopcategoryList.size(); i++) {
                            IntegratedStopcategory ir = (IntegratedStopcategory) integratedStopcategoryList.get(i);
                            String keyword = ir.getKeyword();
                            dic.add(keyword);
                        }
                        dictionaries = new DataT(1);
                        dictionaries.put(INTEGRATION_REQUEST, dic);
                    } else if(collectionID.value.equals("")) {
                        System.out.println("All Collection apply..");
                        Connection conn = null;
                        List collectionStopcategoryList = null;
                        try {
                            conn = ConnectionFactory.getConnection();
                            collectionStopcategoryList = stopcategoryDB.getAllCollectionStopcategory(conn);
                        } catch(Exception e) {
                            if(conn != null) {
                                try { conn.close(); } catch(SQLException e1) { }
                            }
                            throw new NxException("ExtMessageStopcategoryApply", "[ERROR] get stopcategory list from RDBMS", "Cannot get stopcategory list from RDBMS.", e);
                        } finally {
                            if(conn != null) ConnectionFactory.release(conn);
                        }
                        // dics is parallel to collectionIDs, so dics[j] holds the keywords of
                        // collectionIDs[j]; every configured collection gets a dictionary, empty
                        // if it has no rows.
                        StopcategoryDictionary[] dics = new StopcategoryDictionary[collections.size()];
                        for(int j = 0; j < collections.size(); j++) {
                            dics[j] = new StopcategoryDictionary(16384);
                        }

                        // Each row goes to the first collection whose ID matches, and rows for
                        // unconfigured collections are dropped; e.g. collections [news, blog] with
                        // rows (news, x), (shop, y), (blog, z) give news {x} and blog {z}, and y
                        // is discarded.
                        for(int i = 0; i < collectionStopcategoryList.size(); i++) {
                            for(int j = 0; j < collections.size(); j++) {
                                CollectionStopcategory cr = (CollectionStopcategory) collectionStopcategoryList.get(i);
                                if(cr.getCollectionID().equals(collectionIDs[j])) {
                                    String keyword = cr.getKeyword();
                                    dics[j].add(keyword);
                                    break;
                                }
                            }
                        }
                        // The map holds one entry per configured collection, including those whose
                        // dictionary is empty.
                        dictionaries = new DataT(collectionIDs.length);
                        for(int i = 0; i < collectionIDs.length; i++) dictionaries.put(collectionIDs[i], dics[i]);
                    } else {
                        System.out.println("[" + collectionID.value + "] Collection apply..");
                        Connection conn = null;
                        List collectionStopcategoryList = null;
                        try {
                            conn = ConnectionFactory.getConnection();
                            // Only rows for the requested collection are fetched, so the loop
                            // below adds every row without filtering.
                            collectionStopcategoryList = stopcategoryDB.getCollectionStopcategoryList(conn, collectionID.value);
                        } catch(Exception e) {
                            throw new NxException("ExtMessageStopcategoryApply", "[ERROR] get stopcategory list from RDBMS", "Cannot get stopcategory list from RDBMS.", e);
                        } finally {
                            if(conn != null) ConnectionFactory.release(conn);
                        }
                        StopcategoryDictionary dic = new StopcategoryDictionary(16384);
                        for(int i = 0; i < collectionStopcategoryList.size(); i++) {
                            CollectionStopcategory cr = (CollectionStopcategory) collectionStopcategoryList.get(i);
                            String keyword = cr.getKeyword();
                            System.out.println("collection=" + cr.getCollectionID() + ", keyword=" + cr.getKeyword());
                            dic.add(keyword);
                        }
                        dic.printEntries();
                        dictionaries = new DataT(1);
                        dictionaries.put(collectionID.value, dic);
                    }
                    sendDictionaries(serverNames, dictionaries);
                    success = true;
                } finally {
                    if(success && errorCnt == 0) {
                        System.out.println("◆ Applying Stopcategory Dictionary finished : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
                    } else {
                        System.out.println("◆ Applying Stopcategory Dictionary failed : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
                    }
                }
            }

            private void sendDictionaries(String[] serverNames, DataT dictionaries) throws InterruptedException, NxException {
                // The three arrays are indexed by server position, so index i always refers to
                // serverNames[i].
                FutureData[] futureList = new FutureData[serverNames.length];
                JobInfo[] jobInfoList = new JobInfo[serverNames.length];
                Message[] futureDataList = new Message[serverNames.length];

                // Futures are registered in a first pass because each request carries its future
                // ID inside its JobInfo.
                for(int i = 0; i < serverNames.length; i++) {
                    futureList[i] = new FutureData("StopcategoryDictionary", i);
                    int futureId = addFuture(futureList[i]);
                    jobInfoList[i] = new JobInfo(getJobID(), futureId);
                }

                for(int i = 0; i < serverNames.length; i++) {
                    System.out.println("SEND DICTIONARY : " + serverNames[i]);
                    GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
                    GlobalIdentifier destination = NetworkManager.getInstance().getServerGid(serverNames[i]);
                    // Every server receives the same dictionaries map.
                    StopcategoryApplyReqMsg reqMsg = new StopcategoryApplyReqMsg(source, destination, jobInfoList[i], dictionaries);
                    Dispatcher.putMessageIfAvailable(reqMsg);
                }

                // Waits until all futures complete or 30 minutes pass.
                FutureData.take(futureList, 1800000L); // 1800sec = 30min

                String errorStream = "Servers ";
                for(int i = 0; i < serverNames.length; i++) {
                    // A positive error code counts as success; any other value adds the server to
                    // errorCnt and to errorStream.
                    if(futureList[i].errorCode() > 0) {
                        futureDataList[i] = futureList[i].extractData();
                    } else {
                        errorCnt++;
                        errorStream += "["+serverNames[i]+"] ";
                    }
                }

                // With failures, e.g. s2 of servers [s1, s2], the text becomes "Servers [s2] ,
                // Failed at 1 servers." and is posted as a false TaskResult and stored with status
                // characters 'D', 'B'; full success stores 'D', 'A' with "success".
                if(errorCnt > 0) {
                    TaskChannel.getInstance().putTaskResult(new TaskResult(ExtMessageStopcategoryApply.this, false, errorStream + ", Failed at " + errorCnt + " servers."));
                    ExtMessageStopcategoryApply.this.putResult2DB(ExtMessageStopcategoryApply.this.jobId, 'D', 'B', errorStream + ", Failed at " + errorCnt + " servers.");
                } else {
                    TaskChannel.getInstance().putTaskResult(new TaskResult(ExtMessageStopcategoryApply.this, true, "success"));
                    ExtMessageStopcategoryApply.this.putResult2DB(ExtMessageStopcategoryApply.this.jobId, 'D', 'A', "success");
                }
            }

            // Posts a failed TaskResult only; unlike the two outcomes in sendDictionaries, it
            // writes nothing through putResult2DB.
            public void finalizeRun() throws InterruptedException, NxException {
                TaskChannel.getInstance().putTaskResult(new TaskResult(ExtMessageStopcategoryApply.this, false, "Cannot apply Stopcategory Dictionary."));
            }
        };
    }

    public boolean isSystem() { return false; }
}
