/*
 * Runs a worker thread that takes queued objects in FIFO order and passes each to the listener's
 * processData and then postResult. Producers call addData. clearQueue drops pending items through
 * clearResult, and finish stops the loop, hands pending items to destroyEntity and joins. The
 * queue list is the lock, the wait/notify monitor and a marker entry: unInitVariant queues it so
 * that uninitThreadVariant runs in order with the data, and the next real item runs
 * initThreadVariant again.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.util.ArrayList;

public class ProcessThread extends Thread {
    // 消息队列
    private final ArrayList<Object> m_reqQueue = new ArrayList<Object>();
    /**
     * Written under the queue lock in finish and read without it by the loop, hence volatile.
     */
    private volatile boolean mStop = false;
    /**
     * True between initThreadVariant and uninitThreadVariant, so uninit runs at most once per
     * init.
     */
    private volatile boolean m_bInitialized = false;

    /**
     * Every callback except processData defaults to a no-op. clearResult and destroyEntity run on
     * the caller's thread while it holds the queue lock.
     */
    public static abstract class ProcessListener {

        public void initThreadVariant() {
        }

        public void uninitThreadVariant() {
        }

        public abstract void processData(Object data);

        public void postResult(Object data) {
        }

        public void destroyEntity(Object data) {
        }

        public void clearResult(Object data) {
        }
    }

    private ProcessListener m_procListener;

    public ProcessThread(ProcessListener listener) {
        m_procListener = listener;
    }

    private void clearInit() {
        if (m_bInitialized) {
            // Read once so the null check and the call see the same listener, since run clears the
            // field on exit.
            ProcessListener listener = m_procListener;
            if (listener != null) {
                listener.uninitThreadVariant();
            }
        }
        m_bInitialized = false;
    }

    private void clearResult(Object data) {
        ProcessListener listener = m_procListener;
        if (listener != null) {
            listener.clearResult(data);
        }
    }

    private void destroyEntity(Object data) {
        ProcessListener listener = m_procListener;
        if (listener != null) {
            listener.destroyEntity(data);
        }
    }

    private void postResult(Object data) {
        ProcessListener listener = m_procListener;
        if (listener != null) {
            listener.postResult(data);
        }
    }

    private void processData(Object data) {
        ProcessListener listener = m_procListener;
        if (listener != null) {
            listener.processData(data);
        }
    }

    public void addData(Object data) {
        synchronized (m_reqQueue) {
            m_reqQueue.add(data); // 加入请求队列
            m_reqQueue.notifyAll(); // 唤醒
        }
    }

    public void clearQueue() {
        synchronized (m_reqQueue) {
            while (m_reqQueue.size() > 0) {
                Object data = m_reqQueue.remove(0);
                // Null and marker entries are dropped with no callback.
                if (data != null && data != m_reqQueue) {
                    clearResult(data);
                }
            }
            m_reqQueue.notifyAll(); // 唤醒
        }
    }

    /**
     * Must not be called from the worker itself, because join would then wait on its own thread
     * forever. An interrupt during join is ignored, so this can return before the thread ends.
     */
    public void finish() {
        synchronized (m_reqQueue) {
            mStop = true; // 修改为停止状态
            while (m_reqQueue.size() > 0) {
                Object data = m_reqQueue.remove(0);
                if (data != null && data != m_reqQueue) {
                    destroyEntity(data);
                }
            }

            m_reqQueue.notifyAll(); // 唤醒
        }

        try {
            join();
        } catch (InterruptedException ignored) {
        }
    }


    /**
     * Reads the size outside the lock, so the count may already be stale.
     */
    public int getQueueSize() {
        return m_reqQueue.size();
    }

    public void run() {

        ProcessListener listener = m_procListener;
        if (listener != null) {
            listener.initThreadVariant();
            m_bInitialized = true;
        }

        while (!mStop) {
            Object data; // 当前的请求
            // 查看请求队列中是否有请求
            synchronized (m_reqQueue) {
                if (m_reqQueue.isEmpty()) // 队列空,则继续等待
                {
                    // Re-checked under the lock, because finish sets mStop under the same lock;
                    // this means the loop cannot start waiting after the stop notification.
                    if (mStop)
                        break;
                    try {
                        m_reqQueue.wait();
                    } catch (InterruptedException ignored) {
                    }
                    // Loops back so a stop request, or a wake-up from clearQueue, is re-checked
                    // before taking an item.
                    continue;
                }

                data = m_reqQueue.remove(0); // 取出请求
            }

            // Re-runs init for the first item after a marker caused uninit.
            if (!m_bInitialized) {
                ProcessListener currentListener = m_procListener;
                if (currentListener != null) {
                    currentListener.initThreadVariant();
                    m_bInitialized = true;
                }
            }

            if (data == m_reqQueue) {
                // 队列自身作为反初始化标记
                clearInit();
            } else {
                processData(data);

                synchronized (m_reqQueue) {
                    // Wakes other threads waiting on the queue once an item is processed, before
                    // postResult runs.
                    m_reqQueue.notifyAll();
                }
                postResult(data);
            }
        }

        clearInit();
        // Clearing the listener makes later clearQueue or finish calls skip their callbacks.
        m_procListener = null;
    }


    /**
     * The marker takes effect only after every item queued before it.
     */
    public void unInitVariant() {
        synchronized (m_reqQueue) {
            m_reqQueue.add(m_reqQueue); // 加入反初始化标记
            m_reqQueue.notifyAll(); // 唤醒
        }
    }
}
