/*
 * Stand-in for the host server's start, M2Server.main({type, serverName, serverDir}). It reads the
 * server setting (<serverDir>/setting/server.properties: port, resultModifier.<name>, and
 * server.<name>=<ip>:<port> for the other servers of the network, such as mirrors), loads every
 * collection setting <serverDir>/setting/<collection>/collectionSetting.xml (a relative
 * baseDirectory is taken from the server dir), opens each collection, and serves client requests
 * on the port: the request names a message class, which is created, handed the request body and
 * run; its answer, or an error when it fails or gives none, goes back to the client. A request
 * registered as a job is answered at once and run as a task on a worker thread. The server dir is
 * the home (rdbms properties, DB watcher settings) unless -Dm2.home names another. Called
 * in-process it returns once the server listens; run as a program it keeps serving.
 */
package m2.space.server.m2server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.external.ExtNetMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.nexus.setting.client.SettingManagerClient;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import m2.context.msg.ext.body.common.ErrorMessage;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.manager.SingleCollectionSettingManager;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.core.service.CoreSettingService;
import m2.space.taskmanager.AbstractTaskExtDBMessage;

public class M2Server {
	private static final Properties settings = new Properties();
	private static final AtomicLong jobs = new AtomicLong();

	public static void main(String[] args) throws UnsupportedEncodingException, InterruptedException {
		String serverName = args[1];
		File serverDir = new File(args[2]).getAbsoluteFile();
		if (System.getProperty("m2.home") == null)
			System.setProperty("m2.home", serverDir.getPath());
		try {
			File props = new File(serverDir, "setting/server.properties");
			if (props.exists())
				try (FileInputStream in = new FileInputStream(props)) {
					settings.load(in);
				}
			NetworkManager.getInstance().setMyName(serverName);
			for (String name : settings.stringPropertyNames())
				if (name.startsWith("server.")) {
					String[] address = settings.getProperty(name).split(":");
					NetworkManager.getInstance().addServer(name.substring(7), address[0], Integer.parseInt(address[1]));
				}
			SettingManagerClient.getInstance().init(serverName, serverDir.getPath());
			File[] dirs = new File(serverDir, "setting").listFiles(File::isDirectory);
			for (File dir : dirs == null ? new File[0] : dirs) {
				File file = new File(dir, "collectionSetting.xml");
				if (!file.exists())
					continue;
				CollectionSetting setting = (CollectionSetting) new SingleCollectionSettingManager(dir.getPath(), file.getName()).getSettingObject();
				File base = new File(setting.getBaseDirectory());
				setting.setBaseDirectory((base.isAbsolute() ? base : new File(serverDir, setting.getBaseDirectory())).getPath());
				CoreSettingService.getInstance().putCollectionSetting(setting, file);
				CoreService.getInstance().putCollectionService(setting.getId(), new CollectionService(setting, serverName));
				System.out.println("Collection opened : " + setting.getId());
			}
			int port = Integer.parseInt(settings.getProperty("port", "5555"));
			ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket socket = server.accept();
						new Thread(() -> serve(socket), "request").start();
					} catch (IOException e) {
						return;
					}
				}
			}, "M2Server " + serverName);
			accept.setDaemon(true);
			accept.start();
			System.out.println("M2Server " + serverName + " listens on port " + port);
			// Started as a program of its own, the server keeps serving; called in-process it returns.
			if (String.valueOf(System.getProperty("sun.java.command")).startsWith(M2Server.class.getName()))
				accept.join();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start the server at " + serverDir, e);
		}
	}

	/** A value of the server setting, or null. */
	public static String getSetting(String name) {
		return settings.getProperty(name);
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			ExtRequest request = (ExtRequest) Transmitable.readFrom(new BufferedInputStream(s.getInputStream()));
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			ExtResponse response = handle(request);
			response.writeTo(out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Runs the request's message and gives its answer, or an error. */
	public static ExtResponse handle(ExtRequest request) {
		ExtResponse[] answer = new ExtResponse[1];
		try {
			Object message = Class.forName(request.getClassName()).getDeclaredConstructor().newInstance();
			if (message instanceof AbstractTaskExtDBMessage) {
				AbstractTaskExtDBMessage task = (AbstractTaskExtDBMessage) message;
				task.setJob(request.getBody(), jobs.incrementAndGet());
				Dispatcher.getInstance().execute(task.extractNxRunnable());
				return new ExtResponse(1);
			}
			ExtNetMessage ext = (ExtNetMessage) message;
			ext.setRequest(request.getBody(), r -> answer[0] = r);
			FailOverRunnable runnable = ext.extractNxRunnable();
			if (!runnable.runAndFinalize() && answer[0] == null)
				ext.sendError(String.valueOf(runnable.getFailure()));
		} catch (Exception e) {
			e.printStackTrace();
			return new ExtResponse(ExtNetMessage.ERROR, new ErrorMessage(e.toString()));
		}
		return answer[0] != null ? answer[0] : new ExtResponse(ExtNetMessage.ERROR, new ErrorMessage("No answer from " + request.getClassName()));
	}
}
