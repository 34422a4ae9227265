/*
 * Holds the parts of a search query: select, group-by, from, where, order-by and filter sets, a
 * result range, highlight tags, modifiers, a key/value set and a logger string. It moves them over
 * a stream as a Transmitable. Callers fill it through the setters. serialize then writes each part
 * in a fixed order, with a count before each array of sets, and deserialize reads them back in
 * that same order. The static option helpers read flags from an int search option, either as bit
 * masks on its low byte or, for larger values, as decimal digit pairs through getOption.
 */
package m2.extension.category.msg.protocol.query;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.TransmitableKnownFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import m2.context.msg.protocol.StringKeyValueSet;
import m2.context.msg.protocol.query.FilterSet;
import m2.context.msg.protocol.query.GroupBySet;
import m2.context.msg.protocol.query.OrderBySet;
import m2.context.msg.protocol.query.SelectSet;
import m2.context.msg.protocol.query.WhereSet;
import m2.extension.category.msg.protocol.Protocol;

public class Query extends Transmitable implements Cloneable {

  /**
   * Looked up once by class name and shared by every instance; both typecode() and
   * getMagicHeader() return it.
   */
  protected static final int typecode = TransmitableKnownFactory.getType(Query.class.getName());

  protected int typecode() {
    return typecode;
  }

  /**
   * Decoded by the static helpers below, for example isCacheUse(getSearchOption()).
   */
  private int searchOption = 0;
  private char[] highLightStartTag;
  private char[] highLightEndTag;
  private SelectSet[] selectFields;
  /**
   * Start and end both stay -1 until setResult is called, and they are serialized as they are.
   */
  private int resultStart = -1;
  private int resultEnd = -1;
  private GroupBySet[] groupSelectFields;
  /**
   * Unlike the arrays of sets, this starts as null rather than empty, and toString and size skip
   * it while it is null.
   */
  private char[] fromField = null;
  private FilterSet[] filterFields;
  private WhereSet[] whereFields;
  private OrderBySet[] orderbyFields;
  private char[] queryModifier;
  private char[] resultModifier;
  /**
   * Created once per Query; deserialize fills this existing set in place instead of replacing it.
   */
  private StringKeyValueSet data;
  private char[] queryLogger;

  /**
   * constructor
   */
  public Query() {
    // Starts every array of sets as empty, so the loops in toString and hashCode can read .length
    // without a null check until a setter stores null.
    selectFields = new SelectSet[0];
    groupSelectFields = new GroupBySet[0];
    fromField = null;
    filterFields = new FilterSet[0];
    whereFields = new WhereSet[0];
    orderbyFields = new OrderBySet[0];

    highLightStartTag = new char[0];
    highLightEndTag = new char[0];
    highLightStartTag = new char[0];
    highLightEndTag = new char[0];

    queryModifier = new char[0];
    resultModifier = new char[0];
    data = new StringKeyValueSet();
    queryLogger = new char[0];
  }

  /**
   * Stores the given arrays directly, so later changes to them show in this query.
   */
  public Query(char[] highLightStartTag, char[] highLightEndTag) {
    this();
    this.highLightStartTag = highLightStartTag;
    this.highLightEndTag = highLightEndTag;
  }

  /**
   * Throws NullPointerException if either tag is null, because toCharArray is called on it.
   */
  public Query(String highLightStartTag, String highLightEndTag) {
    this(highLightStartTag.toCharArray(), highLightEndTag.toCharArray());
  }

  public void setSearchOption(int searchOption) {
    this.searchOption = searchOption;
  }

  /**
   * Stores the array as given, with no copy or null check. Every element must be non-null before
   * size or serialize is called.
   */
  public void setSelect(SelectSet[] fields) {
    selectFields = fields;
  }

  /**
   * Sets both ends together; no ordering between start and end is enforced.
   */
  public void setResult(int startValue, int endValue) {
    resultStart = startValue;
    resultEnd = endValue;
  }

  public void setGroupBy(GroupBySet[] groupBys) {
    this.groupSelectFields = groupBys;
  }

  public void setFrom(char[] froms) {
    this.fromField = froms;
  }

  /**
   * Throws NullPointerException on a null string; use setFrom(char[]) to store null.
   */
  public void setFrom(String froms) {
    this.fromField = froms.toCharArray();
  }

  public void setWhere(WhereSet[] wheres) {
    whereFields = wheres;
  }

  public void setOrderby(OrderBySet[] orderbys) {
    orderbyFields = orderbys;
  }

  /**
   * A null argument leaves the current filters unchanged. Otherwise only filters that pass
   * isBadFilter are kept, in their original order.
   */
  public void setFilter(FilterSet[] filter) {

    if (filter == null) {
      return;
    }
    // Sized for the best case; the write index successCount only advances for accepted filters.
    filterFields = new FilterSet[filter.length];

    int successCount = 0;

    for (int fIdx = 0; fIdx < filter.length; fIdx++) {
      if (!isBadFilter(filter[fIdx])) {
        filterFields[successCount++] = filter[fIdx];
      }
    }

    // Trims the array when any filter was dropped. For example, three filters whose middle one is
    // null leave successCount at 2, so a new two-element array is copied.
    if (successCount != filter.length) {
      FilterSet[] temp = new FilterSet[successCount];
      System.arraycopy(filterFields, 0, temp, 0, successCount);
      filterFields = temp;
    }
  }

  /**
   * Rejects a null filter, a null keyword array, or any null keyword inside it. An empty keyword
   * array is accepted.
   */
  private boolean isBadFilter(FilterSet filter) {

    if (filter == null) {
      return true;
    }

    char[][] keywords = filter.getKeyword();

    if (keywords == null) {
      return true;
    }

    for (int i = 0; i < keywords.length; i++) {
      if (keywords[i] == null) {
        return true;
      }
    }

    return false;
  }

  /**
   * The modifier getters turn both null and an empty array back into null, so setting "" reads
   * back as null.
   */
  public void setQueryModifier(String modifier) {
    this.queryModifier = modifier.toCharArray();
  }

  public void setResultModifier(String modifier) {
    this.resultModifier = modifier.toCharArray();
  }

  public void setValue(String key, String value) {
    this.data.put(key, value);
  }

  public void setQueryLogger(char[] queryLogger) {
    this.queryLogger = queryLogger;
  }

  public void setQueryLogger(String queryLogger) {
    this.queryLogger = queryLogger.toCharArray();
  }

  /**
   * The getters return the internal arrays directly, so changing a returned array changes this
   * query and what it serializes.
   */
  public char[] getFromField() {
    return fromField;
  }

  public GroupBySet[] getGroupSelectFields() {
    return groupSelectFields;
  }

  public OrderBySet[] getOrderbyFields() {
    return orderbyFields;
  }

  public int getResultStart() {
    return resultStart;
  }

  public int getResultEnd() {
    return resultEnd;
  }

  public SelectSet[] getSelectFields() {
    return selectFields;
  }

  public WhereSet[] getWhereFields() {
    return whereFields;
  }

  public FilterSet[] getFilterFields() {
    return filterFields;
  }

  public char[] getHighLightEndTag() {
    return highLightEndTag;
  }

  public char[] getHighLightStartTag() {
    return highLightStartTag;
  }

  public int getSearchOption() {
    return searchOption;
  }

  public int getMagicHeader() {
    return typecode;
  }

  public String getQueryModifier() {
    if (queryModifier == null || queryModifier.length == 0) {
      return null;
    }
    return new String(queryModifier);
  }

  public String getResultModifier() {
    if (resultModifier == null || resultModifier.length == 0) {
      return null;
    }
    return new String(resultModifier);
  }

  public String getValue(String key) {
    return data.get(key);
  }

  public String[] getKeys() {
    return data.getKeys();
  }

  public String getQueryLogger() {
    if (queryLogger == null || queryLogger.length == 0) {
      return null;
    }
    return new String(queryLogger);
  }

  /**
   * Requires the exact same class, so a subclass instance never equals a plain Query. It compares
   * every field, including the key/value data.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (o.getClass() != this.getClass()) {
      return false;
    }

    Query castedObj = (Query) o;
    if (searchOption == castedObj.searchOption
        && Arrays.equals(highLightStartTag, castedObj.highLightStartTag)
        && Arrays.equals(highLightEndTag, castedObj.highLightEndTag)
        && Arrays.equals(whereFields, castedObj.whereFields)
        && Arrays.equals(selectFields, castedObj.selectFields)
        && resultStart == castedObj.resultStart && resultEnd == castedObj.resultEnd
        && Arrays.equals(groupSelectFields, castedObj.groupSelectFields)
        && Arrays.equals(fromField, castedObj.fromField)
        && Arrays.equals(orderbyFields, castedObj.orderbyFields)
        && Arrays.equals(filterFields, castedObj.filterFields)
        && Arrays.equals(queryModifier, castedObj.queryModifier)
        && Arrays.equals(resultModifier, castedObj.resultModifier)
        && Arrays.equals(queryLogger, castedObj.queryLogger) && data.equals(castedObj.data)) {
      return true;
    }
    return false;
  }

  /**
   * Query 객체 사이즈
   * 
   * @return
   */
  public int size() {
    // Starts from a fixed 12 plus one per character of each highlight tag, then adds each set's
    // own size(). Null arrays are skipped, but every element of a non-null array must be non-null.
    int size = 12 + highLightStartTag.length + highLightEndTag.length;

    if (selectFields != null) {
      for (int i = 0; i < selectFields.length; i++) {
        size += selectFields[i].size();
      }
    }

    if (groupSelectFields != null) {
      for (int i = 0; i < groupSelectFields.length; i++) {
        size += groupSelectFields[i].size();
      }
    }

    if (fromField != null) {
      // The from field adds 4 plus its length only when set; for example, "abc" adds 7.
      size += 4 + fromField.length;
    }

    if (whereFields != null) {
      for (int i = 0; i < whereFields.length; i++) {
        size += whereFields[i].size();
      }
    }

    if (orderbyFields != null) {
      for (int i = 0; i < orderbyFields.length; i++) {
        size += orderbyFields[i].size();
      }
    }

    if (filterFields != null) {
      for (int i = 0; i < filterFields.length; i++) {
        size += filterFields[i].size();
      }
    }
    return size;
  }

  public boolean isNull() {
    return false;
  }

  /**
   * The write order here must match the read order in deserialize exactly. Any new field has to be
   * added at the same position in both methods.
   */
  public void serialize(OutputStream out) throws IOException {

    ByteUtil.writeInt(out, searchOption);
    ByteUtil.writeChars(out, highLightStartTag);
    ByteUtil.writeChars(out, highLightEndTag);

    // A null array of sets is written as a count of 0, so it arrives on the other side as an empty
    // array, not null.
    if (selectFields != null) {
      ByteUtil.writeInt(out, selectFields.length);

      for (int j = 0; j < selectFields.length; j++) {
        selectFields[j].serialize(out);
      }
    } else {
      ByteUtil.writeInt(out, 0);
    }

    ByteUtil.writeInt(out, resultStart);
    ByteUtil.writeInt(out, resultEnd);

    if (groupSelectFields != null) {

      ByteUtil.writeInt(out, groupSelectFields.length);

      for (int j = 0; j < groupSelectFields.length; j++) {
        groupSelectFields[j].serialize(out);
      }
    } else {
      ByteUtil.writeInt(out, 0);
    }

    // The from field is written whether or not it is null; how null is encoded is left to
    // ByteUtil.writeChars.
    ByteUtil.writeChars(out, fromField);

    if (whereFields != null) {

      ByteUtil.writeInt(out, (short) whereFields.length);

      for (int j = 0; j < whereFields.length; j++) {
        whereFields[j].serialize(out);
      }
    } else {
      ByteUtil.writeInt(out, 0);
    }

    if (orderbyFields != null) {
      ByteUtil.writeInt(out, (short) orderbyFields.length);

      for (int j = 0; j < orderbyFields.length; j++) {
        orderbyFields[j].serialize(out);
      }
    } else {
      ByteUtil.writeInt(out, 0);
    }

    if (filterFields != null) {
      ByteUtil.writeInt(out, (short) filterFields.length);

      for (int j = 0; j < filterFields.length; j++) {
        filterFields[j].serialize(out);
      }
    } else {
      ByteUtil.writeInt(out, 0);
    }


    ByteUtil.writeChars(out, queryModifier);
    ByteUtil.writeChars(out, resultModifier);
    // The key/value data writes itself between the two modifiers and the logger, matching the read
    // in deserialize.
    data.serialize(out);
    ByteUtil.writeChars(out, queryLogger);
  }

  /**
   * Overwrites every field of this instance from the stream. It throws IOException when a count is
   * negative or when a read fails partway, and any fields already read stay overwritten.
   */
  public void deserialize(InputStream in) throws IOException {
    searchOption = ByteUtil.readInt(in);
    highLightStartTag = ByteUtil.readChars(in);
    highLightEndTag = ByteUtil.readChars(in);

    // Each set array is read through readCount and a list, so the result is always a non-null
    // array, empty for a count of 0.
    int selectLength = readCount(in);

    List<SelectSet> selects = new ArrayList<SelectSet>();
    for (int j = 0; j < selectLength; j++) {
      selects.add(SelectSet.deserialize(in));
    }
    selectFields = selects.toArray(new SelectSet[selects.size()]);

    resultStart = ByteUtil.readInt(in);
    resultEnd = ByteUtil.readInt(in);

    int groupSize = readCount(in);

    List<GroupBySet> groups = new ArrayList<GroupBySet>();
    for (int j = 0; j < groupSize; j++) {
      groups.add(GroupBySet.deserialize(in));
    }
    groupSelectFields = groups.toArray(new GroupBySet[groups.size()]);

    fromField = ByteUtil.readChars(in);

    int whereSize = readCount(in);

    List<WhereSet> wheres = new ArrayList<WhereSet>();
    for (int j = 0; j < whereSize; j++) {
      wheres.add(WhereSet.deserialize(in));
    }
    whereFields = wheres.toArray(new WhereSet[wheres.size()]);

    int ordersize = readCount(in);

    List<OrderBySet> orders = new ArrayList<OrderBySet>();
    for (int j = 0; j < ordersize; j++) {
      orders.add(OrderBySet.deserialize(in));
    }
    orderbyFields = orders.toArray(new OrderBySet[orders.size()]);

    int filterLength = readCount(in);

    List<FilterSet> filters = new ArrayList<FilterSet>();
    for (int j = 0; j < filterLength; j++) {
      filters.add(FilterSet.deserialize(in));
    }
    filterFields = filters.toArray(new FilterSet[filters.size()]);

    queryModifier = ByteUtil.readChars(in);
    resultModifier = ByteUtil.readChars(in);
    // Reads into the existing data set rather than a new one, so this relies on data being
    // non-null, as every constructor ensures.
    data.deserialize(in);
    queryLogger = ByteUtil.readChars(in);
  }

  /**
   * Returns a new empty Query, not a copy of this one.
   */
  public Transmitable getInstance() {
    return new Query();
  }

  /**
   * Rejects a negative count before it reaches a loop bound or an array size. A count of 0 is
   * allowed and gives empty arrays.
   */
  private static int readCount(InputStream in) throws IOException {
    int count = ByteUtil.readInt(in);
    if (count < 0) {
      throw new IOException("Invalid element count: " + count);
    }
    return count;
  }

  /**
   * Stopword option을 확장 사용할지 여부를 결정
   * 
   * @param option
   * @return
   */
  public static boolean isStopwordExtend(int option) {
    // Values above 100 are read as decimal digits through getOption: 1000000 tests the digit pair
    // that starts at the millions place. Values of 100 or less use the bit mask on the low byte.
    if (option > 100) {
      return getOption(option, 1000000);
    }

    // The cast keeps only the low 8 bits of the option before the mask test.
    byte op = (byte) option;
    if ((op & Protocol.SearchOption.STOPWORD) == Protocol.SearchOption.STOPWORD) {
      return true;
    }
    return false;
  }

  /**
   * Stopcategory option을 확장 사용할지 여부를 결정
   * 
   * @param option
   * @return
   */
  public static boolean isStopcategoryExtend(int option) {
    if (option > 100) {
      return getOption(option, 1000000);
    }

    byte op = (byte) option;
    // The mask STOPCATEGORY (18) is two bits (2 and 16), and both must be set. A value with only
    // one of them gives false.
    if ((op & Protocol.SearchOption.STOPCATEGORY) == Protocol.SearchOption.STOPCATEGORY) {
      return true;
    }
    return false;
  }

  /**
   * Percentage option을 사용할지 여부를 결정
   * 
   * @param option
   * @return
   */
  public static boolean isUsePercentage(int option) {
    // There is no decimal branch here: any option, large or small, is tested as a bit mask on its
    // low 8 bits.
    byte op = (byte) option;
    if ((op & Protocol.SearchOption.PERCENT) == Protocol.SearchOption.PERCENT) {
      return true;
    }
    return false;
  }

  /**
   * Synonyms option을 확장 사용할지 여부를 결정
   * 
   * @param option
   * @return
   */
  public static boolean isSynonymExtend(int option) {
    // The threshold here is 100 or more, not more than 100, so option 100 itself takes the decimal
    // path.
    if (option >= 100) {
      return getOption(option, 10000);
    }

    byte op = (byte) option;
    if ((op & Protocol.SearchOption.SYNONYM) == Protocol.SearchOption.SYNONYM) {
      return true;
    }
    return false;
  }

  /**
   * Cache option을 확장 사용할지 여부를 결정
   * 
   * @param option
   * @return
   */
  public static boolean isCacheUse(int option) {
    // Worked case: option 100 gives getOption(100, 100), where 100 % 10000 = 100 and 100 / 100 =
    // 1, so the result is true.
    if (option >= 100) {
      return getOption(option, 100);
    }

    // 1 == 1 Using, 0 == Do Not Use
    byte op = (byte) option;
    if ((op & Protocol.SearchOption.CACHE) == Protocol.SearchOption.CACHE) {
      return true;
    }
    return false;
  }

  /**
   * As with isUsePercentage, every option is tested only on its low byte.
   */
  public static boolean isBannedWordExtend(int option) {
    byte op = (byte) option;
    if ((op & Protocol.SearchOption.BANNED) == Protocol.SearchOption.BANNED) {
      return true;
    }
    return false;
  }

  /**
   * Isolates the two decimal digits at position order and tests them for exactly 1. For example,
   * with option 10101 and order 10000: 10101 % 1000000 = 10101, and 10101 / 10000 = 1, so the
   * result is true. With order 1000000 the same option gives 0, so the result is false.
   */
  private static boolean getOption(int option, int order) {
    if (((option % (100 * order)) / order) == 1) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    // Prints the select fields through their getters and every other set through its toString, one
    // per line. A null select array or a null element would throw here.
    StringBuffer strbuf = new StringBuffer();

    strbuf.append("[Query]\n");
    strbuf.append("[SearchOption = " + searchOption + "]\n");

    if (highLightStartTag != null) {
      strbuf.append("[highlight start tag = " + new String(highLightStartTag) + "]");
    }

    if (highLightEndTag != null) {
      strbuf.append("[highlight End tag = " + new String(highLightEndTag) + "]\n");
    }

    strbuf.append("[SelectSet]\n");
    for (int i = 0; i < selectFields.length; i++) {
      strbuf.append("[Field = " + new String(selectFields[i].getField()) + "]");
      strbuf.append("[Option = " + selectFields[i].getOption() + "]\n");
    }

    strbuf.append("[ResultStart = " + resultStart + "][ResultEnd = " + resultEnd + "]\n");

    strbuf.append("[GroupSet]\n");
    for (int i = 0; i < groupSelectFields.length; i++) {
      strbuf.append(groupSelectFields[i].toString() + "\n");
    }

    strbuf.append("[FromSet]\n");
    if (fromField != null) {
      strbuf.append(new String(fromField) + "\n");
    }


    strbuf.append("[WhereSet]\n");
    for (int i = 0; i < whereFields.length; i++) {
      strbuf.append(whereFields[i].toString() + "\n");
    }


    strbuf.append("[OrderBySet]\n");
    for (int i = 0; i < orderbyFields.length; i++) {
      strbuf.append(orderbyFields[i].toString() + "\n");
    }

    strbuf.append("[FilterSet]\n");
    for (int i = 0; i < filterFields.length; i++) {
      strbuf.append(filterFields[i].toString() + "\n");
    }

    if (queryModifier != null) {
      strbuf.append("[query modifier = " + new String(queryModifier) + "]\n");
    }
    if (resultModifier != null) {
      strbuf.append("[result modifier = " + new String(resultModifier) + "]\n");
    }

    strbuf.append(data.toString()).append("\n");

    if (queryLogger != null && queryLogger.length > 0) {
      strbuf.append("[query Logger = " + new String(queryLogger) + "\n");
    }

    return strbuf.toString();
  }

  @Override
  public int hashCode() {
    // Only the from field, the order-by fields, the where keywords or operations, and the result
    // range feed the hash. Queries that are equal have these parts equal, so they hash alike.
    int hashCode = 31;

    if (getFromField() != null) {
      hashCode = 31 + charsHashCode(getFromField());
    }

    // Each step sets the hash to 31 plus that item's hash, so the value carried forward is the one
    // from the last field or keyword. A later operation where only adds 31.
    for (int j = 0; j < getOrderbyFields().length; j++) {
      hashCode = 31 + charsHashCode(getOrderbyFields()[j].getField());
    }

    for (int j = 0; j < getWhereFields().length; j++) {
      if (!getWhereFields()[j].isOperation()) {
        for (int k = 0; k < getWhereFields()[j].getKeywords().length; k++) {
          hashCode = 31 + charsHashCode(getWhereFields()[j].getKeywords()[k]);
        }
      } else {
        hashCode += 31;
      }

    }

    // Worked case: with only from "a" set and the range at -1/-1, the hash goes 31 + 97 = 128,
    // then 31 + 128 - 1 = 158, then 31 + 158 - 1 = 188.
    hashCode = 31 + hashCode + getResultStart();

    hashCode = 31 + hashCode + getResultEnd();

    return hashCode;
  }

  /**
   * Uses the same 31-based rolling formula as String.hashCode, so the result matches new
   * String(array).hashCode(). A null array gives 0, and overflow wraps silently.
   */
  private int charsHashCode(char[] array) {
    if (array == null) {
      return 0;
    }
    int len = array.length;
    int h = 0;
    int off = 0;
    for (int i = 0; i < len; i++) {
      h = 31 * h + array[off++];
    }
    return h;
  }

  /**
   * Object.clone makes a shallow copy, so the clone shares every array and the key/value data with
   * this query.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
