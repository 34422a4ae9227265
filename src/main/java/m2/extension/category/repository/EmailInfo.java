/*
 * Keeps a registry of email and category pairs with insertion-order IDs and persists it in a
 * compact stream form. writeTo stores the count and then each pair with its ID, and readFrom
 * rebuilds the map from those stored IDs, so IDs survive a round trip even though the map's
 * iteration order is arbitrary. The changed flag is set by each new insertion and cleared by a
 * save or a load. main runs a write, read or lookup exercise chosen by its first argument on the
 * file named by its second.
 */
package m2.extension.category.repository;

import aiur.forge.util.ByteUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import m2.extension.category.EmailVector;

/**
 * Maps each EmailVector to an ID assigned in insertion order, 0 to size-1. Writes take the write
 * lock, and saving and the contains lookups the read lock.
 */
public class EmailInfo {
	private HashMap<EmailVector, Integer> emailVectors;
	/**
	 * Set by a new insertion; cleared by writeTo and readFrom.
	 */
	private boolean changed = false;
	
	private ReentrantReadWriteLock lock;
	
	public EmailInfo(){
		this.emailVectors = new HashMap<EmailVector, Integer>();
		this.lock = new ReentrantReadWriteLock();  // read/write lock
	}
	
	public int insertEmail(String email, String category){
		return insertEmail(new EmailVector(email, category));
	}
	
	public int insertEmail(EmailVector email){
		this.lock.writeLock().lock();	//write lock
		try{
			//if the email is already registered, return. 
			if(emailVectors.containsKey(email)){
				return 0;
			}

			Integer emailID = this.emailVectors.get(email);
			if(emailID == null) {
				// The ID is the map size before the put, so IDs run 0, 1, 2 and so on in insertion
				// order.
				emailID = new Integer(emailVectors.size());
				this.emailVectors.put(email, emailID);
			}

			changed = true;
			return emailID.intValue();
		}
		finally{
			this.lock.writeLock().unlock();
		}
	}
	
	public void writeTo(OutputStream os) throws IOException {
		this.lock.readLock().lock();
		try{
			// Format: vb-int count, then per pair the email string, the category string and a
			// vb-int ID.
			ByteUtil.writeVbInt(os, emailVectors.size());
			Iterator<EmailVector> iter = emailVectors.keySet().iterator();
			while(iter.hasNext()){
				EmailVector email = iter.next();
				ByteUtil.writeString(os, email.getEmail());
				ByteUtil.writeString(os, email.getCategory());
				ByteUtil.writeVbInt(os, emailVectors.get(email).intValue());
			}
			// The caller's stream is closed here, so nothing more can be written to it afterwards.
			os.close();
			
			changed = false;
		}
		finally{
			this.lock.readLock().unlock();
		}
	}
	
	public static EmailInfo readFrom(InputStream is) throws IOException{
		EmailInfo ei = new EmailInfo();
		
		int emailVectorsSize = ByteUtil.readVbInt(is);
		for(int i=0; i < emailVectorsSize; i++){
			String email = ByteUtil.readString(is);
			String category = ByteUtil.readString(is);
			int id = ByteUtil.readVbInt(is);
			
			// IDs are taken from the stream, not from read order, so they match what was saved.
			ei.emailVectors.put(new EmailVector(email, category), new Integer(id));
		}
		// The input stream is closed as part of loading.
		is.close();
		
		ei.changed = false;
		
		return ei;
	}
	
	public int getEmailSize(){
		return emailVectors.size();
	}
	
	/**
	 * Returns the internal map itself, not a copy, without taking the lock.
	 */
	public HashMap<EmailVector, Integer> getEmailVectors(){
		return emailVectors;
	}
	
	public boolean containsEmail(String cv) {
		this.lock.readLock().lock();
		try{
			Iterator<EmailVector> iter = emailVectors.keySet().iterator();
			while(iter.hasNext()){
				EmailVector ev = iter.next();
				// Linear scan comparing trimmed emails case-insensitively, so it can match entries
				// an exact key lookup would miss; a null cv throws NullPointerException.
				if(cv.trim().equalsIgnoreCase(ev.getEmail().trim())){
					return true;
				}
			}
			return false;
		}
		finally{
			this.lock.readLock().unlock();
		}
	}
	
	public boolean containsCategory(String cv) {
		this.lock.readLock().lock();
		try{
			Iterator<EmailVector> iter = emailVectors.keySet().iterator();
			while(iter.hasNext()){
				EmailVector ev = iter.next();
				// Same trimmed, case-insensitive linear scan as containsEmail, applied to
				// categories.
				if(cv.trim().equalsIgnoreCase(ev.getCategory().trim())){
					return true;
				}
			}
			return false;
		}
		finally{
			this.lock.readLock().unlock();
		}
	}
	
	public boolean isChanged(){
		return changed;
	}
	
	public static void main(String[] args) throws IOException{
		EmailVector[] vectors = { new EmailVector("aa@mail.example", "1111"),
								  new EmailVector("bb@mail.example", "2222"),
								  new EmailVector("cc@mail.example", "555555555"),
								  new EmailVector("cc@mail.example", "444444444"),
		};
		
		// args[0] chooses 0 for write, 1 for read and 2 for lookup, and args[1] is the file path;
		// any other mode does nothing.
		if(Integer.parseInt(args[0]) == 0){
			writeToTest(args, vectors);
		}
		else if(Integer.parseInt(args[0]) == 1){
			readFromTest(args);
		}
		else if(Integer.parseInt(args[0]) == 2){
			containsTest(args, vectors);
		}
	}


	private static void writeToTest(String[] args, EmailVector[] vectors) throws FileNotFoundException, IOException {
		FileOutputStream os = new FileOutputStream(args[1]);
		
		EmailInfo info = new EmailInfo();
		for(int i=0; i < vectors.length; i++){
			info.insertEmail(vectors[i]);
		}
		
		info.writeTo(os);
		
		System.out.println("done~");
	}
	
	
	private static void readFromTest(String[] args) throws FileNotFoundException, IOException {
		FileInputStream is = new FileInputStream(args[1]);
		
		EmailInfo info = EmailInfo.readFrom(is);
		info.printAll();
	}
	
	private static void containsTest(String[] args, EmailVector[] vectors) throws FileNotFoundException, IOException {
		FileInputStream is = new FileInputStream(args[1]);
		
		EmailInfo info = EmailInfo.readFrom(is);
		
		// Picks one sample email at random; OKOK is printed only if the loaded registry contains
		// it.
		String randomInput = vectors[randomRange(0, vectors.length-1)].getEmail();

		if(info.containsEmail(randomInput)){
			System.out.println("OKOK");
		}
	}
	
	
	public static int randomRange(int n1, int n2) {
        // Inclusive at both ends: for 0..3, Math.random()*4 lies in [0,4) and truncates to 0, 1, 2
        // or 3.
        return (int) (Math.random() * (n2 - n1 + 1)) + n1;
    }
	
	private void printAll(){
		// Prints in map iteration order, not in ID order.
		Iterator<EmailVector> iter = emailVectors.keySet().iterator();
		while(iter.hasNext()){
			EmailVector ev = iter.next();
			
			System.out.println("email = "+ev.getEmail()+", category = "+ev.getCategory());
		}
	}
}
