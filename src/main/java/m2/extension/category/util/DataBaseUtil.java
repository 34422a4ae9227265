/*
 * Reads JDBC settings from rdbms/mariner2.rdbms.properties under M2SEnv.getHome() and opens a
 * connection through DriverManager. Every getConnection call reloads the file and stores the new
 * connection in the shared static conn, which close() later closes. getPrefix returns the table
 * prefix from the last load, so it is null before the first getConnection.
 */
package m2.extension.category.util;

import aiur.forge.util.M2SEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DataBaseUtil {
	/**
	 * Replaced on each getConnection call, so close() only reaches the latest connection; before
	 * any call it is null.
	 */
	public static Connection conn = null;
	private static String driverClass = null;
	private static String url = null;
	private static String user = null;
	private static String password = null;
	private static String prefix = null;

	public static Connection getConnection() throws ClassNotFoundException,
			SQLException {
		setConnectionInfo();

		// Database Driver 클래스 로딩
		Class.forName(driverClass);

		// Connection 얻기
		conn = DriverManager.getConnection(url, user, password);

		return conn;
	}

	private static void setConnectionInfo() {
		Properties prop = new Properties();
		File file = new File(new File(M2SEnv.getHome()), "rdbms"
				+ File.separator + "mariner2.rdbms.properties");

		// A missing or unreadable file is only printed, leaving prop empty so every setting below
		// becomes null and getConnection then fails at Class.forName.
		try {
			FileInputStream fis = new FileInputStream(file);
			prop.load(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println(M2SEnv.getHome() + " 디렉토리에 "
					+ "mariner2.rdbms.properties 파일이 존재 하지 않습니다.");
		} catch (IOException e) {
			e.printStackTrace();
		}

		driverClass = prop.getProperty("mariner2.jdbc.driver.class");
		url = prop.getProperty("mariner2.jdbc.url");
		user = prop.getProperty("mariner2.jdbc.username");
		password = prop.getProperty("mariner2.jdbc.password");
		prefix = prop.getProperty("mariner2.table.prefix");

		// Missing keys are only reported here; nothing is thrown.
		if (driverClass == null || url == null || user == null
				|| password == null || prefix == null) {
			System.out.println("mariner2.rdbms.properties에 extension에 "
					+ "대한 DB접속 정보가 존재하지 않습니다.");
		}
	}

	public static void close() throws SQLException {
		conn.close();
	}

	public static String getPrefix() {
		return DataBaseUtil.prefix;
	}
}
