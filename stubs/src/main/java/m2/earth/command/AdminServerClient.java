/*
 * Stand-in for the host's admin client m2.earth.command.AdminServerClient: sends requests to a
 * server (through ExternalClientPool) and answers null when the server can't be reached.
 */
package m2.earth.command;

import java.sql.Connection;
import java.sql.SQLException;

import aiur.stargate.client.ExternalClientPool;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import m2.earth.util.EarthException;
import m2.earth.util.JobDescription;

public class AdminServerClient {
	private final String ip;
	private final int port;

	public AdminServerClient(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public ExtResponse invoke(ExtRequest request) throws EarthException {
		return ExternalClientPool.getInstance(ip, port).invoke(request);
	}

	/**
	 * Registers the request as a job of this user, as the admin side does with its database
	 * connection at hand; true when the server took it.
	 */
	public boolean registerJob(Connection conn, ExtRequest request, JobDescription description, String user, long created,
			long updated) throws EarthException {
		try {
			if (conn == null || !conn.isValid(5))
				throw new EarthException("AdminServerClient", "[ERROR] register job", "No database connection");
		} catch (SQLException e) {
			throw new EarthException("AdminServerClient", "[ERROR] register job", e.toString(), e);
		}
		return registerJob(request, description, user);
	}

	/** Registers the request as a job of this user; true when the server took it. */
	public boolean registerJob(ExtRequest request, JobDescription description, String user) throws EarthException {
		request.setJobUser(user);
		ExtResponse response = invoke(request);
		return response != null && response.getErrorCode() > 0;
	}
}
