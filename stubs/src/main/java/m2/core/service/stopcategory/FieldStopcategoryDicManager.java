/*
 * Stand-in for the host's m2.core.service.stopcategory.FieldStopcategoryDicManager: a collection's
 * stop category dictionaries by field.
 */
package m2.core.service.stopcategory;

import aiur.nexus.common.NxException;

public interface FieldStopcategoryDicManager {

	void replace(String[] fieldNames, Object[] dictionaries) throws NxException;
}
