/*
 * Single worker thread draining a FIFO queue of RequestEntity frames. addData appends and wakes
 * the worker. run takes the head under the queue lock, calls processData outside it, notifies
 * waiters on the queue, then calls postResult. Subclasses override the empty hooks, and finish
 * stops the loop, hands pending entries to destroyEntity and joins.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;

import java.util.ArrayList;

class ProcessThread extends Thread {
    public static final int AlG_REALHAIR_BIT = 1;
    public static final int AlG_FACEPAINT3D_BIT = 1<<4;

    public static final int AlG_2DSTICKER_BIT = 1<<12;
    public static final int AlG_RECORDING_BIT = 1<<8;  // 正在录制中
    /**
     * Uses the sign bit, so this value is negative as an int.
     */
    public static final int AlG_ONLYFDOL_BIT = 0x80000000; // 只进行人脸检测和人脸关键点

    public static class RequestEntity {
        RawImage rawImg;                // 原始数据
        FaceInfo faceInfo;              // 检测得到的人脸信息
        long timestamp;                 // 时间戳（用于录制）
        long nSplitPosY;                // 标记分割线位置
        boolean bNeedMakeup;            // 是否需要化妆的标识
        boolean bFrontCamera;           // 是否是前置摄像头
        /**
         * Bitwise OR of the AlG_ bit constants above; for example, AlG_REALHAIR_BIT |
         * AlG_2DSTICKER_BIT is 1 | 4096 = 4097.
         */
        int  nDoAlgMask;                // 表示要算法的组合； AlG_xxx_BIT所按位或结果
    }

    private final ArrayList<RequestEntity> m_reqQueue = new ArrayList<RequestEntity>();
    private volatile boolean mStop = false;

    protected void destroyEntity(RequestEntity entity) {

    }

    protected void processData(RequestEntity entity) {
    }

    protected void postResult(RequestEntity entity) {
    }

    protected void clearResult(RequestEntity entity) {

    }

    @Override
    public void run() {
        while (! mStop) {
            RequestEntity entity;
            synchronized (m_reqQueue) {
                if (m_reqQueue.isEmpty()) {
                    if (mStop) {
                        break;
                    }
                    try {
                        // An interrupt is ignored; continue re-checks mStop and the queue.
                        m_reqQueue.wait();
                    } catch (InterruptedException ex) {
                    }
                    continue;
                }
                entity = m_reqQueue.remove(0);
            }

            processData(entity);

            // Wakes any thread waiting on the queue now that one entry is done.
            synchronized (m_reqQueue) {
                m_reqQueue.notifyAll();
            }

            postResult(entity);
        }
    }

    public void addData(RequestEntity entity) {
        synchronized (m_reqQueue) {
            m_reqQueue.add(entity);
            m_reqQueue.notifyAll();
        }
    }

    public void finish() {
        synchronized (m_reqQueue) {
            // An entry already taken by run still gets processData and postResult before the loop
            // sees the flag and exits.
            mStop = true;
            while (m_reqQueue.size() > 0) {
                destroyEntity(m_reqQueue.remove(0));
            }
            m_reqQueue.notifyAll();
        }

        try {
            join();
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Empties the queue through clearResult, unlike finish, which uses destroyEntity, and leaves
     * the thread running.
     */
    final void clearQueue() {
        synchronized (m_reqQueue) {
            while (m_reqQueue.size() > 0) {
                RequestEntity entity = m_reqQueue.remove(0);

                // clear input data
                clearResult(entity);
            }

            m_reqQueue.notifyAll();
        }
    }

    final int getQueueSize() {
        return m_reqQueue.size();
    }
}
