/*
 * Runs a rewarded-video unlock from inside a Fragment. loadVideo starts the RewardedAdLoader; its
 * loadState shows the loading dialog, plays the ad, or falls back to VideoUnlockActivity, and its
 * showState reports the outcome through onResult. Both observers use the fragment's
 * viewLifecycleOwner, which throws when the fragment has no view, so the instance must be built
 * while the view exists.
 */
package ai.apicalls

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jalsario.ai.activity.share.VideoUnlockActivity
import app.dialog.ResultDialogBase

/**
 * RewardedVideoDialog 的 Fragment 版本
 *
 * 区别在于由 Fragment 注册结果回调，并使用其 viewLifecycleOwner 进行 LiveData 观察。
 *
 * @see RewardedVideoDialog Activity 版本
 */
class FragmentVideoDialog(
    val activity: AppCompatActivity,
    dialog: Dialog,
    fragment: Fragment,
    onResult: (Boolean) -> Unit
) : ResultDialogBase(onResult) {

    /**
     * One loader per dialog; loadVideo and both observers share it.
     */
    private val adLoader = RewardedAdLoader(activity)

    /**
     * Launcher for the VideoUnlockActivity fallback, whose result reaches onResult through
     * handleResult.
     */
    private val result =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleResult(onResult, it)
        }

    init {
        adLoader.loadState.observe(fragment.viewLifecycleOwner, FunctionObserver<Version> {
            // Any minor value other than 1 or 2 opens the fallback activity; both of those paths
            // also dismiss the dialog.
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
        adLoader.showState.observe(fragment.viewLifecycleOwner, FunctionObserver<Version> {
            // Minor values other than 2 and 3 are ignored; both handled values cancel the loader
            // after reporting.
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

    private fun handleResult(onResult: (Boolean) -> Unit, result: ActivityResult) {
        // Only RESULT_OK counts as success; a cancel or any other code reports false.
        onResult.invoke(result.resultCode == Activity.RESULT_OK)
    }

    override fun loadVideo(context: Context) {
        adLoader.loadVideo(context)
    }
}
