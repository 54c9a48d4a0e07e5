/*
 * Bounds cached items by the total of their getDataSize values rather than by count, evicting the
 * least recently used items until the total fits. Use order is kept in m_cacheKeys, oldest first,
 * and m_curMemorySize is the running total. Evicted items are dropped without being returned.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import java.util.ArrayList;
import java.util.HashMap;

public class APLLRUDataCache
{
	private ArrayList<String> m_cacheKeys;
	private HashMap<String, APLLRUCacheObject.APLLRUCacheItem> m_cacheItems;
	private int m_maxMemorySize;
	private int m_curMemorySize;
	
	private APLLRUDataCache()
	{
		
	}
	
	
	public static APLLRUDataCache createWith(int maxMemorySize)
	{
		APLLRUDataCache cache = new APLLRUDataCache();
		
		cache.m_maxMemorySize = maxMemorySize;
		cache.m_cacheKeys = new ArrayList<String>();
		cache.m_cacheItems = new HashMap<String, APLLRUCacheObject.APLLRUCacheItem>();
		
		return (cache);
	}
	
	public APLLRUCacheObject.APLLRUCacheItem getCacheItem(String keyString)
	{
		synchronized(this)
		{
			APLLRUCacheObject.APLLRUCacheItem item = m_cacheItems.get(keyString);
			if ( item!=null )
			{
				m_cacheKeys.remove(keyString);
				m_cacheKeys.add(keyString);
			}
			
			return (item);
		}
	}
	
	public void setCacheItem(APLLRUCacheObject.APLLRUCacheItem item, String keyString)
	{
		if ( item!=null && keyString!=null )
		{
			synchronized(this)
			{
				m_cacheKeys.remove(keyString);
				m_cacheKeys.add(keyString);
				
				// When a key is replaced, the old item's size is subtracted first, clamped at 0,
				// so each key is counted once.
				APLLRUCacheObject.APLLRUCacheItem oldItem = m_cacheItems.put(keyString, item);
				if ( oldItem!=null )
					m_curMemorySize = Math.max(m_curMemorySize - oldItem.getDataSize(), 0);
				
				m_curMemorySize += item.getDataSize();
				// The new item can itself be evicted if it alone exceeds the budget. For example,
				// with a budget of 100, a total of 80 and an oldest item of 20, adding 30 gives
				// 110; evicting the 20 leaves 90 and the loop stops.
				while ( m_curMemorySize>m_maxMemorySize && m_cacheKeys.size()>0 )
				{
					String oldestKey = m_cacheKeys.get(0);
					APLLRUCacheObject.APLLRUCacheItem oldestItem = m_cacheItems.get(oldestKey);
					m_curMemorySize = Math.max(m_curMemorySize - oldestItem.getDataSize(), 0);
					m_cacheKeys.remove(0);
					
					m_cacheItems.remove(oldestKey);
				}
			}
		}
	}
}
