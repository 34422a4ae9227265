/*
 * Registers server jobs that apply field stopcategories, through the AdminServerClient job
 * registry and under the stored user id. Each method builds a two-entry DataT with isIntegration
 * and collectionID and wraps it in the same ExtMessageFieldStopcategoryApply request. The
 * integrated form sends true. Both collection forms send false, with either an empty collection ID
 * or the one given. Each returns registerJob's boolean.
 */
package m2.extension.category.command;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.type.BooleanT;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;

import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;
import m2.earth.util.JobDescription;

public class CommandFieldStopcategory {

  String userid;
  AdminServerClient client;

  public CommandFieldStopcategory(AdminServerClient client, String userid) {

    this.client = client;
    this.userid = userid;
  }

  public boolean applyIntegratedFieldStopcategory(JobDescription description) throws EarthException {
    // Sized for the two entries put next.
    DataT data = new DataT(2);
    data.put("isIntegration", new BooleanT(true));
    // The integrated form always sends an empty collectionID.
    data.put("collectionID", new StringT(""));

    ExtRequest request = new ExtRequest(
        "m2.extension.category.msg.management.stopcategory.ExtMessageFieldStopcategoryApply", data);

    // The job is registered under the user given to the constructor, with the caller's
    // JobDescription.
    return client.registerJob(request, description, userid);
  }

  public boolean applyCollectionFieldStopcategory(JobDescription jobDescription) throws EarthException {
    DataT data = new DataT(2);
    data.put("isIntegration", new BooleanT(false));
    // This overload also sends an empty collectionID; it differs from the integrated form only in
    // isIntegration being false.
    data.put("collectionID", new StringT(""));

    ExtRequest request = new ExtRequest(
        "m2.extension.category.msg.management.stopcategory.ExtMessageFieldStopcategoryApply", data);

    return client.registerJob(request, jobDescription, userid);
  }

  public boolean applyCollectionFieldStopcategory(JobDescription jobDescription, String collectionID)
      throws EarthException {
    DataT data = new DataT(2);
    data.put("isIntegration", new BooleanT(false));
    // Here the caller's collectionID is sent, with isIntegration false.
    data.put("collectionID", new StringT(collectionID));

    ExtRequest request = new ExtRequest(
        "m2.extension.category.msg.management.stopcategory.ExtMessageFieldStopcategoryApply", data);

    return client.registerJob(request, jobDescription, userid);
  }

}
