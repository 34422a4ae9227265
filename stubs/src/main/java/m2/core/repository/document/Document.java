/*
 * Stand-in for the host's m2.core.repository.document.Document: one document's field values in
 * schema order. An absent field reads as "", the values of a multiple field are tab-separated.
 */
package m2.core.repository.document;

import java.util.ArrayList;
import java.util.List;

import m2.core.schema.FieldSetting;

public class Document {
	private final String[] values;

	public Document(String[] values) {
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}

	public String getString(FieldSetting fs, int index) {
		return index < 0 || values[index] == null ? "" : values[index];
	}

	public char[] getChar(FieldSetting fs, int index) {
		return getString(fs, index).toCharArray();
	}

	public char[][] getMultiChar(FieldSetting fs, int index) {
		List<char[]> list = new ArrayList<char[]>();
		for (String v : getString(fs, index).split("\t"))
			if (v.trim().length() > 0)
				list.add(v.toCharArray());
		return list.toArray(new char[list.size()][]);
	}
}
