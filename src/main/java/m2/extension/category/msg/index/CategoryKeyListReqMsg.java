/*
 * Runs on the collection's node and asks that collection's CategoryIndexManager for the keys of
 * one category index. It starts at a given keyword and takes a start offset and a count. The keys
 * are returned as strings in a CategoryKeyListResMsg, sent back to the sender under the same
 * JobInfo.
 */
package m2.extension.category.msg.index;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

import m2.context.msg.ext.body.index.KeyListReqT;
import m2.context.msg.ext.body.index.KeyListResT;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.extension.category.CategoryIndexManager;

/**
 * Reads the keys of a category index on the collection's node. Slot 0 holds the KeyListReqT.
 */
public class CategoryKeyListReqMsg extends NxMessage {

	public CategoryKeyListReqMsg() {
	}

	public CategoryKeyListReqMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, KeyListReqT keyListReq) {
		super(false, source, destination, jobInfo, null);
		body = new Message(1);
		body.set(0, keyListReq);
	}

	public Transmitable getInstance() {
		return new CategoryKeyListReqMsg();
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {

			public void runReal() throws InterruptedException, NxException {
				KeyListReqT request = (KeyListReqT) body.get(0);
				CollectionService cs = CoreService.getInstance().getCollectionService(request.getCollectionID());
				if (cs == null) {
					// An unknown collection ends the run with an NxException, and no reply is
					// sent.
					throw new NxException("CategoryKeyListReqMsg", "[ERROR] get key list", "Unknown collection : " + request.getCollectionID());
				}
				// The cast assumes the collection's category manager is a CategoryIndexManager.
				CategoryIndexManager cm = (CategoryIndexManager) cs.getIndex().getCategoryManager();
				// Arguments go through unchanged: index id, starting keyword, start offset and
				// count. In CategoryIndexTest, start 1 with length 1 returns one key, skipping the
				// first.
				char[][] keys = cm.getIndexKeyList(request.getIndexID().toCharArray(), request.getKeyword().toCharArray(),
						request.getStart(), request.getLength());

				// The keys are converted from char arrays to strings for KeyListResT, keeping the
				// same order and count.
				String[] keywords = new String[keys.length];
				for (int i = 0; i < keys.length; i++) {
					keywords[i] = new String(keys[i]);
				}
				// Source and destination are swapped so the reply reaches the requesting node's
				// future.
				Dispatcher.putMessageIfAvailable(new CategoryKeyListResMsg(destination, source, jobInfo, new KeyListResT(keywords)));
			}

			public void finalizeRun() throws InterruptedException, NxException {
			}
		};
	}
}
