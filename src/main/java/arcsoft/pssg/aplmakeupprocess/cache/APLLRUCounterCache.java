/*
 * Keeps at most a fixed number of objects by key and evicts the least recently used ones, handing
 * them back to the caller. m_cacheKeys records use order and m_cacheObjects holds the values.
 * Every public method locks on the instance, so the two structures stay in step.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import java.util.ArrayList;
import java.util.HashMap;

public class APLLRUCounterCache
{
	/**
	 * The oldest key is at index 0; the key most recently read or written is at the end.
	 */
	private ArrayList<String> m_cacheKeys;
	private HashMap<String, Object> m_cacheObjects;
	private int m_maxSize;
	
	private APLLRUCounterCache()
	{
		
	}
	
	public static APLLRUCounterCache createWith(int maxSize)
	{
		APLLRUCounterCache cache = new APLLRUCounterCache();
		
		cache.m_maxSize = maxSize;
		cache.m_cacheKeys = new ArrayList<String>();
		cache.m_cacheObjects = new HashMap<String, Object>();
		
		return (cache);
	}
	
	public Object getCacheObject(String keyString)
	{
		synchronized(this)
		{
			Object objectValue = m_cacheObjects.get(keyString);
			if ( objectValue!=null )
			{
				// A hit moves the key to the end of the order; a miss leaves the order untouched.
				m_cacheKeys.remove(keyString);
				m_cacheKeys.add(keyString);
			}
			
			return (objectValue);
		}
	}
	
	public int getCurCacheSize()
	{
		synchronized(this)
		{
			return (m_cacheObjects.size());
		}
	}
	
	public Object removeCacheObject(String keyString)
	{
		synchronized(this)
		{
			m_cacheKeys.remove(keyString);
			Object objectValue = m_cacheObjects.get(keyString);
			m_cacheObjects.remove(keyString);
			
			return (objectValue);
		}
	}
	
	/**
	 * Returns the entries evicted by this call (an empty map if none), or null when object or key
	 * is null. With maxSize 3 and keys a, b and c stored, writing d evicts a. With maxSize 0, the
	 * new entry is evicted at once and returned.
	 */
	public HashMap<String, Object> setCacheObject(Object object, String keyString)
	{
		if ( object!=null && keyString!=null )
		{
			synchronized(this)
			{
				HashMap<String, Object> removedObjects = new HashMap<String, Object>();
				
				m_cacheKeys.remove(keyString);
				m_cacheKeys.add(keyString);
				
				m_cacheObjects.put(keyString, object);
				
				while ( m_cacheKeys.size()>m_maxSize )
				{
					String oldestKey = m_cacheKeys.get(0);
					// This is the index overload of remove, unlike remove(keyString) above, which
					// removes by value.
					m_cacheKeys.remove(0);
					
					removedObjects.put(oldestKey, m_cacheObjects.get(oldestKey));
					
					m_cacheObjects.remove(oldestKey);
				}
				
				return (removedObjects);
			}
		}
		
		return (null);
	}
}
