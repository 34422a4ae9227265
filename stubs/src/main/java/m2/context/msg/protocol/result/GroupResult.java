/*
 * Stand-in for the host's m2.context.msg.protocol.result.GroupResult: the values of a grouping by
 * id, int (type 65) or float (type 66), for the number of results it was made for.
 */
package m2.context.msg.protocol.result;

import java.util.ArrayList;
import java.util.List;

public class GroupResult {
	private final byte type;
	private final int size;
	private final List<char[]> ids = new ArrayList<char[]>();
	private final int[] intValues;
	private final float[] floatValues;

	public GroupResult(byte type, int size) {
		this.type = type;
		this.size = size;
		intValues = new int[size];
		floatValues = new float[size];
	}

	public byte getType() {
		return type;
	}

	/** The number of results the grouping was made for. */
	public int groupResultSize() {
		return size;
	}

	public void addResult(char[] id, int value) {
		intValues[ids.size()] = value;
		ids.add(id);
	}

	public void addResult(char[] id, float value) {
		floatValues[ids.size()] = value;
		ids.add(id);
	}

	public char[][] getIds() {
		return ids.toArray(new char[ids.size()][]);
	}

	public int[] getIntValues() {
		return intValues;
	}

	public float[] getFloatValues() {
		return floatValues;
	}
}
