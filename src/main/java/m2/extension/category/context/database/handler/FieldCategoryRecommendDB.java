/*
 * Keeps keyword-to-category recommendation rows, keyed by collection, field and keyword, in one
 * table named by the configured prefix plus "_CATEGORY_FIELDRECOMMEND". Each method builds a
 * supporter for the caller's connection, binds numbered string parameters to SQL that is either
 * fixed at class load or built per call, and turns fetched rows into entities through the factory.
 * Every method that takes a keyword upper-cases it, and push, get and delete also upper-case the
 * field name, so stored values and lookups agree whatever case callers pass. The sort column and
 * direction held by an instance apply to the list and page queries.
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
import java.util.Arrays;
import java.util.List;

import m2.extension.category.context.database.entity.FieldCategoryRecommend;
import m2.extension.category.context.database.entity.factory.FieldCategoryRecommendFactory;

public class FieldCategoryRecommendDB {

	/**
	 * Sort column pasted into ORDER BY text; setOrder only ever assigns a name from SORT_COLUMNS.
	 */
	private String columnName;
	/**
	 * Sort direction pasted after the column: "ASC", "DESC" or "", where "" leaves the direction
	 * to the database default.
	 */
	private String orderType;
	/**
	 * Loaded once when the class initialises; its prefix is baked into every static SQL string
	 * below.
	 */
	static RdbmsProperties properties = RdbmsPropertiesFactory.load();

	/**
	 * Whitelist for the sort column, needed because the column name is concatenated into SQL
	 * instead of bound as a parameter.
	 */
	private static final List SORT_COLUMNS = Arrays.asList( new String[] { "COLLECTION_ID", "FIELD_ID", "KEYWORD", "CATEGORY", "CREATED", "UPDATED",
			"FIELD" } );

	/**
	 * Sets both sort fields so list queries never concatenate a null into ORDER BY.
	 */
	public FieldCategoryRecommendDB()
	{
		// default sort order
		this.setOrder( "KEYWORD", "ASC" );
	}

	/**
	 * Each argument is checked on its own, and a null or rejected value keeps the previous
	 * setting: setOrder(" field ", "desc") gives FIELD DESC, while setOrder("NAME", "up") changes
	 * nothing.
	 */
	public void setOrder( String columnName, String orderType )
	{
		if ( columnName != null && SORT_COLUMNS.contains( columnName.trim().toUpperCase() ) )
			this.columnName = columnName.trim().toUpperCase();

		if ( orderType != null )
		{
			String order = orderType.trim().toUpperCase();
			if ( order.equals( "ASC" ) || order.equals( "DESC" ) || order.equals( "" ) )
				this.orderType = order;
		}
	}

	/**
	 * The seven placeholders follow the column list, so parameter indexes 1 to 7 must keep that
	 * order.
	 */
	static final String SQL_PUSH_CATEGORY_FIELDRECOMMEND = new StringBuilder()
			.append( " INSERT INTO " )
			.append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND " )
			.append( " (COLLECTION_ID, FIELD_ID, KEYWORD, CATEGORY, CREATED, UPDATED, FIELD) " )
			.append( " VALUES ( ?, ?, ?, ?, ?, ?, ? ) " ).toString();

	/**
	 * Inserts one row and then reads it back through get, returning whatever that lookup yields;
	 * CREATED and UPDATED both start as the current time in milliseconds, written as a string.
	 */
	public FieldCategoryRecommend push( Connection conn, String collectionID, String fieldID, String keyword, String category, String field )
			throws SQLException
	{
		// Upper-casing here matches the upper-cased lookup in get; a null keyword or field throws
		// before any SQL runs.
		keyword = keyword.toUpperCase();
		field = field.toUpperCase();

		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );

		RdbmsColumnParameter[] parameters =
				{ new RdbmsStringColumnParameter( "COLLECTION_ID", 1, collectionID ), new RdbmsStringColumnParameter( "FIELD_ID", 2, fieldID ),
						new RdbmsStringColumnParameter( "KEYWORD", 3, keyword ), new RdbmsStringColumnParameter( "CATEGORY", 4, category ),
						new RdbmsStringColumnParameter( "CREATED", 5, String.valueOf( System.currentTimeMillis() ) ),
						new RdbmsStringColumnParameter( "UPDATED", 6, String.valueOf( System.currentTimeMillis() ) ),
						new RdbmsStringColumnParameter( "FIELD", 7, field ) };

		RdbmsGeneralQuery query = new RdbmsGeneralQuery( SQL_PUSH_CATEGORY_FIELDRECOMMEND, parameters );
		supporter.executeUpdate( conn, query );

		return get( conn, collectionID, keyword, field );
	}

	static final String SQL_IS_COLLECTION_BASE = new StringBuilder().append( "SELECT COUNT(*) FROM "
			+ properties.getPrefix() + "_CATEGORY_FIELDRECOMMEND" ).toString();

	/**
	 * Counts the whole table with no collection filter, so it is true as soon as any collection
	 * has a row.
	 */
	public boolean isCollectionBase( Connection conn )
			throws SQLException
	{
		String sql = new StringBuilder().append( " SELECT COUNT(*) FROM " ).append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND " ).toString();

		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );
		RdbmsGeneralQuery query = new RdbmsGeneralQuery( sql, null );
		RdbmsColumnValue[] native_row = supporter.fetchItem( conn, query );

		// The count is read from the first column of the single fetched row and parsed from its
		// string form.
		if ( Integer.parseInt( native_row[0].toString() ) > 0 )
			return true;

		return false;
	}

	public List getCollectionFieldRecommendCatPage( Connection conn, String collectionID, String keyword, PageNavigator navigator )
			throws Exception
	{

		// Delegates with the navigator's start row as the offset.
		return getCollectionFieldRecommendCatPage( conn, collectionID, keyword, navigator.getStartRowNumber() );
	}

	/**
	 * Returns up to 10 rows of one collection whose keyword contains the given text, in the
	 * instance's current sort order; keyword "ab" is bound as "%AB%".
	 */
	public List getCollectionFieldRecommendCatPage( Connection conn, String collectionID, String keyword, int startNum )
			throws Exception
	{
		keyword = keyword.toUpperCase();

		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );

		RdbmsColumnParameter[] parameters =
				{ new RdbmsStringColumnParameter( "COLLECTION_ID", 1, collectionID ),
						new RdbmsStringColumnParameter( "KEYWORD LIKE", 2, "%" + keyword + "%" ) };

		RdbmsPagingQuery query =
				new RdbmsPagingQuery( "KEYWORD", startNum, 10, new String[] { "COLLECTION_ID", "FIELD_ID", "KEYWORD", "CATEGORY", "CREATED", "UPDATED",
						"FIELD" }, new String[] { properties.getPrefix() + "_CATEGORY_FIELDRECOMMEND" }, new String[] { columnName + " " + orderType }, null,
						parameters );

		// Raw rows are handed to the factory, which builds the entity list.
		List native_rows = supporter.fetchCriteria( conn, query );
		return FieldCategoryRecommendFactory.create( native_rows );
	}

	/**
	 * Reads every row of every collection, ordered by the current sort settings.
	 */
	public List getAllCollectionFieldRecommendCat( Connection conn )
			throws Exception
	{
		String sql =
				new StringBuilder().append( "\tSELECT * FROM " ).append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND\t" ).append( " \tORDER BY " )
						.append( columnName ).append( " " ).append( orderType ).toString();
		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );
		RdbmsGeneralQuery query = new RdbmsGeneralQuery( sql, null );
		List native_rows = supporter.fetchItems( conn, query );
		return FieldCategoryRecommendFactory.create( native_rows );
	}

	/**
	 * Same as the full listing, but the collection is bound as a parameter instead of filtering
	 * later.
	 */
	public List getCollectionFieldRecommendCatList( Connection conn, String collectionID )
			throws Exception
	{
		String sql =
				new StringBuilder().append( "\tSELECT * FROM " ).append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND\t" )
						.append( "   WHERE COLLECTION_ID = ? " ).append( " \tORDER BY " ).append( columnName ).append( " " ).append( orderType ).toString();

		RdbmsColumnParameter[] parameters = { new RdbmsStringColumnParameter( "COLLECTION_ID", 1, collectionID ) };

		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );
		RdbmsGeneralQuery query = new RdbmsGeneralQuery( sql, parameters );
		List native_rows = supporter.fetchItems( conn, query );
		return FieldCategoryRecommendFactory.create( native_rows );
	}

	static final String SQL_GET_CATEGORY_FIELDRECOMMEND = new StringBuilder().append( " SELECT * FROM " )
			.append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND " )
			.append( " WHERE COLLECTION_ID = ? AND KEYWORD = ? AND FIELD= ?" ).toString();

	/**
	 * Finds the row matching collection, keyword and field, upper-casing the last two so callers
	 * may pass any case.
	 */
	public FieldCategoryRecommend get( Connection conn, String collectionID, String keyword, String field )
			throws SQLException
	{
		keyword = keyword.toUpperCase();
		field = field.toUpperCase();

		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );

		RdbmsColumnParameter[] parameters =
				{ new RdbmsStringColumnParameter( "COLLECTION_ID", 1, collectionID ), new RdbmsStringColumnParameter( "KEYWORD", 2, keyword ), new RdbmsStringColumnParameter(
						"FIELD", 3, field ) };

		RdbmsGeneralQuery query = new RdbmsGeneralQuery( SQL_GET_CATEGORY_FIELDRECOMMEND, parameters );
		RdbmsColumnValue[] native_row = supporter.fetchItem( conn, query );

		return FieldCategoryRecommendFactory.create( native_row );
	}

	public int getTotalCollectionFieldRecommendCatCount( Connection conn, String collectionID )
			throws Exception
	{
		// An empty keyword becomes the pattern "%%", counting every row of the collection with a
		// non-null keyword.
		return getTotalCollectionFieldRecommendCatCount( conn, collectionID, "" );
	}

	static final String SQL_GET_TOTAL_CATEGORY_FIELDRECOMMEND_COUNT =
			new StringBuilder().append( " SELECT COUNT(*) FROM " ).append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND " )
					.append( " WHERE COLLECTION_ID=? AND KEYWORD LIKE ? " ).toString();

	/**
	 * Uses the same "%KEYWORD%" filter as the page query, so the total agrees with the pages being
	 * navigated.
	 */
	public int getTotalCollectionFieldRecommendCatCount( Connection conn, String collectionID, String keyword )
			throws Exception
	{
		keyword = keyword.toUpperCase();

		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );
		RdbmsColumnParameter[] parameters =
				{ new RdbmsStringColumnParameter( "COLLECTION_ID", 1, collectionID ),
						new RdbmsStringColumnParameter( "KEYWORD LIKE", 2, "%" + keyword + "%" ) };

		RdbmsGeneralQuery query = new RdbmsGeneralQuery( SQL_GET_TOTAL_CATEGORY_FIELDRECOMMEND_COUNT, parameters );
		RdbmsColumnValue[] native_row = supporter.fetchItem( conn, query );

		// COUNT(*) arrives as the first column of one row and is parsed to int.
		return Integer.parseInt( native_row[0].toString() );
	}

	/**
	 * COALESCE keeps an existing CREATED and fills it only when null; rows are matched on FIELD_ID
	 * rather than FIELD, unlike get and delete.
	 */
	static final String SQL_MODIFY_CATEGORY_FIELDRECOMMEND = new StringBuilder().append( " UPDATE " )
			.append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND " )
			.append( " SET " ).append( " CATEGORY\t\t = ?," ).append( " CREATED \t\t = COALESCE(CREATED, ?)," )
			.append( " UPDATED \t\t = ? " ).append( " WHERE " ).append( " COLLECTION_ID  = ? AND " )
			.append( " FIELD_ID  = ? AND " ).append( " KEYWORD  \t\t = ? " ).toString();

	/**
	 * Replaces the category of the matching row with the joined list; only the keyword is
	 * upper-cased, and fieldID is bound as given.
	 */
	public void modify( Connection conn, String collectionID, String fieldID, String keyword, List recommendList )
			throws SQLException
	{
		keyword = keyword.toUpperCase();

		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );

		RdbmsColumnParameter[] parameters =
				{ new RdbmsStringColumnParameter( "CATEGORY", 1, convertString( recommendList ) ),
						new RdbmsStringColumnParameter( "CREATED", 2, String.valueOf( System.currentTimeMillis() ) ),
						new RdbmsStringColumnParameter( "UPDATED", 3, String.valueOf( System.currentTimeMillis() ) ),
						new RdbmsStringColumnParameter( "COLLECTION_ID", 4, collectionID ), new RdbmsStringColumnParameter( "FIELD_ID", 5, fieldID ), new RdbmsStringColumnParameter(
								"KEYWORD", 6, keyword ) };

		RdbmsGeneralQuery query = new RdbmsGeneralQuery( SQL_MODIFY_CATEGORY_FIELDRECOMMEND, parameters );
		supporter.executeUpdate( conn, query );
	}

	// joins the list items with "_" and upper-cases the result
	private String convertString( List list )

	{
		// Starting empty means an empty list yields "".
		String result = "";

		for ( int i = 0; i < list.size(); i++ )
		{
			// Joining restarts while the result is still empty, so ["", "x"] gives "X" with no
			// leading separator, and ["a", "b", "c"] gives "A_B_C".
			if ( result.equals( "" ) )
				result = (String) list.get( i );
			else
				result += "_" + list.get( i );
		}

		// Upper-casing the whole string also upper-cases the elements added after the first.
		return result.toUpperCase();
	}

	static final String SQL_DELETE_CATEGORY_FIELDRECOMMEND = new StringBuilder().append( " DELETE FROM " )
			.append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND " )
			.append( " WHERE COLLECTION_ID = ? AND KEYWORD = ? AND FIELD = ?" ).toString();

	/**
	 * Removes the row that get would return for the same arguments, with the same upper-casing of
	 * keyword and field.
	 */
	public void delete( Connection conn, String collectionID, String keyword, String field )
			throws SQLException
	{
		keyword = keyword.toUpperCase();
		field = field.toUpperCase();

		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );

		RdbmsColumnParameter[] parameters =
				{ new RdbmsStringColumnParameter( "COLLECTION_ID", 1, collectionID ), new RdbmsStringColumnParameter( "KEYWORD", 2, keyword ), new RdbmsStringColumnParameter(
						"FIELD", 3, field ) };

		RdbmsGeneralQuery query = new RdbmsGeneralQuery( SQL_DELETE_CATEGORY_FIELDRECOMMEND, parameters );
		supporter.executeUpdate( conn, query );
	}

	static final String SQL_DELETE_COLLECTION = new StringBuilder().append( " DELETE FROM " )
			.append( properties.getPrefix() ).append( "_CATEGORY_FIELDRECOMMEND " )
			.append( " WHERE COLLECTION_ID = ?" ).toString();

	/**
	 * Removes every row of the collection, whatever its field or keyword.
	 */
	public void deleteCollection( Connection conn, String collectionID )
			throws SQLException
	{
		RdbmsSupporter supporter = RdbmsSupporter.createRdbmsSupporter( conn );
		RdbmsColumnParameter[] parameters = { new RdbmsStringColumnParameter( "COLLECTION_ID", 1, collectionID ) };
		RdbmsGeneralQuery query = new RdbmsGeneralQuery( SQL_DELETE_COLLECTION, parameters );
		supporter.executeUpdate( conn, query );
	}
}
