/*
 * Keeps one process-wide LRU cache of makeup template resources, so a template is fetched from the
 * configured resource content provider only when its entry is not already in the cache. Each
 * public loader builds a cache key from its arguments and hands loadCacheItemWithCacheKey an
 * anonymous load block. Only on a cache miss, that block builds a typed request, asks
 * APLMakeupConfig's resContentProvider for the content, casts the response to the class it expects
 * and turns it into a typed cache item through one of the private static factory methods. The
 * shared state is the single cache behind sharedInstance, and every read and write of it from this
 * class goes through the one synchronized method. A null result at any step is returned to the
 * caller and never stored, so a failed load is tried again on the next call with the same key.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLContourParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupContourAreaType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLAccessoryTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLContourTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLFacePaint2TemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLFaceShapeTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLRealHairNormalColorTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLRealHairRainbowColorTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLWigTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLTemplateResContentRequest;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUDataCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton reached through sharedInstance, since the constructor is private and does nothing; the
 * cache itself is created by init.
 */
public class APLProcessParamDataCache {

    /**
     * Assigned once in init before the instance is published. After that it is read only inside
     * the synchronized loadCacheItemWithCacheKey, so every access from this class is serialized on
     * this object's lock.
     */
    private APLLRUDataCache m_processParamDataCache;

    /**
     * Deferred loader for one cache entry. loadCacheItemWithCacheKey calls it only on a miss and
     * while holding the lock; returning null means nothing is stored and the caller receives null.
     */
    private interface LRUCacheItemLoadBlock {
        APLLRUCacheObject.APLLRUCacheItem loadData();
    }

    /**
     * volatile so that a thread which sees a non-null value in the unlocked first check of
     * sharedInstance also sees the cache that init set on that instance.
     */
    private static volatile APLProcessParamDataCache s_instance;
    private APLProcessParamDataCache() {

    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both creating one. init runs on a local variable
     * before the assignment to s_instance, so no thread can get an instance whose cache is still
     * null.
     */
    public static APLProcessParamDataCache sharedInstance(){
        if (s_instance == null) {
            synchronized (APLProcessParamDataCache.class) {
                if (s_instance == null) {
                    APLProcessParamDataCache instance = new APLProcessParamDataCache();
                    instance.init();
                    s_instance = instance;
                }
            }
        }
        return s_instance;
    }

    /**
     * The capacity passed is 7 * 1024 * 1024 = 7340032, in whatever unit APLLRUDataCache measures
     * its entries. Which entries are dropped once that limit is reached is decided inside that
     * class, not here.
     */
    private void init() {
        //init cache
        m_processParamDataCache = APLLRUDataCache.createWith(7 * 1024 * 1024);
    }

    /**
     * Shared by both background loaders. It wraps the response's template image in a plain
     * template item and returns null when the response carries no image, which leaves the key
     * uncached.
     */
    private static APLLRUCacheObject.APLLRUCacheItemTemplate createBackgroundCacheIemTemplateContent(APLTemplateResContentResponse resContentResponse) {
        RawImage templateImg = resContentResponse.getTemplateImageData();
        if (templateImg == null) {
            return null;
        }
        APLLRUCacheObject.APLLRUCacheItemTemplate cacheItem = APLLRUCacheObject.APLLRUCacheItemTemplate.createWith(templateImg);
        return cacheItem;
    }

    /**
     * Same pattern for accessories: a missing template image gives null, and nothing is cached.
     * Otherwise the image becomes an accessory-typed item, so the result can be cast by
     * loadAccessoryTemplateDataByTemplateIdentity.
     */
    private static APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate createArccessoryCacheIemTemplateContent(APLAccessoryTemplateResContentResponse resContentResponse) {
        RawImage templateImg = resContentResponse.getTemplateImageData();
        if (null == templateImg) {
            return null;
        }

        APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate cacheItem = APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate.createWith(templateImg);
        return cacheItem;
    }

    /**
     * All three parts of the wig are required.
     */
    private static APLLRUCacheObject.APLLRUCacheItemWigTemplate createWigTemplateCacheItemWithTemplateContent(APLWigTemplateResContentResponse resContentResponse) {
        DebugAssert.debug_NSParameterAssert(resContentResponse != null);

        RawImage hairImgData = resContentResponse.hairImageData();
        RawImage hairMaskImgData = resContentResponse.hairMaskImageData();
        UserData hairStructData = resContentResponse.hairStructData();
        // The hair image must also report a positive data size, so an image of size 0 counts as
        // missing. The mask image and the struct data are only checked for null.
        if (hairImgData == null || hairImgData.getImageDataSize() <= 0 || hairMaskImgData == null || hairStructData == null) {
            return null;
        }

        APLLRUCacheObject.APLLRUCacheItemWigTemplate cacheItem = APLLRUCacheObject.APLLRUCacheItemWigTemplate.createWith(hairImgData, hairMaskImgData, hairStructData);
        return cacheItem;
    }

    /**
     * Reads the same templateImageData accessor as the face-shape factory below and from the same
     * response class, but it wraps the image in a Freckle2 item, so the two kinds are kept apart
     * by type.
     */
    private static APLLRUCacheObject.APLLRUCacheItemFreckle2Template createFreckleTemplateCacheItemTemplateContent(APLFaceShapeTemplateResContentResponse resContentResponse) {
        RawImage templateImgData = resContentResponse.templateImageData();
        if (templateImgData == null) {
            return null;
        }

        APLLRUCacheObject.APLLRUCacheItemFreckle2Template cacheItem = APLLRUCacheObject.APLLRUCacheItemFreckle2Template.createWith(templateImgData);
        return cacheItem;
    }

    /**
     * Face-shape counterpart of the freckle factory. A null template image yields null, and the
     * key stays uncached.
     */
    private static APLLRUCacheObject.APLLRUCacheItemFaceShape2Template createFaceShapeTemplateCacheItemTemplateContent(APLFaceShapeTemplateResContentResponse resContentResponse) {
        RawImage templateImgData = resContentResponse.templateImageData();
        if (templateImgData == null) {
            return null;
        }

        APLLRUCacheObject.APLLRUCacheItemFaceShape2Template cacheItem = APLLRUCacheObject.APLLRUCacheItemFaceShape2Template.createWith(templateImgData);
        return cacheItem;
    }

    /**
     * The response class is chosen by colorType: rainbow kinds must be rainbow responses and
     * normal or highlight kinds must be normal responses. The assertions only report a mismatch;
     * the cast that follows each one throws ClassCastException when the class is wrong.
     */
    private static APLLRUCacheObject.APLLRUCacheItemHairColor createHairColorCacheItem(APLHairColor hairColor, APLResContentResponse resContentResponse) {
        DebugAssert.debug_NSParameterAssert(resContentResponse != null);
        APLLRUCacheObject.APLLRUCacheItemHairColor cacheItem = null;
        // Rainbow and Rainbow_Bright take both a color image and an alpha image. Normal and
        // HighLights below take only the color image and pass null as alpha. In both branches the
        // color image must be non-null with a positive data size, while the alpha image is passed
        // through even if it is null.
        if (hairColor.colorType() == APLHairColor.APLHairColorType.APLHairColorType_Rainbow || hairColor.colorType() == APLHairColor.APLHairColorType.APLHairColorType_Rainbow_Bright) {
            DebugAssert.debug_NSParameterAssert(resContentResponse instanceof APLRealHairRainbowColorTemplateResContentResponse);
            APLRealHairRainbowColorTemplateResContentResponse rainbowResponse = (APLRealHairRainbowColorTemplateResContentResponse) resContentResponse;
            RawImage colorImg = rainbowResponse.colorImageData();
            RawImage alphaImg = rainbowResponse.alphaImgData();
            if (colorImg != null && colorImg.getImageDataSize() > 0) {
                cacheItem = APLLRUCacheObject.APLLRUCacheItemHairColor.createWith(colorImg, alphaImg);
            }
        } else if (hairColor.colorType() == APLHairColor.APLHairColorType.APLHairColorType_Normal || hairColor.colorType() == APLHairColor.APLHairColorType.APLHairColorType_HighLights) {
            DebugAssert.debug_NSParameterAssert(resContentResponse instanceof APLRealHairNormalColorTemplateResContentResponse);
            APLRealHairNormalColorTemplateResContentResponse normalResponse = (APLRealHairNormalColorTemplateResContentResponse)resContentResponse;
            RawImage colorImg = normalResponse.imageData();
            if (colorImg != null && colorImg.getImageDataSize() > 0) {
                cacheItem = APLLRUCacheObject.APLLRUCacheItemHairColor.createWith(colorImg, null);
            }
        }

        // Any colorType outside the four handled above, or an empty color image, leaves cacheItem
        // null. This assertion reports that case, but the null is still returned and the caller
        // stores nothing.
        DebugAssert.debug_NSParameterAssert(cacheItem != null);
        return cacheItem;
    }

    /**
     * Needs template image, mask image and config bytes all non-null. It takes the same inputs as
     * the FacePaint2 factory below but builds a TextureStick2 item, which is what the
     * texture-stick and hair-decoration loaders cast to.
     */
    private static APLLRUCacheObject.APLLRUCacheItemTextureStick2Template createTextureStick2TemplateCacheItemWithTemplateContent(APLFacePaint2TemplateResContentResponse resContentResponse) {
        DebugAssert.debug_NSParameterAssert(resContentResponse != null);
        APLLRUCacheObject.APLLRUCacheItemTextureStick2Template cacheItem = null;
        RawImage templateImage = resContentResponse.templateImageData();
        RawImage maskImage = resContentResponse.maskImageData();
        byte []configData = resContentResponse.configData();
        if (templateImage != null && maskImage != null && configData != null) {
            cacheItem = APLLRUCacheObject.APLLRUCacheItemTextureStick2Template.createWith(templateImage, maskImage, configData);
        }
        DebugAssert.debug_NSParameterAssert(cacheItem != null);
        return cacheItem;
    }

    /**
     * Used by the bronzer and contour light/shadow loaders. It requires mask, config and ini data,
     * while the template image may be null and is handed on as it is.
     */
    private static APLLRUCacheObject.APLLRUCacheItemNewContourTemplate createNewContourTemplateCacheItemWithTemplateContent(APLContourTemplateResContentResponse resContentResponse) {
        DebugAssert.debug_NSParameterAssert(resContentResponse != null);
        APLLRUCacheObject.APLLRUCacheItemNewContourTemplate cacheItem = null;
        RawImage templateImage = resContentResponse.templateImageData();
        RawImage maskImage = resContentResponse.maskImageData();
        byte [] configData = resContentResponse.configData();
        byte[] iniData = resContentResponse.iniData();
        if (maskImage != null && configData != null && iniData != null) {
            // The flag derived from iniData is stored in the item together with the key points
            // that APLContourParameter parses out of configData.
            boolean isNewVideo = APLContourParameter.isNewContourOf(iniData);
            if (isNewVideo) {
                cacheItem = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.createWith(templateImage, maskImage, APLContourParameter.readKeyPointsFrom(configData), isNewVideo);
            } else {
                cacheItem = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.createWith(templateImage, maskImage, APLContourParameter.readKeyPointsFrom(configData), isNewVideo);
            }

        }

        return cacheItem;
    }

    /**
     * Older contour item used by the eye-color concealer loaders. Unlike the factory above, it
     * does not read iniData. Only the mask and config are required, and the template image may be
     * null.
     */
    private static APLLRUCacheObject.APLLRUCacheItemContourTemplate createContourTemplateCacheItemWithTemplateContent(APLContourTemplateResContentResponse resContentResponse) {
        DebugAssert.debug_NSParameterAssert(resContentResponse != null);
        APLLRUCacheObject.APLLRUCacheItemContourTemplate cacheItem = null;
        RawImage templateImage = resContentResponse.templateImageData();
        RawImage maskImage = resContentResponse.maskImageData();
        byte [] configData = resContentResponse.configData();
        if (maskImage != null && configData != null) {
            cacheItem = APLLRUCacheObject.APLLRUCacheItemContourTemplate.createWith(templateImage, maskImage, APLContourParameter.readKeyPointsFrom(configData));
        }

        return cacheItem;
    }

    /**
     * Also serves the ImgFreckle loader. All three of template image, mask image and config bytes
     * must be present, and the assertion reports when any is missing.
     */
    private static APLLRUCacheObject.APLLRUCacheItemFacePaint2Template createFacePaint2TemplateCacheItemWithTemplateContent(APLFacePaint2TemplateResContentResponse resContentResponse) {
        DebugAssert.debug_NSParameterAssert(resContentResponse != null);
        APLLRUCacheObject.APLLRUCacheItemFacePaint2Template cacheItem = null;
        RawImage templateImage = resContentResponse.templateImageData();
        RawImage maskImage = resContentResponse.maskImageData();
        byte[] configData = resContentResponse.configData();
        if (templateImage != null && maskImage != null && configData != null) {
            cacheItem = APLLRUCacheObject.APLLRUCacheItemFacePaint2Template.createWith(templateImage, maskImage, configData);
        }
        DebugAssert.debug_NSParameterAssert(cacheItem != null);
        return cacheItem;
    }

    /**
     * The whole lookup, load and store sequence runs under this object's lock, so two threads
     * asking for the same missing key cannot both load it. The cost is that a slow provider load
     * blocks every other loader on the shared instance until it returns. Example: the first call
     * for key K misses, runs loadBlock and stores the item under K, and a later call finds it and
     * skips the provider.
     */
    private synchronized APLLRUCacheObject.APLLRUCacheItem loadCacheItemWithCacheKey(String cacheKey, LRUCacheItemLoadBlock loadBlock) {
        //load from cache
        APLLRUCacheObject.APLLRUCacheItem targetCacheItem = m_processParamDataCache.getCacheItem(cacheKey);
        if (targetCacheItem == null) {
            //load template data
            targetCacheItem = loadBlock.loadData();
            // A null from the load block is not stored, so a key whose content is missing is
            // loaded again on every call.
            if (targetCacheItem != null) {
                m_processParamDataCache.setCacheItem(targetCacheItem, cacheKey);
            }
        }
        return targetCacheItem;
    }

    /**
     * The accessory key comes from the template type and identity. The request is built with null
     * as its third argument, while most loaders below pass their strTag there.
     */
    public APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate loadAccessoryTemplateDataByTemplateIdentity(final APLResTemplateType resTemplateType, final String templateIdentity) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate.getCacheKeyByTemplateIdentity(resTemplateType, templateIdentity);
        return (APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.templateResContentRequestWithAccessoryIdentity(resTemplateType, templateIdentity, null);
                // The cast assumes the provider answers an accessory request with an accessory
                // response. Any other response class would throw ClassCastException here, inside
                // the cache lock. The other loaders make the same kind of assumption about their
                // own response class.
                APLAccessoryTemplateResContentResponse resContentResponse
                        = (APLAccessoryTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate cacheItem = createArccessoryCacheIemTemplateContent(resContentResponse);
                    return cacheItem;
                }

                return null;
            }
        });
    }

    /**
     * Takes no arguments and always uses the fixed identity "bgtexture" with the
     * BackgroundTemporary type. All callers therefore share a single cache entry for as long as it
     * stays in the cache. The key is built with the accessory key function.
     */
    public APLLRUCacheObject.APLLRUCacheItemTemplate loadBackgroundTeporaryData() {
        final String tempKey = "bgtexture";
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate.getCacheKeyByTemplateIdentity(APLResTemplateType.APLResTemplateType_BackgroundTemporary, tempKey);
        return (APLLRUCacheObject.APLLRUCacheItemTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.requestWithBackgroundTemplateIdentity(APLResTemplateType.APLResTemplateType_BackgroundTemporary, tempKey);
                APLTemplateResContentResponse resContentResponse
                        = (APLTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemTemplate cacheItem = createBackgroundCacheIemTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }


    /**
     * Same accessory key function and background request builder as the temporary loader, but with
     * the BackgroundTexture type and a caller-supplied identity.
     */
    public APLLRUCacheObject.APLLRUCacheItemTemplate loadBackgroundTemplateDataByTemplateIdentity(final String templateIdentity) {
        final APLResTemplateType templateType = APLResTemplateType.APLResTemplateType_BackgroundTexture;
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate.getCacheKeyByTemplateIdentity(templateType, templateIdentity);
        return (APLLRUCacheObject.APLLRUCacheItemTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.requestWithBackgroundTemplateIdentity(templateType, templateIdentity);
                APLTemplateResContentResponse resContentResponse
                        = (APLTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemTemplate cacheItem = createBackgroundCacheIemTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * The key comes from a bronzer-specific key function of area type and identity. strTag reaches
     * the request but not the key, so calls that differ only in their tag share one entry; the
     * same holds for the other tagged loaders.
     */
    public APLLRUCacheObject.APLLRUCacheItemNewContourTemplate loadBronzerTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String templateIdentity, final String strTag) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.getCacheKeyByBronzerTemplateIdentity(areaType, templateIdentity);
        return (APLLRUCacheObject.APLLRUCacheItemNewContourTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.requestWithBronzerTemplateIdentity(areaType, templateIdentity, strTag);
                APLContourTemplateResContentResponse resContentResponse
                        = (APLContourTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemNewContourTemplate cacheItem = createNewContourTemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * The third key argument is true here and false in the shadow loader. It is the only key input
     * that differs between the two, while the request builders differ by name.
     */
    public APLLRUCacheObject.APLLRUCacheItemNewContourTemplate loadContourLightTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String templateIdentity, final String strTag) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.getCacheKeyByTemplateIdentity(areaType, templateIdentity, true);
        return (APLLRUCacheObject.APLLRUCacheItemNewContourTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.requestWithContourLightTemplateIdentity(areaType, templateIdentity, strTag);
                APLContourTemplateResContentResponse resContentResponse
                        = (APLContourTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemNewContourTemplate cacheItem = createNewContourTemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * Shadow twin of the light loader above, passing false where that one passes true. Both build
     * their items with the new-contour factory, so iniData must be present.
     */
    public APLLRUCacheObject.APLLRUCacheItemNewContourTemplate loadContourShadowTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String templateIdentity, final String strTag) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.getCacheKeyByTemplateIdentity(areaType, templateIdentity, false);
        return (APLLRUCacheObject.APLLRUCacheItemNewContourTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.requestWithContourShadowTemplateIdentity(areaType, templateIdentity, strTag);
                APLContourTemplateResContentResponse resContentResponse
                        = (APLContourTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemNewContourTemplate cacheItem = createNewContourTemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * Four-argument contour key with true and true. The shadow variant below passes false and
     * true. The item is built by the older contour factory, so no iniData is needed.
     */
    public APLLRUCacheObject.APLLRUCacheItemContourTemplate loadEyecolorConcealerLightTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String templateIdentity, final String strTag) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemContourTemplate.getCacheKeyByTemplateIdentity(areaType, templateIdentity, true, true);
        return (APLLRUCacheObject.APLLRUCacheItemContourTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.requestWithEyecolorConcealerLightTemplateIdentity(areaType, templateIdentity, strTag);
                APLContourTemplateResContentResponse resContentResponse
                        = (APLContourTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemContourTemplate cacheItem = createContourTemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * Shadow variant of the eye-color concealer loader. The cached item type is the older contour
     * template, not the new-contour one.
     */
    public APLLRUCacheObject.APLLRUCacheItemContourTemplate loadEyecolorConcealerShadowTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String templateIdentity, final String strTag) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemContourTemplate.getCacheKeyByTemplateIdentity(areaType, templateIdentity, false, true);
        return (APLLRUCacheObject.APLLRUCacheItemContourTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.requestWithEyecolorConcealerShadowTemplateIdentity(areaType, templateIdentity, strTag);
                APLContourTemplateResContentResponse resContentResponse
                        = (APLContourTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemContourTemplate cacheItem = createContourTemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }


    /**
     * The key is built from the identity and the FacePaint2 type. The ImgFreckle loader uses the
     * same key function with its own type and the same item class.
     */
    public APLLRUCacheObject.APLLRUCacheItemFacePaint2Template loadFacePaint2TemplateDataByTemplateIdentity(final String templateIdentity, final String strTag) {
        final APLResTemplateType templateType = APLResTemplateType.APLResTemplateType_FacePaint2;
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemFacePaint2Template.getCacheKeyByTemplateIdentity(templateIdentity, templateType);
        return (APLLRUCacheObject.APLLRUCacheItemFacePaint2Template) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.templateResContentRequestWithFacePaint2TemplateIdentity(templateIdentity, strTag);
                APLFacePaint2TemplateResContentResponse resContentResponse
                        = (APLFacePaint2TemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemFacePaint2Template cacheItem = createFacePaint2TemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * The key is built from the identity alone by the Freckle2 key function. The provider's answer
     * is read as a face-shape response.
     */
    public APLLRUCacheObject.APLLRUCacheItemFreckle2Template loadFreckleTemplateDataByTemplateIdentity(final String templateIdentity, final String strTag) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemFreckle2Template.getCacheKeyByTemplateIdentity(templateIdentity);
        return (APLLRUCacheObject.APLLRUCacheItemFreckle2Template) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.templateResContentRequestWithFreckleTemplateIdentity(templateIdentity, strTag);
                APLFaceShapeTemplateResContentResponse resContentResponse
                        = (APLFaceShapeTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemFreckle2Template cacheItem = createFreckleTemplateCacheItemTemplateContent(resContentResponse);
                    return cacheItem;
                }

                return null;
            }
        });
    }

    /**
     * Same flow as the freckle loader, but it uses the FaceShape2 key function, request builder
     * and item factory.
     */
    public APLLRUCacheObject.APLLRUCacheItemFaceShape2Template loadFaceShapeTemplateDataByTemplateIdentity(final String templateIdentity, final String strTag) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemFaceShape2Template.getCacheKeyByTemplateIdentity(templateIdentity);
        return (APLLRUCacheObject.APLLRUCacheItemFaceShape2Template) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.templateResContentRequestWithFaceShapeTemplateIdentity(templateIdentity, strTag);
                APLFaceShapeTemplateResContentResponse resContentResponse
                        = (APLFaceShapeTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemFaceShape2Template cacheItem = createFaceShapeTemplateCacheItemTemplateContent(resContentResponse);
                    return cacheItem;
                }

                return null;
            }
        });
    }

    /**
     * The key is derived from the whole hair color object. The template type is chosen from
     * colorType only on a miss.
     */
    public APLLRUCacheObject.APLLRUCacheItemHairColor loadHairColorTemplate(final APLHairColor hairColor, final String strTag){
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemHairColor.getCacheKeyByHairColor(hairColor);
        return (APLLRUCacheObject.APLLRUCacheItemHairColor) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                // The None type returns before any request is built. Because the null is not
                // cached, each call for None repeats this cheap check.
                if (hairColor.colorType() == APLHairColor.APLHairColorType.APLHairColorType_None) {
                    return null;
                }

                //load template data
                APLResTemplateType resTemplateType = APLResTemplateType.APLResTemplateType_HairColorNormal;
                // Mapping from color type to template type: Rainbow and Rainbow_Bright go to
                // HairColorRainbow, and HighLights to HairColorHighLights. Normal and any other
                // type keep the HairColorNormal default set above.
                switch (hairColor.colorType()) {
                    case APLHairColorType_Rainbow:
                    case APLHairColorType_Rainbow_Bright:
                        resTemplateType = APLResTemplateType.APLResTemplateType_HairColorRainbow;
                        break;
                    case APLHairColorType_Normal:
                        break;
                    case APLHairColorType_HighLights:
                        resTemplateType = APLResTemplateType.APLResTemplateType_HairColorHighLights;
                        break;
                    default:
                        break;
                }

                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.createWith(resTemplateType, hairColor.templateIdentity(), strTag);
                // The response is left uncast here because its class depends on colorType.
                // createHairColorCacheItem picks the cast.
                APLResContentResponse resContentResponse
                        = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemHairColor cacheItem = createHairColorCacheItem(hairColor, resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * The provider's response is read with the FacePaint2 response class, but the item is a
     * TextureStick2 item. The key carries the TextureStick type.
     */
    public APLLRUCacheObject.APLLRUCacheItemTextureStick2Template loadTextureStick2TemplateDataByTemplateIdentity(final String templateIdentity, final String strTag) {
        final APLResTemplateType templateType = APLResTemplateType.APLResTemplateType_TextureStick;
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemTextureStick2Template.getCacheKeyByTemplateIdentity(templateIdentity, templateType);
        return (APLLRUCacheObject.APLLRUCacheItemTextureStick2Template) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.templateResContentRequestWithTextureStick2TemplateIdentity(templateIdentity, strTag);
                APLFacePaint2TemplateResContentResponse resContentResponse
                        = (APLFacePaint2TemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemTextureStick2Template cacheItem = createTextureStick2TemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * Shares the item class, factory and key function with the texture-stick loader. Only the
     * HairDecoration type in the key and the request builder differ.
     */
    public APLLRUCacheObject.APLLRUCacheItemTextureStick2Template loadHairDecorationTemplateDataByTemplateIdentity(final String templateIdentity, final String strTag) {
        final APLResTemplateType templateType = APLResTemplateType.APLResTemplateType_HairDecoration;
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemTextureStick2Template.getCacheKeyByTemplateIdentity(templateIdentity, templateType);
        return (APLLRUCacheObject.APLLRUCacheItemTextureStick2Template) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.templateResContentRequestWithHairDecoration2TemplateIdentity(templateIdentity, strTag);
                APLFacePaint2TemplateResContentResponse resContentResponse
                        = (APLFacePaint2TemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemTextureStick2Template cacheItem = createTextureStick2TemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * Builds a FacePaint2 item from a FacePaint2 response, with the ImgFreckle type in the key so
     * it is stored apart from face-paint entries that use the FacePaint2 type.
     */
    public APLLRUCacheObject.APLLRUCacheItemFacePaint2Template loadImgFreckleTemplateDataByTemplateIdentity(final String templateIdentity, final String strTag) {
        final APLResTemplateType templateType = APLResTemplateType.APLResTemplateType_ImgFreckle;
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemFacePaint2Template.getCacheKeyByTemplateIdentity(templateIdentity, templateType);
        return (APLLRUCacheObject.APLLRUCacheItemFacePaint2Template) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.templateResContentRequestWithImgFreckleTemplateIdentity(templateIdentity, strTag);
                APLFacePaint2TemplateResContentResponse resContentResponse
                        = (APLFacePaint2TemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    APLLRUCacheObject.APLLRUCacheItemFacePaint2Template cacheItem = createFacePaint2TemplateCacheItemWithTemplateContent(resContentResponse);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * Wig items need hair image, mask and struct data. A response missing any of them yields null,
     * and the key stays uncached.
     */
    public APLLRUCacheObject.APLLRUCacheItemWigTemplate loadWigTemplateDataByTemplateIdentity(final String templateIdentity, final String strTag) {
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemWigTemplate.getCacheKeyByTemplateIdentity(templateIdentity);
        return (APLLRUCacheObject.APLLRUCacheItemWigTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.templateResContentRequestWithWigTemplateIdentity(templateIdentity, strTag);
                APLWigTemplateResContentResponse resContentResponse
                        = (APLWigTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    return createWigTemplateCacheItemWithTemplateContent(resContentResponse);
                }
                return null;
            }
        });
    }

    public APLLRUCacheObject.APLLRUCacheItemFp3dMtlTemplate loadFp3dMtlTemplateDataBy(final String strSearchPath, final String mtlIndentity, final String strTag, final ArrayList<String> listMtlName) {
        // The key identity is null only when both strSearchPath and mtlIndentity are null.
        // Otherwise the "%s%s" pattern receives the search path, or "" when it is null, and the
        // identity, or the literal "##None%%%" when it is null. Example: ("a/", "m1") gives
        // "a/m1", (null, "m1") gives "m1", and ("a/", null) gives "a/##None%%%".
        final String tempId = ((strSearchPath == null && mtlIndentity == null) ? null : DataStyleParser.ENStrFormat("%s%s", strSearchPath == null ? "" : strSearchPath, mtlIndentity != null ? mtlIndentity : "##None%%%"));
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemFp3dMtlTemplate.getCacheKeyByTemplateIdentity(tempId);
        return (APLLRUCacheObject.APLLRUCacheItemFp3dMtlTemplate) loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                APLTemplateResContentRequest resContentRequest = APLTemplateResContentRequest.requestWithFp3dTemplateMaterial(mtlIndentity, strTag, listMtlName);
                APLFaceShapeTemplateResContentResponse resContentResponse
                        = (APLFaceShapeTemplateResContentResponse) APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(resContentRequest);
                if (resContentResponse != null) {
                    HashMap<String, RawImage> mtlImages = null;
                    HashMap<String, Boolean> mtlReflectMap = null;
                    // A null or empty name list leaves mtlImages null, and the item is built with
                    // no images.
                    if (listMtlName != null && listMtlName.size() > 0) {
                        mtlImages = new HashMap<String, RawImage>();
                        for (String mtlName : listMtlName) {
                            RawImage image = resContentResponse.getMaterialImage(mtlName);
                            // The image is stored under its name even when getMaterialImage
                            // returns null, so every listed name appears as a key.
                            mtlImages.put(mtlName, image);

                            Boolean isReflect = resContentResponse.isReflectSample(mtlName);
                            // isReflectSample returns a Boolean that may be null. Only an explicit
                            // true is recorded, and the map is created on the first such name, so
                            // it stays null when no material reflects.
                            if (isReflect != null && isReflect) {
                                if (null == mtlReflectMap) {
                                    mtlReflectMap = new HashMap<String, Boolean>();
                                }

                                mtlReflectMap.put(mtlName, Boolean.TRUE);
                            }
                        }
                    }

                    // The item is created even when both maps are null. Any non-null response
                    // therefore produces a cached entry.
                    APLLRUCacheObject.APLLRUCacheItemFp3dMtlTemplate cacheItem = APLLRUCacheObject.APLLRUCacheItemFp3dMtlTemplate.createWith(mtlImages, mtlReflectMap);
                    return cacheItem;
                }
                return null;
            }
        });
    }

    /**
     * Returns the raw template bytes for a type, cached as a data item. FaceShape and Freckle are
     * refused with null before the cache is consulted, so they are never stored here.
     */
    public UserData loadResTemplateData(final APLResTemplateType type, final String templateIdentity, final String strTag) {
        if (type == APLResTemplateType.APLResTemplateType_FaceShape || type == APLResTemplateType.APLResTemplateType_Freckle) {
            return null;
        }
        String templateCacheKey = APLLRUCacheObject.APLLRUCacheItemData.getCacheKeyByResTemplateType(type, templateIdentity);
        APLLRUCacheObject.APLLRUCacheItem cacheItem = loadCacheItemWithCacheKey(templateCacheKey, new LRUCacheItemLoadBlock() {
            @Override
            public APLLRUCacheObject.APLLRUCacheItem loadData() {
                //load template data
                UserData data = APLMakeupConfig.sharedInstance().resContentProvider.loadResTemplateDataBy(type, templateIdentity, strTag);
                // Empty data, with a length of 0, is treated like a missing result. It is not
                // cached and is fetched again on the next call.
                if (data != null && data.length() > 0) {
                    APLLRUCacheObject.APLLRUCacheItemData cacheItem = APLLRUCacheObject.APLLRUCacheItemData.createWith(data);
                    return cacheItem;
                }

                return null;
            }
        });

        // The stored item is unwrapped to its UserData. A null item, from missing or empty data,
        // gives null.
        if (cacheItem != null) {
            return ((APLLRUCacheObject.APLLRUCacheItemData)cacheItem).data();
        }

        return null;
    }
}
