/*
 * Shows a dialog with a gradient progress bar and a percentage label fed by a FlowBus channel of
 * Int values. The channel key comes from the constructor and is put in the saved state. A dialog
 * recreated through the no-argument constructor therefore gets an empty key but still reads the
 * original one back. Each published value updates both the bar and the label. The close button
 * cancels the optional job and dismisses the dialog.
 */
package app.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StyleRes
import app.res.ViewIds
import com.SelneTix.tools.DensityUtils
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.avatar.widgets.CountDownGradientProgressView
import kotlinx.coroutines.Job

/**
 * 进度打开弹框
 */
class ProgressDialogFragment(val progressMessageKey: String) : DialogFragment(),
    View.OnClickListener {

    /**
     * Gives the no-argument form needed when the fragment is recreated; the key then comes from
     * the saved state in onViewCreated.
     */
    constructor() : this("")

    /**
     * Applied only when the view is created and not saved, so a recreated dialog does not get it
     * back.
     */
    var message: String? = null
    var countPrefix: String = ""
    /**
     * Cancelled when the user taps close; this class never starts it.
     */
    var listener: Job? = null
    private lateinit var countDownGradientProgressView: CountDownGradientProgressView

    init {
        setStyle(STYLE_NO_TITLE, StyleRes.dialogTheme)
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress(progress: Int) {
        countDownGradientProgressView.gradientProgressIndicatorView.setProgressMax100(progress)
        // Example: prefix "Uploading" and progress 42 give "Uploading 42%"; with the default empty
        // prefix the text begins with a space.
        countDownGradientProgressView.countView.text = "$countPrefix $progress%"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.dialogProgress, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            setCanceledOnTouchOutside(false)
            window?.let {
                // The width is fixed at 276 dp converted to pixels and the height wraps the
                // content; the window is sized in onStart, once the dialog exists.
                it.setLayout(DensityUtils.dpToPx(context, 276F), WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("key", progressMessageKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inNightMode = isFragmentInNightMode()
        val context = view.context
        view.background = createThemedRoundedDrawable(context, 25F)
        view.findViewById<ImageView>(ViewIds.closeButton).apply {
            // In night mode the close icon is tinted white; otherwise the resource is used as is.
            if (inNightMode) {
                setImageDrawable(createTintedDrawable(DrawableRes.closeIcon, Color.WHITE))
            } else {
                setImageResource(DrawableRes.closeIcon)
            }
            setOnClickListener(this@ProgressDialogFragment)
        }
        countDownGradientProgressView = view.findViewById<CountDownGradientProgressView>(ViewIds.progressView).apply {
            countView.apply {
                textSize = 20F
                maxLines = 2
            }
        }
        message?.let { view.findViewById<TextView>(ViewIds.messageText).text = it }
        // Starts the display at 0% before any value arrives on the channel.
        updateProgress(0)
        // The saved key wins over the constructor value, which is empty after recreation.
        val key = savedInstanceState?.getString("key")?: progressMessageKey
        // Passes the view's lifecycle because the views being updated belong to this view
        // instance.
        FlowBus.getBus<Int>(key).observe(viewLifecycleOwner.lifecycle)  {
            updateProgress(it)
        }
    }


    override fun onClick(v: View?) {
        v?.let {
            when(it.id) {
                ViewIds.closeButton -> {
                    // The job is cancelled before dismissing, so closing the dialog also stops the
                    // work it tracks.
                    listener?.cancel()
                    dismiss()
                }
            }
        }
    }
}
