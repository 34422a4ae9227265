/*
 * Takes an external request carrying a collection ID and a field dictionary map, sends it to every
 * configured server and answers the caller with one pass/fail response. runReal reads the request,
 * builds a map from collection ID to the supplied dictionary and hands it to sendDictionaries.
 * sendDictionaries registers one future per server, sends each server a
 * FieldStopcategoryApplyReqMsg and waits for all the replies. The errorCnt field is the state the
 * two methods share: sendDictionaries increments it and runReal's finally block reads it to choose
 * its log line.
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

public class ExtMessageFieldStopcategoryDicApply extends ExtNetMessage {
    public Transmitable getInstance() { return new ExtMessageFieldStopcategoryDicApply(); }

    public ExtFailOverRunnable extractNxRunnable() {
        return new ExtFailOverRunnable(this) {
            // Count of servers whose future did not report success; only sendDictionaries sets it,
            // and runReal's finally block reads it once sending has returned or thrown.
            int errorCnt = 0;

            public void runReal() throws NxException, InterruptedException {
                boolean success = false;
                System.out.println("◆ Applying Field Stopcategory Dictionary start : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
                try {
                    DataT data = (DataT) ExtMessageFieldStopcategoryDicApply.this.m_ExtRequest;

                    StringT collectionID = (StringT) data.get("collectionID");
                    // The "dic" entry is passed through unchanged as a DataT; receivers read it as
                    // a map from field name to StopcategoryDictionary.
                    DataT dic = (DataT) data.get("dic");
                    List<String> collections = CoreSettingService.getInstance().getCollectionList();
                    String[] collectionIDs = new String[collections.size()];
                    for(int j = 0; j < collections.size(); j++) collectionIDs[j] = collections.get(j);
                    String[] serverNames = SettingManagerClient.getInstance().getServerNames();
                    DataT dictionaries = null;
                    // An empty or whitespace-only ID selects every configured collection; e.g.
                    // collections [a, b] with ID " " give {a: dic, b: dic}, the same dic object
                    // under both keys.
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
                    // An exception leaves success false, so the failed line is logged and the
                    // exception still propagates; a normal return with any failed server also logs
                    // failed.
                    if(success && errorCnt == 0) {
                        System.out.println("◆ Applying Field Stopcategory Dictionary finished : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
                    } else {
                        System.out.println("◆ Applying Field Stopcategory Dictionary failed : " + DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss"));
                    }
                }
            }

            private void sendDictionaries(String[] serverNames, DataT dictionaries) throws InterruptedException, NxException {
                // The three arrays are indexed by server position, so index i always refers to
                // serverNames[i].
                FutureData[] futureList = new FutureData[serverNames.length];
                JobInfo[] jobInfoList = new JobInfo[serverNames.length];
                Message[] futureDataList = new Message[serverNames.length];

                // Futures are registered in a separate first pass because each request carries its
                // future ID inside the JobInfo sent with it.
                for(int i = 0; i < serverNames.length; i++) {
                    futureList[i] = new FutureData("FieldStopcategoryDictionary", i);
                    int futureId = addFuture(futureList[i]);
                    jobInfoList[i] = new JobInfo(getJobID(), futureId);
                }

                for(int i = 0; i < serverNames.length; i++) {
                    GlobalIdentifier source = NetworkManager.getInstance().getMyGid();
                    GlobalIdentifier destination = NetworkManager.getInstance().getServerGid(serverNames[i]);
                    FieldStopcategoryApplyReqMsg reqMsg = new FieldStopcategoryApplyReqMsg(source, destination, jobInfoList[i], dictionaries);
                    Dispatcher.putMessageIfAvailable(reqMsg);
                }

                // Blocks until the futures complete or 30 minutes pass.
                FutureData.take(futureList, 1800000L); // 1800sec = 30min

                String errorStream = "Servers ";
                for(int i = 0; i < serverNames.length; i++) {
                    // A positive error code counts as success and any other value as a failed
                    // server; e.g. servers [s1, s2] with s2 failing give errorCnt 1 and
                    // errorStream "Servers [s2] ".
                    if(futureList[i].errorCode() > 0) {
                        futureDataList[i] = futureList[i].extractData();
                    } else {
                        errorCnt++;
                        errorStream += "[" + serverNames[i] + "] ";
                    }
                }
                if(errorCnt > 0) { System.err.println("Fail to send: " + errorStream); }

                // The caller gets 1 only when every server succeeded, otherwise -1.
                ExtResponse response = new ExtResponse(errorCnt == 0 ? 1 : -1);
                ExtMessageFieldStopcategoryDicApply.this.send(response);
            }
        };

    }
}
