/*
 * Stand-in for the host's m2.context.msg.protocol.result.Result: the answer to one Query, its named
 * values (such as a result modifier's), its total count and its rows of selected field values.
 */
package m2.context.msg.protocol.result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import aiur.forge.util.ByteUtil;
import m2.context.msg.protocol.StringKeyValueSet;

public class Result {
	private final StringKeyValueSet values = new StringKeyValueSet();
	private final List<String[]> rows = new ArrayList<String[]>();
	private int totalSize;

	public void setValue(String name, String value) {
		values.put(name, value);
	}

	public String getValue(String name) {
		return values.get(name);
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void addRow(String[] row) {
		rows.add(row);
	}

	public List<String[]> getRows() {
		return rows;
	}

	void serialize(OutputStream out) throws IOException {
		values.serialize(out);
		ByteUtil.writeInt(out, totalSize);
		ByteUtil.writeVbInt(out, rows.size());
		for (String[] row : rows) {
			ByteUtil.writeVbInt(out, row.length);
			for (String v : row)
				ByteUtil.writeString(out, v);
		}
	}

	void deserialize(InputStream in) throws IOException {
		values.deserialize(in);
		totalSize = ByteUtil.readInt(in);
		for (int n = ByteUtil.readVbInt(in); n > 0; n--) {
			String[] row = new String[ByteUtil.readVbInt(in)];
			for (int i = 0; i < row.length; i++)
				row[i] = ByteUtil.readString(in);
			rows.add(row);
		}
	}
}
