/*
 * Stand-in for the host's m2.core.service.CollectionDestinationFactory: the node that keeps a
 * collection, which on the single-node stand-in is this server.
 */
package m2.core.service;

import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.network.NetworkManager;

public class CollectionDestinationFactory {

	public static GlobalIdentifier getCollectionGid(String collection) {
		return NetworkManager.getInstance().getMyGid();
	}
}
