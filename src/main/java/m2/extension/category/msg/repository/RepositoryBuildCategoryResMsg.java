/*
 * Carries the outcome of a repository build back to the requester: the success and updated flags,
 * the filled CollectionStatus and any NxException, in body slots 0 to 3. Handling it on the
 * receiving side runs nothing.
 */
package m2.extension.category.msg.repository;

import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.ThrowableT;

import m2.context.database.entity.CollectionStatus;

public class RepositoryBuildCategoryResMsg extends FutureResMsg
{
	public RepositoryBuildCategoryResMsg()
	{
	}

	public RepositoryBuildCategoryResMsg(GlobalIdentifier source,
			GlobalIdentifier destination, JobInfo info, boolean success, boolean updated, CollectionStatus status)
	{
		this(source, destination, info, success, updated, status, null);
	}

	public RepositoryBuildCategoryResMsg(GlobalIdentifier source, GlobalIdentifier destination,
			JobInfo info, boolean success, boolean updated, CollectionStatus status, NxException ex)
	{
		// The base class gets a null body here, and the four-slot message is set afterwards.
		super(source, destination, info, null);
		Message realData = new Message(4);
		realData.setBoolean(0, success);
		realData.setBoolean(1, updated);
		realData.set(2, status);
		// Slot 3 always holds a ThrowableT, which wraps null when the reply has no exception.
		realData.set(3, new ThrowableT(ex));
		super.setBody(realData);
	}

	public FailOverRunnable extractNxRunnable()
	{
		return new FailOverRunnable()
		{
			public void finalizeRun() throws InterruptedException, NxException
			{
			}

			public void runReal() throws InterruptedException, NxException
			{
			}
		};
	}

	public Transmitable getInstance()
	{
		return new RepositoryBuildCategoryResMsg();
	}
}
