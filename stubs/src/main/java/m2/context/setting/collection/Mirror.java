/*
 * Stand-in for the host's collection setting class Mirror (JAXB-bound): a mirror server's name and
 * whether it also keeps the repository.
 */
package m2.context.setting.collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Mirror {
	protected String name;
	protected boolean hasRepository;

	public String getName() {
		return name;
	}

	public boolean isHasRepository() {
		return hasRepository;
	}
}
