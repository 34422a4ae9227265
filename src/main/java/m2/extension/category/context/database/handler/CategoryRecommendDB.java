/*
 * Stores and reads keyword-to-category recommendation rows in one table named by the configured
 * prefix plus "_CATEGORY_RECOMMEND", which the queries address by collection, field and keyword.
 * Each method opens an RdbmsSupporter on the caller's connection and binds positional parameters.
 * It then either runs an update or passes the fetched rows to CategoryRecommendFactory. Keywords
 * are upper-cased before every write and lookup that takes one, so matching ignores case as long
 * as rows come through these methods. The ordering set through setOrder belongs to the instance
 * and shapes the ORDER BY of the paged and per-collection list queries.
 */
package m2.extension.category.context.database.handler;

import aiur.forge.rdbms.RdbmsProperties;
import aiur.forge.rdbms.RdbmsPropertiesFactory;
import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;
import aiur.forge.rdbms.column.parameter.RdbmsColumnParameter;
import aiur.forge.rdbms.column.parameter.RdbmsIntColumnParameter;
import aiur.forge.rdbms.column.parameter.RdbmsStringColumnParameter;
import aiur.forge.rdbms.protocol.RdbmsGeneralQuery;
import aiur.forge.rdbms.protocol.RdbmsPagingQuery;
import aiur.forge.rdbms.supporter.RdbmsSupporter;
import aiur.forge.util.PageNavigator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import m2.extension.category.context.database.entity.CategoryRecommend;
import m2.extension.category.context.database.entity.factory.CategoryRecommendFactory;

public class CategoryRecommendDB {
    /**
     * Column and direction for ORDER BY. They are pasted into SQL as raw text, and only setOrder
     * writes them after validating both values.
     */
    private String columnName;
    private String orderType;
    /**
     * Loaded once when the class initializes. It must stay declared above the SQL constants,
     * because static fields initialize in source order and each constant calls
     * properties.getPrefix() while it is built. The constants keep the prefix from that moment,
     * while isCollectionBase, getRecommendPage and getRecommendList read it again on each call.
     */
    static RdbmsProperties  properties = RdbmsPropertiesFactory.load();

    /**
     * Allow-list for setOrder. The order column is concatenated into SQL rather than bound, so
     * only these exact upper-case names can reach a query.
     */
    private static final List<String> ORDER_COLUMNS = Arrays.asList(
            "COLLECTION_ID", "FIELD_ID", "KEYWORD", "MATCH_PROB", "CATEGORY", "CREATED", "UPDATED");

    /**
     * Gives the list queries a valid ORDER BY before any setOrder call.
     */
    public CategoryRecommendDB()
    {
        setOrder("KEYWORD", "ASC");
    }

    /**
     * Trims and upper-cases both parts, so (" updated ", "desc") becomes UPDATED DESC. It throws
     * IllegalArgumentException for a null, blank or unlisted column.
     */
    public void setOrder(String columnName, String orderType) {
        String column = columnName == null ? "" : columnName.trim().toUpperCase(Locale.ROOT);
        if (!ORDER_COLUMNS.contains(column)) {
            throw new IllegalArgumentException("Unknown order column: " + columnName);
        }
        String type = orderType == null ? "" : orderType.trim().toUpperCase(Locale.ROOT);
        // A null or blank direction is accepted and leaves ORDER BY with only the column, so the
        // database's default direction applies. Any value other than ASC or DESC is rejected.
        if (!type.isEmpty() && !type.equals("ASC") && !type.equals("DESC")) {
            throw new IllegalArgumentException("Unknown order type: " + orderType);
        }
        // Assigned only after both checks pass, so a rejected call keeps the previous ordering.
        this.columnName = column;
        this.orderType = type;
    }

    /**
     * The parameter positions 1 to 7 in push follow this column list. CREATED and UPDATED are
     * written as strings of epoch milliseconds.
     */
    static final String SQL_PUSH_CATEGORY_RECOMMEND =
            " INSERT INTO " + properties.getPrefix() + "_CATEGORY_RECOMMEND "
                    + " (COLLECTION_ID, FIELD_ID, KEYWORD, MATCH_PROB, CATEGORY, CREATED, UPDATED) "
                    + " VALUES ( ?, ?, ?, ?, ?, ?, ? ) ";

    /**
     * create category recommend entity. category list as List, joined with commas
     * @param conn
     * @param collectionID
     * @param fieldID
     * @param keyword
     * @param matchProb
     * @param category
     * @return
     * @throws SQLException
     */

    public CategoryRecommend push(Connection conn, String collectionID, String fieldID, String keyword, int matchProb, List category)
            throws SQLException {
        // The category list is joined and upper-cased, so ["a","b"] becomes "A,B". The String form
        // then upper-cases the keyword.
        String category_str = this.convertString(category);
        return this.push(conn, collectionID, fieldID, keyword, matchProb, category_str);
    }

    public CategoryRecommend push(Connection conn, String collectionID, String fieldID, List keywords, int matchProb, String category)
            throws SQLException {
        String keyword_str = this.convertString(keywords);
        return this.push(conn, collectionID, fieldID, keyword_str, matchProb, category);
    }

    public CategoryRecommend push(Connection conn, String collectionID, String fieldID, List keywords, int matchProb, List category)
            throws SQLException {
        String keyword_str = this.convertString(keywords);
        String category_str = this.convertString(category);
        return this.push(conn, collectionID, fieldID, keyword_str, matchProb, category_str);
    }

    /**
     * Every push overload ends here. A null keyword or category throws NullPointerException at the
     * upper-casing, before any SQL runs.
     */
    public CategoryRecommend push(Connection conn, String collectionID, String fieldID, String keyword, int matchProb, String category)
            throws SQLException {
        keyword = keyword.toUpperCase();
        category = category.toUpperCase();
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        // CREATED and UPDATED each call currentTimeMillis separately, so the two stored values can
        // differ by a millisecond.
        RdbmsColumnParameter parameters[] =
                {new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID),
                        new RdbmsStringColumnParameter("FIELD_ID", 2, fieldID),
                        new RdbmsStringColumnParameter("KEYWORD", 3, keyword),
                        new RdbmsIntColumnParameter("MATCH_PROB", 4, matchProb),
                        new RdbmsStringColumnParameter("CATEGORY", 5, category),
                        new RdbmsStringColumnParameter("CREATED", 6, String.valueOf(System.currentTimeMillis())),
                        new RdbmsStringColumnParameter("UPDATED", 7, String.valueOf(System.currentTimeMillis())),};
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_PUSH_CATEGORY_RECOMMEND, parameters);
        supporter.executeUpdate(conn, query);
        // Reads the row back by the same key, so the caller gets what the database stored. The
        // keyword is already upper-case, and get upper-cases it again with no effect.
        return get(conn, collectionID, fieldID, keyword);

    }

    static final String SQL_IS_COLLECTION_BASE =
            "SELECT COUNT(*) FROM " + properties.getPrefix() + "_CATEGORY_RECOMMEND";


    /**
     * Returns true if the recommend table holds any rows, otherwise false.
     * @param conn
     * @return boolean
     * @throws SQLException
     */

    public boolean isCollectionBase(Connection conn) throws SQLException {
        // The count has no WHERE clause, so rows of every collection count. The prefix is read at
        // call time.
        String sql =  " SELECT COUNT(*) FROM " + properties.getPrefix() + "_CATEGORY_RECOMMEND ";
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, null);
        RdbmsColumnValue native_row[] = supporter.fetchItem(conn, query);

        // The single COUNT(*) column is parsed from its text form, and any count of 1 or more
        // gives true.
        if(Integer.parseInt(native_row[0].toString()) > 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recommend list of one page, 10 rows per page, filtered by keyword
     * @param collectionID
     * @param keyword
     * @param navigator
     * @return List
     */
    public List getRecommendPage(Connection conn, String collectionID, String keyword, PageNavigator navigator) throws Exception {
        // Passes the navigator's start row to the int overload, which fixes the page size at 10.
        return this.getRecommendPage(conn, collectionID, keyword, navigator.getStartRowNumber());
    }

    public List getRecommendPage(Connection conn, String collectionID, String keyword, int startNum) throws Exception {

        // Upper-cased to match how push stores keywords, so "ab" finds rows stored as "AB".
        keyword = keyword.toUpperCase();
        String columns[]   = {"COLLECTION_ID", "FIELD_ID", "KEYWORD", "MATCH_PROB", "CATEGORY", "CREATED", "UPDATED"};
        String tables[] = {properties.getPrefix() + "_CATEGORY_RECOMMEND"};
        // Built from the validated order fields, for example "KEYWORD ASC", or "KEYWORD " with a
        // trailing space when no direction was set.
        String orders[] = { columnName + " " + orderType };

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        // Wraps the keyword for a substring match. "AB" becomes "%AB%" and matches stored values
        // such as "X,AB,Y". An empty keyword gives "%%", which matches every non-null keyword.
        String keywordLikeParam = "%" + keyword + "%";

        RdbmsColumnParameter parameters[] =
                {new RdbmsStringColumnParameter("COLLECTION_ID", 1,  collectionID),
                        new RdbmsStringColumnParameter("KEYWORD LIKE", 2, keywordLikeParam) };

        // Fetches up to 10 rows starting at startNum, selecting the seven listed columns from the
        // prefixed table and ordering them by the instance's ORDER BY entry.
        RdbmsPagingQuery query =
                new RdbmsPagingQuery("KEYWORD", startNum, 10, columns, tables, orders, null, parameters);
        // The factory turns the raw rows into CategoryRecommend entities.
        List native_rows = supporter.fetchCriteria(conn, query);
        return CategoryRecommendFactory.create(native_rows);
    }

    static final String SQL_GET_RECOMMENDED =
            " SELECT COLLECTION_ID, FIELD_ID, KEYWORD, MATCH_PROB, CATEGORY, CREATED, UPDATED  FROM "
                    + properties.getPrefix() + "_CATEGORY_RECOMMEND "
                    + " WHERE COLLECTION_ID=? AND FIELD_ID=? AND KEYWORD=? ";

    /**
     * Does the same exact-key lookup as get, but SQL_GET_RECOMMENDED names the seven columns
     * instead of using SELECT *. The factory therefore receives them in a fixed order whatever the
     * table layout.
     */
    public CategoryRecommend getCategoryRecommend(Connection conn, String collectionID, String fieldID, String keyword)
            throws SQLException{
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        RdbmsColumnParameter parameters[] = {
                new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID),
                new RdbmsStringColumnParameter("FIELD_ID", 2, fieldID),
                new RdbmsStringColumnParameter("KEYWORD", 3, keyword)
        };
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_GET_RECOMMENDED, parameters);
        // fetchItem yields the columns of a single row, and the factory builds one entity from
        // them.
        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);

        return CategoryRecommendFactory.create(native_row);
    }

    /**
     * Get CategoryRecommend List by collection id
     * @param conn
     * @param collectionID
     * @return List<CategoryRecommend>
     * @throws Exception
     */
    public List<CategoryRecommend> getRecommendList(Connection conn, String collectionID) throws Exception {
        // Unlike the paged query, this returns every row of the collection at once. ORDER BY again
        // uses the instance's validated column and direction, and the tabs inside the SQL are
        // plain whitespace.
        String sql =
                "\tSELECT * FROM " + properties.getPrefix() + "_CATEGORY_RECOMMEND\t"
                        + "   WHERE COLLECTION_ID = ? " + " \tORDER BY " + columnName + " " + orderType;

        RdbmsColumnParameter parameters[] = {new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)};
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(sql, parameters);
        List<CategoryRecommend> native_rows = supporter.fetchItems(conn, query);
        return CategoryRecommendFactory.create(native_rows);
    }


    static final String SQL_GET_CATEGORY_RECOMMEND =
            " SELECT * FROM " + properties.getPrefix() + "_CATEGORY_RECOMMEND "
                    + " WHERE COLLECTION_ID = ? AND FIELD_ID = ? AND KEYWORD = ? ";

    /**
     * push calls this to read back a new row. With SELECT *, the column order passed to the
     * factory follows the table's own definition.
     */
    public CategoryRecommend get(Connection conn, String collectionID, String fieldID, String keyword)
            throws SQLException{
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter parameters[] =
                {new RdbmsStringColumnParameter("COLLECTION_ID",1,collectionID),
                        new RdbmsStringColumnParameter("FIELD_ID",2,fieldID),
                        new RdbmsStringColumnParameter("KEYWORD",3,keyword) };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_GET_CATEGORY_RECOMMEND, parameters);
        RdbmsColumnValue[] native_row = supporter.fetchItem(conn, query);

        return CategoryRecommendFactory.create(native_row);
    }

    /**
     * Get Total Recommend count
     * @param conn
     * @param collectionID
     * @return
     * @throws Exception
     */
    public int getTotalRecommendCount(Connection conn, String collectionID) throws Exception
    {
        // An empty keyword becomes the pattern "%%", so this counts every row of the collection
        // whose KEYWORD is not null.
        return getTotalRecommendCount(conn, collectionID, "");
    }

    static final String SQL_GET_TOTAL_CATEGORY_RECOMMEND_COUNT =
            " SELECT COUNT(*) FROM " + properties.getPrefix() + "_CATEGORY_RECOMMEND "
                    + " WHERE COLLECTION_ID=? AND KEYWORD LIKE ? ";

    /**
     * Get Total recommend count by keyword
     * @param conn
     * @param collectionID
     * @param keyword
     * @return
     * @throws Exception
     */
    public int getTotalRecommendCount(Connection conn, String collectionID, String keyword) throws Exception
    {

        keyword = keyword.toUpperCase();
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        // Built the same way as in getRecommendPage, so "ab" becomes "%AB%" and both methods
        // filter with the same pattern.
        String keywordLikeParam = "%" + keyword + "%";

        RdbmsColumnParameter parameters[] =
                {new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID),
                        new RdbmsStringColumnParameter("KEYWORD LIKE", 2, keywordLikeParam) };

        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_GET_TOTAL_CATEGORY_RECOMMEND_COUNT, parameters);
        RdbmsColumnValue native_row[] = supporter.fetchItem(conn, query);

        // COUNT(*) yields one row, whose single value is parsed from its text form.
        return Integer.parseInt(native_row[0].toString());
    }

    /**
     * Matches rows by CATEGORY rather than by keyword. Every row of the collection and field that
     * holds that category gets the new keyword. CREATED keeps its value; only an empty one is set.
     */
    static final String SQL_MODIFY_CATEGORY_RECOMMEND =
            " UPDATE " + properties.getPrefix() + "_CATEGORY_RECOMMEND "
                    + " SET " + " KEYWORD = ?,"
                    + " CREATED \t\t = COALESCE(CREATED, ?),"
                    + " UPDATED \t\t = ? "
                    + " WHERE " + " COLLECTION_ID  = ? AND "
                    + " FIELD_ID  = ? AND "
                    + " CATEGORY \t\t = ? ";

    /**
     * The List overloads join and upper-case their lists through convertString, then call the
     * String form below. That form upper-cases again with no effect.
     */
    public void modify(Connection conn, String collectionID, String fieldID, List keyword,
                       String category) throws SQLException {
        this.modify(conn, collectionID, fieldID, this.convertString(keyword), category);
    }
    public void modify(Connection conn, String collectionID, String fieldID, String keyword,
                       List category) throws SQLException {
        this.modify(conn, collectionID, fieldID, keyword, this.convertString(category));
    }
    public void modify(Connection conn, String collectionID, String fieldID, List keyword,
                       List category) throws SQLException {
        this.modify(conn, collectionID, fieldID, this.convertString(keyword), this.convertString(category));
    }

    /**
     * Sets the keyword of the recommend that has the given category.
     */
    public void modify(Connection conn, String collectionID, String fieldID, String keyword,
                       String category) throws SQLException {

        // Both are upper-cased, as push stores them.
        keyword = keyword.toUpperCase();
        // Matches how push stores CATEGORY, including lists joined by convertString.
        category = category.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        // The bind order follows SQL_MODIFY_CATEGORY_RECOMMEND, with SET values 1 to 3 before
        // WHERE values 4 to 6. Through COALESCE, the CREATED value is stored only for rows whose
        // CREATED is NULL.
        RdbmsColumnParameter parameters[] = {
                new RdbmsStringColumnParameter("KEYWORD",1, keyword),
                new RdbmsStringColumnParameter("CREATED",2, String.valueOf(System.currentTimeMillis())),
                new RdbmsStringColumnParameter("UPDATED",3, String.valueOf(System.currentTimeMillis())),
                new RdbmsStringColumnParameter("COLLECTION_ID", 4, collectionID),
                new RdbmsStringColumnParameter("FIELD_ID", 5, fieldID),
                new RdbmsStringColumnParameter("CATEGORY", 6, category)
        };
        // Updates every row of the collection and field that holds this category. If none matches,
        // nothing changes.
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_MODIFY_CATEGORY_RECOMMEND, parameters);
        supporter.executeUpdate(conn, query);
    }

    /**
     * Finds the row by its old KEYWORD and replaces keyword, MATCH_PROB and CATEGORY in one
     * statement. CREATED keeps any existing value here as well.
     */
    static final String SQL_MODIFY_CATEGORY_RECOMMEND2 =
            " UPDATE " + properties.getPrefix() + "_CATEGORY_RECOMMEND "
                    + " SET " + " KEYWORD = ?,"
                    + " MATCH_PROB = ?,"
                    + " CATEGORY = ?,"
                    + " CREATED \t\t = COALESCE(CREATED, ?),"
                    + " UPDATED \t\t = ? "
                    + " WHERE " + " COLLECTION_ID  = ? AND "
                    + " FIELD_ID  = ? AND "
                    + " KEYWORD \t\t = ? ";


    /**
     * Replaces keyword, match probability and category of the recommend
     * found by its old keywords. Lists are joined with commas.
     * @param conn
     * @param collectionID
     * @param fieldID
     * @param oldKeywords
     * @param newKeywords
     * @param matchProd
     * @param recommend
     * @throws SQLException
     */
    public void modify(Connection conn, String collectionID, String fieldID, List oldKeywords, List newKeywords,
                       int matchProd, String recommend) throws SQLException {
        this.modify(conn, collectionID, fieldID, this.convertString(oldKeywords), this.convertString(newKeywords), matchProd, recommend);
    }

    public void modify(Connection conn, String collectionID, String fieldID, List oldKeywords, List newKeywords,
                       int matchProd, List recommend) throws SQLException {
        this.modify(conn, collectionID, fieldID, this.convertString(oldKeywords), this.convertString(newKeywords), matchProd, this.convertString(recommend));
    }

    /**
     * Both keywords are upper-cased here, but recommend is bound as given, so a lower-case String
     * category is stored in lower case. Only the List overload upper-cases it, through
     * convertString, as push does.
     */
    public void modify(Connection conn, String collectionID, String fieldID, String oldKeywords, String newKeywords,
                       int matchProd, String recommend) throws SQLException {

        oldKeywords = oldKeywords.toUpperCase();
        newKeywords = newKeywords.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);

        // Position 1 carries the new keyword for SET and position 8 the old one for WHERE, in the
        // same order as the ? marks in SQL_MODIFY_CATEGORY_RECOMMEND2.
        RdbmsColumnParameter parameters[] = {
                new RdbmsStringColumnParameter("KEYWORD",1, newKeywords),
                new RdbmsIntColumnParameter("MATCH_PROB",2, matchProd),
                new RdbmsStringColumnParameter("CATEGORY",3, recommend),
                new RdbmsStringColumnParameter("CREATED",4, String.valueOf(System.currentTimeMillis())),
                new RdbmsStringColumnParameter("UPDATED",5, String.valueOf(System.currentTimeMillis())),
                new RdbmsStringColumnParameter("COLLECTION_ID", 6, collectionID),
                new RdbmsStringColumnParameter("FIELD_ID", 7, fieldID),
                new RdbmsStringColumnParameter("KEYWORD", 8, oldKeywords)
        };
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_MODIFY_CATEGORY_RECOMMEND2, parameters);
        supporter.executeUpdate(conn, query);
    }

    // Joins the list items with commas and upper-cases the result.
    private String convertString(List list)
    {
        // Every List overload uses this. For example, ["a", "b", "c"] gives "A,B,C" and an empty
        // list gives "". The list must not be null, since size() is called on it.
        String result = "";

        for(int i = 0; i < list.size(); i++)
        {
            // An empty result means nothing has been added yet, so leading empty items are skipped
            // and ["", "x"] gives "X". The first kept item is cast to String, while later items
            // are joined through string concatenation.
            if ( result.equals("") )
                result = (String)list.get(i);
            else
                result += "," + list.get(i);
        }

        // Upper-cases with the default locale, as the other toUpperCase calls in this class do,
        // while setOrder uses Locale.ROOT.
        return result.toUpperCase();
    }

    static final String SQL_DELETE_ALL_CATEGORY_RECOMMEND =
            " DELETE FROM " + properties.getPrefix() + "_CATEGORY_RECOMMEND";

    /**
     * Deletes all category recommends.
     * @param conn
     * @throws SQLException
     */
    public void deleteAllRecommend(Connection conn) throws SQLException{

        // Binds no parameters and removes every row of the table, across all collections.
        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_DELETE_ALL_CATEGORY_RECOMMEND, null);
        supporter.executeUpdate(conn, query);
    }

    static final String SQL_DELETE_CATEGORY_RECOMMEND =
            " DELETE FROM " + properties.getPrefix() + "_CATEGORY_RECOMMEND "
                    + " WHERE COLLECTION_ID = ? AND FIELD_ID = ? AND KEYWORD = ? ";

    /**
     * Deletes the row with this exact key, upper-casing the keyword as the lookups do. If no row
     * matches, nothing is deleted.
     */
    public void delete(Connection conn, String collectionID, String fieldID, String keyword) throws SQLException {
        keyword = keyword.toUpperCase();

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter parameters[] = {
                new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID),
                new RdbmsStringColumnParameter("FIELD_ID", 2, fieldID),
                new RdbmsStringColumnParameter("KEYWORD",3, keyword)
        };
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_DELETE_CATEGORY_RECOMMEND, parameters);
        supporter.executeUpdate(conn, query);
    }


    static final String SQL_DELETE_COLLECTION =
            " DELETE FROM " + properties.getPrefix() + "_CATEGORY_RECOMMEND "
                    + " WHERE COLLECTION_ID = ?";

    /**
     * Removes all rows of one collection, whatever their field or keyword.
     */
    public void deleteCollection(Connection conn, String collectionID) throws SQLException {

        RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter(conn);
        RdbmsColumnParameter parameters[] = {
                new RdbmsStringColumnParameter("COLLECTION_ID", 1, collectionID)
        };
        RdbmsGeneralQuery query = new RdbmsGeneralQuery(SQL_DELETE_COLLECTION, parameters);
        supporter.executeUpdate(conn, query);
    }
}
