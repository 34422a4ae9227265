/*
 * Looks up one feature term of a collection's category field through an AdminServerClient. request
 * sends the search-feature message and returns the response's error code. On a code above -100 it
 * copies term, xq and df into fields for the getters. On a lower code it stores the server's
 * ErrorMessage; when no response arrives it sets a local message and returns -60000.
 */
package m2.extension.category.command;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;

import m2.context.msg.ext.body.common.ErrorMessage;
import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;
import m2.extension.category.msg.index.SearchFeatureReqT;
import m2.extension.category.msg.index.SearchFeatureResT;

public class CommandSearchFeatureRequest {

  AdminServerClient client;
  String userId;
  ErrorMessage failMsg;
  /**
   * Hold the values from the last successful request. A failed call leaves them unchanged, so they
   * are null, 0.0 and 0 on a new object.
   */
  private String term;
  private float xq;
  private int df;

  public CommandSearchFeatureRequest(AdminServerClient client, String user) throws Exception {

    this.client = client;
    this.userId = user;
  }

  public int request(String collectionID, String categoryField, String searchTerm) throws EarthException {

    SearchFeatureReqT reqData = new SearchFeatureReqT(collectionID, categoryField, searchTerm);
    ExtRequest request = new ExtRequest("m2.extension.category.msg.index.ExtMessageSearchFeature", reqData);

    // A null response means nothing came back from the server.
    ExtResponse response = client.invoke(request);

    if (response == null) {
      this.failMsg = new ErrorMessage("Cannot connect to server");
      // 서버 응답이 없을 때의 오류 코드
      return -60000;
    }

    // For example, a code of -99 reads the data as a SearchFeatureResT, while -100 reads it as an
    // ErrorMessage.
    if (response.getErrorCode() > -100) {

       SearchFeatureResT result = (SearchFeatureResT) response.getData();
       this.term = result.getTerm();
       // xq is kept as a float here.
       this.xq = result.getXq();
       this.df = result.getDf();
    } else {
      failMsg = (ErrorMessage) response.getData();
    }

    return response.getErrorCode();
  }

  public String getTerm() {
    return term;
  }

  public float getXq() {
    return xq;
  }

  public int getDf() {
    return df;
  }

  public static void main(String[] args) throws Exception {
    // Manual check against localhost port 5555 as "super", printing term, xq and df only when the
    // code is above -100.
    CommandSearchFeatureRequest cmd = new CommandSearchFeatureRequest(new AdminServerClient("localhost", 5555), "super");
    int errorCode = 0;
    errorCode = cmd.request("CAT_TEST01", "CATEGORY_LMS", "반지갑");

    if (errorCode > -100) {
      System.out.println("term : " + cmd.getTerm());
      System.out.println("xq : " + cmd.getXq());
      System.out.println("df : " + cmd.getDf());
    }

  }

}
