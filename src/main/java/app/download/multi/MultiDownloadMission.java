/*
 * Combines several file downloads into one mission progress value reported over EventBus.
 * createGroup splits a percentage among files and records each one by URL. The handlers weight
 * each file's progress by its share and post the truncated sum. A sum of 100 or more, or an error
 * for a known URL, posts a DownloadEvent and calls stop. stop unregisters the mission and drops
 * its tag from ObjectCache.
 */
package app.download.multi;

import android.text.TextUtils;

import style.StyleErrorEvent;
import com.SelneTix.tools.Logger;

import download.CompleteEvent;
import download.ErrorEvent;
import download.ProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.download.event.DownloadEvent;
import mission.MissionProgressEvent;

import tasks.BaseTask;

import util.cache.ObjectCache;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.ThreadMode;

public class MultiDownloadMission {
    private final String tag;
    /**
     * Keyed by URL and shared by every group created here; a second entry with the same URL
     * replaces the first in this map, while both stay in their groups' lists.
     */
    private final ConcurrentHashMap<String, app.download.multi.DownloadTask> entities = new ConcurrentHashMap<>();
    private UUID missionId; //此任务指的整个大任务Id，非子任务id
    private int threadCount = 1;
    private int blockSize = 256;
    private boolean running = false; //总任务是否在运行

    public MultiDownloadMission(String tag, int threadCount, int blockSize) {
        this.tag = tag;
        this.threadCount = threadCount;
        this.blockSize = blockSize;
    }

    /**
     * Four significant digits for every share and weighted sum, so 100 divided by 3 becomes 33.33.
     */
    private final MathContext mathContext = new MathContext(4);
    private final BigDecimal hundred = new BigDecimal("100.00");
    private final Object lock = new Object();

    /**
     * Registration is guarded by isRegistered because EventBus rejects registering the same
     * subscriber twice; running is set even when already registered.
     */
    private void registerEventBus() {
        running = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public UUID getMissionId() {
        return missionId;
    }

    public boolean isRunning() {
        return running;
    }

    //创建Group(单个Group对应一个task), 这里会遍历列表并根据总百分比给每个子任务分配百分比
    public DownloadGroup createGroup(List<app.download.multi.DownloadTask> data, int percentSum) {
        registerEventBus();
        List<app.download.multi.DownloadTask> tasks = new ArrayList<>();
        if (Objects.nonNull(data)) {
            int total = data.size();
            if (total > 0) {
                // Worked example for percentSum 100 and three files: 100.0 divided by 3 at four
                // digits is 33.33, so the first two files get 33.33 and the last gets 100.0 minus
                // 2 times 33.33, which is 33.34, and the shares add to exactly 100.00.
                BigDecimal sumPercent = new BigDecimal(Float.toString(percentSum), mathContext);
                BigDecimal currentPercent = sumPercent.divide(new BigDecimal(Integer.toString(total)), mathContext);
                Logger.logError("multiDL-mission", "size = " + total + "总百分比 = " + percentSum + ", 每个百分比 = " + currentPercent);
                for (int i = 0; i < total; i++) {
                    app.download.multi.DownloadTask entity = data.get(i);
                    //最后一个的百分比要等于总百分比减前面百分比之和, 因为可能会出现计算无法除尽,比如会有余数0.6666666666666666，就会得到不准确的结果 99.99，而不是 100.00
                    BigDecimal percent = i == total - 1 ? sumPercent.subtract(new BigDecimal(Integer.toString(i)).multiply(currentPercent)) : currentPercent;
                    entity.setPercent(percent);
                    tasks.add(entity);
                    entities.put(entity.getUrl(), entity);
                    Logger.logError("multiDL-mission", "url = " + entity.getUrl() + ", 百分比 = " + percent);
                }
            }
        }
        // The group takes the current threadCount and blockSize, so updateParams only affects
        // groups made later and downloaders already attached to entries.
        return new DownloadGroup(tasks, threadCount, blockSize);
    }

    public void setMissionId(UUID missionId) {
        this.missionId = missionId;
    }

    /**
     * Does not clear entities or reset progress; once unregistered, this object receives no
     * further events.
     */
    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ObjectCache.getInstance().remove(tag);
        running = false;
    }

    public void updateParams(int threadCount, int blockSize) {
        this.threadCount = threadCount;
        this.blockSize = blockSize;
        if (!entities.isEmpty()) {
            for (app.download.multi.DownloadTask entity : entities.values()) {
                download.DownloadTask downloader = entity.getDownloader();
                if (null != downloader) {
                    downloader.initStats(threadCount, blockSize);
                }
            }
        }
    }

    private boolean notifyEnabled = true;

    //子任务下载完成时更新总进度, 全部完成后发送完成事件并停止任务
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveCompleteEvent(CompleteEvent event) {
        // Runs off the main thread through EventBus. The URL is matched case-insensitively here,
        // and the group's run is called while the lock is held, so its completeness check sees the
        // progress just set.
        if (Objects.nonNull(event) && !TextUtils.isEmpty(event.url) && !entities.isEmpty()) {
            BigDecimal targetProgress = new BigDecimal("0");
            //同一时间只允许一个线程更改进度条
            synchronized (lock) {
                for (app.download.multi.DownloadTask entity : entities.values()) {
                    if (event.url.equalsIgnoreCase(entity.getUrl())) {
                        entity.setProgress(100);
                        //通知该子任务的监听者
                        BaseTask taskListener = entity.getListener();
                        if (Objects.nonNull(taskListener)) {
                            taskListener.run();
                        }
                    }
                    //BigDecimal百分比(percent) = item(BigDecimal进度条) * entity.getPercent() / 100
                    BigDecimal progress = new BigDecimal(Integer.toString(entity.getProgress())).multiply(entity.getPercent(), mathContext).divide(hundred, mathContext);
                    targetProgress = targetProgress.add(progress);
                    Logger.logError("multiDL-mission", "complete : sumProgress = " + targetProgress + ",entity =" + entity.getUrl() + ",entity.getProgress = " + entity.getProgress() + ",entity.getPercent = " + entity.getPercent());
                }
            }
            // intValue truncates, so 99.99 still counts as progress; only a sum of at least 100
            // ends the mission.
            int sumProgress = targetProgress.intValue();
            if (sumProgress < 100) {
                EventBus.getDefault().post(new MissionProgressEvent(getMissionId(), this.tag, sumProgress));
            } else {
                if (notifyEnabled) {
                    EventBus.getDefault().post(new DownloadEvent(this.tag, true));
                }
                // stop runs on every sum of 100 or more, even when notifyEnabled suppresses the
                // DownloadEvent.
                stop();
            }
        }
    }

    //任一子任务下载出错，发送错误事件并停止整个任务
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveErrorEvent(ErrorEvent event) {
        // Unlike the other handlers, membership here is an exact, case-sensitive key lookup. The
        // StyleErrorEvent is sent only when a mission id has been set.
        if (Objects.nonNull(event) && !TextUtils.isEmpty(event.url) && entities.containsKey(event.url)) {
            if (notifyEnabled) {
                EventBus.getDefault().post(new DownloadEvent(this.tag, false).withError(event.error));
                if (null != getMissionId()) {
                    EventBus.getDefault().post(new StyleErrorEvent(event.error, getMissionId(), false));
                }
            }
            stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveProgressEvent(ProgressEvent event) {
        if (Objects.nonNull(event) && !TextUtils.isEmpty(event.url) && notifyEnabled) {
            // An event for a URL that is not held in entities changes nothing, but the current
            // total is still posted.
            int downloadProgress = event.info.getPercent();
            if (!entities.isEmpty()) {
                BigDecimal targetProgress = new BigDecimal("0");
                for (app.download.multi.DownloadTask entity : entities.values()) {
                    if (event.url.equalsIgnoreCase(entity.getUrl())) {
                        entity.setProgress(downloadProgress);
                    }
                    //BigDecimal百分比(percent) = item(BigDecimal进度条) * entity.getPercent() / 100
                    BigDecimal progress = new BigDecimal(Integer.toString(entity.getProgress())).multiply(entity.getPercent(), mathContext).divide(hundred, mathContext);
                    // Shares are summed before truncating. Three files at 50 with shares of
                    // 33.33 give 16.67 each, so 50 is reported.
                    targetProgress = targetProgress.add(progress);
                }
                EventBus.getDefault().post(new MissionProgressEvent(getMissionId(), this.tag, targetProgress.intValue()));
            }
        }
    }
}
