/*
 * Registers a category-recommendation apply job on the server. Each overload builds a message with
 * isIntegration set to false and a collection ID, and passes it to AdminServerClient.registerJob
 * with the job description and the stored user ID. It returns registerJob's boolean.
 */
package m2.extension.category.command;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.type.BooleanT;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;

import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;
import m2.earth.util.JobDescription;

public class CommandCategoryRecommend {
	String userid;
    
	AdminServerClient client;
	
	public CommandCategoryRecommend(AdminServerClient client,String userid) {
        this.client = client;
        this.userid = userid;
	}
	
	/**
	 * Same as the two-argument overload, but sends an empty collection ID.
	 */
	public boolean applyRecommends(JobDescription jobDescription) throws EarthException {
            DataT data = new DataT(2);
            
            data.put("isIntegration", new BooleanT(false));
            data.put("collectionID", new StringT(""));
            
            ExtRequest request = new ExtRequest("m2.extension.category.msg.management.categoryRecommend.ExtMessageCategoryRecommendApply", data);

            return client.registerJob(request, jobDescription, userid);
	}
	
	/**
	 * Sends collectionID as given, inside the same message shape as the one-argument overload.
	 */
	public boolean applyRecommends(JobDescription jobDescription, String collectionID) throws EarthException {
            DataT data = new DataT(2);
            
            data.put("isIntegration", new BooleanT(false));
            data.put("collectionID", new StringT(collectionID));
            
            ExtRequest request = new ExtRequest("m2.extension.category.msg.management.categoryRecommend.ExtMessageCategoryRecommendApply", data);

            return client.registerJob(request, jobDescription, userid);
	}
}
