/*
 * Shows a bottom-anchored dialog with a title and a scrolling wheel of strings taken from the
 * arguments, starting at a given index. Confirm dismisses the dialog and then passes the wheel's
 * selected position to the callback set with setOnIndexSelectedListener; Cancel only dismisses.
 * Callers must supply the "array" argument and set the callback before showing the dialog, since
 * onViewCreated dismisses at once without an array and the callback is not kept when the dialog is
 * recreated.
 */
package app.avatar

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.res.LayoutRes
import app.res.StyleRes
import app.res.ViewIds
import app.ui.isFragmentInNightMode
import app.ui3.createGradientDrawable
import me.simple.picker.widget.TextPickerView

class WheelPickerDialog : DialogFragment(), View.OnClickListener {

    /**
     * Receives an index into the arguments array; when it is null, confirming only closes the
     * dialog.
     */
    private var onIndexSelected: ((Int) -> Unit)? = null

    private lateinit var wheelView: TextPickerView

    /**
     * Evaluated on its first read in onViewCreated and then cached for the life of the dialog.
     */
    private val darkModeValue: Lazy<Boolean> = lazy {
        isFragmentInNightMode()
    }

    init {
        setStyle(1, StyleRes.BottomDialogTheme)
    }

    private val checkDarkTheme: Boolean
        get() = darkModeValue.value

    fun setOnIndexSelectedListener(listener: ((Int) -> Unit)?) {
        onIndexSelected = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            LayoutRes.DialogWheelPicker,
            container,
            false
        )
    }

    /**
     * The window settings come after super.onStart, where the dialog is shown: it fills the width,
     * wraps its height, sits at the bottom and ignores touches outside it.
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            setCanceledOnTouchOutside(false)
            window?.apply {
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val textCancel = view.findViewById<TextView>(ViewIds.Cancel)
        // The Cancel text color follows the cached night-mode check.
        val cancelColor = if (checkDarkTheme) 0xFFB7B7B7.toInt()
        else 0xFF424242.toInt()
        textCancel.setTextColor(cancelColor)
        textCancel.setOnClickListener(this)

        view.findViewById<TextView>(ViewIds.Confirm)
            .setOnClickListener(this)

        view.findViewById<TextView>(ViewIds.TextPick)
            .text = arguments
            ?.getString("title")

        val stringArray = arguments
            ?.getStringArray("array")
            ?.toList()
        // With no array, or when restored from saved state, this calls dismiss and returns before
        // wheelView is assigned. The listener is a plain field and is not carried over on
        // recreation.
        if (stringArray == null || savedInstanceState != null) {
            dismiss()
            return
        }

        val wheelView = view.findViewById<TextPickerView>(ViewIds.TimePicker)
        // A missing "chosen" key reads as 0, so the wheel starts at its first item.
        val chosen = arguments
            ?.getInt("chosen")
            ?: 0

        wheelView.setData(stringArray)
        // Posted, so scrollToPosition runs after setData and once the view is attached, not during this setup
        // pass.
        wheelView.post {
            wheelView.scrollToPosition(chosen)
        }
        // Stored in the field for onClick; it is assigned only on the normal path past the early
        // return.
        this.wheelView = wheelView

        // Draws the highlight behind the selected row in a theme-dependent fill with a corner
        // radius of 20.
        view.findViewById<View>(ViewIds.SelectedSolid)
            .background = createGradientDrawable {
                colors = intArrayOf(
                    if (checkDarkTheme) 0xFF000000.toInt()
                    else 0xFFFFFFFF.toInt())
                // 15: all four corners
                cornerFlags = 15
                val rectangleRadius = 20f
                cornerRadius = rectangleRadius
            }

        // The root background uses the same corner setup with its own theme-dependent fill.
        view.background = createGradientDrawable {
            colors = intArrayOf(if (checkDarkTheme) 0xFF1C1C1E.toInt() else 0xFFF2F2F2.toInt())
            cornerFlags = 15
            val contentRadius = 20f
            cornerRadius = contentRadius
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.Cancel -> {
                dismiss()
            }

            // Dismisses first, then reads the position from the wheel, which the field still
            // references, and reports it.
            ViewIds.Confirm -> {
                dismiss()
                val selectedPosition = wheelView.selectedPosition
                onIndexSelected?.invoke(selectedPosition)
            }
        }
    }
}
