/*
 * Wraps one JDBC connection. connect loads the driver class and opens the connection, the query
 * methods run statements on it, and disconn closes what is open. Failures are reported through
 * return values (false or -1) after the stack trace is printed. The statement fields are
 * overwritten by each call, and insQuery closes the connection itself, so later queries on the
 * same object need a new connect.
 */
package m2.extension.category.kisti;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ExecuteQueryOld {
	Connection con = null;
	Statement stmt = null;
	PreparedStatement pstmt = null;
	/**
	 * Shared by connect and insQuery and never set back to true, so after one failure both keep
	 * returning false.
	 */
	Boolean insert_rs = true;
	String qStr = "";
	
	/**
	 * Returns false if the driver class cannot be loaded or the connection cannot be opened.
	 */
	public Boolean connect(String className, String con_str, String userName, String userpass){
		try
		{
			Class.forName(className);
			
			con = DriverManager.getConnection(con_str,userName, userpass);
			
			if(con == null){
				System.out.println("\uc811\uc18d\uc2e4\ud328!!!");
				insert_rs = false;
			}
		}
		catch(SQLException e){
			insert_rs = false;
			e.printStackTrace();
		}catch(ClassNotFoundException e){
			insert_rs = false;
			e.printStackTrace();
		}
		return insert_rs;
	}
	
	public void disconn(){
		try {
			if (stmt!=null)stmt.close();
			if (pstmt!=null)pstmt.close();
			con.close();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Prepares the statement once, then for each row binds every value by position (array index j
	 * as parameter j+1) and executes one update per row. Each row needs a value for every
	 * placeholder. An error stops at the failing row, after the earlier rows have already been
	 * executed.
	 */
	public Boolean insQuery(String query, ArrayList<String[]> qArr) throws SQLException{
		System.out.println("query======" + query);
		
		try {
			
			
			pstmt = con.prepareStatement(query);
			
			
			for(int i=0; i<qArr.size(); i++){
				
				for(int j=0; j<qArr.get(i).length;j++){
					
					// columns 22 and 23 hold the abstracts and are bound as character streams
					if(j == 21){
						StringReader sr_kor_abstract = new StringReader(qArr.get(i)[j]);
						pstmt.setCharacterStream(j+1, sr_kor_abstract, qArr.get(i)[j].length());
					}else if(j == 22){
						StringReader sr_eng_abstract = new StringReader(qArr.get(i)[j]);
						pstmt.setCharacterStream(j+1, sr_eng_abstract, qArr.get(i)[j].length());
					}else{
						pstmt.setString(j+1, qArr.get(i)[j]);
					}
				}
				pstmt.executeUpdate();
			}

			pstmt.close();
			
			// Success closes the connection as well, so the object cannot run further queries
			// until connect is called again.
			con.close();
			
			System.out.println("--------insert sucess----------------------");

		} catch (SQLException e) {
			System.out.println("-------------------------------");
			insert_rs = false;
			e.printStackTrace();
			if (pstmt != null) pstmt.close();
		}
		
		if (pstmt != null) pstmt.close();
		
		return insert_rs;
	}
	
	// 특정한 값을 가지고 올 경우 int 형식으로 return 해준다
	public int exQuery(String query) throws SQLException{
		int rs_count=0;
		ResultSet rs = null;
		try {
			
			stmt = con.createStatement();
			rs = stmt.executeQuery(query); 
			
			if (rs.next()){ 
				
				rs_count = rs.getInt(1);
			} 
			
			rs.close();
			stmt.close();
			

		} catch (SQLException e) {
			System.out.println("-------------------------------");
			System.out.println(qStr);
			rs_count = -1;
			e.printStackTrace();
			if (rs != null) rs.close();
			stmt.close();
		}
		if (rs != null) rs.close();
		stmt.close();
		return rs_count;
	}
	
	// ResultSet 첫 컬럼을 String형식으로 ArrayList에 담아서 return 해준다
		public ArrayList<String> exeQuery(String query) throws SQLException{
			ArrayList<String> rsArr = new ArrayList<String>();
			ResultSet rs = null;
			try {
				stmt = con.createStatement();
				rs = stmt.executeQuery(query); 
				
				while(rs.next()){
					// Each value is trimmed; an SQL NULL stays null.
					String value = rs.getString(1);
					rsArr.add(value == null ? null : value.trim());
				}
				
				rs.close();
				stmt.close();
				
			} catch (SQLException e) {
				System.out.println("-------------------------------");
				System.out.println(qStr);
				e.printStackTrace();
				if (rs != null) rs.close();
				stmt.close();
			} 
			if (rs != null) rs.close();
			stmt.close();
			
			return rsArr;
		}

	
	/**
	 * Runs any update statement and discards the affected row count; the result is false only when
	 * an SQLException is thrown.
	 */
	public Boolean delQuery(String query) throws SQLException{
		Boolean rs_count = true;
		try {
			stmt = con.createStatement();
			stmt.executeUpdate(query); 
			
			stmt.close();
		} catch (SQLException e) {
			System.out.println("-------------------------------");
			System.out.println(qStr);
			rs_count = false;
			e.printStackTrace();
			stmt.close();
		}
		
		stmt.close();
		
		return rs_count;
	}
}
