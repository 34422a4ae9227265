/*
 * Recreates the M2_CATEGORY_RECOMMEND table when constructed. The constructor reads the JDBC
 * driver name from a connection, drops the table, then runs the CREATE TABLE statement for the
 * dialect that the driver name matches. Each step opens its own connection through DataBaseUtil
 * and prints its outcome instead of throwing on SQL errors. The drop must come first so the create
 * does not collide with an existing table. A driver that matches none of SQLSERVER, ORACLE or
 * POSTGRES leaves the table dropped and not recreated.
 */
package m2.extension.category.dic.recommend;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import m2.extension.category.util.DataBaseUtil;

public class CreateTable {
	/**
	 * Upper-cased driver name, set in setDB and matched by substring to choose the dialect.
	 */
	private String dbDriver;

	/**
	 * All the database work runs inside setDB, so merely creating an instance changes the schema.
	 */
	public CreateTable() throws Exception {
		setDB();
	}

	/**
	 * Tables to remove before creation; each name becomes one "drop table" statement in a single
	 * batch.
	 */
	private String[] dropTableName = new String[] { "M2_CATEGORY_RECOMMEND" };

	private void setDB() throws Exception {
		try {
			Connection conn = DataBaseUtil.getConnection();
			// Upper-casing makes the substring checks case-insensitive, e.g. a driver name
			// containing "PostgreSQL" becomes "POSTGRESQL" and matches "POSTGRES".
			dbDriver = conn.getMetaData().getDriverName().toUpperCase();
			System.out.println("데이타베이스 :"
					+ conn.getMetaData().getDatabaseProductName());
			System.out.println("접속 주소 :" + conn.getMetaData().getURL());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		dropTable(dropTableName);
		// The first match wins, in the order SQL Server, Oracle, PostgreSQL.
		if (dbDriver.indexOf("SQLSERVER") != -1) {
			createTableMSSQL();
		} else if (dbDriver.indexOf("ORACLE") != -1) {
			createTableOracle();
		} else if (dbDriver.indexOf("POSTGRES") != -1) {
			createTablePostgres();
		}
	}

	/**
	 * Any SQLException from the batch, such as the table not existing, is printed and swallowed,
	 * so the create that follows still runs.
	 */
	private void dropTable(String[] tableName) throws Exception {
		Statement smt = null;
		Connection conn = getConnection();
		smt = conn.createStatement();
		try {
			for (int i = 0; i < tableName.length; i++) {
				String query = "drop table " + tableName[i];
				smt.addBatch(query);
			}

			smt.executeBatch();
			smt.close();
			System.out.println("테이블이 성공적으로 삭제 되었습니다.");

		} catch (SQLException e) {
			System.out.println("테이블이 존재하지 않아 삭제할 수 없습니다..");
		} finally {
			// Closing in finally releases the connection whether or not the batch succeeded.
			conn.close();
		}
	}

	private Connection getConnection() throws ClassNotFoundException,
	SQLException {
		return DataBaseUtil.getConnection();
	}

	/**
	 * The primary key allows one row per keyword within a field of a collection; CREATED and
	 * UPDATED are fixed-width 13-character columns.
	 */
	private void createTablePostgres() throws Exception {
		String query = "CREATE TABLE M2_CATEGORY_RECOMMEND(" + "	COLLECTION_ID varchar(32) not null,"
				+ "	FIELD_ID varchar(32) not null,"
				+ "	KEYWORD varchar(256) not null,"
				+ "	CATEGORY varchar(256) not null,"
				+ "	CREATED char(13),"
				+ "	UPDATED char(13),"
				+ "	primary key (COLLECTION_ID, FIELD_ID, KEYWORD)"
				+ ");";

		PreparedStatement psmt = null;
		Connection conn = getConnection();
		try {
			psmt = conn.prepareStatement(query);
			psmt.execute();
			psmt.close();
			System.out.println("테이블이 성공적으로 생성 되었습니다.");
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println(" 생성 실패.");
		} finally {
			conn.close();
		}

	}

	/**
	 * The column layout and key are identical to the PostgreSQL form.
	 */
	private void createTableMSSQL() throws Exception {
		String query = "CREATE TABLE M2_CATEGORY_RECOMMEND("
				+ "	COLLECTION_ID varchar(32) not null,"
				+ "	FIELD_ID varchar(32) not null,"
				+ "	KEYWORD varchar(256) not null,"
				+ "	CATEGORY varchar(256) not null,"
				+ "	CREATED char(13),"
				+ "	UPDATED char(13),"
				+ "	primary key (COLLECTION_ID, FIELD_ID, KEYWORD)" + ");";
		PreparedStatement psmt = null;
		Connection conn = getConnection();
		try {
			psmt = conn.prepareStatement(query);
			psmt.execute();
			psmt.close();
			System.out.println("테이블이 성공적으로 생성 되었습니다.");
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println(" 생성 실패.");
		} finally {
			conn.close();
		}
	}

	/**
	 * The Oracle form uses varchar2 and runs the statement as a one-item batch on a plain
	 * Statement. A failure is printed and swallowed like the other dialects.
	 */
	private void createTableOracle() throws Exception {
		String query = "CREATE TABLE M2_CATEGORY_RECOMMEND ("
				+ "COLLECTION_ID varchar2(32) not null,"
				+ "FIELD_ID varchar2(32) not null,"
				+ "KEYWORD varchar2(256) not null,"
				+ "CATEGORY varchar2(256) not null,"
				+ "CREATED char(13),"
				+ "UPDATED char(13),"
				+ "primary key (COLLECTION_ID, FIELD_ID, KEYWORD)"
				+ ");";

		Statement smt = null;
		Connection conn = getConnection();
		smt = conn.createStatement();
		try {
			smt.addBatch(query);

			smt.executeBatch();
			smt.close();
			System.out.println("오라클 테이블이 성공적으로 생성 되었습니다.");

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("오라클 테이블 생성 실패.");
		} finally {
			conn.close();
		}

	}
}
