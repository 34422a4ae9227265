/*
 * Stand-in for the host's m2.core.schema.DocumentSchema: the fields of a collection's documents,
 * in the order of the collection setting's schema settings.
 */
package m2.core.schema;

import java.util.ArrayList;
import java.util.List;

import aiur.nexus.common.NxException;
import m2.context.setting.collection.CollectionSettingType;
import m2.context.setting.collection.SchemaSettingType;

public class DocumentSchema {
	private final List<FieldSetting> fields = new ArrayList<FieldSetting>();

	public DocumentSchema(CollectionSettingType setting) throws NxException {
		for (Object o : setting.getSchemaSetting()) {
			SchemaSettingType s = (SchemaSettingType) o;
			fields.add(new FieldSetting(s.getId(), s.isMultiple()));
		}
	}

	public int size() {
		return fields.size();
	}

	/** The field with this id (ignoring case), or null. */
	public FieldSetting get(String fieldId) {
		int i = indexOf(fieldId);
		return i < 0 ? null : fields.get(i);
	}

	public FieldSetting get(int index) {
		return fields.get(index);
	}

	/** The position of the field with this id (ignoring case), or -1. */
	public int indexOf(String fieldId) {
		for (int i = 0; i < fields.size(); i++)
			if (fields.get(i).getId().equalsIgnoreCase(fieldId))
				return i;
		return -1;
	}
}
