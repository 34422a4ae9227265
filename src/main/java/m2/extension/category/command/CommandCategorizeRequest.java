/*
 * Sends category-classification queries for a keyword to a server through AdminServerClient and
 * turns the reply into CategoryResult pairs of category ID and probability. request must run
 * first. It builds one query, or three for "AllCat", sends them, and stores either a ResultSet or
 * an ErrorMessage. getResultSet and getException then read that stored state. setProps tunes the
 * shared client pool for a host and port.
 */
package m2.extension.category.command;

import aiur.stargate.client.ExternalClientPool;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;

import java.util.StringTokenizer;

import m2.context.msg.ext.body.common.ErrorMessage;
import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.query.QuerySet;
import m2.context.msg.protocol.result.Result;
import m2.context.msg.protocol.result.ResultSet;
import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;
import m2.extension.category.CategoryResult;

public class CommandCategorizeRequest {
    ResultSet resultSet;
    ErrorMessage failMsg;
    AdminServerClient client;
    String userId;
    
    public CommandCategorizeRequest(AdminServerClient client, String userId) {
        this.client = client;
        this.userId = userId;
    }
    
    /**
     * Returns the server's error code, or -60000 when no response came back. A code above -100
     * counts as success and the data is kept as a ResultSet; otherwise the data is kept as an
     * ErrorMessage.
     */
    public int request(String collectionId, String indexId, String keyword, int resultSize, int option) throws EarthException
    {
        QuerySet querySet = null;
        
        // "AllCat" queries the LCAT, MCAT and SCAT indexes together, each with result size 0 in
        // place of the caller's resultSize.
        if(indexId.equals("AllCat")) {
            querySet = new QuerySet(3);
            querySet.addQuery(getQuery(collectionId, "LCAT", keyword, 0, option));
            querySet.addQuery(getQuery(collectionId, "MCAT", keyword, 0, option));
            querySet.addQuery(getQuery(collectionId, "SCAT", keyword, 0, option));
        } else {
            querySet = new QuerySet(1);
            querySet.addQuery(getQuery(collectionId, indexId, keyword, resultSize, option));
        }
        
        // Both fields are cleared first, so a failed call never leaves the previous call's data
        // readable.
        resultSet = null;
        failMsg = null;
        ExtRequest request = new ExtRequest("m2.space.msg.ExtMessageSearchRequest", querySet); //$NON-NLS-1$
        ExtResponse response = client.invoke(request);
        if (response == null) {
            failMsg = new ErrorMessage("Cannot connect to Server."); //$NON-NLS-1$
            return -60000;
        } else {
            if (response.getErrorCode() > -100)
                resultSet = (ResultSet) response.getData();
            else
                failMsg = (ErrorMessage) response.getData();
            return response.getErrorCode();
        }
    }
    
    /**
     * Builds a category-only query with search set to false. The category value packs the index, a
     * 0 and the size; for example ("LCAT", 9) gives "LCAT 0 9".
     */
    private Query getQuery(String collectionId, String indexId, String keyword, int resultSize, int option) {
        Query query = new Query();
        query.setFrom(collectionId);
        query.setValue("search", "false");
        query.setValue("debug", "true");
        query.setValue("category", indexId + " 0 " + resultSize);
        query.setValue("catKeyword", keyword);
        
        query.setValue("catOption", Integer.toString(option)); //문서/구 추천 여부 정보
        
        query.setValue("catStopword", "true");
        
        query.setValue("catRecommend","true");  //추천문서 적용 여부 (true: 추천문서 사용, false: 추천문서 미사용)
        
        query.setResultModifier("category");
        return query;
    }
    
    /**
     * Sets the wait timeout and pool bounds on the shared pool for ip and port, and returns that
     * pool's boolean answer.
     */
    public static boolean setProps(String ip, int port, int poolWaitTimeout, int minPoolSize, int maxPoolSize) {
        return ExternalClientPool.getInstance(ip, port).setProps(poolWaitTimeout, minPoolSize, maxPoolSize);
    }
    
    /**
     * Flattens all results into one array, pairing the i-th line of catResult with the i-th line
     * of catPR parsed as a float. Returns null when request stored no ResultSet or the list holds
     * no result.
     */
    public CategoryResult[] getResultSet() {
        if (resultSet == null) return null;
        else {
            //resultSet 추출
            Result[] resultlist = null;
            resultlist = resultSet.getResultList();
            CategoryResult[] catResultList = null;
            
            int resultCnt = 0;

            // Stops at the first null slot in the result list.
            for (int k = 0; k < resultlist.length && resultlist[k] != null; k++) {
                Result result = resultlist[k];
                String val   = result.getValue("catResult");
                String prval = result.getValue("catPR");
                
                StringTokenizer tokenizer   = new StringTokenizer(val, "\n");
                StringTokenizer tokenizerpr = new StringTokenizer(prval, "\n");
                
                int tokens = tokenizer.countTokens();
                int tokenspr = tokenizerpr.countTokens();
                if (tokens != tokenspr) System.out.println("COUNT ERROR");
                
                String[] categories = new String[tokens];
                String[] prs        = new String[tokenspr];
                
                // The array grows by each result's line count and copies the earlier entries;
                // results with 3 and then 2 lines give lengths 3 and then 5, with resultCnt
                // continuing from 3.
                if(catResultList == null)
                {
                    catResultList = new CategoryResult[tokenspr];
                }
                else
                {
                    CategoryResult[] catResultList2 = new CategoryResult[catResultList.length + tokenspr];
                    System.arraycopy(catResultList, 0, catResultList2, 0, catResultList.length);
                    catResultList = catResultList2;
                }
                
                for (int i = 0; i < tokens; i++) {
                    categories[i] = tokenizer.nextToken();
                    prs[i]        = tokenizerpr.nextToken();
                    catResultList[resultCnt++] = new CategoryResult(categories[i], Float.parseFloat(prs[i]));
                }
            }
            return catResultList;
        }
        
    }
    
    public ErrorMessage getException() {
        return failMsg;
    }

    /**
     * Demo against a local server: asks the CATEGORY index for 9 results (resultSize - 1) with
     * option 2, then prints each category and its probability.
     */
    public static void main(String[] args) {
        CommandCategorizeRequest command = new CommandCategorizeRequest(new AdminServerClient("127.0.0.1", 5555), "super");
        CategoryResult[] results = null;
        
        int resultSize = 10;
        int option = 2;
        
        try{
            command.request("chosun", "CATEGORY", "아이디", resultSize - 1, option);
            results = command.getResultSet();
            System.out.println("categoryID \t prob");
            for(int i = 0; i < results.length;i++) {
                System.out.println(results[i].catID + "\t" + results[i].prob);
            }
        }catch(EarthException e) {
            e.printStackTrace();
        }
    }

}
