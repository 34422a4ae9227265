/*
 * Stand-in for the host's m2.context.msg.protocol.query.GroupBySet: a grouping (its categories,
 * operations with their arguments, and a group filter).
 */
package m2.context.msg.protocol.query;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import aiur.forge.util.ByteUtil;

public class GroupBySet extends ProtocolSet {
	private final List<char[]> categories = new ArrayList<char[]>();
	private final List<Byte> operations = new ArrayList<Byte>();
	private final List<char[]> arguments = new ArrayList<char[]>();
	private final char[] groupFilter;

	public GroupBySet(String groupFilter, String groupId) {
		this.groupFilter = groupFilter.toCharArray();
		addCategory(groupId);
	}

	/** An empty grouping; the sizes are how many categories and operations are to come. */
	public GroupBySet(int categorySize, int operationSize, String groupFilter) {
		this.groupFilter = groupFilter.toCharArray();
	}

	private GroupBySet(char[] groupFilter) {
		this.groupFilter = groupFilter;
	}

	public void addCategory(String category) {
		categories.add(category.toCharArray());
	}

	public void addOperation(byte operation, String argument) {
		operations.add(operation);
		arguments.add(argument == null ? new char[0] : argument.toCharArray());
	}

	public char[][] getCategories() {
		return categories.toArray(new char[categories.size()][]);
	}

	public byte[] getOperations() {
		byte[] b = new byte[operations.size()];
		for (int i = 0; i < b.length; i++)
			b[i] = operations.get(i);
		return b;
	}

	public char[][] getArguments() {
		return arguments.toArray(new char[arguments.size()][]);
	}

	public char[] getGroupFilter() {
		return groupFilter;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeChars(out, groupFilter);
		ByteUtil.writeVbInt(out, categories.size());
		for (char[] c : categories)
			ByteUtil.writeChars(out, c);
		ByteUtil.writeVbInt(out, operations.size());
		for (int i = 0; i < operations.size(); i++) {
			ByteUtil.writeByte(out, operations.get(i));
			ByteUtil.writeChars(out, arguments.get(i));
		}
	}

	public static GroupBySet deserialize(InputStream in) throws IOException {
		GroupBySet g = new GroupBySet(ByteUtil.readChars(in));
		for (int n = ByteUtil.readVbInt(in); n > 0; n--)
			g.categories.add(ByteUtil.readChars(in));
		for (int n = ByteUtil.readVbInt(in); n > 0; n--) {
			g.operations.add(ByteUtil.readByte(in));
			g.arguments.add(ByteUtil.readChars(in));
		}
		return g;
	}
}
