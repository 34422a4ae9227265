/*
 * Stand-in for the host's m2.context.database.entity.CollectionStatus: the state and figures of a
 * collection's indexing run.
 */
package m2.context.database.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class CollectionStatus extends Transmitable {
	private static final long serialVersionUID = 1L;
	private String collection;
	private char indexType, amType, state;
	private long startTime, endTime, indexElapsedTime, repositoryElapsedTime, collectElapsedTime;
	private int totalSize, insertSize;

	public CollectionStatus() {
	}

	public CollectionStatus(String collection) {
		this.collection = collection;
	}

	public void setIndexType(char indexType) {
		this.indexType = indexType;
	}

	public void setAmType(char amType) {
		this.amType = amType;
	}

	public void setState(char state) {
		this.state = state;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setIndexElapsedTime(long t) {
		this.indexElapsedTime = t;
	}

	public void setRepositoryElapsedTime(long t) {
		this.repositoryElapsedTime = t;
	}

	public void setCollectElapsedTime(long t) {
		this.collectElapsedTime = t;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setInsertSize(int insertSize) {
		this.insertSize = insertSize;
	}

	public String toString() {
		return collection + " " + indexType + amType + " state=" + state + " inserted=" + insertSize + " total=" + totalSize
				+ " collect=" + collectElapsedTime + "ms repository=" + repositoryElapsedTime + "ms index=" + indexElapsedTime
				+ "ms (" + startTime + "-" + endTime + ")";
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeString(out, collection);
		ByteUtil.writeString(out, "" + indexType + amType + state);
		for (long l : new long[] { startTime, endTime, indexElapsedTime, repositoryElapsedTime, collectElapsedTime })
			ByteUtil.writeLong(out, l);
		ByteUtil.writeInt(out, totalSize);
		ByteUtil.writeInt(out, insertSize);
	}

	public void deserialize(InputStream in) throws IOException {
		collection = ByteUtil.readString(in);
		String types = ByteUtil.readString(in);
		indexType = types.charAt(0);
		amType = types.charAt(1);
		state = types.charAt(2);
		startTime = ByteUtil.readLong(in);
		endTime = ByteUtil.readLong(in);
		indexElapsedTime = ByteUtil.readLong(in);
		repositoryElapsedTime = ByteUtil.readLong(in);
		collectElapsedTime = ByteUtil.readLong(in);
		totalSize = ByteUtil.readInt(in);
		insertSize = ByteUtil.readInt(in);
	}

	public Transmitable getInstance() {
		return new CollectionStatus();
	}
}
