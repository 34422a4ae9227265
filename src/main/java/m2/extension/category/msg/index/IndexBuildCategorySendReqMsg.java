/*
 * Runs on the node that holds a collection and streams that collection's repository and index
 * files to another server. The runnable asks the destination server for a port through a
 * ReceiveCollectionReqMsg. It then opens a compressing LDT sender to that server's IP and port,
 * writes the files as one tagged stream and closes it. It then blocks until the receiver reports
 * the outcome on a second future. Only after that reply does it answer the original requester with
 * a success response; each failure it checks for throws NxException instead.
 */
package m2.extension.category.msg.index;

import aiur.forge.util.DateUtil;
import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureData;
import aiur.nexus.msg.FutureFailOverRunnable;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;
import aiur.nexus.network.ldt.LdtSender;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import m2.context.setting.collection.CollectionSetting;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.space.server.msg.mirror.ReceiveCollectionReqMsg;

public class IndexBuildCategorySendReqMsg extends NxMessage {
	private static final String SERVICE = "IndexBuildCategorySendReqMsg";
	
	public IndexBuildCategorySendReqMsg() {}
	public IndexBuildCategorySendReqMsg(GlobalIdentifier source, GlobalIdentifier destination,
			JobInfo jobInfo, String collectionID, GlobalIdentifier destinationServerGid, String mirrorServerName, boolean hasRepository){
		super(source, destination, jobInfo);
		// Body layout: slot 0 is the collection ID, slot 1 the destination server GID, slot 2 the
		// mirror server name and slot 3 the repository flag. The getters read these same slots, so
		// an index change must be made on both sides.
		body = new Message(4);
		
		body.setString(0, collectionID);
		body.set(1, destinationServerGid);
		body.setString(2, mirrorServerName);
		body.setBoolean(3, hasRepository);
	}
	public String getCollectionID(){
		return body.getString(0);
	}
	public GlobalIdentifier getDestinationServerGid(){
		return (GlobalIdentifier)body.get(1);
	}
	public String getMirrorServerName(){
		return body.getString(2);
	}
	public boolean hasRepository(){
		return body.getBoolean(3);
	}
	public Transmitable getInstance() {
		return new IndexBuildCategorySendReqMsg();
	}
	/**
	 * The runnable is built with source and destination swapped relative to this message. It reads
	 * the body through the enclosing message's getters.
	 */
	public FailOverRunnable extractNxRunnable() {
		return new FutureFailOverRunnable(destination, source, jobInfo) {
			public void runReal() throws NxException, InterruptedException {
				GlobalIdentifier destinationServerGid = getDestinationServerGid();
				GlobalIdentifier myGid = NetworkManager.getInstance().getMyGid();
				
				System.out.println("◆ Send start : "+DateUtil.getFormatString("yyyy-MM-dd HH:mm:ss") + " " + destinationServerGid);
				// 0. 백업을 위한 넥서스 서버로 Collection 정보 등 초기 데이터 전송
				String collectionID = getCollectionID();
				String mirrorServerName = getMirrorServerName();
				CollectionService cs = CoreService.getInstance().getCollectionService(collectionID);
				CollectionSetting cSetting = cs.getSetting();
				NetworkManager networkManager = NetworkManager.getInstance();
				
				int sequence = cs.getSequence();
				// The directory suffix depends on the collection sequence: sequence 1 uses
				// base/repository and base/index, and any other sequence uses base/repository1 and
				// base/index1.
				String append = (sequence == 1? "" : "1"); 
				
				FutureData sendFutureData = new FutureData("FullIndexSend-"+destinationServerGid.toString(), 0);
				FutureData receiveFutureData = new FutureData("FullIndexSend-"+destinationServerGid.toString(), 1);
				
				// JobInfo sub-IDs 0 and 1 below match the order in which these two futures are
				// added. Future 0 gets the reply that carries the port, and future 1 gets the
				// final receive result.
				addFuture(sendFutureData);
				addFuture(receiveFutureData);
				
				JobInfo sendJobInfo = new JobInfo(getJobID(), 0);
				JobInfo changeJobInfo = new JobInfo(getJobID(), 1);

				ReceiveCollectionReqMsg receiveCollectionReqMsg = new ReceiveCollectionReqMsg(myGid, destinationServerGid, collectionID, sendJobInfo, changeJobInfo, hasRepository());
				Dispatcher.putMessageIfAvailable(receiveCollectionReqMsg);
				
				// This is a bounded wait of 5000 for the reply whose data holds the port in slot
				// 0.
				sendFutureData.take(5000);
				
				
				// On an error code or empty data, the request is sent once more to the same
				// destination GID, tied to a fresh future whose ID addFuture returns. If that
				// attempt also fails, the send aborts. Otherwise the retry's data is used from
				// here on.
				if(sendFutureData.errorCode() < 0 || sendFutureData.extractData() == null) {
					FutureData retryFd = new FutureData("FullIndexSend-"+mirrorServerName, 0);
					int retryFutureId = addFuture(retryFd);
					
					JobInfo retryJobInfo = new JobInfo(getJobID(), retryFutureId);
					ReceiveCollectionReqMsg retryReceiveCollectionReqMsg = new ReceiveCollectionReqMsg(myGid, destinationServerGid, collectionID, retryJobInfo, changeJobInfo, hasRepository());
					Dispatcher.putMessageIfAvailable(retryReceiveCollectionReqMsg);
					
					retryFd.take(5000);
					if(retryFd.errorCode() < 0 || retryFd.extractData() == null) {
						throw new NxException(SERVICE, "[ERROR] send collection", "Cannot send to mirror server ["+mirrorServerName+"]");
					}
					
					sendFutureData = retryFd;
				}
				
				Message data = sendFutureData.extractData();
				
				// The connection target pairs the destination server's registered IP with the port
				// the receiver returned.
				String ip = networkManager.getServer(destinationServerGid).getIp();
				int port = data.getInt(0);
				LdtSender sender = networkManager.getLdtSenderFactory().getLdtCompressSender(destinationServerGid, ip, port);

				// Stream layout: an optional 'R' followed by a repository file count and its
				// entries, then 'I' followed by an index file count and its entries. sendFile
				// writes each entry.
				if(hasRepository()) {
					try {
						sender.writeChar('R');
					}
					catch(IOException e){
						throw new NxException(SERVICE, "[ERROR] send repository", "Cannot send repository.", e);
					}
					
					List<String> repositoryFileList = new ArrayList<String>();
					String repositoryBaseDir = cSetting.getBaseDirectory()+"/repository"+append;
					
					File repositoryDir = new File(repositoryBaseDir);
		
					// If the path is missing or is not a directory, the list stays empty and a
					// count of 0 is still written.
					if(repositoryDir.isDirectory()) {
						String []children = repositoryDir.list();
						for(int i = 0; i < children.length; i++) {
							repositoryFileList.add(children[i]);
						}
					}
					
					try {
						System.out.println("[Repository][" + mirrorServerName +"] send start, files : "+repositoryFileList.size());
						sender.writeInt(repositoryFileList.size());
					}
					catch(IOException e){
						throw new NxException(SERVICE, "[ERROR] send repository", "Cannot send repository to mirror server ["+mirrorServerName+"]", e);
					}
	
					for(int r = 0; r < repositoryFileList.size(); r++) {
						String fileNameStr = repositoryFileList.get(r);
	
						sendFile(repositoryBaseDir, fileNameStr, sender);
					}
					
					System.out.println("[Repository][" + mirrorServerName +"] send finished.");
				}
				
				// index
				try {
					sender.writeChar('I');
					
				}
				catch(IOException e){
					throw new NxException(SERVICE, "[ERROR] send index", "Cannot send index to mirror server ["+mirrorServerName+"]", e);
				}
				
				List<String> indexFileList = new ArrayList<String>();
				String indexBaseDir = cSetting.getBaseDirectory()+"/index"+append;
				
				File indexDir = new File(indexBaseDir);
				if(indexDir.isDirectory()) {
					String []children = indexDir.list();
					for(int i = 0; i < children.length; i++) {
						indexFileList.add(children[i]);
					}
				}
				
				try {
					System.out.println("[Index][" + mirrorServerName +"] send start, files : "+indexFileList.size());
					sender.writeInt(indexFileList.size());
				}
				catch(IOException e){
					throw new NxException(SERVICE, "[ERROR] send index", "Cannot send index to mirror server ["+mirrorServerName+"]", e);
				}

				for(int r = 0; r < indexFileList.size(); r++) {
					String fileNameStr = indexFileList.get(r);

					sendFile(indexBaseDir, fileNameStr, sender);
				}
				
				System.out.println("[Index][" + mirrorServerName +"] send finished.");

				// The stream is closed before blocking on the receiver's verdict.
				try {
					sender.close();
				}
				catch(IOException e){
					throw new NxException(SERVICE, "[ERROR] finish send collection", "Cannot finish send collection.", e);
				}

				// 무한정 대기한다.
				System.out.println("["+mirrorServerName+"] waiting receive finish.");
				// This wait on future 1 has no bound, so the thread stays blocked until the
				// receiver answers.
				receiveFutureData.take();

				// 코레이션 백업이 받는 쪽에서 성공했는 지 실패했는 지 리턴 파라미터를 확인해 본다.
				if(receiveFutureData.errorCode() < 0 || receiveFutureData.extractData() == null) {
					throw new NxException(SERVICE, "[ERROR] send collection", "Mirror server ["+mirrorServerName+"] did not receive collection.");
				}
				
				// Replies to the original source with the incoming job info and success set to
				// true. Every checked failure above throws before reaching this line.
				Dispatcher.putMessageIfAvailable(new IndexBuildCategorySendResMsg(myGid, source, jobInfo, true));
			}
			public void finalizeRun() throws InterruptedException,
					NxException {
				super.finalizeRun();
			}
			// Writes the file name, then its length, then the file through send only when the
			// length is above 0. A missing file is sent as -1 and an empty file as 0, both with no
			// content. For example, a 2048-byte file sends its name, then 2048, then the file.
			public void sendFile(String baseDir, String fileName, LdtSender sender) throws NxException{
				try {
					File file = new File(baseDir, fileName);
					long fileSize;
					
					if(file.exists()) fileSize = file.length();
					else fileSize = -1;
					
					sender.writeString(fileName);
					sender.writeLong(fileSize);
					
					if(fileSize > 0) sender.send(baseDir+"/"+fileName);
				}
				catch(IOException e){
					throw new NxException(SERVICE, "[ERROR] send file", 
							"Cannot send a file : "+ baseDir+"/"+fileName, e);
				}
			}
		};
	}
}
