package app.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.res.LayoutRes
import app.res.StringRes
import app.res.StyleRes
import app.res.ViewIds
import app.ui3.drawable
import com.SelneTix.tools.DensityUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class ContentLoadingDialog : DialogFragment() {
    init {
        // Called in init so the style is set before the dialog is created.
        setStyle(STYLE_NO_TITLE, StyleRes.loadingDialog)
    }

    /**
     * Create the dialog's root view for the loading layout.
     * Sets a rounded white/night drawable background for the content.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.contentLoadingDialog, container, false).apply {
            this.background = drawable {
                colors = intArrayOf(
                    if (this@ContentLoadingDialog.isFragmentInNightMode()) 0xE62B2B2B.toInt() else Color.WHITE
                )
                cornerRadius = 21.5f
                cornerFlags = 15
            }
        }
    }

    /**
     * Apply window layout constraints (prevent outside cancel) and height after starting the dialog.
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Blocks only taps outside the dialog; back presses can still cancel it.
            setCanceledOnTouchOutside(false)
            // The dialog window exists by onStart, so the layout is set here. Height is fixed at
            // 43dp.
            window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 43f))
        }
    }

    /**
     * Bind UI and alternate the loading text every 3 seconds while the fragment is RESUMED.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val loadingText = view.findViewById<TextView>(ViewIds.loadingText)
        // Alternate between the two loading messages every 3 seconds
        viewLifecycleOwner.lifecycleScope.launch {
            // The block is cancelled on pause and restarted on each resume. isOdd is reset then,
            // so loadingMessage shows first again.
            this@ContentLoadingDialog.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                var isOdd = false
                while (isActive) {
                    // The first pass shows loadingMessage; each message stays for 3 seconds.
                    loadingText.setText(if (isOdd) StringRes.loadingMessageAlternate else StringRes.loadingMessage)

                    isOdd = !isOdd
                    delay(TimeUnit.SECONDS.toMillis(3))
                }
            }
        }
    }
}
