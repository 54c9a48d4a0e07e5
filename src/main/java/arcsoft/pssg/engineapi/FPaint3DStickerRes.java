/*
 * Prepares a 3D sticker model for native loading. createWith copies the model's mtl and obj assets
 * into a cache folder, then hands the cached obj path to native createResFromFile to parse. Copied
 * obj paths are remembered in a class-wide set, so later instances reuse the cached file without
 * copying it again. Materials are gathered into a list through pushCoordsMtlJObj, and recycle
 * releases each one. A template id and a sticker name can be combined into a uid string.
 */
package arcsoft.pssg.engineapi;

import android.content.res.AssetManager;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.cache.APLDiskDataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

class FPaint3DStickerRes {
	/**
	 * Holds obj asset paths already copied into the cache. It is shared by all instances and read
	 * or written only under the class lock.
	 */
	private static HashSet<String> m_stLoadedModel = null;

	private ArrayList<FPaint3DCoordsMaterial> m_CoordsMtlList;
	/**
	 * mtl file path
	 */
	private String mSrcAssetMtlFile;
	/**
	 * obj file path
	 */
	private String mSrcAssetObjFile;
	/**
	 * model template uid str
	 */
	private String mModelTemplateUIdStr;

	private FPaint3DStickerRes(String faceAttachMtl, String faceAttachObj) {
		mSrcAssetMtlFile = faceAttachMtl;
		mSrcAssetObjFile = faceAttachObj;
		mModelTemplateUIdStr = "";
	}

	private void clearCoordsMtlObjs() {
		if (m_CoordsMtlList != null) {
			for (FPaint3DCoordsMaterial cc : m_CoordsMtlList) {
				cc.recycle();
			}
			m_CoordsMtlList.clear();
		}
	}

	private static String copyFile2Cache(String mtlPath, String objPath, AssetManager assetManager) {
		if (objPath == null || mtlPath == null) {
			return null;
		}
		synchronized (FPaint3DStickerRes.class) {
			if (m_stLoadedModel == null) {
				m_stLoadedModel = new HashSet<String>();
			}
			// If the cache dir or the file name is unavailable here, control falls through and
			// null is returned.
			if (m_stLoadedModel.contains(objPath)) {
				File localCacheDirPath = getCacheDirPath();
				String objFName = getFileName(objPath);
				if (localCacheDirPath != null && objFName != null) {
					File file = new File(localCacheDirPath, objFName);
					objPath = file.getPath();
					return objPath;
				}
			} else {
				StringBuilder builder = APLDiskDataCache.getCacheDirPath();
				// indexOf equal to 0 means the path starts with the cache directory, so the files
				// are already local.
				if (builder != null && objPath.indexOf(builder.toString()) == 0) {
					return objPath;
				}
				File localCacheDirPath = getCacheDirPath();
				if (localCacheDirPath != null && copyFile2Dst(assetManager, mtlPath, localCacheDirPath)) {
					// If the mtl copied but the obj did not, no fallback is tried and null
					// results.
					boolean objCpOk = copyFile2Dst(assetManager, objPath, localCacheDirPath);
					if (objCpOk) {
						m_stLoadedModel.add(objPath);
						String objFName = getFileName(objPath);
						if (objFName != null) {
							File file = new File(localCacheDirPath, objFName);
							objPath = file.getPath();
							return objPath;
						}
					}
				} else {
					// local cache dir is not ready or the mtl copy failed, use root dir
					APLMakeupConfig pAPLMakeupconfig = APLMakeupConfig.sharedInstance();
					String baseDir = pAPLMakeupconfig.resContentProvider.getStickerResPathBy(
							APLMakeupAppProvide.APLResPathType.APLResPathType_Base_RootPath, null);
					if (baseDir != null) {
						File file = new File(baseDir, objPath);
						objPath = file.getPath();
						return objPath;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads the asset through UserData and writes it into the cache dir under its bare file name,
	 * dropping source folders. Returns false if either the read or the write fails.
	 */
	private static boolean copyFile2Dst(AssetManager assetManager, String srcFParh, File localCacheDir) {
		String assetFName = getFileName(srcFParh);
		UserData userData = new UserData();
		boolean readOk = userData.readFileData(assetManager, srcFParh);
		if (readOk) {
			File file = new File(localCacheDir, assetFName);
			return writeToFile(userData, file.getPath());
		}
		return false;
	}

	private static FPaint3DCoordsMaterial createCoordsMtlJObj(String cMtlName) {
		return new FPaint3DCoordsMaterial(cMtlName);
	}

	/**
	 * Returns null when either path is null or initialization fails. On failure, recycle clears
	 * partly built state before the object is dropped.
	 */
	public static FPaint3DStickerRes createWith(AssetManager assetManager, String faceAttachMtl, String faceAttachObj) {
		if (faceAttachObj == null || faceAttachMtl == null) {
			return null;
		}
		FPaint3DStickerRes ret = new FPaint3DStickerRes(faceAttachMtl, faceAttachObj);
		boolean initOk = ret.initMtlObjRes(assetManager);
		if (!initOk) {
			ret.recycle();
			ret = null;
		}
		return ret;
	}

	/**
	 * create cache directory
	 */
	private static File getCacheDirPath() {
		File f = null;
		StringBuilder builder = APLDiskDataCache.getCacheDirPath();
		if (builder != null) {
			// Returns null when no disk cache path exists or the folder can neither be found nor
			// created.
			String localCacheDirPath = builder.append("/AplFSStickerRes//").toString();
			// create folder
			final File cacheDir = new File(localCacheDirPath);
			if (cacheDir.exists() || cacheDir.mkdirs()) {
				f = cacheDir;
			}
		}
		return f;
	}

	/**
	 * get filename
	 * @param fPath
	 */
	private static String getFileName(String fPath) {
		String fName = null;
		if (fPath != null) {
			// "a/b/c.obj" gives "c.obj", a path with no slash is returned as is, and "a/" gives an
			// empty name.
			int idx = fPath.lastIndexOf('/');
			if (idx >= 0) {
				fName = fPath.substring(idx + 1);
			} else {
				fName = fPath;
			}
		}
		return fName;
	}

	private native void createResFromFile(String parseFile);

	/**
	 * The native parse runs only when a cached or root-based path was resolved.
	 */
	private boolean initMtlObjRes(AssetManager assetManager) {
		String obj_cache_path = copyFile2Cache(mSrcAssetMtlFile, mSrcAssetObjFile, assetManager);
		if (obj_cache_path != null) {
			createResFromFile(obj_cache_path);
			return true;
		}
		return false;
	}

	/**
	 * Null materials are ignored, and the list is created on first use.
	 */
	private void pushCoordsMtlJObj(FPaint3DCoordsMaterial cMtlObj) {
		if (cMtlObj != null) {
			if (m_CoordsMtlList == null) {
				m_CoordsMtlList = new ArrayList<FPaint3DCoordsMaterial>();
			}
			m_CoordsMtlList.add(cMtlObj);
		}
	}

	private void recycle() {
		mSrcAssetMtlFile = null;
		mSrcAssetObjFile = null;
		clearCoordsMtlObjs();
	}

	public FPaint3DCoordsMaterial getCoordsMtlObjsByIndex(int idx) {
		int size = getCoordsMtlObjsNum();
		// Negative or out-of-range indexes, or an empty list, yield null.
		if (m_CoordsMtlList != null && (idx >= 0 && idx < size)) {
			return m_CoordsMtlList.get(idx);
		}
		return null;
	}

	/**
	 * get the number of coords materials
	 */
	public int getCoordsMtlObjsNum() {
		if (m_CoordsMtlList != null) {
			return m_CoordsMtlList.size();
		}
		return 0;
	}

	/**
	 * set uid string
	 * @param templateId
	 * @param stickerName
	 */
	public void setUidString(String templateId, String stickerName) {
		// Null parts are replaced before formatting, so ("t1", null) yields "t1>>##None##".
		if (templateId == null) {
			templateId = "";
		}
		if (stickerName == null) {
			stickerName = "##None##";
		}
		mModelTemplateUIdStr = DataStyleParser.ENStrFormat("%s>>%s", templateId, stickerName);
	}

	@Override
	protected void finalize() throws Throwable {
		recycle();
		super.finalize();
	}

	private static native boolean writeToFile(UserData texRaw, String cPath);
}
