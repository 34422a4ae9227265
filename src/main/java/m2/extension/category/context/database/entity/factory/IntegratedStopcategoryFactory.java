/*
 * Builds IntegratedStopcategory entities from three-column RdbmsColumnValue rows holding the
 * keyword and two epoch-millisecond timestamps; the list overload maps each row through the
 * single-row create.
 */
package m2.extension.category.context.database.entity.factory;

import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import m2.extension.category.context.database.entity.IntegratedStopcategory;

public class IntegratedStopcategoryFactory {

  public static IntegratedStopcategory create(RdbmsColumnValue[] native_row) {
    if (native_row[0] == null) {
      return null;
    } else {
      String keyword=native_row[0].toString();
      Date created=new Date(Long.parseLong(native_row[1].toString()));
      Date updated=new Date(Long.parseLong(native_row[2].toString()));
      return new IntegratedStopcategory(keyword,created,updated);
    }
  }


  public static List<IntegratedStopcategory> create(List list) {
    // The result keeps the input's order and size, one entry per row, even where create returned
    // null.
    List<IntegratedStopcategory> rows = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      RdbmsColumnValue[] rdbms_column_value = (RdbmsColumnValue[]) list.get(i);
      rows.add(IntegratedStopcategoryFactory.create(rdbms_column_value));
    }
    return rows;
  }
}
