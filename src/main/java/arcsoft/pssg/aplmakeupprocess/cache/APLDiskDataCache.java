/*
 * Keeps objects in an in-memory LRU counter cache and writes the entries it evicts to disk as
 * RawImage files on a background ProcessThread. Evicted entries wait in a pending map until the
 * worker writes them. Callers add, get and remove by key; a memory miss checks the pending map and
 * then the disk, and any hit goes back through addCacheObject into the LRU. The pending map and
 * its items' flags are shared between caller threads and the worker and are changed only under the
 * instance lock. baseInitWith must run before use, and createWith does both steps.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.ProcessThread;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class APLDiskDataCache {
    /**
     * The folder path exactly as passed in; deleteFiles joins a subfolder name onto it by plain
     * string concatenation, so an empty name means the cache folder itself.
     */
    private String m_cacheParentPath;                                        //Cache Path
    /**
     * The same folder as a File; each cache file is a direct child whose name is its key.
     */
    private File m_curCacheFolderPath;                                        //Cache Path

    /**
     * The memory level; setCacheObject hands back the entries it evicts, and those become the disk
     * candidates.
     */
    private APLLRUCounterCache m_lruCounterCache;
    private ProcessThread m_procThread;
    /**
     * Keys evicted from memory that are not written yet or whose write failed; read and changed
     * only while holding this.
     */
    private HashMap<String,APLDiskDataCachePendingItem>     m_dictWaitingDiskCacheObjects;
    /**
     * Set after the first successful write; until then a memory miss in getCacheObject returns
     * null without looking at the pending map or the disk. It is volatile so caller threads see
     * the worker's write without taking the lock.
     */
    private volatile boolean m_bAnyMaskHadSaved = false;

    /**
     * A job posted to the worker; its type chooses between clearing the cache folder and draining
     * the pending map.
     */
    private static class DCProcessedDataObj {
        enum DCProcessedType {
                DCProcessedType_DELETEFILE,
                DCProcessedType_SAVEFILE
        }

        DCProcessedType nProcessType;
        String strCacheFolderName;
    }
    /**
     * Shared by all instances and built lazily; it stays null until a provider with an activity
     * context and mounted external storage exists, so later calls try again.
     */
    private static volatile StringBuilder mst_app_sdCardCacheDir = null;

    /**
     * Double-checked init: the outer null test skips the lock once the path is set, and the inner
     * test stops two threads from both building it. A fresh copy is returned so callers can append
     * to it without changing the shared builder. Example: cache dir /x/cache and package a.b give
     * /x/cache/.a.b; null if the path could not be built.
     */
    public static StringBuilder getCacheDirPath() {
        StringBuilder strCacheDirPath = null;

        if (mst_app_sdCardCacheDir == null) {

            APLMakeupAppProvide.APLResContentProvider resContentProviderHelper = APLMakeupConfig.sharedInstance().resContentProvider;

            if (null != resContentProviderHelper) {
                synchronized (APLDiskDataCache.class) {
                    if (mst_app_sdCardCacheDir == null) {
                        Context activityContext = resContentProviderHelper.getActivityContext();
                        if (null != activityContext) {
                            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                File sdCardExternalCacheDir = activityContext.getExternalCacheDir();
                                if (null != sdCardExternalCacheDir) {
                                    String packageName = activityContext.getPackageName();
                                    StringBuilder strAppSDCardCacheDir = new StringBuilder(sdCardExternalCacheDir.getPath());
                                    if (packageName != null) {
                                        strAppSDCardCacheDir.append("/.");
                                        strAppSDCardCacheDir.append(packageName);
                                    }
                                    mst_app_sdCardCacheDir = strAppSDCardCacheDir;
                                }
                            }
                        }
                    }
                }
            }
        }
        if ( mst_app_sdCardCacheDir != null ) {
            strCacheDirPath = new StringBuilder(mst_app_sdCardCacheDir);
        }
        return strCacheDirPath;
    }

    /**
     * Sets the folder, the LRU and the pending map. A clear of the folder's contents is queued
     * only when the folder exists or mkdirs succeeds, so files already in it are not later taken
     * as cache hits.
     */
    protected void baseInitWith(String strCacheParentPath,int nMaxMemoryCount){
        m_cacheParentPath = strCacheParentPath;

        m_curCacheFolderPath = new File(m_cacheParentPath);

        m_lruCounterCache = APLLRUCounterCache.createWith(nMaxMemoryCount);
        m_dictWaitingDiskCacheObjects = new HashMap<String,APLDiskDataCachePendingItem>();

        if (m_curCacheFolderPath.exists() || m_curCacheFolderPath.mkdirs()) {
            cleanHistoryFiles();
        }
    }

    /**
     * Starts the worker before any field is set; no job reaches it until baseInitWith queues the
     * first one.
     */
    protected APLDiskDataCache(){
        m_procThread = new ProcessThread(new DiskCacheProcessListener());
        m_procThread.start();
    }

    /**
     * Runs on the worker thread, so file deletes and writes stay off the caller threads.
     */
    private class DiskCacheProcessListener extends ProcessThread.ProcessListener{
        @Override
        public void processData(Object process_data) {
            DCProcessedDataObj    dcProcessedDataObj  = (DCProcessedDataObj) process_data;
            DCProcessedDataObj.DCProcessedType type = dcProcessedDataObj.nProcessType;
            if (type == DCProcessedDataObj.DCProcessedType.DCProcessedType_DELETEFILE) {
                deleteFiles(dcProcessedDataObj.strCacheFolderName);
            } else if(type == DCProcessedDataObj.DCProcessedType.DCProcessedType_SAVEFILE){
                doSavePendingObjects();
            }
        }
    }

    /**
     * The folder name is used as a full path, both by File and by the string join in deleteFiles.
     */
    public static APLDiskDataCache createWith(String strCacheFolderName,int nMaxMemoryCount){
        APLDiskDataCache celf = new APLDiskDataCache();
        celf.baseInitWith(strCacheFolderName,nMaxMemoryCount);
        return celf;
    }

    /**
     * The empty folder name makes deleteFiles target the cache folder itself, deleting its
     * children but keeping the folder.
     */
    private void cleanHistoryFiles() {
        DCProcessedDataObj dcProcessedDataObj = new DCProcessedDataObj();
        dcProcessedDataObj.nProcessType = DCProcessedDataObj.DCProcessedType.DCProcessedType_DELETEFILE;
        dcProcessedDataObj.strCacheFolderName = "";

        m_procThread.addData(dcProcessedDataObj);
    }

    /**
     * When the instance is collected, the whole cache folder is deleted, the folder included.
     */
    @Override
    protected void finalize() throws Throwable {
        if (m_curCacheFolderPath != null) {
            deleteDir(m_curCacheFolderPath);
        }
        super.finalize();
    }

    /**
     * Depth-first delete that stops at the first child it cannot delete and returns false, leaving
     * the remaining children and the folder in place. A plain file is not a directory, so it goes
     * straight to delete. A null argument returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String aChildren : children) {
                    boolean success = deleteDir(new File(dir, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        return dir.delete();
    }

    /**
     * Ignores each child's result, so one failure does not stop the others; does nothing when the
     * path is not a directory.
     */
    private void deleteFiles(String strCacheFolderName) {
        File fileCurPathCacheFolder=new File(m_cacheParentPath+strCacheFolderName);
        if(fileCurPathCacheFolder.isDirectory())
        {
            String[] subs = fileCurPathCacheFolder.list();
            if ( subs != null ) {
                for (String sub : subs) {
                    deleteDir(new File(fileCurPathCacheFolder, sub));
                }
            }
        }
    }

    /**
     * Saves one item per pass. Under the lock it picks the first item not marked failed and flags
     * it saving, then writes outside the lock so callers are not blocked by file IO. The loop ends
     * when no savable item is left. Failed items stay in the map and are skipped, so the loop
     * cannot keep retrying them.
     */
    private void doSavePendingObjects() {
        while (true) {
            String cacheKey = null;
            APLDiskDataCachePendingItem pendingItem = null;

            synchronized (this) {
                Set<String> allKeys = m_dictWaitingDiskCacheObjects.keySet();
                for ( String key : allKeys ) {
                    pendingItem = m_dictWaitingDiskCacheObjects.get(key);
                    if ( (pendingItem == null) || pendingItem.saveFailed ) {
                        continue;
                    }
                    cacheKey = key;
                    pendingItem.saving = true;
                    break;
                }
            }

            if ( cacheKey == null || pendingItem == null) {
                break;
            }

            if ( saveCacheObjectToDisk(pendingItem.cacheObject,cacheKey) ){
                boolean bOwned;
                boolean bRemoved;
                synchronized (this){
                    m_bAnyMaskHadSaved = true;
                    // While the write ran, getCacheObject or removeCacheObject may have taken the
                    // entry out, or a new item may have replaced it under the same key, so the map
                    // entry is dropped only if it still holds this item.
                    bOwned = m_dictWaitingDiskCacheObjects.get(cacheKey) == pendingItem;
                    if ( bOwned ) {
                        m_dictWaitingDiskCacheObjects.remove(cacheKey);
                    }
                    bRemoved = pendingItem.removed;
                }
                // removeCacheObject may have deleted the file before this write finished, which
                // left a fresh file on disk, so it is deleted again here.
                if ( bRemoved ){
                    removeCacheObjectOnDiskByCacheKey(cacheKey);
                }
                // The object now lives on disk, so its in-memory data is released unless a caller
                // took it back into memory.
                if ( (bOwned || bRemoved) && pendingItem.cacheObject instanceof RawImage ) {
                    ((RawImage) pendingItem.cacheObject).destroyData();
                }
            } else {
                // The item stays in the map marked failed, and getCacheObject can still return its
                // object. Its data is released here only if a caller removed it meanwhile, because
                // removeCacheObject skips the release while saving is set.
                boolean bRemoved;
                synchronized (this){
                    pendingItem.saveFailed = true;
                    pendingItem.saving = false;
                    bRemoved = pendingItem.removed;
                }
                if ( bRemoved && pendingItem.cacheObject instanceof RawImage ) {
                    ((RawImage) pendingItem.cacheObject).destroyData();
                }
            }
        }
    }

    /**
     * A file that already exists counts as a success and is not rewritten, so a key already on
     * disk keeps its old file. Only a non-null RawImage can be written; anything else fails.
     */
    private boolean saveCacheObjectToDisk(Object object, String cacheKey){
        File fileObjPath=getCacheObjectFilePathByCacheKey(cacheKey);
        if(fileObjPath.exists()){
            return true;
        }

        if (object == null ) {
            return false;
        }
        if((object instanceof RawImage)){
            return ((RawImage)object).saveObject(fileObjPath.getPath());
        }
        return false;
    }

    /**
     * Always builds a RawImage; returns null when the file is missing or readObject fails.
     */
    private Object loadCacheObjectFromDiskByCacheKey(String cacheKey){
        File fileObjPath=getCacheObjectFilePathByCacheKey(cacheKey);

        if(fileObjPath.exists()){
            RawImage cacheObject = new RawImage();
            if (cacheObject.readObject(fileObjPath.getPath()) == false){
                cacheObject = null;
            }
            return cacheObject;
        }
        return null;
    }
    private void removeCacheObjectOnDiskByCacheKey(String cacheKey){
        File fileObjPath=getCacheObjectFilePathByCacheKey(cacheKey);
        if(fileObjPath.exists()){
            deleteDir(fileObjPath);
        }
    }

    private File getCacheObjectFilePathByCacheKey(String cacheKey){
        return new File(m_curCacheFolderPath,cacheKey);
    }

    private static class APLDiskDataCachePendingItem {
        public static APLDiskDataCachePendingItem createWith(Object rawCacheBitmap){
            APLDiskDataCachePendingItem dcPendingItem=new APLDiskDataCachePendingItem();
            dcPendingItem.cacheObject=rawCacheBitmap;
            return dcPendingItem;
        }

        private Object cacheObject;
        private boolean removed;
        private boolean saveFailed;
        private boolean saving;
    }

    /**
     * Several jobs can be queued; each one drains whatever is pending, so later jobs may find
     * nothing left to do.
     */
    private void startSavePendingObjectsToDisk(){
        DCProcessedDataObj dcProcessedDataObj = new DCProcessedDataObj();
        dcProcessedDataObj.nProcessType = DCProcessedDataObj.DCProcessedType.DCProcessedType_SAVEFILE;
        dcProcessedDataObj.strCacheFolderName = "";

        m_procThread.addData(dcProcessedDataObj);
    }

    /**
     * Entries the LRU evicts come back as a key-to-object map, and each key not already pending
     * gets a new pending item. A key that is already pending keeps its older item. A save job is
     * queued only when at least one item was added.
     */
    public void addCacheObject(Object cacheObject, String cacheKey){
        Object removedObjectByLRUCounterCache;
        HashMap<String,Object> hashRemovedObjectInfo;
        hashRemovedObjectInfo = m_lruCounterCache.setCacheObject(cacheObject, cacheKey);

        if ( hashRemovedObjectInfo == null ) {
            return;
        }
        boolean anyInsert = false;
        synchronized (this){
            Set<String> allKeysRemoved = hashRemovedObjectInfo.keySet();
            for ( String keyRemoved : allKeysRemoved ) {
                if ( m_dictWaitingDiskCacheObjects.get(keyRemoved) != null ) {
                    continue;
                }
                removedObjectByLRUCounterCache = hashRemovedObjectInfo.get(keyRemoved);
                APLDiskDataCachePendingItem pendingItem = APLDiskDataCachePendingItem.createWith(removedObjectByLRUCounterCache);
                m_dictWaitingDiskCacheObjects.put(keyRemoved,pendingItem);
                anyInsert = true;
            }
        }

        if ( anyInsert ) {
            startSavePendingObjectsToDisk();
        }
    }

    /**
     * Memory is checked first. On a miss, and only after some write has succeeded, the object is
     * taken from the pending map, whose entry is removed so the worker does not write or release
     * it; otherwise it is read from disk. A found object is added back to memory, which can evict
     * others into the pending map.
     */
    public Object getCacheObject(String cacheKey){
        Object cacheObject = m_lruCounterCache.getCacheObject(cacheKey);

        if ( cacheObject == null ) {

            if ( m_bAnyMaskHadSaved ){
                synchronized (this){
                    APLDiskDataCachePendingItem pendingItem = m_dictWaitingDiskCacheObjects.get(cacheKey);

                    if ( pendingItem != null ) {
                        cacheObject = pendingItem.cacheObject;
                    }

                    // Removed even when no item was found, which is harmless because the key is
                    // absent anyway.
                    m_dictWaitingDiskCacheObjects.remove(cacheKey);
                }
                if ( cacheObject == null ) {
                    cacheObject = loadCacheObjectFromDiskByCacheKey(cacheKey);
                }

                if ( cacheObject != null ) {
                    addCacheObject(cacheObject, cacheKey);
                }
            }
        }

        return cacheObject;
    }

    /**
     * Removes the key from memory, the pending map and the disk. RawImage data is released at once
     * unless the worker is writing it; in that case the removed flag makes the worker release it
     * and delete the file once the write ends.
     */
    public void removeCacheObject(String cacheKey){
        Object cacheObject = m_lruCounterCache.removeCacheObject(cacheKey);
        synchronized (this){
            APLDiskDataCachePendingItem pendingItem = m_dictWaitingDiskCacheObjects.get(cacheKey);

            if ( pendingItem != null ) {
                pendingItem.removed = true;
                // An item being written is released by the worker once the write ends.
                cacheObject = pendingItem.saving ? null : pendingItem.cacheObject;
            }

            m_dictWaitingDiskCacheObjects.remove(cacheKey);
        }

        if ( cacheObject != null ) {
            if ( (cacheObject instanceof RawImage) ) {
                RawImage rawImage = (RawImage) cacheObject;
                rawImage.destroyData();
            }
        }

        removeCacheObjectOnDiskByCacheKey(cacheKey);
    }

    /**
     * Uses the provider's directory for the 2D sticker template type when it is non-empty;
     * otherwise it builds a path on external storage. Nothing is cached, so each call builds the
     * path again. It returns null when there is no provider or context, when storage is not
     * mounted, or when the files dir is null.
     */
    public static StringBuilder getFileDirPath() {
        APLMakeupAppProvide.APLResContentProvider  resContentProviderHelper = APLMakeupConfig.sharedInstance().resContentProvider;
        StringBuilder strFileDirPath = null;

        if (null != resContentProviderHelper) {
            String dir = resContentProviderHelper.getResDir(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Spotlight2dSticker);
            if(!TextUtils.isEmpty(dir)) {
                strFileDirPath = new StringBuilder(dir);
            } else {
                synchronized (APLDiskDataCache.class) {
                    Context activityContext = resContentProviderHelper.getActivityContext();
                    if (null != activityContext) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File sdCardExternalCacheDir = activityContext.getExternalFilesDir(null);
                            if (null != sdCardExternalCacheDir) {

                                String packageName = activityContext.getPackageName();

                                // A package name containing this fixed marker gets a path under
                                // the external cache dir ending in template/2dsticker/; any other
                                // name gets a path under the external files dir ending in
                                // download/template/2dsticker/. Both end with a slash, so a file
                                // name can be appended directly.
                                if(packageName.contains("com.jalsario.internal")){
                                    strFileDirPath = new StringBuilder(activityContext.getExternalCacheDir().getPath());
                                    strFileDirPath.append("/.");
                                    strFileDirPath.append(packageName);
                                    strFileDirPath.append("/template/2dsticker/");
                                }else {
                                    strFileDirPath = new StringBuilder(sdCardExternalCacheDir.getPath());
                                    strFileDirPath.append("/.");
                                    strFileDirPath.append(packageName);
                                    strFileDirPath.append("/download/template/2dsticker/");
                                }
                            }
                        }
                    }
                }
            }
        }

        return strFileDirPath;
    }
}
