/*
 * Stand-in for the host's admin messages on a collection setting: a body naming a collection asks
 * for its setting (answered as XML); a body holding a setting's XML replaces the setting on the
 * server and in its file.
 */
package m2.space.msg;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.ExtFailOverRunnable;
import aiur.nexus.msg.external.ExtNetMessage;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtResponse;
import aiur.stargate.msg.type.StringT;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.manager.SingleCollectionSettingManager;
import m2.core.service.CoreSettingService;

public class ExtMessageCollectionSetting extends ExtNetMessage {
	private static final long serialVersionUID = 1L;

	public ExtFailOverRunnable extractNxRunnable() {
		return new ExtFailOverRunnable(this) {
			public void runReal() throws NxException {
				String body = ((StringT) m_ExtRequest).value;
				try {
					if (!body.trim().startsWith("<")) {
						CollectionSetting s = CoreSettingService.getInstance().getCollectionSetting(body);
						if (s == null)
							throw new NxException("ExtMessageCollectionSetting", "[ERROR] get setting", "Unknown collection : " + body);
						send(new ExtResponse(1, new StringT(CoreSettingService.toXml(s))));
					} else {
						CollectionSetting s = SingleCollectionSettingManager.fromXml(body);
						if (CoreSettingService.getInstance().getCollectionSetting(s.getId()) == null)
							throw new NxException("ExtMessageCollectionSetting", "[ERROR] modify setting", "Unknown collection : " + s.getId());
						CoreSettingService.getInstance().modifyCollectionSetting(s);
						send(new ExtResponse(1));
					}
				} catch (javax.xml.bind.JAXBException e) {
					throw new NxException("ExtMessageCollectionSetting", "[ERROR] collection setting", e.toString(), e);
				}
			}
		};
	}

	public Transmitable getInstance() {
		return new ExtMessageCollectionSetting();
	}
}
