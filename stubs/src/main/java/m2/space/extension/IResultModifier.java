/*
 * Stand-in for the host's m2.space.extension.IResultModifier: changes a query's result after the search.
 */
package m2.space.extension;

import aiur.nexus.common.NxException;
import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.result.Result;

public interface IResultModifier {

	void modify(Query query, Result result) throws NxException;
}
