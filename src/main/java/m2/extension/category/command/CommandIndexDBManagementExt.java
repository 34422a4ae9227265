/*
 * Adds to CommandIndexDBManagement a command that registers a category index-build job. It keeps
 * its own copies of the client and user id for the job registration.
 */
package m2.extension.category.command;

import aiur.stargate.msg.external.ExtRequest;

import java.sql.Connection;

import m2.context.msg.ext.body.indexdb.IndexBuildAllT;
import m2.earth.command.AdminServerClient;
import m2.earth.command.CommandIndexDBManagement;
import m2.earth.util.EarthException;
import m2.earth.util.JobDescription;

public class CommandIndexDBManagementExt extends CommandIndexDBManagement {

  private AdminServerClient client;
  private String userid;

  public CommandIndexDBManagementExt(AdminServerClient client, String userid) throws Exception {
    super(client, userid);
    this.client = client;
    this.userid = userid;

  }

  /**
   * Reuses the IndexBuildAllT body with collectionID and executor; the message name alone selects
   * the category build. The JDBC connection and the created and updated values go unchanged to the
   * registerJob overload that takes them, and its boolean is returned.
   */
  public boolean indexBuildCategory(Connection conn, String collectionID, String executor, JobDescription jobDescription,
      long created, long updated) throws EarthException {

    IndexBuildAllT body = new IndexBuildAllT(collectionID, executor);

    ExtRequest extRequest = new ExtRequest("m2.extension.category.msg.management.indexdb.ExtMessageIndexBuildCategory", body);
    return client.registerJob(conn, extRequest, jobDescription, userid, created, updated);
  }

}
