/*
 * Stand-in for the host's aiur.nexus.msg.index.IndexMsg: a message that indexes a collection.
 */
package aiur.nexus.msg.index;

public interface IndexMsg {

	String getCollectionID();
}
