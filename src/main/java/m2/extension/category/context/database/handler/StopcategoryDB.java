/*
 * Reads and writes stopword-like keywords in two tables whose names start with a configured
 * prefix: a per-collection table keyed by collection ID and keyword, and a global "integrated"
 * table keyed by keyword alone. Each query method takes an open JDBC Connection, builds a query
 * object with positional string parameters, runs it through an RdbmsSupporter created from that
 * connection, and returns entities from the factories or plain keyword lists. Every method that
 * takes a keyword upper-cases it first, so inserts, lookups, filters and deletes all agree
 * whatever case the caller used. The instance's sort column and direction, set through setOrder,
 * are spliced into the ORDER BY of the list, page and union queries. The two move methods chain a
 * read, bulk deletes and repeated inserts to shift keywords between the tables.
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

import m2.extension.category.context.database.entity.CollectionStopcategory;
import m2.extension.category.context.database.entity.IntegratedStopcategory;
import m2.extension.category.context.database.entity.factory.CollectionStopcategoryFactory;
import m2.extension.category.context.database.entity.factory.IntegratedStopcategoryFactory;

public class StopcategoryDB {
    /**
     * Sort column and direction shared by every list, page and union query on this instance; a
     * setOrder call changes the order of all later queries made through the same object.
     */
    private String         columnName;

    private String         orderType;

    /**
     * Loaded once when the class is initialised; its prefix is prepended to both table names, so a
     * prefix P gives P_COLLECTION_STOPCATEGORY and P_INTEGRATED_STOPCATEGORY. It is declared above
     * the SQL constants so it is already set when their static initialisers concatenate it.
     */
    static RdbmsProperties properties = RdbmsPropertiesFactory.load();


    /**
     * Gives a new instance the default order KEYWORD ASC, so the ORDER BY text is never built from
     * null fields.
     */
    public StopcategoryDB() {
        setOrder("KEYWORD", "ASC");
    }

    /**
     * @param columnName
     *            列名（COLLECTION_ID, KEYWORD, CREATED, UPDATED）
     * @param orderType
     *            升序（ASC）, 降序（DESC）
     */
    public void setOrder(String columnName, String orderType) {
        // Both checks run before either field is assigned, so a rejected call leaves the previous
        // order untouched. The check ignores case and the value is stored as given, e.g.
        // setOrder("created", "desc") is accepted and later yields "ORDER BY created desc".
        if (!matchesAny(columnName, ORDER_COLUMNS))
            throw new IllegalArgumentException("Unsupported order column: "
                    + columnName);
        if (!matchesAny(orderType, ORDER_TYPES))
            throw new IllegalArgumentException("Unsupported order type: "
                    + orderType);
        this.columnName = columnName;
        this.orderType = orderType;
    }

    /**
     * Only these names can reach the ORDER BY text, because setOrder rejects anything else.
     */
    private static final String[] ORDER_COLUMNS = { "COLLECTION_ID",
            "KEYWORD", "CREATED", "UPDATED" };

    /**
     * The empty entry lets a caller give no direction; the clause then becomes "KEYWORD " and the
     * database uses its default, which in SQL is ascending.
     */
    private static final String[] ORDER_TYPES = { "ASC", "DESC", "" };

    /**
     * Returns false for null, so setOrder turns a null column or type into an
     * IllegalArgumentException; otherwise it scans the list and compares without regard to case.
     */
    private static boolean matchesAny(String value, String[] allowed) {
        if (value == null)
            return false;
        for (int i = 0; i < allowed.length; i++) {
            if (allowed[i].equalsIgnoreCase(value))
                return true;
        }
        return false;
    }

    /**
     * The placeholder order matches the 1-based indexes given to the parameters in the collection
     * push method.
     */
    final static String SQL_PUSH_COLLECTION_STOPCATEGORY =
            " INSERT INTO " + properties.getPrefix()
            + "_COLLECTION_STOPCATEGORY "
            + " (COLLECTION_ID, KEYWORD, CREATED, UPDATED) "
            + " VALUES ( ?, ?, ?, ? ) ";

    /**
     * 添加排除词
     * 
     * @param conn
     * @param collectionID
     * @param keyword
     * @return
     * @throws SQLException
     */
    public CollectionStopcategory push(Connection conn, String collectionID,
            String keyword) throws SQLException {
        // Upper-casing here makes "foo" and "Foo" the same stored keyword; a null keyword fails
        // with NullPointerException before any database work.
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[4];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1,
                collectionID);
        parameters[1] = new RdbmsStringColumnParameter("KEYWORD", 2, keyword);
        // Both timestamps are epoch milliseconds stored as text; they come from two separate clock
        // reads, so they can differ by a millisecond.
        parameters[2] = new RdbmsStringColumnParameter("CREATED", 3, String
                .valueOf(System.currentTimeMillis()));
        parameters[3] = new RdbmsStringColumnParameter("UPDATED", 4, String
                .valueOf(System.currentTimeMillis()));

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_PUSH_COLLECTION_STOPCATEGORY, parameters);

        supporter.executeUpdate(conn, query);
        // Re-reads the row by the same collection ID and upper-cased keyword, so the returned
        // entity shows what the table now holds rather than the input values.
        return get(conn, collectionID, keyword);
    }

    /**
     * Three placeholders, filled as KEYWORD, CREATED, UPDATED by the integrated push method.
     */
    final static String SQL_PUSH_INTEGRATED_STOPCATEGORY =
            " INSERT INTO " + properties.getPrefix()
            + "_INTEGRATED_STOPCATEGORY "
            + " (KEYWORD, CREATED, UPDATED) "
            + " VALUES ( ?, ?, ? ) ";

    /**
     * 添加排除词
     * 
     * @param conn
     * @param keyword
     * @return
     * @throws Exception
     */
    public IntegratedStopcategory push(Connection conn, String keyword)
            throws Exception {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[3];
        parameters[0] = new RdbmsStringColumnParameter("KEYWORD", 1, keyword);
        parameters[1] = new RdbmsStringColumnParameter("CREATED", 2, String
                .valueOf(System.currentTimeMillis()));
        parameters[2] = new RdbmsStringColumnParameter("UPDATED", 3, String
                .valueOf(System.currentTimeMillis()));

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_PUSH_INTEGRATED_STOPCATEGORY, parameters);

        supporter.executeUpdate(conn, query);
        // Looks the new row up again by its upper-cased keyword through the global get.
        return get(conn, keyword);
    }

    /**
     * Turns the navigator into its start row number and delegates to the int overload.
     */
    public List getIntegratedStopcategoryPage(Connection conn, String keyword,
            PageNavigator nav) throws Exception {
        return getIntegratedStopcategoryPage(conn, keyword, nav
                .getStartRowNumber());
    }

    public List getIntegratedStopcategoryPage(Connection conn, String keyword,
            int startNum) throws SQLException {
        // Keyword is the search text, wrapped below as a substring pattern: "ab" becomes "%AB%",
        // which matches ABC and XABY.
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[1];
        // The parameter name carries the LIKE operator, unlike the plain KEYWORD name used for
        // equality lookups.
        parameters[0] = new RdbmsStringColumnParameter("KEYWORD LIKE", 1,
                "%" + keyword + "%");

        // Passes start row, the fixed number 10, the selected columns, the single table and the
        // current ORDER BY text to the paging query; the keyword pattern is its only filter.
        RdbmsPagingQuery query = new RdbmsPagingQuery(
                "KEYWORD",
                startNum,
                10,
                new String[] { "KEYWORD", "CREATED", "UPDATED" },
                new String[] { properties.getPrefix() + "_INTEGRATED_STOPCATEGORY" },
                new String[] { columnName + " " + orderType }, null, parameters);

        List list = supporter.fetchCriteria(conn, query);
        return IntegratedStopcategoryFactory.create(list);
    }

    /**
     * Returns every global row, with no filter, in the current instance order.
     */
    public List getAllIntegratedStopcategory(Connection conn) throws Exception {
        final String sql = " SELECT * FROM "
                + properties.getPrefix() + "_INTEGRATED_STOPCATEGORY "
                + " ORDER BY " + columnName + " "
                + orderType;

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, null);

        List native_rows = supporter.fetchItems(conn, query);
        return IntegratedStopcategoryFactory.create(native_rows);
    }

    final static String SQL_IS_COLLECTION_BASE =
            "SELECT COUNT(*) FROM " + properties.getPrefix()
            + "_COLLECTION_STOPCATEGORY";

    /**
     * 判断是否需要查询专类排除词
     * 
     * @param conn
     * @return
     * @throws SQLException
     */
    public boolean isCollectionBase(Connection conn) throws SQLException {
        // Answers whether any collection has its own keywords by counting all rows of the
        // collection table, across every collection ID.
        final String sql = " SELECT COUNT(*) FROM "
                + properties.getPrefix() + "_COLLECTION_STOPCATEGORY ";

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, null);

        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);
        // Reads the first column of the single result row through its text form; any count above
        // zero gives true.
        if (Integer.parseInt(native_row[0].toString()) > 0)
            return true;
        else
            return false;
    }

    /**
     * Uses the same substring pattern as the global page query, so the count matches the rows that
     * query pages through.
     */
    final static String SQL_GET_TOTAL_INTEGRATED_STOPCATEGORY_COUNT =
            " SELECT COUNT(*) AS COUNT FROM " + properties.getPrefix()
            + "_INTEGRATED_STOPCATEGORY "
            + " WHERE KEYWORD LIKE ? ";

    /**
     * 获取全局排除词总条数
     * 
     * @param conn
     * @param keyword
     * @return
     * @throws Exception
     */
    public int getTotalIntegratedStopcategoryCount(Connection conn,
            String keyword) throws Exception {
        // Example: keyword "a" counts every global keyword containing A.
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[1];
        parameters[0] = new RdbmsStringColumnParameter("KEYWORD LIKE", 1,
                "%" + keyword + "%");

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_GET_TOTAL_INTEGRATED_STOPCATEGORY_COUNT, parameters);

        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);
        return Integer.parseInt(native_row[0].toString());
    }

    final static String SQL_GET_INTEGRATED_STOPCATEGORY =
            " SELECT * FROM " + properties.getPrefix()
            + "_INTEGRATED_STOPCATEGORY" + " WHERE KEYWORD = ? ";

    /**
     * Exact match on the upper-cased keyword, then builds one entity from the single fetched row.
     */
    public IntegratedStopcategory get(Connection conn, String keyword)
            throws SQLException {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[1];
        parameters[0] = new RdbmsStringColumnParameter("KEYWORD", 1, keyword);

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_GET_INTEGRATED_STOPCATEGORY, parameters);

        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);
        return IntegratedStopcategoryFactory.create(native_row);
    }

    /**
     * Converts the navigator to its start row and delegates to the int overload.
     */
    public List getCollectionStopcategoryPage(Connection conn,
            String collectionID, String keyword, PageNavigator navigator)
            throws Exception {
        return getCollectionStopcategoryPage(conn, collectionID, keyword, navigator
                .getStartRowNumber());
    }

    /**
     * Filters by exact collection ID and by keyword substring, e.g. collection c1 and "ab" match
     * c1's ABC but not c2's ABC.
     */
    public List getCollectionStopcategoryPage(Connection conn,
            String collectionID, String keyword, int startNum)
            throws Exception {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[2];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1,
                collectionID);
        parameters[1] = new RdbmsStringColumnParameter("KEYWORD LIKE", 2,
                "%" + keyword + "%");

        RdbmsPagingQuery query = new RdbmsPagingQuery(
                "KEYWORD",
                startNum,
                10,
                new String[] { "COLLECTION_ID", "KEYWORD", "CREATED", "UPDATED" },
                new String[] { properties.getPrefix() + "_COLLECTION_STOPCATEGORY" },
                new String[] { columnName + " " + orderType }, null, parameters);

        // Rows come back in the current instance order and are turned into collection entities.
        List native_rows = supporter.fetchCriteria(conn, query);
        return CollectionStopcategoryFactory.create(native_rows);
    }

    /**
     * 查询所有专类排除词内容
     * 
     * @param conn
     * @return
     * @throws Exception
     */
    public List getAllCollectionStopcategory(Connection conn) throws Exception {
        // Reads full rows for all collections at once, in the current instance order.
        final String sql = "	SELECT * FROM "
                + properties.getPrefix() + "_COLLECTION_STOPCATEGORY	"
                + " 	ORDER BY " + columnName + " "
                + orderType;

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, null);

        List native_rows = supporter.fetchItems(conn, query);
        return CollectionStopcategoryFactory.create(native_rows);
    }

    /**
     * 获取制定专类的所有排除词
     * 
     * @param conn
     * @param collectionID
     * @return
     * @throws Exception
     */
    public List getCollectionStopcategoryList(Connection conn,
            String collectionID) throws Exception {
        // Full rows for one collection only, bound by a single positional parameter.
        final String sql = "	SELECT * FROM "
                + properties.getPrefix() + "_COLLECTION_STOPCATEGORY	"
                + "   WHERE COLLECTION_ID = ? " + " 	ORDER BY "
                + columnName + " " + orderType;

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[1];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1,
                collectionID);

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, parameters);

        List native_rows = supporter.fetchItems(conn, query);
        return CollectionStopcategoryFactory.create(native_rows);
    }

    /**
     * 获取指定专类下的所有排除词
     * 
     * @param conn
     * @param collectionID
     * @return
     * @throws Exception
     */
    public List getCollectionStopcategoryKeywordList(Connection conn,
            String collectionID) throws Exception {
        // Selects only the KEYWORD column, so the result is the keyword list itself rather than
        // entities.
        final String sql = "	SELECT KEYWORD FROM "
                + properties.getPrefix() + "_COLLECTION_STOPCATEGORY	"
                + "	WHERE COLLECTION_ID=?"
                + "	ORDER BY	" + columnName
                + " " + orderType;

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[1];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1,
                collectionID);

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, parameters);

        List keywordList = supporter.fetchKeywordList(conn, query);
        return keywordList;
    }

    /**
     * 获取全局所有排除词
     * 
     * @param conn
     * @return
     * @throws Exception
     */
    public List getIntegratedStopcategoryKeywordList(Connection conn)
            throws Exception {
        // Every global keyword in the current instance order, with no parameters.
        final String sql = "	SELECT KEYWORD FROM "
                + properties.getPrefix() + "_INTEGRATED_STOPCATEGORY	"
                + "	ORDER BY	" + columnName + " "
                + orderType;

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, null);

        List keywordList = supporter.fetchKeywordList(conn, query);
        return keywordList;
    }

    final static String SQL_GET_COLLECTION_STOPCATEGORY =
            " SELECT * FROM " + properties.getPrefix()
            + "_COLLECTION_STOPCATEGORY "
            + " WHERE COLLECTION_ID = ? AND KEYWORD = ? ";

    /**
     * Looks up one row by both keys; the keyword is upper-cased to match how push stored it.
     */
    public CollectionStopcategory get(Connection conn, String collectionID,
            String keyword) throws SQLException {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[2];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1,
                collectionID);
        parameters[1] = new RdbmsStringColumnParameter("KEYWORD", 2, keyword);

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_GET_COLLECTION_STOPCATEGORY, parameters);

        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);
        return CollectionStopcategoryFactory.create(native_row);
    }

    /**
     * 获取专类下排除词条数
     * 
     * @param conn
     * @param collectionID
     * @return
     * @throws Exception
     */
    public int getTotalCollectionStopcategoryCount(Connection conn,
            String collectionID) throws Exception {
        // Passing "" makes the pattern "%%", which matches every non-null keyword, so this counts
        // all rows of the collection.
        return getTotalCollectionStopcategoryCount(conn, collectionID, "");
    }

    
    final static String SQL_GET_TOTAL_COLLECTION_STOPCATEGORY_COUNT = " SELECT COUNT(*) FROM " + properties.getPrefix() + "_COLLECTION_STOPCATEGORY " + " WHERE COLLECTION_ID=? AND KEYWORD LIKE ? ";
    
    /**
     * 获取专类下排除词条数
     * 
     * @param conn
     * @param collectionID
     * @param keyword
     * @return
     * @throws Exception
     */
    public int getTotalCollectionStopcategoryCount(Connection conn, String collectionID, String keyword) throws Exception {
        // Same substring pattern as the collection page query, plus the exact collection ID, so
        // page totals agree with the page rows.
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[2];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID);
        parameters[1] = new RdbmsStringColumnParameter("KEYWORD LIKE", 2, "%" + keyword + "%");

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_GET_TOTAL_COLLECTION_STOPCATEGORY_COUNT, parameters);

        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);
        return Integer.parseInt(native_row[0].toString());
    }

    /**
     * 从全局排除词表中移动到指定专类排除词列表
     * 
     * @param conn
     * @param collectionID
     * @throws Exception
     */
    public void moveIntegrated2Collection(Connection conn, String collectionID)
            throws Exception {

        // With an ID, the collection ends up holding its old keywords plus all global ones; the
        // global table is not changed in this branch. Example: c1 holds A, B and the global table
        // holds B, C, so c1 ends up with A, B, C.
        if (collectionID != null) {
            List keywordList = getAllIntegratedUnionStopcategory(conn,
                    collectionID);
            // The union must be read before this delete, or the collection's own keywords would be
            // lost. Nothing here rolls back, so whether a failing push leaves the collection
            // partly rebuilt depends on the caller's transaction on the connection.
            deleteCollection(conn, collectionID);

            for (int i = 0; i < keywordList.size(); i++) {
                // Each keyword is already upper-case from the table; push upper-cases it again and
                // re-reads the inserted row.
                push(conn, collectionID, keywordList.get(i).toString());
            }
        } else {
            // 未指定专类时清空全局排除词
            deleteAllIntegratedStopcategory(conn);
        }
    }

    /**
     * 查询指定专类和整体的排除词列表
     * 
     * @param conn
     * @param collectionID
     * @return
     * @throws Exception
     */
    public List getAllIntegratedUnionStopcategory(Connection conn,
            String collectionID) throws Exception {
        // UNION drops duplicates, so a keyword held by both the collection and the global table is
        // listed once. The ORDER BY applies to the combined result.
        final String sql = "	SELECT KEYWORD FROM "
                + properties.getPrefix() + "_COLLECTION_STOPCATEGORY	"
                + "	WHERE COLLECTION_ID=?"
                + "	UNION	"
                + "	SELECT KEYWORD FROM	" + properties.getPrefix()
                + "_INTEGRATED_STOPCATEGORY	" + "	ORDER BY	"
                + columnName + " " + orderType;

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[1];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1,
                collectionID);

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, parameters);

        List keywordList = supporter.fetchKeywordList(conn, query);
        return keywordList;
    }

    final static String SQL_DELETE_ALL_INTEGRATED_STOPCATEGORY =
            " DELETE FROM " + properties.getPrefix()
            + "_INTEGRATED_STOPCATEGORY";

    /**
     * 删除所有全局排除词
     * 
     * @param conn
     * @throws SQLException
     */
    public void deleteAllIntegratedStopcategory(Connection conn)
            throws SQLException {
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_DELETE_ALL_INTEGRATED_STOPCATEGORY, null);
        supporter.executeUpdate(conn, query);
    }

    /**
     * 按专类找出排除词，再放入整体排除词
     * 
     * @param conn
     * @param collectionIDs
     * @throws Exception
     */
    public void moveCollection2Integrated(Connection conn, String[] collectionIDs)
            throws Exception {
        // The read comes first because both the global table and the listed collections are
        // emptied below.
        List keywordList = getCollectionsStopcategoryDistinctList(conn,
                collectionIDs);

        // Clearing the global table before the inserts keeps its own keywords, which are part of
        // the list just read, from being inserted twice. Example: c1 {A}, c2 {A, B}, global {C}
        // gives A, B, C in the global table and no rows left for c1 or c2.
        deleteAllIntegratedStopcategory(conn);

        for (int i = 0; i < keywordList.size(); i++) {
            push(conn, keywordList.get(i).toString());
        }

        // Removes the rows of the listed collections; an empty list read every collection.
        if (collectionIDs.length == 0)
            deleteAllCollectionStopcategory(conn);
        for (int i = 0; i < collectionIDs.length; i++)
            deleteCollection(conn, collectionIDs[i]);
    }

    /**
     * 找出指定专类及全局中的排除词
     * 
     * @param conn
     * @param collectionIDs
     * @return
     * @throws Exception
     */
    public List getCollectionsStopcategoryDistinctList(Connection conn, String[] collectionIDs)
            throws Exception {

        // One positional parameter per collection ID; a null array fails here with
        // NullPointerException.
        int count = collectionIDs.length;
        String whereCondition = "";
        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[count];

        for (int i = 0; i < count; i++) {
            // The first ID opens the WHERE clause and each later one adds an OR. Example: {"c1",
            // "c2"} gives "WHERE COLLECTION_ID=? OR COLLECTION_ID=?" with c1 at index 1 and c2 at
            // index 2; an empty array adds no WHERE at all.
            if (i == 0)
                whereCondition = whereCondition
                        + "	WHERE COLLECTION_ID=?"
                        + "	";
            else
                whereCondition = whereCondition
                        + "	OR	COLLECTION_ID=?"
                        + "	";
            parameters[i] = new RdbmsStringColumnParameter("COLLECTION_ID",
                    i + 1, collectionIDs[i]);
        }

        // DISTINCT and UNION together mean each keyword appears once, whether it comes from
        // several listed collections or also from the global table.
        final String sql = "	SELECT DISTINCT KEYWORD FROM "
                + properties.getPrefix() + "_COLLECTION_STOPCATEGORY	"
                + whereCondition + "	UNION	"
                + "	SELECT KEYWORD FROM	" + properties.getPrefix()
                + "_INTEGRATED_STOPCATEGORY	"
                + " 	ORDER BY " + columnName + " "
                + orderType;

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, parameters);

        List keywordList = supporter.fetchKeywordList(conn, query);
        return keywordList;
    }

    /**
     * Unconditional delete of every collection's rows, used when no IDs are listed.
     */
    final static String SQL_DELETE_ALL_COLLECTION_STOPCATEGORY =
            " DELETE FROM " + properties.getPrefix()
            + "_COLLECTION_STOPCATEGORY";

    /**
     * 删除所有专类中的排除词
     * 
     * @param conn
     * @throws SQLException
     */
    public void deleteAllCollectionStopcategory(Connection conn)
            throws SQLException {
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_DELETE_ALL_COLLECTION_STOPCATEGORY, null);
        supporter.executeUpdate(conn, query);
    }

    final static String SQL_DELETE_COLLECTION_STOPCATEGORY =
            " DELETE FROM " + properties.getPrefix()
            + "_COLLECTION_STOPCATEGORY "
            + " WHERE COLLECTION_ID = ? AND KEYWORD = ? ";

    /**
     * Removes one keyword from one collection only; both the ID and the upper-cased keyword must
     * match.
     */
    public void delete(Connection conn, String collectionID, String keyword)
            throws SQLException {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[2];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1,
                collectionID);
        parameters[1] = new RdbmsStringColumnParameter("KEYWORD", 2, keyword);

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_DELETE_COLLECTION_STOPCATEGORY, parameters);

        supporter.executeUpdate(conn, query);
    }

    final static String SQL_DELETE_COLLECTION =
    " DELETE FROM " + properties.getPrefix()
    + "_COLLECTION_STOPCATEGORY "
    + " WHERE COLLECTION_ID = ?";
    
    /**
     * Removes every keyword of one collection; no keyword is involved, so nothing is upper-cased.
     */
    public void deleteCollection(Connection conn, String collectionID)
            throws SQLException {
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[1];
        parameters[0] = new RdbmsStringColumnParameter("COLLECTION_ID", 1,
                collectionID);

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_DELETE_COLLECTION, parameters);

        supporter.executeUpdate(conn, query);
    }

    final static String SQL_DELETE_INTEGRATED_STOPCATEGORY =
            " DELETE FROM " + properties.getPrefix()
            + "_INTEGRATED_STOPCATEGORY " + " WHERE KEYWORD = ? ";

    /**
     * Removes one keyword from the global table; collection rows with the same keyword are not
     * affected.
     */
    public void delete(Connection conn, String keyword) throws Exception {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter[] parameters = new RdbmsColumnParameter[1];
        parameters[0] = new RdbmsStringColumnParameter("KEYWORD", 1, keyword);

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(
                SQL_DELETE_INTEGRATED_STOPCATEGORY, parameters);

        supporter.executeUpdate(conn, query);
    }




}
