/*
 * Carries a map from collection ID to field-keyed stopcategory dictionaries to a server and
 * applies it there. The constructor stores the map in the single body slot, and extractNxRunnable
 * builds a FieldStopcategoryApply runnable addressed from this server to the admin server. Its
 * runReal replaces the field dictionaries of each collection that has a category dictionary
 * service. It then clears caches for every collection in the map and queues a
 * FieldStopcategoryApplyResMsg with the number of collections replaced.
 */
package m2.extension.category.msg.management.stopcategory;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureFailOverRunnable;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.DataT;

import java.util.List;

import m2.core.index.ExtensionIndexManager;
import m2.core.service.CategoryDictionaryService;
import m2.core.service.CoreService;
import m2.core.service.index.IndexManager;
import m2.extension.category.msg.StopcategoryDictionary;
import m2.space.cache.msg.CacheClearMsg;

public class FieldStopcategoryApplyReqMsg extends NxMessage {
    public FieldStopcategoryApplyReqMsg() { }

    public FieldStopcategoryApplyReqMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo info, DataT dictionaries) {
        super(false, source, destination, info, new Message(1));
        // body.size == 1
        // 0. collection ID -> (field name -> StopcategoryDictionary)
        body.set(0, dictionaries);
    }

    public Transmitable getInstance() { return new FieldStopcategoryApplyReqMsg(); }

    public FailOverRunnable extractNxRunnable() {
        return new FieldStopcategoryApply(NetworkManager.getInstance().getMyGid(),
                                          NetworkManager.getInstance().getAdminGid(),
                                          jobInfo);
    }


    /**
     * Runs on the receiving server; its source and destination are fixed in extractNxRunnable, so
     * the result message is addressed to the admin server.
     */
    class FieldStopcategoryApply extends FutureFailOverRunnable {
        public FieldStopcategoryApply(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo) {
            super(source, destination, jobInfo);
        }

        public void runReal() throws NxException, InterruptedException {
            DataT dictionaries = (DataT) FieldStopcategoryApplyReqMsg.this.body.get(0);
            List<String> collectionIDs = dictionaries.keySet();
            int replaces = 0;
            for(int i = 0; i < collectionIDs.size(); i++) {
                String collectionID = collectionIDs.get(i);
                IndexManager indexManager = CoreService.getInstance().getCollectionService(collectionID).getIndex();
                ExtensionIndexManager service = indexManager.getCategoryManager();
                CategoryDictionaryService cService = service.getDictionaryService();
                // Collections without a dictionary service are skipped and not counted; e.g. three
                // collections with one lacking the service give replaces = 2.
                if(cService != null) {
                    DataT dics = (DataT) dictionaries.get(collectionID);
                    List<String> fieldNameList = dics.keySet();
                    // Field names and dictionaries are built as parallel arrays, so fieldDic[f]
                    // belongs to fieldName[f] when both are passed to replace.
                    String[] fieldName = new String[fieldNameList.size()];
                    for(int ff = 0; ff < fieldNameList.size(); ff++) fieldName[ff] = fieldNameList.get(ff);
                    StopcategoryDictionary[] fieldDic = new StopcategoryDictionary[fieldName.length];
                    for(int f = 0; f < fieldName.length; f++) fieldDic[f] = (StopcategoryDictionary) dics.get(fieldName[f]);
                    cService.getFieldStopcategory().replace(fieldName, fieldDic);
                    replaces++;
                }
            }
            String[] collections = new String[collectionIDs.size()];
            for(int i = 0; i < collections.length; i++) collections[i] = collectionIDs.get(i);
            // Caches are cleared for every collection in the map, skipped ones included, before
            // the reply is queued.
            CacheClearMsg.sendClear(collections);
            Dispatcher.getInstance().put2Queue(new FieldStopcategoryApplyResMsg(source, destination, jobInfo, replaces));
        }
    }
}
