/*
 * Asks the server, through an AdminServerClient, whether a category value is valid for a category
 * field of a collection. request sends one ExtRequest and returns the response's error code. A
 * code above -100 stores the BooleanT answer for getResult, and a lower code stores the server's
 * ErrorMessage for getException. Callers check the returned code before reading either getter, as
 * main does.
 */
package m2.extension.category.command;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import aiur.stargate.msg.type.BooleanT;

import m2.context.msg.ext.body.common.ErrorMessage;
import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;
import m2.extension.category.msg.index.CategoryValidationReqT;

public class CommandCategoryValidationRequest {

  AdminServerClient client = null;
  String userId = null;
  ErrorMessage failMsg;
  private boolean result;

  public CommandCategoryValidationRequest(AdminServerClient client, String user) throws Exception {

    this.client = client;
    userId = user;
  }

  public int request(String collectionID, String categoryField, String category) throws EarthException {

    CategoryValidationReqT reqData = new CategoryValidationReqT(collectionID, categoryField, category);
    ExtRequest request = new ExtRequest("m2.extension.category.msg.index.ExtMessageCategoryValidation", reqData);

    // When invoke returns null, no response was received.
    ExtResponse response = client.invoke(request);

    if (response == null) {
      this.failMsg = new ErrorMessage("Cannot connect to server");
      // 서버 응답이 없을 때의 오류 코드
      return -60000;
    }

    // Codes above -100 count as success. For example, 0 or -50 reads the data as a BooleanT, while
    // -100 or -200 reads it as an ErrorMessage.
    if (response.getErrorCode() > -100) {

      BooleanT result = (BooleanT) response.getData();
      this.result = result.value;
    } else {
      // On this branch result keeps whatever it held before, which is false on a new object.
      failMsg = (ErrorMessage) response.getData();
    }

    return response.getErrorCode();
  }

  public boolean getResult() {
    return result;
  }

  public ErrorMessage getException() {
    return failMsg;
  }

  public static void main(String[] args) throws Exception {
    // Manual check: connects to localhost port 5555 as "super" and prints the answer only when the
    // code is above -100.
    CommandCategoryValidationRequest cmd = new CommandCategoryValidationRequest(new AdminServerClient("localhost", 5555), "super");
    int errorCode = 0;
    try {
      errorCode = cmd.request("CAT_TEST01", "CATEGORY_LMS", "B59011305 주방용품 > 주방용품 > 주방수납정리/음식보관용품 > 밀폐용기1");
    } catch (EarthException e) {
      e.printStackTrace();
    }

    if (errorCode > -100) {

      boolean result = cmd.getResult();
      System.out.println(result);

    }

  }

}
