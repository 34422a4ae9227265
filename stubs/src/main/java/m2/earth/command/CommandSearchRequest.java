/*
 * Stand-in for the host's m2.earth.command.CommandSearchRequest: sends a QuerySet as the host's
 * search request and keeps the ResultSet; request gives the answer's code, or -60000 when the
 * server can't be reached.
 */
package m2.earth.command;

import aiur.stargate.client.ExternalClientPool;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import m2.context.msg.protocol.query.QuerySet;
import m2.context.msg.protocol.result.ResultSet;
import m2.earth.util.EarthException;

public class CommandSearchRequest {
	private final String ip;
	private final int port;
	private ResultSet resultSet;

	public CommandSearchRequest(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public int request(QuerySet querySet) throws EarthException {
		resultSet = null;
		ExtResponse response = ExternalClientPool.getInstance(ip, port)
				.invoke(new ExtRequest("m2.space.msg.ExtMessageSearchRequest", querySet));
		if (response == null)
			return -60000;
		if (response.getErrorCode() > -100)
			resultSet = (ResultSet) response.getData();
		else
			System.out.println(response.getData());
		return response.getErrorCode();
	}

	public ResultSet getResultSet() {
		return resultSet;
	}
}
