/*
 * Builds CollectionFieldStopcategory entities from raw RdbmsColumnValue rows; the list overload
 * converts each row in order through the single-row create, returning an empty list for an empty
 * input.
 */
package m2.extension.category.context.database.entity.factory;

import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import m2.extension.category.context.database.entity.CollectionFieldStopcategory;

public class CollectionFieldStopcategoryFactory {

  public static CollectionFieldStopcategory create(RdbmsColumnValue[] native_row) {
    if (native_row[0] == null) {
      return null;
    } else {
      String collection_id=native_row[0].toString();
      String keyword=native_row[1].toString();
      // Indexes 2 and 3 are parsed as epoch milliseconds, so "60000" becomes one minute past
      // 1970-01-01 UTC; field comes last, at index 4.
      Date created=new Date(Long.parseLong(native_row[2].toString()));
      Date updated=new Date(Long.parseLong(native_row[3].toString()));
      String field=native_row[4].toString();
      return new CollectionFieldStopcategory(collection_id,keyword,created,updated,field);
    }
  }


  public static List<CollectionFieldStopcategory> create(List list) {
    List<CollectionFieldStopcategory> rows = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      RdbmsColumnValue[] rdbms_column_value = (RdbmsColumnValue[]) list.get(i);
      rows.add(CollectionFieldStopcategoryFactory.create(rdbms_column_value));
    }
    return rows;
  }
}
