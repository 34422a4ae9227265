/*
 * Stand-in for the host's admin console: calls one method of a command class with the arguments
 * given on the command line and prints what it returns, then what the command's getResult()
 * gives, when it has one (such as the feature that CommandFeatureInfo fetched).
 *
 *   AdminConsole <ip> <port> <user> <command class> <method> [arguments...]
 *
 * The command is made with (AdminServerClient, user), with (AdminServerClient, user, collection)
 * taking the first argument as the collection, or with (ip, port). Arguments become the method's
 * parameters: numbers, true/false, comma-separated lists for String[], a job description, and
 * for a Connection (whatever its argument says) one to the server home's database.
 *
 *   AdminConsole <ip> <port> <user> <server message class> <collection> <dictionary file>
 *
 * sends a ready dictionary (a file written by Transmitable.writeTo) to a server message of the
 * extension, as {collectionID, dic} ("" for every collection), and prints the answer's code.
 */
package m2.earth.console;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aiur.forge.rdbms.ConnectionFactory;
import aiur.nexus.msg.external.ExtNetMessage;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;
import m2.earth.command.AdminServerClient;
import m2.earth.util.JobDescription;

public class AdminConsole {

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.out.println("usage : AdminConsole <ip> <port> <user> <command class> <method> [arguments...]");
			System.exit(1);
		}
		AdminServerClient client = new AdminServerClient(args[0], Integer.parseInt(args[1]));
		Class<?> type = Class.forName(args[3]);
		if (ExtNetMessage.class.isAssignableFrom(type)) {
			DataT data = new DataT(2);
			data.put("collectionID", new StringT(args[4]));
			try (InputStream in = new BufferedInputStream(new FileInputStream(args[5]))) {
				data.put("dic", Transmitable.readFrom(in));
			}
			ExtResponse response = client.invoke(new ExtRequest(args[3], data));
			System.out.println(response == null ? "Cannot connect to server." : String.valueOf(response.getErrorCode()));
			return;
		}
		List<String> rest = new ArrayList<String>(Arrays.asList(args).subList(5, args.length));
		Object command = create(type, client, args, rest);
		for (Method m : type.getMethods()) {
			if (!m.getName().equals(args[4]) || m.getParameterCount() != rest.size())
				continue;
			Object[] values = new Object[rest.size()];
			Class<?>[] params = m.getParameterTypes();
			for (int i = 0; i < values.length; i++)
				values[i] = convert(params[i], rest.get(i));
			Object result = m.invoke(command, values);
			System.out.println(result instanceof Object[] ? Arrays.deepToString((Object[]) result) : String.valueOf(result));
			for (Method fetched : type.getMethods())
				if (fetched.getName().equals("getResult") && fetched.getParameterCount() == 0 && (result = fetched.invoke(command)) != null)
					System.out.println(result);
			return;
		}
		System.out.println("No method " + args[4] + " with " + rest.size() + " arguments in " + args[3]);
		System.exit(1);
	}

	private static Object create(Class<?> type, AdminServerClient client, String[] args, List<String> rest) throws Exception {
		for (Constructor<?> c : type.getConstructors()) {
			Class<?>[] p = c.getParameterTypes();
			if (p.length == 2 && p[0] == AdminServerClient.class)
				return c.newInstance(client, args[2]);
			if (p.length == 3 && p[0] == AdminServerClient.class)
				return c.newInstance(client, args[2], rest.remove(0));
			if (p.length == 2 && p[0] == String.class && p[1] == int.class)
				return c.newInstance(args[0], Integer.parseInt(args[1]));
		}
		throw new IllegalArgumentException("No console constructor in " + type.getName());
	}

	private static Object convert(Class<?> type, String value) throws SQLException {
		if (type == int.class)
			return Integer.parseInt(value);
		if (type == long.class)
			return Long.parseLong(value);
		if (type == Connection.class)
			return ConnectionFactory.getConnection();
		if (type == boolean.class)
			return Boolean.parseBoolean(value);
		if (type == String[].class)
			return value.split(",");
		if (type == JobDescription.class)
			return new JobDescription(value);
		return value;
	}
}
