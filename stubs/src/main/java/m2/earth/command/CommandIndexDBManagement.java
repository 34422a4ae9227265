/*
 * Stand-in for the host's admin command m2.earth.command.CommandIndexDBManagement, the base of the
 * extension's index command; its own index commands are not used by the project.
 */
package m2.earth.command;

public class CommandIndexDBManagement {

	public CommandIndexDBManagement(AdminServerClient client, String userid) throws Exception {
	}
}
