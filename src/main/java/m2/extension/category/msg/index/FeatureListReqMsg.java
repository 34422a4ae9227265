/*
 * Runs on the node that owns a collection and answers a feature-list request. It finds the
 * category's feature set file in the active index directory and reads one page of terms with their
 * xq and df values. It then dispatches a FeatureListResMsg back toward the requester. The request
 * arrives as slot 0 of the body, and ExtMessageFeatureList waits on the future named in the
 * JobInfo that the reply reuses.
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import m2.context.setting.collection.CollectionSetting;
import m2.core.service.CollectionSequence;
import m2.core.service.CoreService;
import m2.extension.category.repository.FeatureSet;

/**
 * 
 * @see FeatureListReqT
 * 
 */
public class FeatureListReqMsg extends NxMessage {

	public FeatureListReqMsg() {
	}

	public FeatureListReqMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo,
			FeatureListReqT featureListReq) {
		super(false, source, destination, jobInfo, null);
		body = new Message(1);
		body.set(0, featureListReq);
	}

	public Transmitable getInstance() {
		return new FeatureListReqMsg();
	}

	public FeatureListReqT getFeatureListReq() {
		return (FeatureListReqT) body.get(0);
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {

			public void runReal() throws NxException, InterruptedException {
				final FeatureListReqT featureListReq = getFeatureListReq();
				final String collectionID = featureListReq.getCollectionID();
				// Normalizes the ID before building the file name, so " books " and "Books" both
				// map to category.BOOKS.fs.
				final String categoryID = featureListReq.getCategoryID().toUpperCase().trim();
				final int start = featureListReq.getStart();
				final int length = featureListReq.getLength();
				
				final String categoryIndexFilePrefix = "category.";
				final String featureSetFileSuffix = ".fs";
				
				CollectionSetting setting = CoreService.getInstance().getCollectionService(collectionID).getSetting();
				
				String baseDir = setting.getBaseDirectory();
				CollectionSequence sequence = new CollectionSequence(baseDir, false);
				final int currentSequence = sequence.getStatus();
								
				// status 1 means the alternate index directory is active
				if (currentSequence == 1)
					baseDir = setting.getBaseDirectory() + "/index1/";
				else
					baseDir = setting.getBaseDirectory() + "/index/";
				
				// For base /data/c1, status 1 and category BOOKS, this gives
				// /data/c1/index1/category.BOOKS.fs.
				String featureSetFileName = baseDir + categoryIndexFilePrefix + categoryID + featureSetFileSuffix;

				BufferedInputStream bis = null;
				FeatureSet fs = null;
				int maxSize = 0;

				try {
					// A name whose canonical path leaves the index directory, such as a category
					// ID with ".." segments, is treated as missing. Both cases then surface as the
					// same NxException.
					if (!isWithinDirectory(baseDir, featureSetFileName))
						throw new FileNotFoundException(featureSetFileName);
					bis = new BufferedInputStream(new FileInputStream(featureSetFileName));
				} catch (FileNotFoundException e) {
					throw new NxException("FeatureListReqMsg", "[ERROR] read feature set", "Cannot find feature set : " + featureSetFileName, e);
				}
				
				try {
					fs = FeatureSet.readFrom(bis);
				} catch (IOException e) {
					throw new NxException("FeatureListReqMsg", "[ERROR] read feature set", "Cannot read feature set : " + featureSetFileName, e);
				}
				
				// maxSize records fs.size(), the size of the whole set, independent of the
				// requested page.
				maxSize = fs.size();
				char[][] terms = fs.getTerms(start, length);									
				// xqs and dfs are requested with terms.length rather than length, so all three
				// arrays use the count the term page actually returned.
				float[] xqs = fs.getXqs(start, terms.length);
				int[] dfs = fs.getDfs(start, terms.length);
				
				try {
					// A close failure is only printed, because the data is already in memory and
					// the reply can still go out.
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				FeatureListResT result = new FeatureListResT(terms, xqs, dfs, maxSize);

				// Source and destination are swapped from this message's own, which addresses the
				// reply back to the requesting node with the same JobInfo.
				FeatureListResMsg resMsg = new FeatureListResMsg(destination, source, jobInfo, result);
				Dispatcher.putMessageIfAvailable(resMsg);
			}

			public void finalizeRun() throws InterruptedException, NxException {

			}
		};
	}

	/**
	 * Compares canonical paths and appends a separator to the base, so /data/c1/index does not
	 * also accept /data/c1/index1/x. An IOException during resolution counts as outside.
	 */
	private static boolean isWithinDirectory(String dir, String fileName) {
		try {
			String basePath = new File(dir).getCanonicalPath();
			String filePath = new File(fileName).getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
