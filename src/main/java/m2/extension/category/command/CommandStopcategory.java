/*
 * Registers server jobs that apply stopcategories, under the stored user id, through the
 * AdminServerClient job registry. Each method builds a two-entry DataT with isIntegration and
 * collectionID for the ExtMessageStopcategoryApply request and returns registerJob's boolean. Only
 * the integrated form sets isIntegration to true. Of the two collection forms, only the one taking
 * an ID sends a non-empty collectionID.
 */
package m2.extension.category.command;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.type.BooleanT;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;

import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;
import m2.earth.util.JobDescription;

public class CommandStopcategory {

  String userid;
  AdminServerClient client;

  public CommandStopcategory(AdminServerClient client, String userid) {

    this.client = client;
    this.userid = userid;
  }

  public boolean applyIntegratedStopcategorys(JobDescription description) throws EarthException {
    // Two entries, matching the two puts that follow.
    DataT data = new DataT(2);
    data.put("isIntegration", new BooleanT(true));
    data.put("collectionID", new StringT(""));

    ExtRequest request = new ExtRequest("m2.extension.category.msg.management.stopcategory.ExtMessageStopcategoryApply", data);

    // Registered with the caller's JobDescription under the constructor's user id.
    return client.registerJob(request, description, userid);
  }

  public boolean applyCollectionStopcategorys(JobDescription jobDescription) throws EarthException {
    DataT data = new DataT(2);
    data.put("isIntegration", new BooleanT(false));
    // Same payload as the integrated form except that isIntegration is false.
    data.put("collectionID", new StringT(""));

    ExtRequest request = new ExtRequest("m2.extension.category.msg.management.stopcategory.ExtMessageStopcategoryApply", data);

    return client.registerJob(request, jobDescription, userid);
  }

  public boolean applyCollectionStopcategorys(JobDescription jobDescription, String collectionID) throws EarthException {
    DataT data = new DataT(2);
    data.put("isIntegration", new BooleanT(false));
    // The caller's collectionID replaces the empty string sent by the other two methods.
    data.put("collectionID", new StringT(collectionID));

    ExtRequest request = new ExtRequest("m2.extension.category.msg.management.stopcategory.ExtMessageStopcategoryApply", data);

    return client.registerJob(request, jobDescription, userid);
  }

}
