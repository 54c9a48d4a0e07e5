/*
 * Shares loaded UserData objects through a reference-counted map, so one file is read once no
 * matter how many holders there are. The map is keyed by whether an AssetManager was given and by
 * the path. createWith and retainAlgPriData read the file on first request, store it with count 0
 * and then increment the count. recycle on a wrapper and releaseAlgPriData decrement it; whichever
 * call reaches 0 frees the native data, removes the entry and drops the map once it is empty. All
 * map access happens under the class lock.
 */
package arcsoft.aisg.dataprovider;

import android.content.res.AssetManager;

import java.util.HashMap;

public class UDWrapper {
    /**
     * Map entry holding the shared data and the number of wrappers and retain calls that currently
     * hold it.
     */
    private static class UDRefMgr{
        UserData data;
        int refCount;
    };
    private static HashMap<String, UDRefMgr> st_m_udMap = null;
    private String m_strKey = null;
    private UserData m_userDataObj = null;

    private UDWrapper() { }

    /**
     * Returns null when the file cannot be read. Nothing is stored in that case, so a later call
     * tries the read again.
     */
    public static UDWrapper createWith(AssetManager asset, String path) {
        UDWrapper reValue = null;
        String strKeyGen = generateKey(asset, path);
        synchronized (UDWrapper.class) {
            if (st_m_udMap == null) {
                st_m_udMap = new HashMap<>();
            }
            UDRefMgr mgrTmp = st_m_udMap.get(strKeyGen);
            if (mgrTmp == null) {
                UserData ud = new UserData();
                if (ud.readFileData(asset, path)) {
                    mgrTmp = new UDRefMgr();
                    mgrTmp.data = ud;
                    mgrTmp.refCount = 0;
                    st_m_udMap.put(strKeyGen, mgrTmp);
                }
            }
            if (mgrTmp != null) {
                reValue = new UDWrapper();
                reValue.m_userDataObj = mgrTmp.data;
                mgrTmp.refCount++;
                reValue.m_strKey = strKeyGen;
            }
        }
        return reValue;
    }

    /**
     * The key joins the flag and the path with the "%d-%s" format; a null path is keyed as the
     * text "null".
     */
    private static String priCreateKey(int isAsset, String path) {
        if (path == null) {
            path = "null";
        }
        return DataStyleParser.ENStrFormat("%d-%s", isAsset, path);
    }

    private static String generateKey(AssetManager asset, String path) {
        return priCreateKey((asset != null) ? 1: 0, path);
    }

    /**
     * Looks up the entry loaded through an AssetManager (flag 1) first, then the one read without
     * it (flag 0). It pairs with retainAlgPriData
     * and shares the count with wrappers of the same key.
     */
    public static void releaseAlgPriData (String path) {
        // Does nothing when neither key has an entry.
        String sKey = priCreateKey(1, path);
        synchronized (UDWrapper.class) {
            if (st_m_udMap == null) {
                return ;
            }
            UDRefMgr mgr = st_m_udMap.get(sKey);
            if (mgr == null) {
                sKey = priCreateKey(0, path);
                mgr = st_m_udMap.get(sKey);
            }
            if (mgr != null) {
                if(--mgr.refCount == 0) {
                    mgr.data.recycle();
                    st_m_udMap.remove(sKey);
                    if (st_m_udMap.size() == 0) {
                        st_m_udMap = null;
                    }
                }
            }
        }
    }

    /**
     * Works like createWith but hands out the UserData itself. Each non-null return needs one
     * releaseAlgPriData call for the same path to balance its count.
     */
    public static UserData retainAlgPriData (AssetManager asset, String path) {
        UserData reValue = null;
        String strKeyGen = generateKey(asset, path);
        synchronized (UDWrapper.class) {
            if (st_m_udMap == null) {
                st_m_udMap = new HashMap<>();
            }
            UDRefMgr mgrTmp = st_m_udMap.get(strKeyGen);
            if (mgrTmp == null) {
                UserData ud = new UserData();
                if (ud.readFileData(asset, path)) {
                    mgrTmp = new UDRefMgr();
                    mgrTmp.data = ud;
                    mgrTmp.refCount = 0;
                    st_m_udMap.put(strKeyGen, mgrTmp);
                }
            }
            if (mgrTmp != null) {
                mgrTmp.refCount++;
                reValue = mgrTmp.data;
            }
        }
        return reValue;
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
        super.finalize();
    }

    public UserData getUserData() {
        return m_userDataObj;
    }

    /**
     * Returns the holders left after this release, 0 when this wrapper freed the data itself, or
     * -1 if it was already recycled. When its map entry is gone, the wrapper frees its data
     * directly. A second call, such as the one from finalize after an explicit recycle, does
     * nothing and returns -1.
     */
    public int recycle () {
        int reFlag = -1;
        if (m_userDataObj != null) {
            boolean needRecycle = false;
            synchronized (UDWrapper.class) {
                if (st_m_udMap == null) {
                    needRecycle = true;
                } else {
                    UDRefMgr mgr = st_m_udMap.get(m_strKey);
                    if (mgr == null) {
                        needRecycle = true;
                    } else {
                        if (--mgr.refCount == 0) {
                            mgr.data.recycle();
                            st_m_udMap.remove(m_strKey);
                            if (st_m_udMap.size() == 0) {
                                st_m_udMap = null;
                            }
                        }
                        reFlag = mgr.refCount;
                    }
                }
            }
            if (needRecycle) {
                m_userDataObj.recycle();
                reFlag = 0;
            }
        }
        m_userDataObj = null;
        m_strKey = null;
        return reFlag;
    }
}
