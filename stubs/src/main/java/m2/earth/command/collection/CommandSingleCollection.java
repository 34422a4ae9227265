/*
 * Stand-in for the host's m2.earth.command.collection.CommandSingleCollection: edits one
 * collection's setting, fetched from the server, and sends it back with modifyCollectionSetting.
 */
package m2.earth.command.collection;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import aiur.stargate.msg.type.StringT;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.manager.CollectionSettingManager;
import m2.core.service.CoreSettingService;
import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;

public class CommandSingleCollection {
	private final AdminServerClient client;
	private final CollectionSettingManager manager;

	public CommandSingleCollection(AdminServerClient client, String user, String collection) throws EarthException {
		this.client = client;
		CollectionSetting setting = new CommandCollection(client, user).getCollection(collection);
		if (setting == null)
			throw new EarthException("CommandSingleCollection", "[ERROR] get collection", "Cannot get collection " + collection);
		manager = new CollectionSettingManager(setting);
	}

	public CollectionSettingManager getCollectionSettingManager() {
		return manager;
	}

	/** Sends the edited setting to the server; true when the server took it. */
	public boolean modifyCollectionSetting() throws EarthException {
		try {
			ExtResponse response = client.invoke(new ExtRequest(CommandCollection.MESSAGE,
					new StringT(CoreSettingService.toXml(manager.getSetting()))));
			return response != null && response.getErrorCode() > 0;
		} catch (javax.xml.bind.JAXBException e) {
			throw new EarthException("CommandSingleCollection", "[ERROR] modify collection", e.toString(), e);
		}
	}
}
