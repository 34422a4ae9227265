/*
 * Fetches one page of features for a collection and category: parallel arrays of terms, xq and df
 * values, plus a maxSize figure. request passes start and length through to the server and stores
 * the arrays and maxSize on success. On failure it stores the server's ErrorMessage, or a local
 * one when no response arrives. The getters return whatever the last successful call stored, so
 * callers read them only after request returns a code above -100.
 */
package m2.extension.category.command;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;

import m2.context.msg.ext.body.common.ErrorMessage;
import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;
import m2.extension.category.msg.index.FeatureListReqT;
import m2.extension.category.msg.index.FeatureListResT;

public class CommandFeatureListRequest {

  /**
   * terms, xqs and dfs are read by the same index, so terms[i] pairs with xqs[i] and dfs[i], as
   * main prints them.
   */
  String[] terms = null;
  private long[] xqs;
  private int[] dfs;
  private int maxSize;

  ErrorMessage failMsg;
  AdminServerClient client;
  String userId;

  public CommandFeatureListRequest(AdminServerClient client, String user) throws Exception {

    this.client = client;
    this.userId = user;
  }

  public int request(String collectionId, String categoryID, int start, int length) throws EarthException {

    // start and length go to the server unchanged. For example, 0 and 10 ask for the first page of
    // up to ten features.
    FeatureListReqT featureListReq = new FeatureListReqT(collectionId, categoryID, start, length);
    ExtRequest request = new ExtRequest("m2.extension.category.msg.index.ExtMessageFeatureList", featureListReq);

    ExtResponse response = client.invoke(request);

    // The -60000 code marks a missing response, as distinct from codes sent back by the server.
    if (response == null) {
      failMsg = new ErrorMessage("Cannot connect to server.");
      // 서버 응답이 없을 때의 오류 코드
      return -60000;
    }

    if (response.getErrorCode() > -100) {

      FeatureListResT data = (FeatureListResT) response.getData();

      this.terms = data.getTerms();
      this.xqs = data.getXqs();
      this.dfs = data.getDfs();
      this.maxSize = data.getMaxSize();
    } else {
      // On failure the arrays and maxSize keep any values from an earlier successful call.
      failMsg = (ErrorMessage) response.getData();
    }

    return response.getErrorCode();
  }

  public String[] getTerms() {
    return terms;
  }

  public long[] getXqs() {
    return xqs;
  }

  public int[] getDfs() {
    return dfs;
  }

  public int getMaxSize() {
    return maxSize;
  }

  public ErrorMessage getException() {
    return failMsg;
  }

  public static void main(String[] args) throws Exception {
    CommandFeatureListRequest command = new CommandFeatureListRequest(new AdminServerClient("localhost", 5555), "super");
    long[] xqs = null;
    int[] dfs = null;
    int maxSize = 0;
    // Requests the first ten features of collection "SIMPLE", category "SIMPLE".
    int errorCode = command.request("SIMPLE", "SIMPLE", 0, 10);
    if (errorCode > -100) {

      String[] featurelist = command.getTerms();
      xqs = command.getXqs();
      dfs = command.getDfs();
      maxSize = command.getMaxSize();
      System.out.println("maxSize : " + maxSize);
      // The loop runs over terms.length and indexes xqs and dfs the same way, so all three arrays
      // need to be at least that long.
      for (int i = 0; i < featurelist.length; i++) {
        System.out.println("[" + i + "]" + featurelist[i] + "\t" + xqs[i] + "\t" + dfs[i]);
      }
    }
  }

}
