/*
 * Stand-in for the host's m2.context.database.handler.CollectionStatusDB: the host's table of
 * collection statuses is not part of the project's schema, so the status goes to the server's
 * output.
 */
package m2.context.database.handler;

import m2.context.common.ContextException;
import m2.context.database.entity.CollectionStatus;

public class CollectionStatusDB {

	public void update(CollectionStatus status) throws ContextException {
		System.out.println("Collection status : " + status);
	}
}
