package ai.apicalls

import adevents.AdStateListener
import adevents.VideoAdListener
import ads.AdmobManager
import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.image.AppPrefs
import app.permission.SubscriptionManager
import com.SelneTix.tools.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 激励视频广告加载器 —— 管理广告的加载、超时和展示状态
 *
 * 核心能力：
 * - [preloadVideo]：冷却期已过时重置并加载插屏广告
 * - [loadVideo]：加载激励视频，未立即就绪时 8000 ms 后超时
 * - [showVideoAd]：展示并监听播放结果
 *
 * 通过 [loadState] / [showState] 将广告生命周期暴露为 LiveData 供外部观察，
 * 状态值：1 进行中，2 成功，3 失败或超时。
 */
class RewardedAdLoader(private val activity: AppCompatActivity) : AdStateListener, VideoAdListener {

    /**
     * Observers read only minor. The first argument is 2 on the rewarded path and 3 on the
     * showVideo path.
     */
    val loadState = MutableLiveData<Version>()
    val showState = MutableLiveData<Version>()

    private var loadJob: Job? = null


    private fun isCooldownPassed(): Boolean {
        val timestamp = AppPrefs.getInterstitialTimestamp()
        // The cooldown is 1000 ms since the stored interstitial timestamp.
        return System.currentTimeMillis() - timestamp >= 1000L
    }

    private fun canLoadAd(): Boolean {
        return !SubscriptionManager.isSubscribing(activity) && isCooldownPassed()
    }



    override fun onAdEvent(eventCode: Int) {
    }

    override fun onAdShown(eventCode: Int) {

        // Callbacks act only while minor is 1, so a late or repeated callback cannot overwrite a
        // final state.
        showState.value?.let {
            if (1 == it.minor) {
                showState.value = Version(eventCode, 2)
            }
        }
    }

    override fun onShowFailed(eventCode: Int, adUnitId: String) {
        showState.value?.let {
            if (1 == it.minor) {
                showState.value = Version(eventCode, 3)
            }
        }
    }

    override fun onLoaded(eventCode: Int, adUnitId: String) {
        loadState.value?.let {
            if (1 == it.minor) {
                if (eventCode == 2) {
                    // Only event code 2 cancels the timeout; other codes still update the state.
                    loadJob?.cancel()
                }
                loadState.value = Version(eventCode, 2)
            }
        }
    }

    override fun onLoadFailed(eventCode: Int, adUnitId: String) {
        loadState.value?.let {
            if (1 == it.minor) {
                if (eventCode == 2) {
                    loadJob?.cancel()
                }
                loadState.value = Version(eventCode, 3)
            }
        }
    }

    fun preloadVideo(context: Context) {
        if (SubscriptionManager.isSubscribing(activity)) {
            return
        }

        // 冷却期已过 → 重置并重新加载插屏广告
        if (isCooldownPassed()) {
            AdmobManager.getInstance().resetInterstitial()
            AdmobManager.getInstance().loadInterstitial(context.applicationContext, null)
        }
    }

    /**
     * 加载激励视频（非实际播放）
     * 通过 [loadState] 将加载状态传递给外部观察者
     */
    fun loadVideo(context: Context) {
        // Setting minor to 1 first lets onLoaded and onLoadFailed pass their in-progress check,
        // even when they fire during loadRewardVideo.
        loadState.value = Version(2, 1)
        val load =
            AdmobManager.getInstance().loadRewardVideo(context.applicationContext, this)
        if (load) {
            // A true result means the ad is ready now, so the state becomes 2 and no timeout is
            // started.
            loadState.value = Version(2, 2)
        } else {
            // If no callback moves the state off 1 within 8000 ms, it becomes 3. The job belongs
            // to the activity's lifecycleScope and ends with it.
            loadJob = activity.lifecycleScope.launch {
                delay(8000L)
                Logger.logError("hahah", "timeout")
                loadState.value?.let {
                    if (1 == it.minor) {
                        loadState.value = Version(2, 3)
                    }
                }
            }
        }
    }

    /**
     * 仅加载插屏广告（不加载激励视频）
     */
    fun prefetchVideo(context: Context) {
        if (SubscriptionManager.isSubscribing(activity)) {
            return
        }
        AdmobManager.getInstance().loadInterstitial(context.applicationContext, null)
    }

    /**
     * 以 null 监听器调用 loadRewardVideo
     */
    fun cancelVideoLoad(context: Context) {
        AdmobManager.getInstance().loadRewardVideo(context.applicationContext, null)
    }

    /**
     * 展示已就绪的插屏广告
     * @return showInterstitial 的结果；未满足条件时为 false
     */
    fun showVideo(activity: AppCompatActivity): Boolean {
        return if (canLoadAd()) {
            if (AdmobManager.getInstance().isInterstitialReady()) {
                // Set before showInterstitial so that its callbacks pass the in-progress check;
                // showVideoAd does the same for rewarded ads.
                showState.value = Version(3, 1)
                AdmobManager.getInstance().showInterstitial(activity, this)
            } else {
                false
            }
        } else {
            false
        }
    }

    fun showVideoAd(activity: Activity) {
        showState.value = Version(2, 1)
        AdmobManager.getInstance().showRewardVideo(activity, this)
    }
}
