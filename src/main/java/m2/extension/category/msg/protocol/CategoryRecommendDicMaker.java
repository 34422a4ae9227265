/*
 * Command-line tool that reads a tab-separated category recommendation file for one collection. It
 * then either sends the content to a running server as a built dictionary or writes its rows into
 * a database table. main checks the six arguments and picks the mode. Both modes parse lines
 * through makeList, which drops malformed lines and stamps the tool's collection and category
 * field on each entry. The dictionary mode posts its result as an external request, and the
 * database mode pushes all rows in one transaction.
 */
package m2.extension.category.msg.protocol;

import aiur.forge.rdbms.ConnectionFactory;
import aiur.forge.util.FileUtil;
import aiur.stargate.client.ExternalClientPool;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;

import java.io.BufferedReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import m2.extension.category.context.database.entity.CategoryRecommend;
import m2.extension.category.context.database.handler.CategoryRecommendDB;
import m2.extension.category.msg.CategoryRecommendDictionary;

public class CategoryRecommendDicMaker {
	/**
	 * Holds the usage text that main prints when arguments are missing or the type is out of
	 * range.
	 */
	public static StringBuffer help =  new StringBuffer();
	
	static {
		help.append("RecommendCatDicMaker : Import or export Category Recommend dictionary.\n");
		help.append("[IP] [PORT] [COLLECTIONID] [CATEGORY_FIELD] [TYPE] [FILENAME]\n");
		help.append("IP : Destination server IP address\n");
		help.append("PORT : Destination server port\n");
		help.append("COLLECTIONID : Target collection ID\n");
		help.append("CATEGORY_FIELD : Target category ID\n");
		help.append("TYPE : 1, 2\n");
		help.append("\t1 - text file => CategoryRecommend dictionary for one collection.\n");
		help.append("\t2 - text file => CategoryRecommend dictionary RDBMS table for one collection.\n");
		help.append("FILENAME : CategoryRecommend dictionary text file path.\n");
		help.append("<notice>\n");
		help.append("Type 1, 2, not execute this process but register task to server. Server must be alive.\n");
	}

	
	
	private final String ip;
	private final int port;
	private final String collection;
	private final String categoryField;

	
	/**
	 * The fields are fixed at construction and apply to every line of the file processed by either
	 * mode.
	 */
	public CategoryRecommendDicMaker(String ip, int port, String collection, String categoryField) {
		this.ip = ip;
		this.port = port;
		this.collection = collection;
		this.categoryField = categoryField;
	}

	public void transTxtToDic(String file) {
		BufferedReader in = null;

		try {
			CategoryRecommendDictionary dic = new CategoryRecommendDictionary(1<<14);
			List<CategoryRecommend> list = new ArrayList<CategoryRecommend>();
			
			in = FileUtil.getBufferedReader(file);
			String line = null;
			int count = 0;
			
			while ((line = in.readLine()) != null) {
				CategoryRecommend cr = makeList(line);
				
				if (cr != null) {
					list.add(cr);
					count++;
				}
			}
			in.close();
			
			// CategoryRecommend.makeDicEntry folds the parsed entries into key/value strings, and
			// each value is added whole, from offset 0 to its length.
			Map<String, String> entryMap = CategoryRecommend.makeDicEntry(list);
			for(Iterator<Map.Entry<String, String>> it=entryMap.entrySet().iterator(); it.hasNext();){
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				char [] value = entry.getValue().toCharArray();
				dic.add(key, value, 0, value.length);
			}
			
			// send the dictionary to the server to apply to the collection
			DataT data = new DataT(2);
			data.put("collectionID", new StringT(collection));
			data.put("dic", dic);
			
			ExtRequest req = new ExtRequest("m2.extension.category.msg.management.categoryRecommend.ExtMessageCategoryRecommendDicApply", data);
			// invoke returns the server's response, whose error code picks the printed message.
			// Any exception while reading, building or sending is only printed, so the caller gets
			// no failure signal.
			ExtResponse res = ExternalClientPool.getInstance(ip, port).invoke(req);

			if (res.getErrorCode() > 0) {
				System.out.println("Success : " + count + " is imported");
			} else {
				System.out.println("Failed");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ex2) {}
		}
	}

	public void transTxtToDB(String file) {
		BufferedReader in = null;
		Connection conn = null;
		
		try {
			conn = ConnectionFactory.getConnection();
			// Auto-commit is off so the pushes below form one transaction. It is committed after
			// the last row and rolled back in the catch if reading or any push fails.
			conn.setAutoCommit(false);
			
			CategoryRecommendDB db = new CategoryRecommendDB();
			in = FileUtil.getBufferedReader(file);
			List<CategoryRecommend> list = new ArrayList<CategoryRecommend>();
			String line = null;
			int count = 0;
			
			while ((line = in.readLine()) != null) {
				CategoryRecommend cr = makeList(line);
				
				if (cr != null) {
					list.add(cr);
					count++;
				}
			}
			in.close();
			
			for (CategoryRecommend cr : list) {
				// The category field and the keyword list are upper-cased before storing; the
				// collection ID is passed as given.
				db.push(conn
						, collection
						, categoryField.toUpperCase()
						, cr.getKeywordList().toUpperCase()
						, cr.getMatchProb()
						, cr.getRecommendList());
			}
			
			conn.commit();
			System.out.println("Success : " + count + " is imported");
		} catch (Exception ex) {
			ex.printStackTrace();
			try { if (conn != null) conn.rollback(); } catch (Exception ex2) {}
		} finally {
			try {
				if (conn != null) conn.close();
				if (in != null) in.close();
			} catch (Exception ex2) {}
		}
	}
	
	// parses a tab-separated line: keywords, match count, category
	private CategoryRecommend makeList(String line) {
		// A line with fewer than three fields is reported here and again in the catch, because
		// reading the missing index throws; a non-numeric count also ends in the catch. Both cases
		// return null, and fields after the third are ignored.
		String [] parse = line.split("\t");
		
		if (parse.length < 3)
			System.out.println("[parse error line] : " + line);
		
		String keywords = null;
		int matchProb = -1;
		String category = null;
		
		try {
			keywords = parse[0];
			matchProb = Integer.parseInt(parse[1]);
			category = parse[2];
		} catch (Exception ex) {
			System.out.println("[parse error line] : " + line);
			ex.printStackTrace();
			return null;
		}

		// A valid line needs non-empty keywords and category, plus a matchProb from 1 up to the
		// number of comma-separated keywords. For example, "a,b,c" with 2 passes, while "a" with 2
		// is reported and yields null.
		if (keywords.equals("") || matchProb < 1 || keywords.split(",").length < matchProb || category.equals("")) 
			System.out.println("[parse error line] : " + line);
		else
			return new CategoryRecommend(collection
					, categoryField
					, keywords
					, matchProb
					, category
					, new Date(System.currentTimeMillis())
					, new Date(System.currentTimeMillis()));
		
		return null;
	}
	
	/**
	 * Category Recommend dictionary I/O operation
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// With fewer than six arguments the help is printed and the process exits with -1. A
		// non-numeric port or type throws NumberFormatException out of main, because parsing
		// happens before the try.
		if (args.length < 6) {
			System.out.println("Not enough arguments.\n");
			System.out.println(help.toString());
			System.exit(-1);
		}
		
		String ip = args[0];
		int port = Integer.parseInt(args[1]);
		String collectionID = args[2];
		String categoryField = args[3];
		int cmdType = Integer.parseInt(args[4]);
		String fileName = args[5];
		
		if (1 > cmdType || cmdType > 7) {
			System.out.println("Illegal type : " + cmdType + "\n");
			System.out.println(help.toString());
			System.exit(-1);
		}
		
		System.out.println("start...");
		
		try {
			CategoryRecommendDicMaker cmd = new CategoryRecommendDicMaker(ip, port, collectionID, categoryField);
			
			switch(cmdType) {
			case 1: cmd.transTxtToDic(fileName); break;		// File 2 Dic
			case 2: cmd.transTxtToDB(fileName); break;		// File 2 RDB
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		System.out.println("end...");
	}
}
