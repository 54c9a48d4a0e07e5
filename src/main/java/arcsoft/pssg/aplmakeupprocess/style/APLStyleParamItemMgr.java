/*
 * Keeps parsed style parameter dictionaries in a cache keyed by style identity, with a
 * least-recently-used cap of twenty. parseStyle loads raw bytes through the configured content
 * provider, parses them, runs the configured split callback, and can store and re-rank the result.
 * The map and the recency list change together: every key in the list has a map entry, and
 * evicting from the list removes the entry. mergeMBA overlays one JSON document on another,
 * swapping lip layers as a group, and parses the result without touching the cache.
 * getMakeupItemOfOriginalStyleBy reads one item from the original style through that cache.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class APLStyleParamItemMgr
{
	/**
	 * Upper bound on cached styles; assignStyleOrder drops the oldest entries past this count.
	 */
	private static final int	MAX_COUNT_OF_STYLE_CACHE		= 20;

	/**
	 * Volatile so that the double-checked lock in sharedInstance publishes an instance whose init
	 * has already run.
	 */
	private static volatile APLStyleParamItemMgr	s_instance	= null;

	private APLStyleParamItemMgr()
	{
	}

	/**
	 * init runs before the instance is assigned to s_instance, so no caller can ever get an
	 * instance whose map or list is null.
	 */
	public static APLStyleParamItemMgr sharedInstance() 
	{
		if( s_instance == null ) {
			synchronized( APLStyleParamItemMgr.class ) {
				if( s_instance == null ) {
					APLStyleParamItemMgr instance = new APLStyleParamItemMgr();
					instance.init();
					s_instance = instance;
				}
			}
		}
		return s_instance;
	}
	private void init()
	{
		m_dictStyleParamItems = new HashMap<APLMakeupAppProvide.APLStyleIdentity, MakeupItemDictionary>();
		m_styleUseFrequency = new ArrayList<APLMakeupAppProvide.APLStyleIdentity>();
	}

	/**
	 * Recency order of cached styles: the least recently used is at index 0 and the most recent is
	 * at the end.
	 */
	private ArrayList<APLMakeupAppProvide.APLStyleIdentity>					m_styleUseFrequency;
	
	/**
	 * Returns the cached dictionary when one exists, otherwise loads and parses it. The result is
	 * null if the provider returns no bytes or parsing yields null. With fNeedCache false, a fresh
	 * result is not stored and a cached hit does not move in the recency order.
	 */
	public MakeupItemDictionary parseStyle(APLMakeupAppProvide.APLStyleIdentity targetStyleIdentity, boolean fNeedCache)
	{
		DebugAssert.debug_MainThreadCall_Assert();

		MakeupItemDictionary styleParamItemDictionary = m_dictStyleParamItems.get(targetStyleIdentity);		
		if( styleParamItemDictionary == null )
		{
			// The same format object goes to the loader and then to the parser, so whatever format
			// the loader records is the format used for parsing.
			APLMakeupAppProvide.APLStyleParamDataFormat styleDataFormat = new APLMakeupAppProvide.APLStyleParamDataFormat(APLMakeupAppProvide.APLStyleParamDataFormat.APLStyleParamDataFormat_Unknown);
			byte[] styleResData = APLMakeupConfig.sharedInstance().resContentProvider.loadStyleParamData(targetStyleIdentity, styleDataFormat);
			if( styleResData != null )
			{
				styleParamItemDictionary = APLStyleParam2MakeupItems.parseStyleWith(styleResData, styleDataFormat);
				// Splitting happens before caching, so a cached dictionary already holds the split
				// items.
				splitMakeupItemForStyle(targetStyleIdentity, styleParamItemDictionary);

				if( styleParamItemDictionary != null && fNeedCache )
					m_dictStyleParamItems.put(targetStyleIdentity, styleParamItemDictionary);
			}
		}

		// Recency is updated on both cache hits and fresh loads, whenever caching is requested.
		if( styleParamItemDictionary != null && fNeedCache )
			assignStyleOrder(targetStyleIdentity);

		return styleParamItemDictionary;
	}

	private HashMap<APLMakeupAppProvide.APLStyleIdentity, MakeupItemDictionary>		m_dictStyleParamItems;

	/**
	 * A repeat identity is moved to the end. A new identity is appended, then the front is
	 * trimmed; for example, with twenty cached styles, adding a twenty-first removes index 0 and
	 * its dictionary.
	 */
	private void assignStyleOrder(APLMakeupAppProvide.APLStyleIdentity targetStyleIdentity)
	{
		if(	m_styleUseFrequency.contains(targetStyleIdentity) ) 
		{
			m_styleUseFrequency.remove(targetStyleIdentity);
			m_styleUseFrequency.add(targetStyleIdentity);
		}
		else 
		{
			m_styleUseFrequency.add(targetStyleIdentity);

			while( m_styleUseFrequency.size() > MAX_COUNT_OF_STYLE_CACHE )
			{
				APLMakeupAppProvide.APLStyleIdentity removedStyleIdentity = m_styleUseFrequency.remove(0);
				if( removedStyleIdentity != null )
				m_dictStyleParamItems.remove(removedStyleIdentity);
			}
		}
	}

	/**
	 * A null or empty jsonData starts from an empty JSON object. A merged document is parsed as
	 * JSON and never cached.
	 */
	public MakeupItemDictionary mergeMBA(byte[] jsonData, byte[] mergeFileData)
	{
		try
		{
			String mainData;
			if (jsonData != null)
			{
				mainData = new String(jsonData, "UTF-8");
			}
			else
			{
				mainData = "";
			}
			JSONObject curJson = new JSONObject();
			if (mainData.length() > 0) {
				curJson = new JSONObject(mainData);
			}
			if (mergeFileData != null)
			{
				String mergeData = new String(mergeFileData, "UTF-8");
				if (mergeData.length() > 0)
				{
					JSONObject mergeJson = new JSONObject(mergeData);
					JSONObject mergeMakeup = (JSONObject)mergeJson.opt("Lipstick");
					// When the merge file has an enabled Lipstick entry, all four lip layers are
					// dropped from the base first, so no base lip layer mixes with the new
					// lipstick.
					if ((mergeMakeup != null) && (mergeMakeup.optBoolean("Enable", false)))
					{
						curJson.remove("Lipstick");
						curJson.remove("Gloss");
						curJson.remove("LipMatte");
						curJson.remove("LipGlitter");
					}
					// Every top-level key of the merge file overwrites the same-named key in the
					// base.
					Iterator<String> localIterator = mergeJson.keys();
					String key = null;
					while ((localIterator != null) && (localIterator.hasNext()))
					{
						key = localIterator.next();
						curJson.put(key, mergeJson.get(key));
					}
				}
			}
			mainData = curJson.toString();
			byte[] mainByte = mainData != null ? mainData.getBytes() : jsonData;
			return APLStyleParam2MakeupItems.parseStyleWith(mainByte, new APLMakeupAppProvide.APLStyleParamDataFormat(APLMakeupAppProvide.APLStyleParamDataFormat.APLStyleParamDataFormat_Json));
		}
		catch (Exception e)
		{
			// Any encoding or JSON failure is printed and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splitting is done only when a compatibility converter is configured; otherwise the parsed
	 * items stay as they are.
	 */
	private void splitMakeupItemForStyle(APLMakeupAppProvide.APLStyleIdentity targetStyleIdentity, MakeupItemDictionary styleParsedItems)
	{
		APLMakeupAppProvide.APLMakeupStyleParamCompatibleConverter styleCoverter = APLMakeupConfig.sharedInstance().styleParamCompatibleConverter;
		if( styleCoverter != null )
		{
			APLMakeupStyleParamConverterDefault.separationForStyle2MakeupItems(styleCoverter.getSplitMakeupItemCallback(), targetStyleIdentity, styleParsedItems);
		}
	}

	/**
	 * Asserts that the type is not Hair. The lookup goes through parseStyle with caching on, so
	 * repeated lookups reuse the original style and keep it recent.
	 */
	public APLMakeupItem getMakeupItemOfOriginalStyleBy(APLMakeupItemType makeupItemType)
	{
		DebugAssert.debug_NSParameterAssert( makeupItemType != APLMakeupItemType.APLMakeupItemType_Hair);

		APLMakeupAppProvide.APLStyleIdentity	originalStyleId = APLMakeupConfig.sharedInstance().originalStyleIdentity;
		MakeupItemDictionary dicOriginal = parseStyle(originalStyleId, true);
		if( dicOriginal != null )
			return dicOriginal.get(makeupItemType);

		return null;
	}
}
