/*
 * Activity version of the rewarded-video flow. The observers are bound to the activity's
 * lifecycle. AndroidX throws if registerForActivityResult runs once the activity is started, so
 * construct it during onCreate. handleResult reads the onResult property when it is called. The
 * init observers capture the constructor argument, so reassigning onResult affects only the
 * VideoUnlockActivity path.
 */
package ai.apicalls

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.jalsario.ai.activity.share.VideoUnlockActivity
import app.dialog.ResultDialogBase

/**
 * 激励视频弹窗结果处理
 *
 * 持有视频加载器，通过 [dialog] 控制加载中弹窗的显示/隐藏，
 * 通过 [onResult] 回调视频展示结果。
 *
 * 使用流程：
 * 1. 创建实例后调用 [loadVideo] 开始加载
 * 2. 观察加载状态：
 *    - 1（加载中）→ 显示加载弹窗
 *    - 2（加载成功）→ 展示视频
 *    - 其他（失败/超时）→ 打开 VideoUnlockActivity
 * 3. 观察展示状态：
 *    - 2 → onResult(true)
 *    - 3 → onResult(false)
 *
 * @param activity 宿主 Activity
 * @param dialog 加载中弹窗
 * @param onResult 结果回调，true=用户获得奖励
 * @see ResultDialogBase
 * @see FragmentVideoDialog Fragment 版本
 */
class RewardedVideoDialog(
    val activity: AppCompatActivity, private val dialog: Dialog, var onResult: (Boolean) -> Unit
) : ResultDialogBase(onResult) {

    /**
     * Single loader shared by loadVideo and both observers.
     */
    private val adLoader = RewardedAdLoader(activity)

    /**
     * Launcher for the fallback activity, registered while the instance is constructed.
     */
    private val result =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleResult(it)
        }

    init {
        adLoader.loadState.observe(activity, FunctionObserver<Version> {
            // Any value but 1 and 2, such as a failure, opens VideoUnlockActivity instead of
            // playing an ad.
            when (it.minor) {
                1 -> {
                    dialog.show()
                }

                2 -> {
                    adLoader.showVideoAd(activity)
                    dialog.dismiss()
                }

                else -> {

                    result.launch(Intent(activity, VideoUnlockActivity::class.java))
                    dialog.dismiss()
                }
            }
        })
        adLoader.showState.observe(activity, FunctionObserver<Version> {
            // Only 2 and 3 are handled; each reports once and then cancels the loader.
            when (it.minor) {
                2 -> {
                    onResult.invoke(true)
                    adLoader.cancelVideoLoad(activity)
                }

                3 -> {
                    onResult(false)
                    adLoader.cancelVideoLoad(activity)
                }
            }
        })
    }

    private fun handleResult(result: ActivityResult) {
        // Only RESULT_OK counts as earned; any other code, including a cancel, reports false.
        onResult.invoke(result.resultCode == Activity.RESULT_OK)
    }

    override fun loadVideo(context: Context) {
        adLoader.loadVideo(context)
    }
}
