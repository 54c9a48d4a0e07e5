/*
 * Caches wig control point info per hair template for one sample photo. A lookup first checks the
 * map; on a miss it loads the wig template through the shared parameter cache to read how many
 * control points the template has, then asks the app's resource provider for that many points for
 * this photo and template. Only non-null results are stored, so failed loads are tried again on
 * the next call. Lookups are asserted to run on the main thread.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.pssg.aplmakeupprocess.APLHairParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;

import java.util.HashMap;

public class APLSamplePhotoWigControlPointsInfoMgr {

    private HashMap<String, APLWigControlPointsInfo> m_dictWigControlPointsInfos;
    private String m_samplePhotoId;

    private APLSamplePhotoWigControlPointsInfoMgr()
    {
        m_dictWigControlPointsInfos = new HashMap<>();
    }

    public static APLSamplePhotoWigControlPointsInfoMgr createWith(String samplePhotoIdentity){
        // The identity must not be null; every load passes it to the provider.
        DebugAssert.debug_NSParameterAssert(samplePhotoIdentity != null);

        APLSamplePhotoWigControlPointsInfoMgr mgr = new APLSamplePhotoWigControlPointsInfoMgr();
        mgr.m_samplePhotoId = samplePhotoIdentity;
        return mgr;
    }

    /*load wig control points info for the current sample photo by template identity*/
    private APLWigControlPointsInfo loadWigControlPointsInfoByTemplateIdentity(String templateIdentity){
        APLLRUCacheObject.APLLRUCacheItemWigTemplate wigTemplateCacheItem = APLProcessParamDataCache.sharedInstance().loadWigTemplateDataByTemplateIdentity(templateIdentity, null);
        // Without template data there is no point count, so null is returned and nothing is
        // cached.
        if (wigTemplateCacheItem == null)
        {
            return null;
        }
        int controlPointsCount = APLHairParameter.APLHairTemplateParameter.readControlPointsCount(wigTemplateCacheItem.hairStructData());

        // A template with zero control points returns null without asking the provider.
        if (controlPointsCount == 0)
        {
            return null;
        }

        APLWigControlPointsInfo wigControlPointsInfo = null;

        APLMakeupAppProvide.APLResContentProvider provider = APLMakeupConfig.sharedInstance().resContentProvider;
        if (provider != null)
        {
            APLMakeupAppProvide.APLWigControlPoints wigControlPoints = provider.loadWigControlPointsBySampleId(m_samplePhotoId, templateIdentity, controlPointsCount);

            // The provider's object is used only if it is an APLWigControlPointsInfo; anything
            // else gives null.
            if (wigControlPoints != null && wigControlPoints instanceof APLWigControlPointsInfo)
            {
                wigControlPointsInfo = (APLWigControlPointsInfo)wigControlPoints;
            }
        }
        return wigControlPointsInfo;
    }

    /*Get the wig control points info of the sample photo for a hair template identity, loading and caching it on first use.*/
    public APLWigControlPointsInfo getWigControlPointsInfoByTemplateIdentity(String templateIdentity)
    {
        // The map is an unsynchronized HashMap, so lookups are asserted to happen on the main
        // thread.
        DebugAssert.debug_MainThreadCall_Assert();
        APLWigControlPointsInfo info = null;
        // A null identity asserts and returns null without touching the map, which would accept a
        // null key.
        if (templateIdentity == null){
            DebugAssert.debug_NSParameterAssert(false);
                return info;
        }
        info = m_dictWigControlPointsInfos.get(templateIdentity);
        if (info == null){
            info = loadWigControlPointsInfoByTemplateIdentity(templateIdentity);
            if (info != null){
                // Only successful loads are cached, so a null result is loaded again next time.
                m_dictWigControlPointsInfos.put(templateIdentity, info);
            }
        }
        return info;
    }

}
