/*
 * Turns raw result rows, each an array of RdbmsColumnValue in a fixed column order, into
 * CategoryRecommend entities; the list overload feeds every row through the single-row create.
 */
package m2.extension.category.context.database.entity.factory;

import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import m2.extension.category.context.database.entity.CategoryRecommend;

public class CategoryRecommendFactory {

  public static CategoryRecommend create(RdbmsColumnValue[] native_row) {
    // A null first column yields null instead of an entity, and the list overload keeps that null
    // in its result.
    if (native_row[0] == null) {
      return null;
    } else {
      String collection_id=native_row[0].toString();
      String field_id=native_row[1].toString();
      String keyword=native_row[2].toString();
      // Indexes 3, 5 and 6 must hold numeric text: matchProb is read with parseInt, and the two
      // timestamps are read as epoch milliseconds.
      int matchProb=Integer.parseInt(native_row[3].toString());
      String recommendList=native_row[4].toString();
      Date created=new Date(Long.parseLong(native_row[5].toString()));
      Date updated=new Date(Long.parseLong(native_row[6].toString()));
      return new CategoryRecommend(collection_id,field_id,keyword,matchProb,recommendList,created,updated);
    }
  }


  public static List<CategoryRecommend> create(List list) {
    List<CategoryRecommend> rows = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      RdbmsColumnValue[] rdbms_column_value = (RdbmsColumnValue[]) list.get(i);
      rows.add(CategoryRecommendFactory.create(rdbms_column_value));
    }
    return rows;
  }
}
