/*
 * Stores, looks up, counts and deletes upper-cased keyword rows in two tables whose names begin
 * with the configured prefix. One is a global table keyed by keyword alone. The other is a
 * per-collection table keyed by collection ID, keyword and field. Keywords and fields are
 * upper-cased before every insert, keyed lookup, count and keyed delete, so callers may pass any
 * case; collection IDs are used as given. Each instance keeps an ORDER BY column and direction,
 * set through setOrder, which the list and page reads splice into their SQL. Inserts re-read the
 * row they wrote, and the two move methods copy keywords between the tables and then delete the
 * source rows.
 */
package m2.extension.category.context.database.handler;

import aiur.forge.rdbms.RdbmsProperties;
import aiur.forge.rdbms.RdbmsPropertiesFactory;
import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;
import aiur.forge.rdbms.column.parameter.RdbmsColumnParameter;
import aiur.forge.rdbms.column.parameter.RdbmsStringColumnParameter;
import aiur.forge.rdbms.protocol.RdbmsGeneralQuery;
import aiur.forge.rdbms.protocol.RdbmsPagingQuery;
import aiur.forge.rdbms.supporter.RdbmsSupporter;
import aiur.forge.util.PageNavigator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import m2.extension.category.context.database.entity.CollectionFieldStopcategory;
import m2.extension.category.context.database.entity.IntegratedFieldStopcategory;
import m2.extension.category.context.database.entity.factory.CollectionFieldStopcategoryFactory;
import m2.extension.category.context.database.entity.factory.IntegratedFieldStopcategoryFactory;

public class FieldStopcategoryDB {
	/**
	 * ORDER BY column, joined directly into SQL text rather than bound as a parameter. Only
	 * setOrder assigns it, and setOrder keeps it to one of the five names accepted by
	 * isOrderColumn.
	 */
	private String	columnName;
	/**
	 * Sort direction joined after the column: ASC or DESC in any letter case, or empty, which
	 * leaves the database's default direction.
	 */
	private String	orderType;
	
	/**
	 * Loaded once when the class initializes. It must stay declared above the SQL constants,
	 * because static fields initialize in textual order and every constant calls
	 * properties.getPrefix(); moved below them, it would still be null when they run.
	 */
	static RdbmsProperties properties = RdbmsPropertiesFactory.load() ;

    public FieldStopcategoryDB() {
        // Default ordering for every new instance, so list and page reads never join a null column
        // or direction into their SQL.
        setOrder("KEYWORD", "ASC");
    }


    /**
     * Checks both values before assigning either, so a rejected call throws
     * IllegalArgumentException and leaves the previous ordering in place. A null column throws,
     * while a null direction counts as empty. For example, (" keyword ", null) stores "keyword"
     * and "", and the reads then end with "ORDER BY keyword ".
     */
    public void setOrder(String columnName, String orderType) {
        if (columnName == null || !isOrderColumn(columnName.trim())) {
            throw new IllegalArgumentException("Unsupported order column: " + columnName);
        }
        String direction = orderType == null ? "" : orderType.trim();
        if (!(direction.length() == 0
                || "ASC".equalsIgnoreCase(direction)
                || "DESC".equalsIgnoreCase(direction))) {
            throw new IllegalArgumentException("Unsupported order type: " + orderType);
        }
        this.columnName = columnName.trim();
        this.orderType = direction;
    }

    /**
     * Matches ignoring case against a fixed list of five column names, so the stored column keeps
     * the caller's spelling, such as "created".
     */
    private static boolean isOrderColumn(String name) {
        String[] columns = { "COLLECTION_ID", "KEYWORD", "CREATED", "UPDATED", "FIELD" };
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
    
    
    
    final static String SQL_PUSH_COLLECTION_FIELDSTOPCATEGORY
    = " INSERT INTO " + properties.getPrefix()
        + "_COLLECTION_FIELDSTOPCATEGORY "
        + " (COLLECTION_ID, KEYWORD, CREATED, UPDATED, FIELD) "
        + " VALUES ( ?, ?, ?, ?, ?) ";
    
    /**
     * Inserts one per-collection row and returns it as re-read from the table, so the caller gets
     * the stored form with the upper-cased keyword and field.
     */
    public CollectionFieldStopcategory push(Connection conn, String collectionID
    		, String keyword, String field)
            throws SQLException {
        // A null keyword or field throws NullPointerException here, before any SQL runs.
        keyword = keyword.toUpperCase();
        field = field.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        // CREATED and UPDATED come from two separate clock reads and are stored as millisecond
        // strings, so the two can differ by one millisecond.
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
            new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)
            ,new RdbmsStringColumnParameter("KEYWORD", 2, keyword)
            ,new RdbmsStringColumnParameter("CREATED", 3, String.valueOf(System.currentTimeMillis()))
            ,new RdbmsStringColumnParameter("UPDATED", 4, String.valueOf(System.currentTimeMillis()))
            ,new RdbmsStringColumnParameter("FIELD", 5, field)
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_PUSH_COLLECTION_FIELDSTOPCATEGORY, parameters);
        supporter.executeUpdate(conn, query);

        // Looks the row up again by its full key. get upper-cases the values a second time, which
        // changes nothing.
        return get(conn, collectionID, keyword, field);
    }

    
    final static String SQL_PUSH_INTEGRATED_FIELDSTOPCATEGORY
    = " INSERT INTO " + properties.getPrefix()
        + "_INTEGRATED_FIELDSTOPCATEGORY "
        + " (KEYWORD, CREATED, UPDATED) "
        + " VALUES ( ?, ?, ?) ";


    /**
     * Inserts one global row with the upper-cased keyword and returns it as re-read by keyword.
     */
    public IntegratedFieldStopcategory push(Connection conn, String keyword) throws Exception {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
             new RdbmsStringColumnParameter("KEYWORD", 1, keyword)
             ,new RdbmsStringColumnParameter("CREATED", 2, String.valueOf(System.currentTimeMillis()))
             ,new RdbmsStringColumnParameter("UPDATED", 3, String.valueOf(System.currentTimeMillis()))
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_PUSH_INTEGRATED_FIELDSTOPCATEGORY, parameters);
        supporter.executeUpdate(conn, query);

        return get(conn, keyword);
    }


    /**
     * Takes the first row number from the navigator and uses the int overload.
     */
    public List getIntegratedFieldStopcategoryPage(Connection conn, String keyword, PageNavigator nav)
        throws Exception {
        return this.getIntegratedFieldStopcategoryPage(conn, keyword, nav.getStartRowNumber());
    }

    /**
     * Fetches up to 10 global rows whose keyword contains the upper-cased text, starting at
     * startNum and sorted by this instance's ordering. An empty keyword becomes the pattern %%,
     * which matches every non-null keyword.
     */
    public List getIntegratedFieldStopcategoryPage(Connection conn, String keyword, int startNum)
        throws SQLException {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
        		new RdbmsStringColumnParameter("KEYWORD LIKE", 1, "%" + keyword + "%")
        };

        RdbmsPagingQuery query = new RdbmsPagingQuery(
            "KEYWORD", startNum, 10
            ,new String[] { "KEYWORD", "CREATED", "UPDATED" }
            ,new String[] { properties.getPrefix() + "_INTEGRATED_FIELDSTOPCATEGORY" }
            ,new String[] { columnName + " " + orderType }
            , null, parameters
        );


        List list = supporter.fetchCriteria(conn, query);

        return IntegratedFieldStopcategoryFactory.create(list);
    }


    
    /**
     * Reads every global row with no filter and no paging, in this instance's current order.
     */
    public List getAllIntegratedFieldStopcategory(Connection conn) throws Exception {
        String sql = " SELECT * FROM " + properties.getPrefix() + "_INTEGRATED_FIELDSTOPCATEGORY "
            + " ORDER BY " + columnName + " " + orderType;

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, null);
        List native_rows = supporter.fetchItems(conn, query);

        return IntegratedFieldStopcategoryFactory.create(native_rows);
    }

    
    final static String SQL_IS_COLLECTION_BASE
    = "SELECT COUNT(*) FROM " + properties.getPrefix() + "_COLLECTION_FIELDSTOPCATEGORY";

    /**
     * Counts the whole per-collection table, whatever the collection ID. It returns true if at
     * least one row exists and false for a count of 0.
     */
    public boolean isCollectionBase(Connection conn) throws SQLException {
        String sql = " SELECT COUNT(*) FROM " + properties.getPrefix()
            + "_COLLECTION_FIELDSTOPCATEGORY ";

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, null);
        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);

        if (Integer.parseInt(native_row[0].toString()) > 0) {
            return true;
        }

        return false;
    }

    
    final static String SQL_GET_TOTAL_INTEGRATED_FIELDSTOPCATEGORY_COUNT
    = " SELECT COUNT(*) AS COUNT FROM " + properties.getPrefix()
        + "_INTEGRATED_FIELDSTOPCATEGORY "
        + " WHERE KEYWORD LIKE ? ";

    /**
     * Counts global rows with the same contains-match as the page read. With it, a caller can size
     * the pages of 10 rows; for example, 23 matches fill three pages.
     */
    public int getTotalIntegratedFieldStopcategoryCount(Connection conn, String keyword) throws Exception {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
            new RdbmsStringColumnParameter("KEYWORD LIKE", 1, "%" + keyword + "%")
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_GET_TOTAL_INTEGRATED_FIELDSTOPCATEGORY_COUNT, parameters);
        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);

        // Parses the text of the first column of the single result row as an int.
        return Integer.parseInt(native_row[0].toString());
    }

    
    final static String SQL_GET_INTEGRATED_FIELDSTOPCATEGORY
    = " SELECT * FROM " + properties.getPrefix()
        + "_INTEGRATED_FIELDSTOPCATEGORY"
        + " WHERE KEYWORD = ? ";

    /**
     * Exact-match lookup on the upper-cased keyword. Mixed-case input therefore finds rows written
     * by push, which stores keywords upper-cased.
     */
    public IntegratedFieldStopcategory get(Connection conn, String keyword) throws SQLException {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
            new RdbmsStringColumnParameter("KEYWORD", 1, keyword)
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_GET_INTEGRATED_FIELDSTOPCATEGORY, parameters);
        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);

        return IntegratedFieldStopcategoryFactory.create(native_row);
    }

    
    // -------=== CollectionFieldStopcategory API functions ===-------
    public List getCollectionFieldStopcategoryPage(Connection conn, String collectionID
    		, String keyword, PageNavigator navigator)
    throws Exception {
    	// Takes the first row number from the navigator and uses the int overload.
    	return this.getCollectionFieldStopcategoryPage(conn, collectionID, keyword, navigator.getStartRowNumber());
    }
    
    /**
     * Fetches up to 10 rows for one collection, starting at startNum and sorted by this instance's
     * ordering. The collection ID must match exactly, while the upper-cased keyword only has to
     * occur within the stored keyword.
     */
    public List getCollectionFieldStopcategoryPage(Connection conn, String collectionID
    		, String keyword, int startNum)
    throws Exception {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
        	new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)
        	,new RdbmsStringColumnParameter("KEYWORD LIKE", 2, "%" + keyword + "%")
        };

        RdbmsPagingQuery query = new RdbmsPagingQuery(
            "KEYWORD", startNum, 10
            ,new String[] { "COLLECTION_ID", "KEYWORD", "CREATED", "UPDATED", "FIELD" }
            ,new String[] { properties.getPrefix() + "_COLLECTION_FIELDSTOPCATEGORY" }
            ,new String[] { columnName + " " + orderType }
            , null, parameters
        );

        List native_rows = supporter.fetchCriteria(conn, query);

        return CollectionFieldStopcategoryFactory.create(native_rows);
    }

    /**
     * Reads every per-collection row across all collections, in this instance's current order.
     */
    public List getAllCollectionFieldStopcategory(Connection conn) throws Exception {
        String sql = "	SELECT * FROM " + properties.getPrefix() + "_COLLECTION_FIELDSTOPCATEGORY	"
        	+ " 	ORDER BY " + columnName + " " + orderType;

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, null);
        List native_rows = supporter.fetchItems(conn, query);

        return CollectionFieldStopcategoryFactory.create(native_rows);
    }

    /**
     * Reads all rows of one collection without paging. moveCollection2Integrated uses it to gather
     * the keywords it copies.
     */
    public List getCollectionFieldStopcategoryList(Connection conn, String collectionID) throws Exception {
        String sql = "	SELECT * FROM " + properties.getPrefix() + "_COLLECTION_FIELDSTOPCATEGORY	"
        	+ "   WHERE COLLECTION_ID = ? "
        	+ " 	ORDER BY " + columnName + " " + orderType;

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
        	new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)
        };
        
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, parameters);
        List native_rows = supporter.fetchItems(conn, query);

        return CollectionFieldStopcategoryFactory.create(native_rows);
    }
    
    final static String SQL_GET_COLLECTION_FIELDSTOPCATEGORY
    = " SELECT * FROM " + properties.getPrefix()
        + "_COLLECTION_FIELDSTOPCATEGORY "
        + " WHERE COLLECTION_ID = ? AND KEYWORD = ? AND FIELD= ?";

    /**
     * Exact lookup by the three-part key. Keyword and field are upper-cased to match how push
     * stores them, while the collection ID is compared as given.
     */
    public CollectionFieldStopcategory get(Connection conn, String collectionID, String keyword, String field)
            throws SQLException {
        keyword = keyword.toUpperCase();
        field = field.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
            new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)
            ,new RdbmsStringColumnParameter("KEYWORD", 2, keyword)
            ,new RdbmsStringColumnParameter("FIELD", 3, field)
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_GET_COLLECTION_FIELDSTOPCATEGORY, parameters);
        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);
        
        return CollectionFieldStopcategoryFactory.create(native_row);
    }

    public int getTotalCollectionFieldStopcategoryCount(Connection conn, String collectionID)
    	throws Exception {
    	// An empty keyword gives the pattern %%, so this counts every row of the collection that
    	// has a non-null keyword.
    	return getTotalCollectionFieldStopcategoryCount(conn, collectionID, "");
    }
    final static String SQL_GET_TOTAL_COLLECTION_FIELDSTOPCATEGORY_COUNT
    = " SELECT COUNT(*) FROM " + properties.getPrefix()
        + "_COLLECTION_FIELDSTOPCATEGORY "
        + " WHERE COLLECTION_ID=? AND KEYWORD LIKE ? ";

    /**
     * Counts one collection's rows with the same filters as the collection page read, so a caller
     * can size its pages of 10 rows.
     */
    public int getTotalCollectionFieldStopcategoryCount(Connection conn, String collectionID, String keyword)
        throws Exception {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
        	new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)
        	,new RdbmsStringColumnParameter("KEYWORD LIKE", 2, "%" + keyword + "%")
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_GET_TOTAL_COLLECTION_FIELDSTOPCATEGORY_COUNT, parameters);
        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);
        
        return Integer.parseInt(native_row[0].toString());
    }

    
    /**
     * Copies every global keyword into the given collection with an empty field, then deletes all
     * global rows. If a push throws partway, the delete is skipped: the global rows stay, and
     * keywords already pushed stay in the collection unless the caller rolls back.
     */
    public void moveIntegrated2Collection(Connection conn, String collectionID) throws Exception {
        List islist = getAllIntegratedFieldStopcategory(conn);
        for (int i = 0; i < islist.size(); i++) {
            IntegratedFieldStopcategory it = (IntegratedFieldStopcategory) islist.get(i);

            // An empty field upper-cases to itself, so each copied row has the key (collectionID,
            // keyword, "").
            push(conn, collectionID, it.getKeyword(), "");
        }

        deleteAllIntegratedFieldStopcategory(conn);
    }

    
    final static String SQL_DELETE_ALL_INTEGRATED_FIELDSTOPCATEGORY
    = " DELETE FROM " + properties.getPrefix() + "_INTEGRATED_FIELDSTOPCATEGORY";

    /**
     * Deletes every global row unconditionally. moveIntegrated2Collection calls it only after all
     * pushes have succeeded.
     */
    public void deleteAllIntegratedFieldStopcategory(Connection conn)
     throws SQLException {
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_DELETE_ALL_INTEGRATED_FIELDSTOPCATEGORY, null);
        supporter.executeUpdate(conn, query);
    }

    
    /**
     * Reads only the given collection's rows and then deletes that collection's rows. Field
     * values are dropped, so two rows with the same keyword and different fields produce two
     * inserts of that keyword.
     */
    public void moveCollection2Integrated(Connection conn, String collectionID) throws Exception {
        List islist = getCollectionFieldStopcategoryList(conn, collectionID);
        for (int i = 0; i < islist.size(); i++) {
            CollectionFieldStopcategory collection_Stopcategory = (CollectionFieldStopcategory) islist.get(i);

            push(conn, collection_Stopcategory.getKeyword());
        }

        // Runs only after every push has succeeded, and removes all of the collection's rows
        // whatever their field.
        deleteCollection(conn, collectionID);
    }

    
    final static String SQL_DELETE_ALL_COLLECTION_FIELDSTOPCATEGORY
    = " DELETE FROM " + properties.getPrefix() + "_COLLECTION_FIELDSTOPCATEGORY";

    /**
     * Deletes every row of the per-collection table, across all collections.
     */
    public void deleteAllCollectionFieldStopcategory(Connection conn) throws SQLException {
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_DELETE_ALL_COLLECTION_FIELDSTOPCATEGORY, null);
        supporter.executeUpdate(conn, query);
    }

    
    final static String SQL_DELETE_COLLECTION_FIELDSTOPCATEGORY
    = " DELETE FROM " + properties.getPrefix()
        + "_COLLECTION_FIELDSTOPCATEGORY "
        + " WHERE COLLECTION_ID = ? AND KEYWORD = ? AND FIELD = ?";

    /**
     * Deletes the single row with this three-part key. Keyword and field are upper-cased to match
     * the stored form, so mixed-case input still finds it.
     */
    public void delete(Connection conn, String collectionID, String keyword, String field)
    	throws SQLException {
        keyword = keyword.toUpperCase();
        field = field.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
            new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)
            , new RdbmsStringColumnParameter("KEYWORD", 2, keyword)
            , new RdbmsStringColumnParameter("FIELD", 3, field)
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_DELETE_COLLECTION_FIELDSTOPCATEGORY, parameters);
        supporter.executeUpdate(conn, query);
    }
    
    final static String SQL_DELETE_COLLECTION
    = " DELETE FROM " + properties.getPrefix()
        + "_COLLECTION_FIELDSTOPCATEGORY "
        + " WHERE COLLECTION_ID = ?";
    
    /**
     * Deletes all rows with this collection ID, whatever their keyword or field. The ID is
     * compared exactly, without changing its case.
     */
    public void deleteCollection(Connection conn, String collectionID) throws SQLException {
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
            new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_DELETE_COLLECTION, parameters);
        supporter.executeUpdate(conn, query);
    }
    

    final static String SQL_DELETE_INTEGRATED_FIELDSTOPCATEGORY
    = " DELETE FROM " + properties.getPrefix()
        + "_INTEGRATED_FIELDSTOPCATEGORY "
        + " WHERE KEYWORD = ? ";

    
    /**
     * Deletes the global row with this keyword, upper-cased first to match how push stores it.
     */
    public void delete(Connection conn, String keyword)
 throws Exception {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[] {
            new RdbmsStringColumnParameter("KEYWORD", 1, keyword)
        };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_DELETE_INTEGRATED_FIELDSTOPCATEGORY, parameters);
        supporter.executeUpdate(conn, query);
    }
}
