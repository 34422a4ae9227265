/*
 * Keeps one stop-category dictionary per field name, and persists all of them in a single file.
 * The file layout is an int count, then for each entry the field name followed by that
 * dictionary's serialized form, which read and both write methods share. The constructor loads the
 * map from the file, or writes the empty map (a count of 0) when create is set or the file is
 * absent. The find methods and getFieldstopDic look up a field's dictionary under the read lock.
 * replace builds a fresh map, writes it to the file, and swaps it in under the write lock.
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

import m2.core.service.stopcategory.FieldStopcategoryDicManager;
import m2.extension.category.msg.StopcategoryDictionary;

public class FieldStopcategoryManager implements FieldStopcategoryDicManager
{
	private final File file;
	private final Lock rl;
	private final Lock wl;
	private HashMap<String, StopcategoryDictionary> dicMap;

	/**
	 * The map is created empty before read or write run; neither of them takes a lock, so the
	 * locks can be set up last.
	 */
	public FieldStopcategoryManager(File dicFile, boolean create) throws NxException
	{
		this.file = dicFile;
		this.dicMap = new HashMap<String, StopcategoryDictionary>();
		
		if(!create && dicFile.exists())
		{
			try
			{
				this.read();
			}
			catch (IOException e)
			{
				throw new NxException("FieldStopwordManager", "[ERROR] initialize FieldStopwordManager", "Cannot read FieldStopword dictionary : " + this.file, e);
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
				throw new NxException("FieldStopcategoryManager", "[ERROR] initialize FieldStopwordManager", "Cannot write FieldStopword dictionary : " + this.file, e);
			}
		}
		ReadWriteLock lock = new ReentrantReadWriteLock();
		this.rl = lock.readLock();
		this.wl = lock.writeLock();
	}

	/**
	 * The field name must be in the map: get returns null for an unknown field, and find is then
	 * called directly on that result.
	 */
	public boolean find(String fieldName, String word)
	{
		rl.lock();
		try {
			final StopcategoryDictionary dictionary = this.dicMap.get(fieldName);
			return dictionary.find(word);
		} finally {
			rl.unlock();
		}
	}

	/**
	 * Same lookup over a slice, length chars of symbol starting at index begin, and it has the
	 * same need for the field to be present.
	 */
	public boolean find(String fieldName, char[] symbol, int begin, int length)
	{
		rl.lock();
		try {
			final StopcategoryDictionary dictionary = this.dicMap.get(fieldName);
			return dictionary.find(symbol, begin, length);
		} finally {
			rl.unlock();
		}
	}
	
	/**
	 * Returns null for a field that has no entry.
	 */
	public StopcategoryDictionary getFieldstopDic(String fieldName)
	{
		rl.lock();
		try {
			return this.dicMap.get(fieldName);
		} finally {
			rl.unlock();
		}
	}
	
	/**
	 * Used only by the constructor, to write the current map, which is empty at that point.
	 */
	private void write() throws IOException{
		OutputStream fos = new BufferedOutputStream(new FileOutputStream(this.file));
		try{
			Iterator<String> it = this.dicMap.keySet().iterator();
			String fieldName;
			
			// The count goes first so that read knows how many name and dictionary pairs follow.
			ByteUtil.writeInt(fos, this.dicMap.size());
			while(it.hasNext()){
				fieldName = it.next();
				ByteUtil.writeString(fos, fieldName);
				
				StopcategoryDictionary dic = this.dicMap.get(fieldName);
				dic.writeTo(fos);
			}
		}finally{
			fos.close();
		}
	}
	

	private void write(HashMap<String, StopcategoryDictionary> newDicMap) throws IOException{
		OutputStream fos = new BufferedOutputStream(new FileOutputStream(this.file));
		try{
			Iterator<String> it = newDicMap.keySet().iterator();
			String fieldName;
			
			ByteUtil.writeInt(fos, newDicMap.size());
			while(it.hasNext()){
				fieldName = it.next();
				ByteUtil.writeString(fos, fieldName);
				
				StopcategoryDictionary dic = newDicMap.get(fieldName);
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
			StopcategoryDictionary dic;
			
			// Reads exactly size pairs; a repeated field name keeps the later dictionary.
			for(int i=0; i<size; i++){
				fieldName = ByteUtil.readString(fis);
				dic = (StopcategoryDictionary)StopcategoryDictionary.readFrom(fis);
				this.dicMap.put(fieldName, dic);
			}
		}finally{
			fis.close();
		}
	}

	public synchronized void replace(String[] fieldName, Object[] newDicObject) throws NxException
	{
		// The cast needs the array's runtime type to be a StopcategoryDictionary array; a plain
		// Object[] holding dictionaries throws ClassCastException, and it does so before the lock
		// is taken.
		StopcategoryDictionary[] newDic = (StopcategoryDictionary[]) newDicObject;
		wl.lock();
		try
		{
			HashMap<String, StopcategoryDictionary> newDicMap = new HashMap<String, StopcategoryDictionary>();
			
			// Parallel arrays: newDic must have at least fieldName.length elements. Duplicate
			// names collapse, and the file count is taken from the map so it stays consistent.
			for(int i=0; i<fieldName.length; i++){
				newDicMap.put(fieldName[i], newDic[i]);
			}
			
			// Written before the swap: if writing throws, the old map stays in place.
			this.write(newDicMap);
			this.dicMap = newDicMap;
		}catch (IOException e)
		{
			throw new NxException("FieldStopcategoryManager", "[ERROR] replace FieldStopcategory dictionary", "Cannot write FieldStopcategory dictionary : " + this.file, e);
		}
		finally 
		{
			wl.unlock();
		}
		
	}
}
