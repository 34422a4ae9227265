/*
 * Stand-in for the host's m2.earth.command.collection.CommandCollection: a collection's setting as
 * the server holds it.
 */
package m2.earth.command.collection;

import javax.xml.bind.JAXBException;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import aiur.stargate.msg.type.StringT;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.manager.SingleCollectionSettingManager;
import m2.earth.command.AdminServerClient;
import m2.earth.util.EarthException;

public class CommandCollection {
	static final String MESSAGE = "m2.space.msg.ExtMessageCollectionSetting";
	private final AdminServerClient client;

	public CommandCollection(AdminServerClient client, String user) {
		this.client = client;
	}

	/** The collection's setting, or null when the server can't be reached or has no such collection. */
	public CollectionSetting getCollection(String collection) throws EarthException {
		ExtResponse response = client.invoke(new ExtRequest(MESSAGE, new StringT(collection)));
		if (response == null || response.getErrorCode() <= -100)
			return null;
		try {
			return SingleCollectionSettingManager.fromXml(((StringT) response.getData()).value);
		} catch (JAXBException e) {
			return null;
		}
	}
}
