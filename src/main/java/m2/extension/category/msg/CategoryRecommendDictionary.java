package m2.extension.category.msg;

import aiur.forge.util.ByteUtil;
import aiur.forge.util.vector.CharVector;
import aiur.stargate.msg.Transmitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import m2.extension.category.RecommendCategoryInfo;

/**
 * Category recommend dictionary: keyword to "matchProb&=category" pairs, chained with "&=" when
 * one keyword recommends several categories (see CategoryRecommend.makeDicEntry). Keywords are
 * upper-cased, so a keyword matches whatever its case, as in StopcategoryDictionary.
 */
public class CategoryRecommendDictionary extends Transmitable {
	private static final long serialVersionUID = 1L;

	public static final String SEPARATOR = "&=";

	private HashMap<String, char[]> map;

	public CategoryRecommendDictionary() {
		this(1);
	}

	public CategoryRecommendDictionary(int bucketSize) {
		map = new HashMap<String, char[]>(Math.max(bucketSize, 1));
	}

	public void add(String key, char[] value, int start, int length) {
		char[] v = new char[length];
		System.arraycopy(value, start, v, 0, length);
		map.put(key.toUpperCase(), v);
	}

	/**
	 * Points value at the keyword's entry; false when the keyword is absent.
	 */
	public boolean get(String key, CharVector value) {
		char[] v = map.get(key.toUpperCase());
		if (v == null) {
			return false;
		}
		value.init(v, 0, v.length);
		return true;
	}

	public Set<String> keySet() {
		return map.keySet();
	}

	/**
	 * One RecommendCategoryInfo per "matchProb&=category" pair of the keyword's entry; an empty list
	 * for an unknown keyword.
	 */
	public List<RecommendCategoryInfo> getCategoryInfo(String key) {
		List<RecommendCategoryInfo> list = new ArrayList<RecommendCategoryInfo>();
		char[] v = map.get(key.toUpperCase());
		if (v == null) {
			return list;
		}
		String[] pairs = new String(v).split(SEPARATOR);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			list.add(new RecommendCategoryInfo(key, Integer.parseInt(pairs[i].trim()), pairs[i + 1]));
		}
		return list;
	}

	@Override
	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeInt(out, map.size());
		for (String key : map.keySet()) {
			ByteUtil.writeString(out, key);
			ByteUtil.writeChars(out, map.get(key));
		}
	}

	@Override
	public void deserialize(InputStream in) throws IOException {
		int size = ByteUtil.readInt(in);
		map = new HashMap<String, char[]>(Math.max(size, 1));
		for (int i = 0; i < size; i++) {
			String key = ByteUtil.readString(in);
			map.put(key, ByteUtil.readChars(in));
		}
	}

	@Override
	public Transmitable getInstance() {
		return new CategoryRecommendDictionary();
	}
}
