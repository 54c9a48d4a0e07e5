/*
 * Reads, saves and deletes result images under per-fsId folders of a result-image cache directory,
 * using one background worker thread. Public calls from the main thread wrap each request in an
 * RIDCProcessObj and queue it under m_notifyObj. The worker takes read/delete requests before save
 * requests and does the file I/O. It posts read and save outcomes back through a main-thread
 * Handler, which invokes the caller's callback or hands saved images to the delegate for
 * recycling. destroy stops and joins the worker, then drops any queued work.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import android.os.Handler;
import android.os.Message;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.session.MakeupImgRecyclerDelegate;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 结果图片磁盘缓存辅助
 */

public class APLResultImageDiskCache implements Runnable {

    public static interface RIDCRsltImgCallback {
        public void completion(int m_fsId,
                               APLMakeupAppProvide.APLStyleIdentity m_styleId,
                               APLMakeupPublic.APLProcessResultType type, RawImage rawImg);
    }

    /**
     * Holds its owner weakly so queued messages do not keep the cache alive; after clean() further
     * messages are ignored.
     */
    private static class MainThreadHandler extends Handler {
        private WeakReference<APLResultImageDiskCache> mOwner;

        MainThreadHandler(APLResultImageDiskCache o) {
            super();
            mOwner = new WeakReference<APLResultImageDiskCache>(o);
        }

        public void clean() {
            mOwner.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            APLResultImageDiskCache o = mOwner.get();
            if (o != null) {
                o.handleNotifyMsgInUIThread(msg);
            }
        }
    }

    private enum RIDCProcessedType {
        RIDCProcessedType_NONE,
        RIDCProcessedType_DELETEFILE,
        RIDCProcessedType_READFILE,
        RIDCProcessedType_SAVEDELFILE
    }

    /**
     * One queued request; after the main thread handles it, or deleteImage runs, releaseRef drops
     * its image, style, id list and callback.
     */
    private static class RIDCProcessObj {
        RawImage m_rawImg;
        // 组合成磁盘名称使用（ m_fsId + "_" + m_styleId.hashCode() + ".dat" )
        int m_fsId;
        int[] mOtherFsids;
        APLMakeupAppProvide.APLStyleIdentity m_styleId;
        RIDCRsltImgCallback m_Callback;
        RIDCProcessedType nProcessType;

        void releaseRef() {
            m_rawImg = null;
            m_styleId = null;
            mOtherFsids = null;
            m_Callback = null;
        }
    }

    /**
     * Message.what codes that tell handleNotifyMsgInUIThread which kind of result a message
     * carries.
     */
    private static final int READFILE_NOTIFY = 200;
    private static final int SAVEFILE_NOTIFY = 201;
    private WeakReference<MakeupImgRecyclerDelegate> m_delegate;
    private String m_strDirPath;

    /**
     * m_readQueue also carries delete requests; both queues and m_processingObj are guarded by
     * m_notifyObj, which is also the worker's wait/notify monitor.
     */
    private ArrayList<Object> m_readQueue;
    private ArrayList<Object> m_saveDelQueue;
    private Object m_notifyObj;
    private volatile boolean mStop;
    private Thread m_workThread;
    private MainThreadHandler m_MTHandler;
    private RIDCProcessObj m_processingObj = null;

    private APLResultImageDiskCache() {

    }

    /**
     * Returns null when the delegate is null or the cache folder cannot be created; otherwise the
     * worker thread is already running.
     */
    public static APLResultImageDiskCache createWith(MakeupImgRecyclerDelegate delegate) {
        if (delegate == null) {
            return null;
        }

        APLResultImageDiskCache obj = new APLResultImageDiskCache();
        boolean ret = obj.init(delegate);
        return ret ? obj : null;
    }

    private MakeupImgRecyclerDelegate delegate() {
        return m_delegate != null ? m_delegate.get() : null;
    }

    /**
     * The directory check runs before any field is set, so a failed init leaves no thread started.
     */
    private boolean init(MakeupImgRecyclerDelegate delegate) {
        StringBuilder parentPath = APLDiskDataCache.getCacheDirPath();
        if (parentPath == null)
            return false;

        File parentDir = new File(parentPath.append("/AplResultImg//").toString());
        if (!(parentDir.exists() || parentDir.mkdirs())) {
            // create dir failed
            return false;
        }

        DebugAssert.debug_MainThreadCall_Assert();
        m_strDirPath = parentDir.getPath();
        m_delegate = new WeakReference<MakeupImgRecyclerDelegate>(delegate);
        mStop = false;
        m_readQueue = new ArrayList<Object>();
        m_saveDelQueue = new ArrayList<Object>();
        m_notifyObj = new Object();

        m_workThread = new Thread(this);
        m_workThread.start();
        return true;
    }

    @Override
    protected void finalize() {
        try {
            destroy();
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every file for an fsId lives in its own folder, e.g. fsId 7 gives "/7/", so one folder
     * delete clears all its styles.
     */
    private static String getRIDCSubDir(int fsId) {
        return DataStyleParser.ENStrFormat("/%d/", fsId);
    }

    /**
     * A null style hashes as 0; e.g. fsId 7 with a style hashing to 42 gives "7_42.dat".
     */
    private static String getRIDCKeyString(int m_fsId,
                                           APLMakeupAppProvide.APLStyleIdentity m_styleId) {
        int styleHashValue = m_styleId != null ? m_styleId.hashCode() : 0;
        return DataStyleParser.ENStrFormat("%d_%d.dat", m_fsId, styleHashValue);
    }

    /**
     * Synchronous existence check on the calling thread; a null style is never found.
     */
    private boolean isExistResultImg(int m_fsId,
                                     APLMakeupAppProvide.APLStyleIdentity m_styleId) {
        if (m_styleId == null) {
            return false;
        }

        try {
            String dirSubPath = getRIDCSubDir(m_fsId);
            String strDirPath = m_strDirPath + dirSubPath;
            String fileName = getRIDCKeyString(m_fsId, m_styleId);
            final File fileObj = new File(strDirPath, fileName);
            return (fileObj.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void deleteDirBy(int fsId) {
        try {
            String dirSubPath = getRIDCSubDir(fsId);
            String strDirPath = m_strDirPath + dirSubPath;
            APLDiskDataCache.deleteDir(new File(strDirPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker and posts no message, so delete requests get no completion callback.
     */
    private void deleteImage(RIDCProcessObj info) {
        deleteDirBy(info.m_fsId);
        if (info.mOtherFsids != null) {
            for (int fsId : info.mOtherFsids) {
                deleteDirBy(fsId);
            }
        }

        info.releaseRef();
    }

    /**
     * Destroys pixel data of saves that never ran and drops pending reads; destroy calls this only
     * after the worker has been joined.
     */
    private void destroyImgData() {
        if (m_notifyObj != null ) {
            synchronized (m_notifyObj) {
                while (m_saveDelQueue != null && m_saveDelQueue.size() > 0) {
                    RIDCProcessObj obj = (RIDCProcessObj) m_saveDelQueue.remove(0);
                    if (obj == null) {
                        continue;
                    }

                    if (obj.m_rawImg != null) {
                        obj.m_rawImg.destroyData();
                    }
                }

                if (m_readQueue != null) {
                    m_readQueue.clear();
                }
            }
        }
    }

    /**
     * The early return for a missing file still passes through finally, so a READFILE_NOTIFY with
     * a null image is always posted and the callback always fires.
     */
    private void readImage(RIDCProcessObj info) {
        RawImage rawImg = null;
        File fileObj = null;
        try {
            String dirSubPath = getRIDCSubDir(info.m_fsId);
            String strDirPath = m_strDirPath + dirSubPath;
            String fileName = getRIDCKeyString(info.m_fsId, info.m_styleId);
            fileObj = new File(strDirPath, fileName);
            if (!fileObj.exists()) {
                return;
            }

            MakeupImgRecyclerDelegate delegate = delegate();
            // Before decoding, asks the recycler provider for an image paired with the source
            // image and destroys its data.
            RecycleRawImgMgr provider = delegate != null ? delegate.getImgRecyclerProvider() : null;
            if (provider != null) {
                // free
                RawImage old = null, srcImg = provider.getSrcImage();
                old = provider.pickupRawImageBy(srcImg);
                if (old != null) {
                    old.destroyData();
                }
            }

            rawImg = new RawImage();

            if (!rawImg.readObject(fileObj.getPath())) {
                rawImg = null;
            }
        } catch (Throwable e) {
            rawImg = null;
            e.printStackTrace();
        } finally {
            info.m_rawImg = rawImg;
            Message message = m_MTHandler.obtainMessage(READFILE_NOTIFY, info);
            m_MTHandler.sendMessage(message);
        }
    }

    /**
     * Other fsIds' folders are removed first, even when the image is null and nothing is written.
     */
    private void saveImage(RIDCProcessObj info) {
        if (info.mOtherFsids != null) {
            for (int fsId : info.mOtherFsids) {
                deleteDirBy(fsId);
            }
        }

        try {
            String dirSubPath = getRIDCSubDir(info.m_fsId);
            String strDirPath = m_strDirPath + dirSubPath + "/";
            File dirObj = new File(strDirPath);
            if (info.m_rawImg == null || !(dirObj.exists() || dirObj.mkdirs())) {
                return;
            }

            String fileName = getRIDCKeyString(info.m_fsId, info.m_styleId);
            File fileObj = new File(dirObj.getPath(), fileName);
            // A failed write removes the partial file so isExistResultImg does not later report
            // it.
            if (!info.m_rawImg.saveObject(fileObj.getPath())) {
                fileObj.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The notify is posted from finally, so the delegate gets the image back even when the
            // write was skipped or failed.
            clearProcessingObj();
            // main notify
            Message message = m_MTHandler.obtainMessage(SAVEFILE_NOTIFY, info);
            m_MTHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the Handler's thread; a read ends with the caller's callback (Success only if an
     * image was decoded), a save hands the image to the delegate for recycling.
     */
    private void handleNotifyMsgInUIThread(Message msg) {
        Object obj = msg.obj;
        if (obj == null || !(obj instanceof RIDCProcessObj)) {
            return;
        }

        RIDCProcessObj info = (RIDCProcessObj) obj;
        if (msg.what == READFILE_NOTIFY) {
            RawImage rtnResult = info.m_rawImg;
            APLMakeupPublic.APLProcessResultType type = rtnResult != null ?
                    APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success :
                    APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail;

            info.m_Callback.completion(info.m_fsId, info.m_styleId, type, rtnResult);
        } else if (msg.what == SAVEFILE_NOTIFY) {
            MakeupImgRecyclerDelegate delegate = delegate();
            if (delegate != null) {
                delegate.recycleImage(info.m_rawImg);
            }
        }

        // Clearing the references and msg.obj lets the request and its image be collected once the
        // message is done.
        info.releaseRef();
        msg.obj = null;
    }

    /**
     * The Handler binds to the Looper of the thread that creates it, hence the main-thread
     * assertion.
     */
    private void createMTHandler() {
        DebugAssert.debug_MainThreadCall_Assert();
        if (m_MTHandler == null) {
            m_MTHandler = new MainThreadHandler(this);
        }
    }

    private void clearProcessingObj() {
        synchronized (m_notifyObj) {
            m_processingObj = null;
        }
    }

    /**
     * A missing file is reported at once on the calling thread with Fail and a null image;
     * otherwise the callback arrives later through the Handler.
     */
    public void getResultImgWithCallback(int m_fsId, APLMakeupAppProvide.APLStyleIdentity m_styleId,
                                         RIDCRsltImgCallback m_Callback) {
        if (m_Callback == null) {
            return;
        }

        if (!isExistResultImg(m_fsId, m_styleId)) {
            m_Callback.completion(m_fsId, m_styleId, APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail, null);
            return;
        }

        createMTHandler();
        RIDCProcessObj info = new RIDCProcessObj();
        info.m_rawImg = null;
        info.m_fsId = m_fsId;
        info.m_styleId = m_styleId;
        info.mOtherFsids = null;
        info.m_Callback = m_Callback;

        addRead(info);
    }

    /**
     * Each pass takes one request under the lock, preferring m_readQueue, and waits only when both
     * queues are empty. The I/O runs outside the lock so callers can keep queueing.
     */
    @Override
    public void run() {
        while (! mStop) {
            RIDCProcessObj task = null;
            synchronized (m_notifyObj) {
                if (!m_readQueue.isEmpty()) {
                    task = (RIDCProcessObj) m_readQueue.remove(0);
                    m_processingObj = task;
                } else if (mStop) {
                    return;
                } else if (m_saveDelQueue.isEmpty()) {
                    //wait
                    try {
                        // notify from the add methods, or notifyAll from destroy, wakes this; the
                        // continue re-checks the queues and mStop.
                        m_notifyObj.wait();
                    } catch (Throwable e) {
                    }

                    continue;
                } else {
                    task = (RIDCProcessObj) m_saveDelQueue.remove(0);
                    m_processingObj = task;
                }
            }

            // The dispatch uses m_processingObj, which was set from task under the lock.
            try {
                if (RIDCProcessedType.RIDCProcessedType_DELETEFILE == task.nProcessType) {
                    deleteImage(m_processingObj);
                } else if (RIDCProcessedType.RIDCProcessedType_READFILE == task.nProcessType) {
                    readImage(m_processingObj);
                } else if (RIDCProcessedType.RIDCProcessedType_SAVEDELFILE == task.nProcessType) {
                    saveImage(m_processingObj);
                } else {
                    DebugAssert.debug_NSParameterAssert(false);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Clearing under the lock ensures isExistRawImg stops reporting this image once
                // the task is done.
                clearProcessingObj();
            }
        }
    }

    /**
     * The id list is copied so the caller may reuse its array; the image is kept by reference and
     * comes back through delegate.recycleImage after the write.
     */
    public void saveResultImg(int m_fsId, APLMakeupAppProvide.APLStyleIdentity m_styleId,
                              int[] mOtherFsids, RawImage m_rawImg) {
        createMTHandler();
        RIDCProcessObj info = new RIDCProcessObj();
        // addSave replaces this with SAVEDELFILE before the request is queued.
        info.nProcessType = RIDCProcessedType.RIDCProcessedType_READFILE;
        info.m_rawImg = m_rawImg; //用于保存
        info.m_fsId = m_fsId;
        info.m_styleId = m_styleId;
        if (mOtherFsids != null) {
            info.mOtherFsids = Arrays.copyOf(mOtherFsids, mOtherFsids.length);
        } else {
            info.mOtherFsids = null;
        }
        info.m_Callback = null;

        addSave(info);
    }

    /**
     * Delete requests go on m_readQueue, so they run ahead of pending saves.
     */
    private void addDelete(RIDCProcessObj obj) {
        obj.nProcessType = RIDCProcessedType.RIDCProcessedType_DELETEFILE;
        synchronized (m_notifyObj) {
            m_readQueue.add(obj);
            m_notifyObj.notify();
        }
    }

    private void addSave(RIDCProcessObj obj) {
        obj.nProcessType = RIDCProcessedType.RIDCProcessedType_SAVEDELFILE;
        synchronized (m_notifyObj) {
            m_saveDelQueue.add(obj);
            m_notifyObj.notify();
        }
    }

    private void addRead(RIDCProcessObj obj) {
        obj.nProcessType = RIDCProcessedType.RIDCProcessedType_READFILE;
        synchronized (m_notifyObj) {
            m_readQueue.add(obj);
            m_notifyObj.notify();
        }
    }

    /**
     * True while the image waits in m_saveDelQueue or is being saved by the worker, compared by
     * identity; reads are not checked.
     */
    public boolean isExistRawImg(RawImage params) {
        if (params == null) {
            return false;
        }

        synchronized (m_notifyObj) {
            boolean isExist = false;
            int cnt = m_saveDelQueue.size();
            for (int i = 0; i < cnt; ++i) {
                RIDCProcessObj obj = (RIDCProcessObj)m_saveDelQueue.get(i);
                if (obj == null) {
                    continue;
                }

                if (obj.m_rawImg == params) {
                    isExist = true;
                    break;
                }
            }

            if (isExist == false && m_processingObj != null && m_processingObj.m_rawImg == params) {
                isExist = true;
            }

            return isExist;
        }
    }

    /**
     * Order matters: clear the delegate, set mStop and wake the worker, join it, then destroy
     * leftover data. destroyImgData thus never races the worker. The Handler is cleaned last so
     * already-posted messages become no-ops.
     */
    public void destroy() {
        if (m_delegate != null) {
            m_delegate.clear();
        }

        mStop = true;
        if (m_notifyObj != null) {
            synchronized (m_notifyObj) {
                m_notifyObj.notifyAll();
            }
        }

        if (m_workThread != null) {
            try {
                // An interrupt during join is swallowed, and cleanup goes on even if the worker
                // may still be running.
                m_workThread.join();
            } catch (InterruptedException e) {

            }
            m_workThread = null;
        }

        destroyImgData();
        if (m_MTHandler != null) {
            m_MTHandler.clean();
        }
    }

    /**
     * Queued like a read with no style; the worker deletes the fsId folder and each listed folder,
     * with no completion message.
     */
    public void asyncDeleteCacheFiles(int m_fsId, int[] mOtherFsids) {
        createMTHandler();
        RIDCProcessObj info = new RIDCProcessObj();
        info.m_rawImg = null;
        info.m_fsId = m_fsId;
        info.m_styleId = null;
        if (mOtherFsids != null) {
            info.mOtherFsids = Arrays.copyOf(mOtherFsids, mOtherFsids.length);
        } else {
            info.mOtherFsids = null;
        }
        info.m_Callback = null;

        addDelete(info);
    }

    /**
     * Deletes on the calling thread, bypassing the queues. An exception stops the loop, so later
     * ids in the list are skipped.
     */
    public void syncRemoveCacheFiles(int[] fsIdList) {
        if (fsIdList == null) {
            return;
        }

        try {
            for (int fsId : fsIdList) {
                String dirSubPath = getRIDCSubDir(fsId);
                String strDirPath = m_strDirPath + dirSubPath;
                APLDiskDataCache.deleteDir(new File(strDirPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
