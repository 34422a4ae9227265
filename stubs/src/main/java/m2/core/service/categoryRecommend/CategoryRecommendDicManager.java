/*
 * Stand-in for the host's m2.core.service.categoryRecommend.CategoryRecommendDicManager: a
 * collection's category recommendation dictionary.
 */
package m2.core.service.categoryRecommend;

import aiur.nexus.common.NxException;

public interface CategoryRecommendDicManager {

	long getSerialVersion();

	void replace(Object dictionary) throws NxException;

	void reload() throws NxException;
}
