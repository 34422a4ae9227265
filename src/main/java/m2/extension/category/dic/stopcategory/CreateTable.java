/*
 * Rebuilds the two stop-category tables as a side effect of construction:
 * M2_INTEGRATED_STOPCATEGORY keyed by KEYWORD, and M2_COLLECTION_STOPCATEGORY keyed by
 * COLLECTION_ID plus KEYWORD. setDB reads the driver name from a first connection, drops both
 * tables, then runs the create method whose vendor word appears in that name. Each drop and create
 * method opens its own connection and closes it in a finally block, and SQLExceptions raised while
 * the statements run are printed rather than thrown.
 */
package m2.extension.category.dic.stopcategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import m2.extension.category.util.DataBaseUtil;

public class CreateTable {
	/**
	 * Upper-cased JDBC driver name, so the vendor checks in setDB ignore the driver's own casing.
	 */
	private String dbDriver;
	/**
	 * All the work happens here, so creating an instance drops and recreates the tables.
	 */
	public CreateTable() throws Exception{		
		setDB();
	}	
	/**
	 * Also supplies the table names for createTableOracle, so editing an entry changes both the
	 * drop and the Oracle create, but not the literal names in the Postgres and MSSQL creates.
	 */
	private String [] dropTableName = {"M2_INTEGRATED_STOPCATEGORY","M2_COLLECTION_STOPCATEGORY"};
	private void setDB() throws Exception {
		/**
		 * 입력 받는 DBMS가 무얼지 모르기 때문에 DataBaseMetaData를 통해서 변수를 지정 함
		 */
		try {
			Connection conn = DataBaseUtil.getConnection();
			dbDriver = conn.getMetaData().getDriverName().toUpperCase();
			System.out.println("데이타베이스 :"+conn.getMetaData().getDatabaseProductName());
			System.out.println("접속 주소 :"+conn.getMetaData().getURL());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// 기존 테이블을 삭제한 뒤 DBMS에 맞게 다시 생성
		dropTable(dropTableName);
		// Matching is by substring, checked in this order: a name such as "PostgreSQL JDBC Driver"
		// becomes "POSTGRESQL JDBC DRIVER" and contains POSTGRES. A name matching none of the
		// three leaves the tables dropped and not recreated.
		if(dbDriver.indexOf("SQLSERVER") != -1){
			createTableMSSQL();
		}else if(dbDriver.indexOf("ORACLE") != -1){
			createTableOracle();
		}else if(dbDriver.indexOf("POSTGRES") != -1){
			createTablePostgres();
		}
	}
	/**
	 * 관련해서 설정 하신 테이블이 존재 하지 않을 경우 존재하지 않는다는 error 를 내가 지정한 테이블만큼 해야한다 . 
	 * @param tableName
	 * @throws Exception
	 */
	private void dropTable(String [] tableName) throws Exception{
		Statement smt = null;
		Connection conn = this.getConnection();
		smt = conn.createStatement();
		try {	
			String query = null;
			for(int i=0;i<tableName.length;i++){
				query = "drop table "+tableName[i];
				// Each name is its own batch entry; a failing drop, such as one for an absent
				// table, makes executeBatch throw into the catch below.
				smt.addBatch(query);
			}
			smt.executeBatch();
			smt.close();
			System.out.println("테이블이 성공적으로 삭제 되었습니다.");
		} catch (SQLException e) {
			System.out.println("테이블이 존재하지 않아 삭제할 수 없습니다..");
		}finally{
			conn.close();
		}
	}
	
	/**
	 * Returns a fresh connection on each call, and the caller closes it.
	 */
	private Connection getConnection() throws ClassNotFoundException, SQLException {
		return DataBaseUtil.getConnection();
	}
	
	private void createTablePostgres() throws Exception {
		// Both CREATE TABLE statements share one string separated by semicolons and go through a
		// single execute, so the driver has to accept several statements per call.
		String query = "CREATE TABLE M2_INTEGRATED_STOPCATEGORY (" +
				"	KEYWORD varchar(50) not null," +
				"	CREATED char(13)," +
				"	UPDATED char(13)," +
				"	primary key (KEYWORD)" +
				");" +
				"CREATE TABLE M2_COLLECTION_STOPCATEGORY (" +
				"	COLLECTION_ID varchar(32) not null," +
				"	KEYWORD varchar(50) not null," +
				"	CREATED char(13)," +
				"	UPDATED char(13)," +
				"	primary key (COLLECTION_ID, KEYWORD)" +
				");";
		PreparedStatement psmt = null;
		Connection conn = this.getConnection();
		try{
			psmt = conn.prepareStatement(query);
			psmt.execute();
			psmt.close();
			System.out.println("테이블이 성공적으로 생성 되었습니다.");
		}catch(SQLException e){
			e.printStackTrace();
			System.out.println(" 생성 실패.");
		}finally{
			conn.close();
		}
	}
	private void createTableMSSQL() throws Exception {
		
		// Same text as the Postgres create, sent the same way.
		String query = "CREATE TABLE M2_INTEGRATED_STOPCATEGORY (" +
		"	KEYWORD varchar(50) not null," +
		"	CREATED char(13)," +
		"	UPDATED char(13)," +
		"	primary key (KEYWORD)" +
		");" +
		"CREATE TABLE M2_COLLECTION_STOPCATEGORY (" +
		"	COLLECTION_ID varchar(32) not null," +
		"	KEYWORD varchar(50) not null," +
		"	CREATED char(13)," +
		"	UPDATED char(13)," +
		"	primary key (COLLECTION_ID, KEYWORD)" +
		");";
		PreparedStatement psmt = null;
		Connection conn = this.getConnection();
		try{
			psmt = conn.prepareStatement(query);
			psmt.execute();
			psmt.close();
			System.out.println("테이블이 성공적으로 생성 되었습니다.");
		}catch(SQLException e){
			e.printStackTrace();
			System.out.println(" 생성 실패.");
		}finally{
			conn.close();
		}
		
	}	
	
	private void createTableOracle() throws Exception {
		// Uses varchar2 and adds the two statements as separate batch entries instead of one
		// combined string.
		String query1 = "create table " + dropTableName[0] + " (" +
						"KEYWORD varchar2(50) not null," +
						"CREATED char(13)," +
						"UPDATED char(13)," +
						"primary key (KEYWORD)" +
					 ");";
		String query2 =	"CREATE TABLE "+ dropTableName[1] +" (" +
				 		"COLLECTION_ID varchar2(32) not null," +
				 		"KEYWORD varchar2(50) not null," +
				 		"CREATED char(13)," +
				 		"UPDATED char(13)," +
				 		"primary key (COLLECTION_ID, KEYWORD)" +
				 		");";
		Statement smt = null;
		Connection conn = this.getConnection();
		smt = conn.createStatement();
		try{
			smt.addBatch(query1);
			smt.addBatch(query2);
			smt.executeBatch();
			smt.close();
			System.out.println("오라클 테이블이 성공적으로 생성 되었습니다.");
		}catch(SQLException e){
			e.printStackTrace();
			System.out.println("오라클 테이블 생성 실패.");
		}finally{
			conn.close();
		}
		
	}	
}
