/*
 * Stand-in for the host's m2.space.server.msg.mirror.ReceiveCollectionReqMsg: a mirror server
 * receives a collection's built folders. It answers the send job with the port it listens on,
 * reads ['R', file count, files] (when the repository comes too) and ['I', file count, files],
 * each file as name, size (-1 missing) and bytes, into its own other index and repository
 * folders, and answers the done job.
 */
package m2.space.server.msg.mirror;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import aiur.forge.util.ByteUtil;
import aiur.forge.util.FileUtil;
import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.BooleanT;
import aiur.stargate.msg.type.IntegerT;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;

public class ReceiveCollectionReqMsg extends NxMessage {
	private static final long serialVersionUID = 1L;

	public ReceiveCollectionReqMsg() {
	}

	public ReceiveCollectionReqMsg(GlobalIdentifier source, GlobalIdentifier destination, String collection, JobInfo sendJob,
			JobInfo doneJob, boolean hasRepository) {
		super(false, source, destination, null, new Message(4));
		body.setString(0, collection);
		body.set(1, sendJob);
		body.set(2, doneJob);
		body.setBoolean(3, hasRepository);
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {
			public void runReal() throws NxException {
				String collection = body.getString(0);
				CollectionService cs = CoreService.getInstance().getCollectionService(collection);
				if (cs == null)
					throw new NxException("ReceiveCollectionReqMsg", "[ERROR] receive collection", "Unknown collection : " + collection);
				File repository = new File(cs.folder("repository", false));
				File index = new File(cs.folder("index", false));
				try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
					server.setSoTimeout(60000);
					reply((JobInfo) body.get(1), new IntegerT(server.getLocalPort()));
					try (Socket socket = server.accept()) {
						InputStream in = new BufferedInputStream(socket.getInputStream());
						char section = ByteUtil.readChar(in);
						if (section == 'R') {
							readFiles(in, repository);
							section = ByteUtil.readChar(in);
						}
						readFiles(in, index);
					}
				} catch (IOException e) {
					throw new NxException("ReceiveCollectionReqMsg", "[ERROR] receive collection", "Cannot receive " + collection, e);
				}
				reply((JobInfo) body.get(2), new BooleanT(true));
			}
		};
	}

	private void reply(JobInfo job, Transmitable value) {
		Message data = new Message(1);
		data.set(0, value);
		Dispatcher.putMessageIfAvailable(new FutureResMsg(NetworkManager.getInstance().getMyGid(), source, job, data));
	}

	private static void readFiles(InputStream in, File dir) throws IOException {
		dir.mkdirs();
		FileUtil.deleteFiles(dir);
		for (int n = ByteUtil.readInt(in); n > 0; n--) {
			String name = ByteUtil.readString(in);
			long size = ByteUtil.readLong(in);
			if (size < 0)
				continue;
			try (OutputStream out = new FileOutputStream(new File(dir, name))) {
				byte[] buf = new byte[8192];
				for (long left = size; left > 0;) {
					int r = in.read(buf, 0, (int) Math.min(buf.length, left));
					if (r < 0)
						throw new IOException("Stream ended in " + name);
					out.write(buf, 0, r);
					left -= r;
				}
			}
		}
	}

	public Transmitable getInstance() {
		return new ReceiveCollectionReqMsg();
	}
}
