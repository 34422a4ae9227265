/*
 * Stand-in for the host's m2.context.msg.protocol.query.QuerySet: the queries of one search request.
 */
package m2.context.msg.protocol.query;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class QuerySet extends Transmitable {
	private static final long serialVersionUID = 1L;
	private final List<Query> queries = new ArrayList<Query>();

	public QuerySet() {
	}

	public QuerySet(int size) {
	}

	public void addQuery(Query query) {
		queries.add(query);
	}

	public Query[] getQueryList() {
		return queries.toArray(new Query[queries.size()]);
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeVbInt(out, queries.size());
		for (Query q : queries)
			q.serialize(out);
	}

	public void deserialize(InputStream in) throws IOException {
		queries.clear();
		for (int n = ByteUtil.readVbInt(in); n > 0; n--) {
			Query q = new Query();
			q.deserialize(in);
			queries.add(q);
		}
	}

	public Transmitable getInstance() {
		return new QuerySet();
	}
}
