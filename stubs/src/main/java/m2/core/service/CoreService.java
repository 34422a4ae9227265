/*
 * Stand-in for the host's m2.core.service.CoreService: the server's collections by name.
 */
package m2.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreService {
	private static final CoreService instance = new CoreService();
	private final Map<String, CollectionService> collections = new ConcurrentHashMap<String, CollectionService>();

	public static CoreService getInstance() {
		return instance;
	}

	/** The collection's service, or null for an unknown collection. */
	public CollectionService getCollectionService(String collection) {
		return collection == null ? null : collections.get(collection);
	}

	public void putCollectionService(String collection, CollectionService service) {
		collections.put(collection, service);
	}
}
