/*
 * Maps raw RdbmsColumnValue rows into FieldCategoryRecommend entities using a fixed seven-column
 * order; the list overload applies the single-row create to every element and collects the
 * results, nulls included.
 */
package m2.extension.category.context.database.entity.factory;

import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import m2.extension.category.context.database.entity.FieldCategoryRecommend;

public class FieldCategoryRecommendFactory {

  public static FieldCategoryRecommend create(RdbmsColumnValue[] native_row) {
    if (native_row[0] == null) {
      return null;
    } else {
      String collection_id=native_row[0].toString();
      String field_id=native_row[1].toString();
      String keyword=native_row[2].toString();
      // recommendList is copied as raw text, with no splitting into separate entries.
      String recommendList=native_row[3].toString();
      // Indexes 4 and 5 hold epoch milliseconds, so field sits after them at index 6 rather than
      // beside field_id.
      Date created=new Date(Long.parseLong(native_row[4].toString()));
      Date updated=new Date(Long.parseLong(native_row[5].toString()));
      String field=native_row[6].toString();
      return new FieldCategoryRecommend(collection_id,field_id,keyword,recommendList,created,updated,field);
    }
  }


  public static List<FieldCategoryRecommend> create(List list) {
    List<FieldCategoryRecommend> rows = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      RdbmsColumnValue[] rdbms_column_value = (RdbmsColumnValue[]) list.get(i);
      rows.add(FieldCategoryRecommendFactory.create(rdbms_column_value));
    }
    return rows;
  }
}
