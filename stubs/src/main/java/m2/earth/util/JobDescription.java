/*
 * Stand-in for the host's m2.earth.util.JobDescription: what a registered job is, as the admin
 * console shows it.
 */
package m2.earth.util;

public class JobDescription {
	private final String description;

	public JobDescription(String description) {
		this.description = description;
	}

	public String toString() {
		return description;
	}
}
