/*
 * Stand-in for the host's search request m2.space.msg.ExtMessageSearchRequest: answers a QuerySet
 * with one Result per Query. It does no full-text search; it applies each query's result modifier,
 * made by the factory that the server setting resultModifier.<name> names.
 */
package m2.space.msg;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.ExtFailOverRunnable;
import aiur.nexus.msg.external.ExtNetMessage;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtResponse;
import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.query.QuerySet;
import m2.context.msg.protocol.result.Result;
import m2.context.msg.protocol.result.ResultSet;
import m2.space.extension.IResultModifierFactory;
import m2.space.server.m2server.M2Server;

public class ExtMessageSearchRequest extends ExtNetMessage {
	private static final long serialVersionUID = 1L;

	public ExtFailOverRunnable extractNxRunnable() {
		return new ExtFailOverRunnable(this) {
			public void runReal() throws NxException {
				ResultSet rs = new ResultSet();
				for (Query q : ((QuerySet) m_ExtRequest).getQueryList()) {
					Result r = new Result();
					if (q.getResultModifier() != null) {
						String factory = M2Server.getSetting("resultModifier." + q.getResultModifier());
						if (factory == null)
							throw new NxException("ExtMessageSearchRequest", "[ERROR] result modifier", "Unknown result modifier " + q.getResultModifier());
						try {
							((IResultModifierFactory) Class.forName(factory).getDeclaredConstructor().newInstance()).create().modify(q, r);
						} catch (ReflectiveOperationException e) {
							throw new NxException("ExtMessageSearchRequest", "[ERROR] result modifier", factory, e);
						}
					}
					rs.addResult(r);
				}
				send(new ExtResponse(1, rs));
			}
		};
	}

	public Transmitable getInstance() {
		return new ExtMessageSearchRequest();
	}
}
