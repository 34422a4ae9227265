/*
 * Looks up one feature term of a collection's category field on a server given by ip and port. It
 * goes through the ExternalClientPool obtained for that address, not through an AdminServerClient.
 * request clears the previous result and sends the search-feature message. On a code above -100 it
 * wraps term, xq and df in a FeatureResult; otherwise it keeps the server's ErrorMessage.
 */
package m2.extension.category.command;

import aiur.stargate.client.ExternalClientPool;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;

import m2.context.msg.ext.body.common.ErrorMessage;
import m2.extension.category.FeatureResult;
import m2.extension.category.msg.index.SearchFeatureReqT;
import m2.extension.category.msg.index.SearchFeatureResT;

public class CommandFeatureInfo {

  private String ip = null;
  private int port;
  private ErrorMessage failMsg;
  private FeatureResult result;

  public CommandFeatureInfo(String ip, int port) {
    this.ip = ip;
    this.port = port;
  }

  public int request(String collectionID, String categoryField, String feature) {

    SearchFeatureReqT reqData = new SearchFeatureReqT(collectionID, categoryField, feature);
    // Cleared first so that a failed or unanswered call leaves getResult null instead of an
    // earlier lookup's result.
    result = null;
    ExtRequest request = new ExtRequest("m2.extension.category.msg.index.ExtMessageSearchFeature", reqData);

    // The pool is looked up on each call from the stored ip and port.
    ExternalClientPool targetPool = ExternalClientPool.getInstance(ip, port);
    ExtResponse response = targetPool.invoke(request);

    if (response == null) {
      this.failMsg = new ErrorMessage("Cannot connect to Server.");
      // 서버 응답이 없을 때의 오류 코드
      return -60000;
    }

    // Uses the same threshold as the other commands: -99 counts as success, -100 as failure.
    if (response.getErrorCode() > -100) {

      SearchFeatureResT result = (SearchFeatureResT) response.getData();

      this.result = new FeatureResult(result.getTerm(), result.getXq(), result.getDf());

    } else {
      this.failMsg = (ErrorMessage) response.getData();
    }

    return response.getErrorCode();
  }

  public FeatureResult getResult() {
    return result;
  }

  public ErrorMessage getErrorMessage() {
    return failMsg;
  }
}
