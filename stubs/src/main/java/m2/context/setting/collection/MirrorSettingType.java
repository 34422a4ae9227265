/*
 * Stand-in for the host's collection setting class MirrorSettingType (JAXB-bound): whether a
 * collection is mirrored, and to which servers.
 */
package m2.context.setting.collection;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class MirrorSettingType {
	protected boolean useMirror;
	protected List<Mirror> mirror = new ArrayList<Mirror>();

	public boolean isUseMirror() {
		return useMirror;
	}

	public List<Mirror> getMirror() {
		return mirror;
	}
}
