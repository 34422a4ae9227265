/*
 * Loads a tab-separated file of record id and category code into memory, splits each code into a
 * large and a medium category, and writes both to one of three tables through a batched UPDATE
 * keyed by the record id. The table is chosen from the file path. The inner Uploader reads the map
 * and fetchSize of its enclosing instance, so loadData must fill the map before Uploader.upload
 * runs, and upload() calls them in that order. main hardwires all parameters and mode flags.
 */
package m2.extension.category.kisti;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KistiDBUpload {
  
  /**
   * All three tables update the same two columns and differ only in table name and key column;
   * FIELD order must match IDX_LCAT and IDX_MCAT because values are bound in array order.
   */
  static class KistiTables {
    private static final String[] FIELD = {KistiConst.DB.LCAT_FIELD, KistiConst.DB.MCAT_FIELD};
    private static TableInfo TBL_PAPER; 
    private static TableInfo TBL_PROJECT;
    private static TableInfo TBL_REPORT;
    static {
      TBL_PAPER = new TableInfo();
      TBL_PAPER.setTable(KistiConst.DB.TBL_NAME_PAPER);
      TBL_PAPER.setField(FIELD);
      TBL_PAPER.setWhere(new String[]{KistiConst.DB.PK_FIELD_PAPER});
      
      TBL_PROJECT = new TableInfo();
      TBL_PROJECT.setTable(KistiConst.DB.TBL_NAME_PROJECT);
      TBL_PROJECT.setField(FIELD);
      TBL_PROJECT.setWhere(new String[]{KistiConst.DB.PK_FIELD_PROJECT});
      
      TBL_REPORT = new TableInfo();
      TBL_REPORT.setTable(KistiConst.DB.TBL_NAME_REPORT);
      TBL_REPORT.setField(FIELD);
      TBL_REPORT.setWhere(new String[]{KistiConst.DB.PK_FIELD_REPORT});
    }
  }
  
  /**
   * Positions in the array from parseCategory, and so the bind order of the SET placeholders.
   */
  private static final int IDX_LCAT = 0;
  private static final int IDX_MCAT = 1;
  
  /**
   * Maps a record id to {large, medium}; a repeated id keeps the last line read.
   */
  private Map<String, String[]> map = new HashMap<String, String[]>();
  /**
   * Batch size for upload; zero makes the modulo in upload throw ArithmeticException.
   */
  private int fetchSize;
  private String infile;
  private String clazz;
  private String url;
  private String username;
  private String password;
  
  /**
   * Only stores the connection parameters; each Uploader opens its own connection.
   */
  public KistiDBUpload(String clazz, String url, String username, String password) {
    this.clazz = clazz;
    this.url = url;
    this.username = username;
    this.password = password;
  }
  
  public static void main(String[] args) {
    String infile = "";
    String clazz = "";
    String url = "";
    String username = "";
    String password = "";
    
    infile= "E:\\apps\\categorizer\\data\\kisti\\testset.kisti.report.out.UTF-8";
    
    clazz = "oracle.jdbc.driver.OracleDriver";
    url = "jdbc:oracle:thin:@203.0.113.10:1521:ORCL";
    username = "<username>";
    password = "<password>";
    
    long startTime = System.currentTimeMillis();
    System.out.println("Program start...");
    
    KistiDBUpload uploader = new KistiDBUpload(clazz, url, username, password);
    uploader.setUploadFile(infile);
    uploader.setFetchSize(1000);
    
    // onlyLoad takes precedence: the run only reads the file, prints the counts and exits with
    // status 1 before the timing line.
    boolean test = false;
    boolean onlyLoad = true;
    
    if (onlyLoad) {
      uploader.loadData(); System.exit(1);
    }
    else if (test)
      uploader.executeTest();
    else
      uploader.upload();
    
    long elipsed = System.currentTimeMillis() - startTime;
    System.out.println("finish time : " + elipsed + "ms");
  }

  private void setUploadFile(String infile) {
    this.infile = infile;
  }
  
  private void setFetchSize(int fetchSize) {
    this.fetchSize = fetchSize;
  }

  /**
   * Tables are tried as paper, project, then report, so a path containing several of these names
   * goes to the first; indexOf > 0 also matches names in directory parts of the path. Example: a
   * path ending in testset.kisti.report.out.UTF-8 selects TBL_REPORT. disconnect runs on every
   * path, including a failed connect.
   */
  private void upload() {    
    loadData();
    
    Uploader db = new Uploader();
    boolean connected = db.connect(clazz, url, username, password);
    if (connected) {
      TableInfo info = null;
      if (infile.indexOf(KistiConst.FILE.NAME_PAPER) > 0) 
        info = KistiTables.TBL_PAPER;
      else if (infile.indexOf(KistiConst.FILE.NAME_PROJECT) > 0)
        info = KistiTables.TBL_PROJECT;
      else if (infile.indexOf(KistiConst.FILE.NAME_REPORT) > 0)
        info = KistiTables.TBL_REPORT;
      else {
        System.out.println(">>>>>>>>>>>>>>>> error");
        db.disconnect();
        return ;
      }
      
      db.upload(info);
    }
    db.disconnect();
  }

  private void loadData() {
    long startTime = System.currentTimeMillis();    
    System.out.println(">> load start... (" + infile + ")");
    
    // the file extension names the encoding
    int idx = infile.lastIndexOf('.');
    // Example: a path ending in .UTF-8 yields "UTF-8"; a path with no dot yields the whole path,
    // which the reader rejects as a charset name.
    String ext = infile.substring(idx + 1);
    
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(infile), ext));
      String line;
      int nMissMatched = 0;
      int nMatched = 0;
      while ((line = br.readLine()) != null) {
        String[] data = line.trim().split("\t");
        
        // The assert only runs with assertions enabled, and then a bad line throws AssertionError
        // instead of being counted below.
        assert (data.length == 2) : "line is not correct.";
                
        // Lines without exactly two tab-separated fields are counted and skipped, and blank lines
        // are among them.
        if (data.length != 2) {
          nMissMatched++;
          continue;
        }
        
        nMatched++;
        
        String key = data[0];
        String[] lm = parseCategory(data[1]);
        map.put(key, lm);
      }
      System.out.println("\tnMatched: " + nMatched);
      System.out.println("\tnMissMatched: " + nMissMatched);
    } catch (IOException e) {
      e.printStackTrace();  
    } finally {
      try {
        if (br != null) br.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    long elipsed = System.currentTimeMillis() - startTime;
    System.out.println(">> load finish time : " + elipsed + "ms");
  }
  
  // large category is the prefix before the first digit, medium category is the whole code
  private String[] parseCategory(String cat) {
    String[] lm = new String[2];
    char[] ch = cat.toCharArray();
    // Example: "AB12" gives {"AB", "AB12"} and "12AB" gives {"", "12AB"}; a code with no digit
    // leaves the large category null, which upload binds as a null string.
    for (int i = 0; i < ch.length; i++) {
      if (Character.isDigit(ch[i])) {
        lm[IDX_LCAT] = cat.substring(0, i);
        break;
      }
    }
    lm[IDX_MCAT] = cat;
    return lm;
  }
  
  /**
   * Runs a fixed one-row query and prints only its first column, or null when no row comes back.
   */
  private void executeTest() {
    
    String query = "SELECT ARTICLEID, LARGE_CATE_CD, MEDIUM_CATE_CD, KOR_KEYWORD, ENG_KEYWORD FROM RD_NDSL_REPORT WHERE ROWNUM < 2";
    Uploader db = new Uploader();
    boolean connected = db.connect(clazz, url, username, password);
    if (connected) {
      String test = db.executeTest(query);
      System.out.println(test);
    }
    db.disconnect();
  }

  /**
   * Holds one connection and the most recent statements so disconnect can close them; it is an
   * inner class so upload can read map and fetchSize.
   */
  class Uploader {
    
    Connection con = null;
    Statement stmt = null;
    PreparedStatement pstmt = null;
  
    public Uploader() { }
    
    /**
     * Loads the driver class by name before asking DriverManager; a missing class or an
     * SQLException prints the trace and returns false.
     */
    public boolean connect(String clazz, String url, String username, String password) {
      boolean result = true;
      try {
        Class.forName(clazz);
        con = DriverManager.getConnection(url, username, password);  
        if (con != null) 
          System.out.println("connect success...");
        else { 
          System.out.println("connect failed...");
          result = false;
        }
      } catch (SQLException e) {
        result = false;
  			e.printStackTrace();      
  		} catch (ClassNotFoundException e) {
  		  result = false;
        e.printStackTrace();
      }
      return result;
    }
    
    /**
     * Statements close first; the connection closes in finally even if a statement close throws.
     */
    public void disconnect() {
      try {
        if (stmt != null) stmt.close();
        if (pstmt != null) pstmt.close();
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        try {
          if (con != null) con.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Runs one raw SQL string; the second close in finally is allowed because closing an already
     * closed JDBC Statement has no effect.
     */
    public void update(String query) {
      try {
        stmt = con.createStatement();
        stmt.executeUpdate(query);
        stmt.close();
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        try {
          stmt.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }            
      }
    }

    /**
     * Binds the two category values in SET order, then the id for WHERE, matching the placeholders
     * from makeUpdateQuery. With fetchSize 1000 a batch runs after the 1000th, 2000th row and so
     * on, printing count 999, 1999 because count is raised afterwards; the last executeBatch sends
     * the remainder. rowCount.length is the number of batched statements, not rows changed.
     */
    public void upload(TableInfo info) {
      long startTime = System.currentTimeMillis();
      System.out.println(">> update start...");

      String query = makeUpdateQuery(info.table, info.field, info.where);
      try {
        pstmt = con.prepareStatement(query);
        int count = 0;
        System.out.println("update query: " + query);
        
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
          String key = iter.next();
          String[] values = map.get(key);
          
          int idx = 1;
          for (int j = 0; j < values.length; j++)
            pstmt.setString(idx++, values[j]);
          
          pstmt.setString(idx++, key);
          pstmt.addBatch();
          
          if ((count + 1) % fetchSize == 0) {
            int[] rowCount = pstmt.executeBatch();
            System.out.println("execued " + rowCount.length + ", total count=" + count);
          }
          
          count++;
        }
        
        int[] rowCount = pstmt.executeBatch();
        System.out.println("execued " + rowCount.length + ", total count=" + count);
        
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        try {
          if (pstmt != null) pstmt.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
      
      long elipsed = System.currentTimeMillis() - startTime;
      System.out.println(">> update finish time : " + elipsed + "ms");
    }

    /**
     * Example for the report table: UPDATE RD_NDSL_REPORT t SET t.LARGE_CATE_CD=?,
     * t.MEDIUM_CATE_CD=? WHERE t.ARTICLEID=?; the placeholder count is field.length plus
     * where.length.
     */
    public String makeUpdateQuery(String table, String[] field, String[] where) {
      StringBuilder builder = new StringBuilder();
      
      builder.append("UPDATE ");
      builder.append(table);
      builder.append(" t ");
      builder.append("SET");
      
      for (int i = 0; i < field.length; i++) {
        builder.append(" t." ).append(field[i]);
        builder.append("=").append("?");
        if (i < field.length - 1) builder.append(",");
      }
      
      builder.append(" WHERE");
      
      for (int i = 0; i < where.length; i++) {
        builder.append(" t." ).append(where[i]);
        builder.append("=").append("?");
        if (i < where.length - 1) builder.append(" AND");
      }
      
      return builder.toString();
    }
    
    /**
     * Inlines values as quoted literals with each single quote doubled, so O'K becomes 'O''K'; a
     * null value becomes the text null through String.valueOf. v and wv must be at least as long
     * as f and wf.
     */
    public String makeUpdateQuery(String table, String[] f, String[] v, String[] wf, String[] wv) {
      StringBuilder builder = new StringBuilder();
      
      builder.append("UPDATE ");
      builder.append(table);
      builder.append(" t ");
      builder.append("SET");
      
      for (int i = 0; i < f.length; i++) {
        builder.append(" t." ).append(f[i]);
        builder.append("='").append(String.valueOf(v[i]).replace("'", "''")).append("'");
        if (i < f.length - 1) builder.append(",");
      }
      
      builder.append(" WHERE");
      
      for (int i = 0; i < wf.length; i++) {
        builder.append(" t." ).append(wf[i]);
        builder.append("='").append(String.valueOf(wv[i]).replace("'", "''")).append("'");
        if (i < wf.length - 1) builder.append(" AND");
      }
      
      return builder.toString();
    }

    /**
     * Returns the first column of the first row, null when there is no row, or "error" after an
     * SQLException; the closes in finally have no effect on objects already closed.
     */
    public String executeTest(String query) {
      ResultSet rs = null;
      String testStr = null;
      
      try {
        stmt = con.createStatement();
        rs = stmt.executeQuery(query);
    
        if (rs.next()) {
          testStr = rs.getString(1);
        }
        
        rs.close();
        stmt.close();
      } catch (SQLException e) {
        testStr = "error";
        e.printStackTrace();
        
      } finally {
        try {
          if (rs != null) rs.close();
          if (stmt != null) stmt.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
      
      return testStr;
    }
  }
  
  /**
   * A plain holder; the order of field and then where sets the order of placeholders in
   * makeUpdateQuery.
   */
  static class TableInfo {
    public String table;
    public String[] field;
    public String[] where;
    
    public TableInfo() {}
    
    public void setTable(String table) {
      this.table = table;
    }
    
    public void setField(String[] field) {
      this.field = field;
    }
    
    public void setWhere(String[] where) {
      this.where = where;
    }
  }
}
