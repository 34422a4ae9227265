/*
 * Wraps a single stop-category dictionary that is persisted in one file. Construction loads it
 * from the file; when create is set or the file is absent, it builds a new dictionary with
 * argument 1 and writes that instead. find checks a word against the current dictionary. replace
 * writes the new dictionary, installs it, and then reload re-reads the file, so the held object
 * ends up as the copy read back. synchronized on replace orders competing replacements, and the
 * read-write lock keeps find from running while the reference is swapped.
 */
package m2.extension.category.service;

import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;
import aiur.stargate.msg.Transmitable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import m2.core.service.stopcategory.StopcategoryDicManager;
import m2.extension.category.msg.StopcategoryDictionary;

/**
 * Holds one StopcategoryDictionary backed by a file. find() runs under the read lock, and
 * replace() and reload() run under the write lock.
 */
public class StopcategoryManager implements StopcategoryDicManager
{
	private final File file;
	private final Lock rl;
	private final Lock wl;
	
	/**
	 * Constant returned by getSerialVersion.
	 */
	final private static long serialVerifyNumber = -276987248127498171L;
	private StopcategoryDictionary dictionary;
	
	
	
	/**
	 * load runs before the locks are created; this works because load takes no lock.
	 */
	public StopcategoryManager(File dicFile,  boolean create) throws NxException
	{
		this.file = dicFile;
		this.load(create);
		
		ReadWriteLock lock = new ReentrantReadWriteLock();
		this.rl = lock.readLock();
		this.wl = lock.writeLock();
	}

	public boolean find(String word)
	{
		rl.lock();
		try
		{
			return this.dictionary.find(word);
		}
		finally
		{
			rl.unlock();
		}
	}

	public boolean find(CharVector term)
	{
		// Converts the term with toString and goes through find(String), so this check also runs
		// under the read lock.
		return find(term.toString());
	}
	public synchronized void replace(Object newDicObject) throws NxException
	{
		// The cast runs outside the lock; an argument of the wrong type throws ClassCastException
		// and nothing changes.
		StopcategoryDictionary newDic = (StopcategoryDictionary) newDicObject;
		wl.lock();
		try
		{
			try
			{
				// The file is written before the field is swapped, so a failed write leaves the
				// old dictionary in use.
				OutputStream fos = new BufferedOutputStream(new FileOutputStream(this.file)) ;
				try
				{
					newDic.writeTo(fos);
				}
				finally
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				throw new NxException("StopcategoryManager", "[ERROR] replace Stopcategory Dictionary", 
						"Cannot write Stopcategory dictionary : " + this.file, e);
			}

			this.dictionary = newDic;
		}
		finally 
		{
			wl.unlock();
		}
		
		// Runs after the write lock is released, so readers can briefly see newDic before reload
		// swaps in the copy read back from the file.
		this.reload();
	}

	public void reload() throws NxException
	{
		wl.lock();
		try
		{
			this.load(false);
		}
		finally
		{
			wl.unlock();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void load(boolean create) throws NxException
	{
		// Reads the file only when create is false and the file exists.
		if(!create && this.file.exists())
		{
			try
			{
				InputStream fis = new BufferedInputStream(new FileInputStream(this.file));
				try
				{
					this.dictionary = (StopcategoryDictionary)Transmitable.readFrom(fis);
				}
				finally
				{
					fis.close();
				}
			}
			catch(IOException e) 
			{
				throw new NxException("StopcategoryManager", "[ERROR] initialize StopcategoryManager", 
						"Cannot read Stopcategory dictionary : " + file, e);
			}
		}
		else
		{
			try
			{
				// The create path overwrites any existing file with this new dictionary.
				this.dictionary = new StopcategoryDictionary(1);
				OutputStream fos = new BufferedOutputStream(new FileOutputStream(this.file));
				try
				{
					dictionary.writeTo(fos);
				}
				finally
				{
					fos.close();
				}
			}
			catch(IOException e)
			{
				throw new NxException("StopcategoryManager", "[ERROR] initialize StopcategoryManager", 
						"Cannot write Stopcategory dictionary : " + file, e);
			}

		}
	}

	/**
	 * Returns the current reference; after a later replace or reload, the field points to a
	 * different object.
	 */
	public StopcategoryDictionary getDictionary(){
		return this.dictionary;
	}

	@Override public long getSerialVersion()
	{
		return serialVerifyNumber;
	}

	/**
	 * Delegates to printEntries on whichever dictionary is current.
	 */
	public void printEntries()
	{
		this.dictionary.printEntries();
	}
}
