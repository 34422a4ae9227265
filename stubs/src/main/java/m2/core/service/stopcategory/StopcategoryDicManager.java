/*
 * Stand-in for the host's m2.core.service.stopcategory.StopcategoryDicManager: a collection's stop
 * category dictionary.
 */
package m2.core.service.stopcategory;

import aiur.nexus.common.NxException;

public interface StopcategoryDicManager {

	long getSerialVersion();

	void replace(Object dictionary) throws NxException;

	void reload() throws NxException;
}
