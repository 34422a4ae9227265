/*
 * Reads a query file line by line, sends each non-blank line to a category server as a
 * classification request with plain search turned off, and prints the returned categories with
 * their paired values. main reads seven positional arguments, builds an instance and calls
 * execute. execute reads the file and calls searchCategory once per non-blank line. searchCategory
 * builds a one-query set from the instance fields and splits the two newline-separated result
 * values into a two-row array.
 */
package m2.extension.category.app;

import aiur.forge.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;

import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.query.QuerySet;
import m2.context.msg.protocol.result.Result;
import m2.context.msg.protocol.result.ResultSet;
import m2.earth.command.CommandSearchRequest;
import m2.earth.util.EarthException;

public class CategorySearch{

    private String ip;
    private int    port;
    private String queryFile;
    private String collectionID;
    private String categoryField;
    private String option;
    private int resultSize;

    public CategorySearch( String ip , int port, String collectionID, String categoryField, String option, int resultSize, String queryFile){
        this.ip = ip;
        this.port = port;
        this.collectionID = collectionID;
        this.categoryField = categoryField;
        this.option = option;
        this.resultSize = resultSize;
        this.queryFile = queryFile;

    }

    public static void main(String[] args) {
        System.out.println("search");

	    String ip = args[0];
	    int    port = Integer.parseInt(args[1]);
	    String collectionID = args[2];
	    String categoryField = args[3];
	    String option = args[4];
        // The count is stored one lower and becomes the last number of the "category" value, so an
        // argument of 10 gives "<field> 0 9".
        int resultSize = Integer.parseInt(args[5]) -1;
	    String queryFile = args[6];

	    try{
            System.out.println("start...");
            long st = System.currentTimeMillis();
            CategorySearch cmd = new CategorySearch(ip, port, collectionID, categoryField, option, resultSize, queryFile);
			cmd.execute();
			long et = System.currentTimeMillis();
			System.out.println("=================================================");
            System.out.println("end...");
            System.out.println("Total Execute Time : "+(float)(et-st)/1000.0+" secs");
       	} catch(Exception e){
		    e.printStackTrace();
	    }
    }

    private void execute() throws EarthException {
        System.out.println("◆ IP : " + ip);
        System.out.println("◆ Port : " + port + "\n");
        
        // The counter goes up for every line read, blank ones included, so the printed number is
        // the line's position in the file.
        int lineNum= 0;
        try{
            BufferedReader br = FileUtil.getBufferedReader(queryFile);
            String str;
            while((str = br.readLine())!=null){
                lineNum ++;
                if(!str.equals("")){
                    String[][] result = searchCategory(str);
                    // Row 0 holds category values and row 1 the paired values at the same index; a
                    // null result from a failed request prints no rows but still prints the
                    // separator.
                    for(int i=0; result != null && i<result[0].length; i++){
                        System.out.println("[" + lineNum + "] "+ i + " : " +result[0][i]+" (" + result[1][i] +")");
                    }
                    System.out.println("--------------");
                    
                    str = "";
                }
            }
            br.close();
        }catch(EarthException e){
            throw e;
        }catch(IOException ioe){   
            // Read errors are turned into an EarthException with a fixed message, so callers see
            // only EarthException.
            throw new EarthException("CategorySearch", "[ERROR] execute search Query", "An IOException is occurred during reading query file.");
        }
    }

    /**
     * Returns null when the request code is negative; otherwise row 0 comes from splitting
     * "catResult" on newlines and row 1 from splitting "catPR".
     */
    public String[][] searchCategory(String keywords) throws EarthException{
		QuerySet querySet = new QuerySet(1);
		Query query = new Query();
		query.setFrom(collectionID);
        query.setValue("search", "false");
        query.setValue("debug", "true");
        query.setValue("printQuery", "true");
		query.setResultModifier("category");
		query.setValue("category", categoryField + " 0 " + resultSize);
		query.setValue("catKeyword", keywords);
		query.setValue("catOption",option);

		querySet.addQuery(query);
		
		CommandSearchRequest command = new CommandSearchRequest(ip, port);
		int rval = command.request(querySet);
		
		if (rval < 0 ) {
			System.out.println("Request Failed");
			return null;
		}

		ResultSet rs = command.getResultSet();
		Result r = rs.getResult(0);

		String val = r.getValue("catResult");
		String prval = r.getValue("catPR");

		String[] vr = val.split("\n");
		String[] pr = prval.split("\n");
        // The width comes from the catResult line count only: if catPR has fewer lines the last
        // cells of row 1 stay null, and if it has more the second arraycopy throws
        // IndexOutOfBoundsException.
        String[][] ret = new String[2][vr.length];
        System.arraycopy(vr, 0, ret[0], 0, vr.length);
        System.arraycopy(pr, 0, ret[1], 0, pr.length);

		return ret;
    }
}
