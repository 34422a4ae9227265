/*
 * Converts raw RdbmsColumnValue rows into IntegratedFieldStopcategory entities, which carry no
 * collection id, so the keyword leads at index 0; the list overload converts every row in order.
 */
package m2.extension.category.context.database.entity.factory;

import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import m2.extension.category.context.database.entity.IntegratedFieldStopcategory;

public class IntegratedFieldStopcategoryFactory {

  public static IntegratedFieldStopcategory create(RdbmsColumnValue[] native_row) {
    // A null keyword column means no entity, and null is returned, which the list overload still
    // appends.
    if (native_row[0] == null) {
      return null;
    } else {
      String keyword=native_row[0].toString();
      // Long.parseLong requires plain numeric text; a blank or non-numeric value throws
      // NumberFormatException.
      Date created=new Date(Long.parseLong(native_row[1].toString()));
      Date updated=new Date(Long.parseLong(native_row[2].toString()));
      String field=native_row[3].toString();
      return new IntegratedFieldStopcategory(keyword,created,updated,field);
    }
  }


  public static List<IntegratedFieldStopcategory> create(List list) {
    List<IntegratedFieldStopcategory> rows = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      RdbmsColumnValue[] rdbms_column_value = (RdbmsColumnValue[]) list.get(i);
      rows.add(IntegratedFieldStopcategoryFactory.create(rdbms_column_value));
    }
    return rows;
  }
}
