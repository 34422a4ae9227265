/*
 * Takes an external request holding a collection ID and one StopcategoryDictionary, sends it to
 * every configured server and answers the caller with a single pass/fail response. runReal maps
 * the dictionary to one collection or to all of them and passes the map to sendDictionaries.
 * sendDictionaries registers a future per server, sends each server a StopcategoryApplyReqMsg and
 * waits for the replies. The errorCnt field is the state the two methods share: sendDictionaries
 * increments it and runReal's finally block reads it to choose its log line.
 */
package m2.extension.category.msg.management.stopcategory;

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
import m2.extension.category.msg.StopcategoryDictionary;

public class ExtMessageStopcategoryDicApply extends ExtNetMessage {
    public Transmitable getInstance() { return new ExtMessageStopcategoryDicApply(); }

    public ExtFailOverRunnable extractNxRunnable() {
        return new ExtFailOverRunnable(this) {
            int errorCnt = 0;

            public void runReal() throws NxException, InterruptedException {
                boolean success = false;
                System.out.println("◆ Applying Stopcategory Dictionary start : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
                try {
                    DataT data = (DataT) ExtMessageStopcategoryDicApply.this.m_ExtRequest;

                    StringT collectionID = (StringT) data.get("collectionID");
                    // The "dic" entry must be a StopcategoryDictionary; any other type fails this
                    // cast with ClassCastException before anything is sent.
                    StopcategoryDictionary dic = (StopcategoryDictionary) data.get("dic");
                    List<String> collections = CoreSettingService.getInstance().getCollectionList();
                    String[] collectionIDs = new String[collections.size()];
                    for(int j = 0; j < collections.size(); j++) collectionIDs[j] = collections.get(j);
                    String[] serverNames = SettingManagerClient.getInstance().getServerNames();
                    DataT dictionaries = null;
                    // An empty or whitespace-only ID selects every configured collection; e.g.
                    // collections [a, b] give {a: dic, b: dic}, one dic object shared by both
                    // keys. Any other value is used as given.
                    if(collectionID.value.trim().equals("")) {
                        System.out.println("All Collection apply..");
                        dictionaries = new DataT(collectionIDs.length);
                        for(int i = 0; i < collectionIDs.length; i++) dictionaries.put(collectionIDs[i], dic);
                    } else {
                        System.out.println("[" + collectionID.value + "] Collection apply..");
                        dictionaries = new DataT(1);
                        dictionaries.put(collectionID.value, dic);
                    }
                    sendDictionaries(serverNames, dictionaries);
                    success = true;
                } finally {
                    // An exception leaves success false, so failure is logged and the exception
                    // still propagates; a normal return also logs failure when any server failed.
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

                // Futures are registered first because each request carries its future ID inside
                // its JobInfo.
                for(int i = 0; i < serverNames.length; i++) {
                    futureList[i] = new FutureData("StopcategoryDictionary", i);
                    int futureId = addFuture(futureList[i]);
                    jobInfoList[i] = new JobInfo(getJobID(), futureId);
                }

                for(int i = 0; i < serverNames.length; i++) {
                    GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
                    GlobalIdentifier destination = NetworkManager.getInstance().getServerGid(serverNames[i]);
                    StopcategoryApplyReqMsg reqMsg = new StopcategoryApplyReqMsg(source, destination, jobInfoList[i], dictionaries);
                    Dispatcher.putMessageIfAvailable(reqMsg);
                }

                // Waits until all futures complete or 30 minutes pass.
                FutureData.take(futureList, 1800000L); // 1800sec = 30min

                String errorStream = "Servers ";
                for(int i = 0; i < serverNames.length; i++) {
                    // A positive error code counts as success and any other value as a failed
                    // server; e.g. servers [s1, s2] with s2 failing leave errorCnt 1 and
                    // errorStream "Servers [s2] ".
                    if(futureList[i].errorCode() > 0) {
                        futureDataList[i] = futureList[i].extractData();
                    } else {
                        errorCnt++;
                        errorStream += "["+serverNames[i]+"] ";
                    }
                }
                if(errorCnt > 0) { System.err.println("Fail to send: " + errorStream); }

                // The caller gets 1 only when every server succeeded, otherwise -1.
                ExtResponse response = new ExtResponse(errorCnt == 0 ? 1 : -1);
                ExtMessageStopcategoryDicApply.this.send(response);
            }
        };

    }
}
