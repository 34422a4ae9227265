/*
 * Stand-in for the host's m2.context.msg.protocol.result.ResultSet: one Result per Query of a
 * QuerySet, in order.
 */
package m2.context.msg.protocol.result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class ResultSet extends Transmitable {
	private static final long serialVersionUID = 1L;
	private final List<Result> results = new ArrayList<Result>();

	public void addResult(Result result) {
		results.add(result);
	}

	public Result getResult(int i) {
		return results.get(i);
	}

	/** The results, followed by a null. */
	public Result[] getResultList() {
		return results.toArray(new Result[results.size() + 1]);
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeVbInt(out, results.size());
		for (Result r : results)
			r.serialize(out);
	}

	public void deserialize(InputStream in) throws IOException {
		results.clear();
		for (int n = ByteUtil.readVbInt(in); n > 0; n--) {
			Result r = new Result();
			r.deserialize(in);
			results.add(r);
		}
	}

	public Transmitable getInstance() {
		return new ResultSet();
	}
}
