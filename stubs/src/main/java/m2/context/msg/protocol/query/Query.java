/*
 * Stand-in for the host's m2.context.msg.protocol.query.Query: one search request of a QuerySet
 * (collection, conditions, fields to return, result range, named values and result modifier).
 */
package m2.context.msg.protocol.query;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;
import m2.context.msg.protocol.StringKeyValueSet;

public class Query extends Transmitable {
	private static final long serialVersionUID = 1L;
	private char[] from;
	private char[] highLightStartTag;
	private char[] highLightEndTag;
	private String resultModifier;
	private int resultStart = 0;
	private int resultEnd = 9;
	private SelectSet[] select = new SelectSet[0];
	private WhereSet[] where = new WhereSet[0];
	private StringKeyValueSet values = new StringKeyValueSet();

	public Query() {
	}

	public Query(String startTag, String endTag) {
		highLightStartTag = startTag.toCharArray();
		highLightEndTag = endTag.toCharArray();
	}

	public void setFrom(String from) {
		this.from = from.toCharArray();
	}

	public char[] getFromField() {
		return from;
	}

	public char[] getHighLightStartTag() {
		return highLightStartTag;
	}

	public char[] getHighLightEndTag() {
		return highLightEndTag;
	}

	public void setValue(String name, String value) {
		values.put(name, value);
	}

	public String getValue(String name) {
		return values.get(name);
	}

	public void setResultModifier(String name) {
		resultModifier = name;
	}

	public String getResultModifier() {
		return resultModifier;
	}

	public void setResult(int start, int end) {
		resultStart = start;
		resultEnd = end;
	}

	public int getResultStart() {
		return resultStart;
	}

	public int getResultEnd() {
		return resultEnd;
	}

	public void setSelect(SelectSet[] select) {
		this.select = select;
	}

	public SelectSet[] getSelectFields() {
		return select;
	}

	public void setWhere(WhereSet[] where) {
		this.where = where;
	}

	public WhereSet[] getWhereFields() {
		return where;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeChars(out, from);
		ByteUtil.writeChars(out, highLightStartTag);
		ByteUtil.writeChars(out, highLightEndTag);
		ByteUtil.writeString(out, resultModifier);
		ByteUtil.writeInt(out, resultStart);
		ByteUtil.writeInt(out, resultEnd);
		ByteUtil.writeVbInt(out, select.length);
		for (SelectSet s : select)
			s.serialize(out);
		ByteUtil.writeVbInt(out, where.length);
		for (WhereSet w : where)
			w.serialize(out);
		values.serialize(out);
	}

	public void deserialize(InputStream in) throws IOException {
		from = ByteUtil.readChars(in);
		highLightStartTag = ByteUtil.readChars(in);
		highLightEndTag = ByteUtil.readChars(in);
		resultModifier = ByteUtil.readString(in);
		resultStart = ByteUtil.readInt(in);
		resultEnd = ByteUtil.readInt(in);
		select = new SelectSet[ByteUtil.readVbInt(in)];
		for (int i = 0; i < select.length; i++)
			select[i] = SelectSet.deserialize(in);
		where = new WhereSet[ByteUtil.readVbInt(in)];
		for (int i = 0; i < where.length; i++)
			where[i] = WhereSet.deserialize(in);
		values.deserialize(in);
	}

	public Transmitable getInstance() {
		return new Query();
	}
}
