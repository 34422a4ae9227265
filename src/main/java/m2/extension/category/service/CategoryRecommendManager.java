/*
 * Keeps one category recommendation dictionary in memory and mirrors it to a single file. The
 * constructor loads it from the file; when create is set or the file is missing, it instead builds
 * a new dictionary with argument 1 and writes it out. get, getCategoryInfo and existTerm query
 * whatever dictionary is current. replace writes a new dictionary to the file and installs it,
 * then reload reads the file back, so the held object ends up as the deserialized copy. The
 * read-write lock guards get, replace and reload, and synchronized on replace keeps two
 * replacements from interleaving.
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
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import m2.core.service.categoryRecommend.CategoryRecommendDicManager;
import m2.extension.category.RecommendCategoryInfo;
import m2.extension.category.msg.CategoryRecommendDictionary;

/**
 * Holds one CategoryRecommendDictionary backed by a file. get() reads under the read lock, and
 * replace() and reload() swap the dictionary under the write lock.
 */
public class CategoryRecommendManager implements CategoryRecommendDicManager
{
	private final File file;
	private final Lock rl;
	private final Lock wl;
	
	/**
	 * Constant handed out by getSerialVersion.
	 */
	final private static long serialVerifyNumber = -276987248127498172L;
	private CategoryRecommendDictionary dictionary;
	public static final char regex='\n';
	
	/**
	 * load runs before the locks are created, which works because load takes no lock and the
	 * object is not yet reachable from other threads.
	 */
	public CategoryRecommendManager(File dicFile,  boolean create) throws NxException
	{
		this.file = dicFile;
		this.load(create);
		
		ReadWriteLock lock = new ReentrantReadWriteLock();
		this.rl = lock.readLock();
		this.wl = lock.writeLock();
	}
	
	public String get(String key)
	{
		rl.lock();
		try
		{
			CharVector val = new CharVector();
			// get fills val with the stored value and returns whether the key exists, so a missing
			// key yields null rather than an empty string.
			boolean isExist = this.dictionary.get(key, val);
			return isExist? val.toString(): null;
		}
		finally
		{
			rl.unlock();
		}
	}

	public Set<String> getKeySet()
	{
		return dictionary.keySet();
	}
	
	public CategoryRecommendDictionary getDictionary()
	{
		return this.dictionary;
	}
	
	/**
	 * The cast happens before any lock is taken; an argument of another type throws
	 * ClassCastException and leaves the dictionary unchanged.
	 */
	public void replace(Object newDic) throws NxException
	{
		this.replace((CategoryRecommendDictionary)newDic);
	}

	public synchronized void replace(CategoryRecommendDictionary newDic) throws NxException
	{
		// The file is written before the field is swapped, so if writing throws, the held
		// dictionary stays the old one.
		wl.lock();
		try
		{
			try
			{
				OutputStream fos = new BufferedOutputStream(new FileOutputStream(this.file)) ;
				try
				{
					newDic.writeTo(fos);
				}
				finally
				{
					fos.close();
				}
				
				System.out.println("CategoryRecommendManager : replace(), file=" + file);
			}
			catch (IOException e)
			{
				throw new NxException("CategoryRecommendManager", "[ERROR] replace CategoryRecommend Dictionary", 
						"Cannot write CategoryRecommend dictionary : " + this.file, e);
			}

			this.dictionary = newDic;
			
		}
		finally 
		{
			wl.unlock();
		}
		
		// Runs after the write lock is released, so readers can briefly see newDic; reload then
		// replaces it with the copy read back from the file just written.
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
		// Reads only when not told to create and the file exists; otherwise the else branch
		// overwrites the file with a fresh dictionary.
		if(!create && this.file.exists())
		{
			try
			{
				InputStream fis = new BufferedInputStream(new FileInputStream(this.file));
				try
				{
					// Transmitable.readFrom returns whatever object the file holds, and the cast
					// throws if it is not a CategoryRecommendDictionary.
					this.dictionary = (CategoryRecommendDictionary)Transmitable.readFrom(fis);
				}
				finally
				{
					fis.close();
				}
			}
			catch(IOException e) 
			{
				throw new NxException("CategoryRecommendManager", "[ERROR] initialize CategoryRecommendManager", 
						"Cannot read CategoryRecommend dictionary : " + file, e);
			}
		}
		else
		{
			try
			{
				this.dictionary = new CategoryRecommendDictionary(1);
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
				throw new NxException("CategoryRecommendManager", "[ERROR] initialize CategoryRecommendManager", 
						"Cannot write CategoryRecommendManager dictionary : " + file, e);
			}
		}
	}

	@Override public long getSerialVersion()
	{
		return serialVerifyNumber ;
	}

	public List<RecommendCategoryInfo> getCategoryInfo(String key)
	{
		return dictionary.getCategoryInfo(key);
	}
	
	public boolean existTerm(CharVector term)
	{
		// Scratch vector for get to fill; only the found flag is returned.
		CharVector strCateIds = new CharVector();
		return dictionary.get(term.toString(),strCateIds);
	}

}
