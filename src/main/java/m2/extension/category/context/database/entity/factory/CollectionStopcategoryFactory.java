/*
 * Converts raw RdbmsColumnValue rows of four columns into CollectionStopcategory entities, one per
 * row, with the list overload delegating to the single-row create.
 */
package m2.extension.category.context.database.entity.factory;

import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import m2.extension.category.context.database.entity.CollectionStopcategory;

public class CollectionStopcategoryFactory {

  public static CollectionStopcategory create(RdbmsColumnValue[] native_row) {
    // Only the first column is null-checked; a null in any later column throws
    // NullPointerException at its toString call.
    if (native_row[0] == null) {
      return null;
    } else {
      String collection_id=native_row[0].toString();
      String keyword=native_row[1].toString();
      Date created=new Date(Long.parseLong(native_row[2].toString()));
      Date updated=new Date(Long.parseLong(native_row[3].toString()));
      return new CollectionStopcategory(collection_id,keyword,created,updated);
    }
  }


  public static List<CollectionStopcategory> create(List list) {
    List<CollectionStopcategory> rows = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      // Each element must be an RdbmsColumnValue array, otherwise the cast throws
      // ClassCastException.
      RdbmsColumnValue[] rdbms_column_value = (RdbmsColumnValue[]) list.get(i);
      rows.add(CollectionStopcategoryFactory.create(rdbms_column_value));
    }
    return rows;
  }
}
