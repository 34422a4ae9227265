/*
 * Keeps one category recommendation dictionary per field name, and stores them all together in one
 * file. The file holds an int count, then for each entry the field name string followed by that
 * dictionary's serialized form; read and both write methods use this layout. The constructor
 * either reads the file into the map or writes the still-empty map, which produces a count of 0.
 * Lookups take the read lock. replace builds a whole new map, writes it, and swaps the reference
 * under the write lock.
 */
package m2.extension.category.service;

import aiur.forge.util.ByteUtil;
import aiur.nexus.common.NxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import m2.extension.category.msg.CategoryRecommendDictionary;

public class FieldCategoryRecommendManager
{
	private final File file;
	private final Lock rl;
	private final Lock wl;
	private HashMap<String, CategoryRecommendDictionary> dicMap;

	/**
	 * The map starts empty so that the create branch writes a count of 0 and read has a map to
	 * fill; neither read nor write touches the locks, so creating the locks afterwards is enough.
	 */
	public FieldCategoryRecommendManager(File dicFile, boolean create) throws NxException
	{
		this.file = dicFile;
		this.dicMap = new HashMap<String, CategoryRecommendDictionary>();
		
		if(!create && dicFile.exists())
		{
			try
			{
				this.read();
			}
			catch (IOException e)
			{
				throw new NxException("FieldCategoryRecommendManager", "[ERROR] initialize FieldCategoryRecommendManager", "Cannot read FieldCategoryRecommend dictionary : " + this.file, e);
			}
		}
		else
		{
			try
			{
				this.write();
			}
			catch (IOException e)
			{
				throw new NxException("FieldCategoryRecommendManager", "[ERROR] initialize FieldCategoryRecommendManager", "Cannot write FieldCategoryRecommend dictionary : " + this.file, e);
			}
		}
		ReadWriteLock lock = new ReentrantReadWriteLock();
		this.rl = lock.readLock();
		this.wl = lock.writeLock();
	}

	
	/**
	 * Returns null for a field name that has no entry.
	 */
	public CategoryRecommendDictionary getFieldRecommendDic(String fieldName)
	{
		rl.lock();
		try {
			return this.dicMap.get(fieldName);
		} finally {
			rl.unlock();
		}
	}
	
	/**
	 * Called only from the constructor; it uses the same format as write(HashMap) but takes the
	 * current map as its source.
	 */
	private void write() throws IOException{
		OutputStream fos = new BufferedOutputStream(new FileOutputStream(this.file));
		try{
			Iterator<String> it = this.dicMap.keySet().iterator();
			String fieldName;
			
			// The count comes first so that read knows how many name and dictionary pairs follow.
			ByteUtil.writeInt(fos, this.dicMap.size());
			while(it.hasNext()){
				fieldName = it.next();
				ByteUtil.writeString(fos, fieldName);
				
				CategoryRecommendDictionary dic = this.dicMap.get(fieldName);
				dic.writeTo(fos);
			}
		}finally{
			fos.close();
		}
	}
	

	private void write(HashMap<String, CategoryRecommendDictionary> newDicMap) throws IOException{
		OutputStream fos = new BufferedOutputStream(new FileOutputStream(this.file));
		try{
			Iterator<String> it = newDicMap.keySet().iterator();
			String fieldName;
			
			ByteUtil.writeInt(fos, newDicMap.size());
			while(it.hasNext()){
				fieldName = it.next();
				ByteUtil.writeString(fos, fieldName);
				
				CategoryRecommendDictionary dic = newDicMap.get(fieldName);
				dic.writeTo(fos);
			}
		}finally{
			fos.close();
		}
	}

	private void read() throws IOException{
		InputStream fis = new BufferedInputStream(new FileInputStream(this.file));
		try{
			int size = ByteUtil.readInt(fis);
			String fieldName;
			CategoryRecommendDictionary dic;
			
			// Loops exactly size times, putting each pair into the map; if a name repeats, the
			// later dictionary is the one kept.
			for(int i=0; i<size; i++){
				fieldName = ByteUtil.readString(fis);
				dic = (CategoryRecommendDictionary)CategoryRecommendDictionary.readFrom(fis);
				this.dicMap.put(fieldName, dic);
			}
		}finally{
			fis.close();
		}
	}

	/**
	 * fieldName and newDic are parallel arrays and the loop runs fieldName.length times, so newDic
	 * needs at least that many elements. A repeated name keeps the last dictionary, and the count
	 * written is the map size, so it still matches the pairs in the file.
	 */
	public synchronized void replace(String[] fieldName, CategoryRecommendDictionary[] newDic) throws NxException
	{
		wl.lock();
		try
		{
			HashMap<String, CategoryRecommendDictionary> newDicMap = new HashMap<String, CategoryRecommendDictionary>();
			
			for(int i=0; i<fieldName.length; i++){
				newDicMap.put(fieldName[i], newDic[i]);
			}
			
			// Written before the swap: if writing throws, dicMap keeps the old map.
			this.write(newDicMap);
			this.dicMap = newDicMap;
		}catch (IOException e)
		{
			throw new NxException("FieldCategoryRecommendManager", "[ERROR] replace FieldCategoryRecommend dictionary", "Cannot write FieldCategoryRecommend dictionary : " + this.file, e);
		}
		finally 
		{
			wl.unlock();
		}
		
	}
}
