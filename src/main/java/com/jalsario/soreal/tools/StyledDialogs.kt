/*
 * Builds the app's modal dialogs: order deletion, content reports, blocking and confirm notices, a
 * per-order survey, a paid-template reminder, a feedback notice, an intro sheet, a like-feedback
 * form and video sharing. Most go through DialogUtils.buildDialog, or through an AlertDialog
 * inflated from a layout and resized to 300 dp after show(). One-time prompts are gated by boolean
 * flags in MmkvStore, keyed by file name and key. These flags are read before a prompt is shown
 * and written when the user answers or closes it. Network work runs in coroutines on the
 * Context.scope extension, a lifecycleScope or the global scope, and reports back through toasts,
 * callbacks or dismissal.
 */
package com.jalsario.soreal.tools

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.KeyboardUtils
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.AiFeatureLookup
import com.jalsario.soreal.avatar.widgets.GradientStrokeView
import com.jalsario.soreal.avatar.widgets.GradientTextView
import com.jalsario.soreal.beans.StructuredOrder
import com.jalsario.soreal.getGlobalScope
import com.jalsario.soreal.getModuleDependency
import app.avatar.AigcIntroDialogFragment
import app.res.ColorIds
import app.res.DrawableRes
import app.res.LayoutIds
import app.res.LayoutRes
import app.res.StringRes
import app.res.StyleRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.ApiHeaders
import app.ui.DialogUtils
import app.ui.cacheDownload
import app.ui.getWorkspaceDir
import app.ui.shareFile
import app.ui.EnableViewRunnable
import app.ui.FeedbackDialogGate
import app.ui.HttpRequest
import app.ui.clearAssetCache
import app.ui.createCheckboxStateDrawable
import app.ui.createGradientToggleDrawable
import app.ui.createTintedDrawable
import app.ui.createThemedRoundedDrawable
import app.ui.enableWindowBlur
import app.ui.handleBlockingNoticeConfirm
import app.ui.isNightMode
import app.ui.limitInputLength
import app.ui.sendUserAvatarImage
import app.ui.sendUserOrderSurvey
import app.ui.setAutoSizeTextRange
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import app.analytics.AnalyticsTracker
import app.log.EventLogger
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import android.util.ArrayMap
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Styled dialog builders on top of DialogUtils.
 */

fun showActionDialogById(context: Activity, actionId: Int, id: Long, fileName: String?) {
    // Resolves the numeric action id to an AiFeature; when fromId gives null, nothing is shown, so
    // unknown ids are ignored without any message.
    AiFeatureLookup.fromId(actionId)?.let { feature ->
        showActionDialog(context, feature, id, fileName)
    }
}

fun showDeleteOrderDialog(
    fragment: BaseFragment,
    order: StructuredOrder,
    onSuccess: () -> Unit,
) {
    // Delegates with the order's serial number, which appears in the message, and its numeric id,
    // which is sent to the server.
    showDeleteOrderDialogBySn(fragment, order.orderSn, order.orderId, onSuccess)
}

fun showDeleteOrderDialogBySn(
    fragment: BaseFragment,
    orderSn: String,
    id: Long,
    onSuccess: () -> Unit,
) {
    // A fragment that is not attached to a context has nothing to host the dialog, so the call
    // returns without showing anything.
    val activity = fragment.context ?: return
    DialogUtils.buildDialog(activity) {
        setMessage(activity.getString(StringRes.M, orderSn))
        setButtonResIds(StringRes.k0, StringRes.b0)
        // The button id is named id1 so it does not hide the order id captured from the outer
        // parameter, which the request below sends.
        setButtonListener { _, id1 ->
            if (id1 == DialogInterface.BUTTON_POSITIVE) {
                // Launched on the fragment's lifecycleScope, so the request and the onSuccess call
                // are cancelled if the fragment's lifecycle ends first.
                fragment.lifecycleScope.launch {
                    // The loading dialog is optional: when no module dependency is available, the
                    // request still runs, just without a progress indicator.
                    val dialog = getModuleDependency()
                        ?.createDialog(activity)
                        ?.apply {
                            show()
                        }
                    val request = HttpRequest(ApiHeaders.buildUrl("orders/delete"))
                    // The id is wrapped in a one-element long array, so the endpoint receives a
                    // list of ids even for a single order.
                    request.queryParams["ids"] = longArrayOf(id)
                    request.responseType = object : TypeToken<Boolean>() {}.type
                    // The finally block dismisses the loading dialog whether the request returns
                    // or throws, so a failed call never leaves it on screen.
                    val (code, data) = try {
                        request.request<Boolean>()
                    } finally {
                        dialog?.dismiss()
                    }
                    // A code of -1 shows the generic error toast. onSuccess runs only when the
                    // body is exactly true, so a false or null body calls nothing.
                    if (code == -1) {
                        EventLogger.instance().toast(StringRes.Y0)
                    }
                    if (data == true) {
                        onSuccess()
                    }
                }
            }
        }
    }
}

/**
 * Picks a coroutine scope for a Context. A LifecycleOwner, such as a ComponentActivity, gets its
 * lifecycleScope, which is cancelled on destroy. Any other Context, such as an application
 * context, falls back to the global scope.
 */
val Context.scope: CoroutineScope
    get() {
        return when (this) {
            is LifecycleOwner -> lifecycleScope
            else -> getGlobalScope()
        }
    }

fun showContentReportDialog(
    context: Context,
    url: String,
    token: String? = null,
    isImage: Boolean = true,
    reason: String? = null,
    orderId: Long? = null,
): AlertDialog {
    // The returned dialog is already built; the report request starts only when the positive
    // button is pressed.
    return DialogUtils.buildDialog(context) {
        setButtonListener { _, id ->
            if (id == DialogInterface.BUTTON_POSITIVE) {
                context.scope.launch {
                    val request = HttpRequest(ApiHeaders.buildUrl("report/image"))
                    request.queryParams["url"] = url
                    // orderId, token and reason may be null; they are placed in the query
                    // parameters as given.
                    request.queryParams["orderId"] = orderId
                    request.queryParams["token"] = token
                    request.queryParams["reason"] = reason
                    request.responseType = object : TypeToken<Boolean>() {}.type
                    val response = request.request<Boolean>()
                    // A true body shows the success toast and a null body shows the generic error
                    // toast; a false body shows nothing.
                    if (response.second == true) {
                        EventLogger.instance().toast(StringRes.j1)
                    } else {
                        if (response.second == null) {
                            EventLogger.instance().toast(StringRes.Y0)
                        }
                    }
                }
            }
        }

        setMessageResId(if (isImage) StringRes.i1 else StringRes.k1)
        setButtonResIds(StringRes.k0, StringRes.b0)
        setWidth(270.0f)
    }
}

fun showBlockingNoticeDialog(context: Context): AlertDialog {
    return DialogUtils.buildDialog(context) {
        setMessageResId(StringRes.h1)
        // Only a positive button is set and the dialog cannot be cancelled, so the user leaves it
        // only through handleBlockingNoticeConfirm.
        setPositiveButtonResId(StringRes.g0)
        setCancelable(false)
        setButtonListener { _, id ->
            if (id == DialogInterface.BUTTON_POSITIVE) {
                handleBlockingNoticeConfirm(context)
            }
        }
    }
}

fun showFragmentConfirmDialog(fragment: BaseFragment, titleResId: Int = StringRes.I1): AlertDialog? {
    // Returns null when the fragment is detached, so callers must handle a missing dialog.
    val activity = fragment.context ?: return null
    return DialogUtils.buildDialog(activity) {
        setMessageResId(titleResId)
        setPositiveButtonResId(StringRes.e1)
        // Only the positive button clears the asset cache, and it does so before finishing the
        // activity.
        setButtonListener { _, id ->
            if (id == DialogInterface.BUTTON_POSITIVE) {
                clearAssetCache(activity)
                fragment.finishActivity()
            }
        }
        setCancelable(true)
    }.apply {
        // Cancelling the dialog also finishes the activity, but skips clearAssetCache.
        setOnCancelListener {
            fragment.finishActivity()
        }
    }
}

@SuppressLint("InflateParams")
fun showActionDialog(
    context: Activity,
    action: AiFeature,
    id: Long,
    fileName: String? = null,
) {
    // By default each AiFeature gets its own MmkvStore file, named from this prefix plus the
    // action, with the order id as key.
    val fileName = fileName ?: ("SurveyUploadRecord_" + action)
    // A stored true means this order's survey was already submitted or closed, so it is never
    // asked twice.
    if (MmkvStore.getBoolean(fileName, id.toString(), false)) {
        return
    }
    // Maps each feature to the string resource that names it inside both question texts.
    val actionName = when (action) {
        AiFeature.AiFashion -> StringRes.t0
        AiFeature.Colorize -> StringRes.U
        AiFeature.UpscaleImage2 -> StringRes.N1
        AiFeature.UpscaleVideo -> StringRes.P1
        AiFeature.TimeMachine2 -> StringRes.G1
        AiFeature.InstantAiBackground -> StringRes.P0
        AiFeature.Avatar -> StringRes.P
        AiFeature.Hairstyle -> throw NotImplementedError()
        AiFeature.Text2image -> StringRes.D1
    }
    val name = context.getString(actionName)
    val view = LayoutInflater.from(context).inflate(LayoutRes.W, null)
    view.findViewById<TextView>(ViewIds.S1).text =
        context.getString(StringRes.v1, name)
    val question2 = view.findViewById<TextView>(ViewIds.V1)
    question2.text =
        context.getString(StringRes.w1, name)
    view.background =
        createThemedRoundedDrawable(context)
    // These four features ask only the first question; for them the second question, its answers
    // and the check for a second answer are all left out.
    var hasTwoTest =
        !(action == AiFeature.InstantAiBackground || action == AiFeature.UpscaleImage2 || action == AiFeature.UpscaleVideo || action == AiFeature.Colorize)
    if (!hasTwoTest) {
        question2.visibility = View.GONE;
    }
    // The dialog cannot be dismissed by back press or outside tap; only the close view or the
    // submit button ends it, through handleAnswerClick.
    val dialog = AlertDialog.Builder(context, StyleRes.a)
        .setView(view)
        .create()
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(false)
    dialog.window.enableWindowBlur()
    dialog.show()
    // Set after show(), since the dialog sizes its own window when it is shown and would replace
    // an earlier layout. The same order is used in showAiTemplatesReminder and showLikeDialog.
    dialog.window?.setLayout(DensityUtils.dpToPx(context, 300f), WindowManager.LayoutParams.WRAP_CONTENT)
    // Mutable boxes, so the click listener and handleAnswerClick can update the two selections; -1
    // means nothing is chosen yet.
    val selectedIndex1 = Ref.IntRef()
    selectedIndex1.element = -1
    val selectedIndex2 = Ref.IntRef()
    selectedIndex2.element = -1
    // handleAnswerClick enables submit once the required answers are picked.
    val submit = view.findViewById<TextView>(ViewIds.c2).apply {
        background = createGradientToggleDrawable()
    }
    val questions1 = arrayOf(
        view.findViewById<GradientTextView>(ViewIds.W1),
        view.findViewById<GradientTextView>(ViewIds.X1),
        view.findViewById<GradientTextView>(ViewIds.Y1)
    )
    val questions2 = arrayOf<GradientTextView>(
        view.findViewById<GradientTextView>(ViewIds.T1),
        view.findViewById<GradientTextView>(ViewIds.U1)
    )
    // One listener serves the close view, submit and every answer; handleAnswerClick tells them
    // apart by view id.
    val clickListener = View.OnClickListener { v ->
        handleAnswerClick(
            fileName,
            id,
            dialog,
            questions1,
            questions2,
            selectedIndex1,
            selectedIndex2,
            hasTwoTest,
            context,
            submit,
            v
        )
    }
    submit.setOnClickListener(clickListener)
    view.findViewById<View>(ViewIds.a2).setOnClickListener(clickListener)
    for (question in questions1) {
        question.setOnClickListener(clickListener)
    }
    for (question in questions2) {
        // Without a second question, its answers are hidden and never get the listener, so
        // selectedIndex2 stays -1.
        if (hasTwoTest) {
            question.setOnClickListener(clickListener)
        } else {
            question.visibility = View.GONE
        }
    }
}

/**
 * Routes every click in the survey dialog by view id. Answer taps update the shared selection
 * boxes and the submit state. Close and submit both store the answered flag, so the survey is not
 * shown again for this order.
 */
private fun handleAnswerClick(
    fileName: String,
    id: Long,
    dialog: AlertDialog,
    questions1: Array<GradientTextView>,
    questions2: Array<GradientTextView>,
    selectedIndex1: Ref.IntRef,
    selectedIndex2: Ref.IntRef,
    hasTwoTest: Boolean,
    context: Activity,
    submit: TextView,
    view: View?,
) {
    // A null view gives a null id, which matches no branch, so the click is ignored.
    val viewId = view?.id
    when (viewId) {
        ViewIds.a2 -> {
            // Closing without answering still stores the flag, so the survey counts as done for
            // this order.
            MmkvStore.putBoolean(fileName, id.toString(), true)
            dialog.dismiss()
        }

        ViewIds.W1,
        ViewIds.X1,
        ViewIds.Y1,
        -> {
            // Marks the tapped answer as chosen and the others as not. With two questions, picking
            // X1 (index 1) while the second selection is still -1 keeps submit disabled; picking
            // T1 afterwards enables it.
            selectedIndex1.element = selectChosenIndex(view.id, questions1)
            if (hasTwoTest) {
                submit.isEnabled = selectedIndex1.element >= 0 && selectedIndex2.element >= 0
            } else {
                submit.isEnabled = selectedIndex1.element >= 0
            }
        }

        ViewIds.T1,
        ViewIds.U1,
        -> {
            // This branch is reachable only with two questions, because the second question's
            // answers get no listener otherwise.
            selectedIndex2.element = selectChosenIndex(view.id, questions2)
            submit.isEnabled = selectedIndex2.element >= 0 && selectedIndex1.element >= 0
        }

        ViewIds.c2 -> {
            // With a single question, selectedIndex2 is sent as -1.
            sendUserOrderSurvey(id, selectedIndex1.element, selectedIndex2.element)
            dialog.dismiss()
            // Index 0 on every question asked leads to resumeActivity. For example, answers 0 and
            // 1 lead to showNoticeDialog instead.
            val arePeopleHavePhoto =
                (if (hasTwoTest) selectedIndex1.element == 0 && selectedIndex2.element == 0 else selectedIndex1.element == 0)
            if (arePeopleHavePhoto) {
                getModuleDependency()?.resumeActivity(context)
            } else {
                showNoticeDialog(context)
            }
            // The flag is written after the follow-up screen or dialog is started, before the user
            // acts on it.
            MmkvStore.putBoolean(fileName, id.toString(), true)
        }
    }
}

fun showAiTemplatesReminder(
    context: Context,
    isUnlimitedTemplates: Boolean,
    trackValue: String,
    generateCallback: () -> Unit,
) {
    // Once the user has ticked the checkbox, the stored flag skips the reminder and runs the
    // callback directly.
    if (MmkvStore.getBoolean("configFile", "image2imagePayConfirm", false)) {
        generateCallback();
        return;
    }
    val isDarkMode = context.isNightMode()
    // Inflated with a null root and attachToRoot false; the dialog supplies the parent through
    // setView.
    val binding = LayoutInflater.from(context).inflate(LayoutRes.i, null,false)
    binding.background = createGradientDrawable {
        cornerRadius = 20.0f
        cornerFlags = 15
        colors =
            intArrayOf(if (isDarkMode) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
    }
    val dialog = AlertDialog.Builder(context, StyleRes.a).setView(binding).create()
    dialog.setCanceledOnTouchOutside(false)
    dialog.window.enableWindowBlur()
    val msg = context.getString(StringRes.K0)
    // The span replaces exactly one character, the first $ in the message, with the drawable, so
    // the string resource is expected to contain a $. index + 1 is the end of that one-character
    // range.
    val index = msg.indexOf("$")
    binding.findViewById<TextView>(ViewIds.x0).text =
        SpannableString(msg).apply {
            setSpan(ImageSpan(context, DrawableRes.P, ImageSpan.ALIGN_BASELINE), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    val checkbox = binding.findViewById<CheckBox>(ViewIds.w0).apply {
        buttonDrawable = createCheckboxStateDrawable(context, isDarkMode)
        // The flag is written on every checkbox change, not on the button tap, so ticking it and
        // then choosing no still skips the reminder next time.
        setOnCheckedChangeListener { _, isChecked ->
            MmkvStore.putBoolean("configFile", "image2imagePayConfirm", isChecked)
        }
    }
    // Both buttons share this listener. generateCallback runs only for v0, and every click
    // dismisses the dialog.
    val onClick = View.OnClickListener {
        if (it.id == ViewIds.v0) {
            generateCallback();
            // The do_not_show_again value is tracked only on the yes click.
            AnalyticsTracker.instance().track("ai_templates_reminder_popup", mapOf(
                    "click" to "yes",
                    "do_not_show_again" to if (checkbox.isChecked) "yes" else "no",
                    "source" to trackValue
            ))
        } else if (it.id == ViewIds.u0) {
            AnalyticsTracker.instance().track("ai_templates_reminder_popup", mapOf(
                    "click" to "no",
                    "source" to trackValue
            ))
        }
        dialog.dismiss()
    }
    binding.findViewById<TextView>(ViewIds.v0).apply {
        // The confirm label depends on isUnlimitedTemplates.
        setText(if (isUnlimitedTemplates) StringRes.z0 else StringRes.B1)
        background = createGradientDrawable {
            colorResIds = intArrayOf(ColorIds.e)
            cornerRadius = 5.0f
            cornerFlags = 15
        }
        setOnClickListener(onClick)
    }
    binding.findViewById<TextView>(ViewIds.u0).apply {
        setOnClickListener(onClick);
        background = createGradientDrawable {
            colors = intArrayOf(if (isDarkMode)  0xFF1C1C1E.toInt() else 0xFFF2F2F2.toInt())
            cornerRadius = 5.0f
            cornerFlags = 15
        }
    }
    dialog.show()
    dialog.window?.setLayout(DensityUtils.dpToPx(context, 300f), WindowManager.LayoutParams.WRAP_CONTENT)
}

fun showNoticeDialog(context: Context)  {
    // FeedbackDialogGate decides whether this notice may appear; when it returns false, nothing is
    // shown or sent.
    if (!FeedbackDialogGate.shouldShowFeedback()) {
        return
    }
    val title = context.getString(StringRes.J0)
    // The body is two strings joined by a newline; the spans below restyle the second one.
    val body = context.getString(StringRes.H0) + "\n" + context.getString(StringRes.I0)
    val textColor = context.getColor(ColorIds.j)
    val contentLayout = LinearLayout(context).apply {
        val padding = DensityUtils.dpToPx(context, 16.0f)
        layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setPadding(padding, DensityUtils.dpToPx(context, 19.0f), padding, 0);
        gravity = Gravity.CENTER_HORIZONTAL;
        orientation = LinearLayout.VERTICAL;
        addView(
                AppCompatTextView(context).apply {
                    setTypeface(null, Typeface.BOLD)
                    gravity = Gravity.CENTER
                    setTextColor(textColor)
                    text = title
                    setAutoSizeTextRange(17, 2)
                    setPadding(padding, 0, padding, 0)
                },
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        )
        addView(
                AppCompatTextView(context).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    textSize = 13.0f
                    setLineHeight(DensityUtils.dpToPx(context, 18.0f))
                    text = SpannableString(body).apply {
                        // The spans start at the first newline, so only the text after H0 is
                        // recolored and set to 11 dip, provided H0 has no newline of its own. For
                        // example, a 20-character H0 puts both spans from index 20 to the end.
                        val endIndex = body.indexOf("\n")
                        setSpan(
                                ForegroundColorSpan(context.getColor(ColorIds.f)), endIndex,
                                body.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                                AbsoluteSizeSpan(11, true), endIndex, body.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    setTextColor(textColor)
                },
                ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, DensityUtils.dpToPx(context, 10.0f), 0, 0);
                }
        )
    }
    // The notice cannot be cancelled, so only its buttons answer it; the listener passes true to
    // sendUserAvatarImage only for the positive button.
    DialogUtils.buildDialog(context) {
        setView(contentLayout)
        setButtonResIds(
                StringRes.g0,
                StringRes.f0,
        )
        setButtonListener { _, which ->
            sendUserAvatarImage(which == DialogInterface.BUTTON_POSITIVE)
        }
        setWidth(270f)
        setCornerRadius(14f)
        setCancelable(false);
    }
}


fun showCreateAigcIntroDialog(
    fragmentManager: FragmentManager,
    pickPhotoAction: Int,
    action: () -> Unit,
) {
    // The intro shows by default for each pickPhotoAction until that key is stored false, for
    // example showCreateAIGCIntro3 for action 3; the key is not written here.
    if (MmkvStore.getBoolean("aiOrderInfo", "showCreateAIGCIntro" + pickPhotoAction, true)) {
        val intro = AigcIntroDialogFragment()
        // When the intro is shown, action waits for its close listener; otherwise action runs at
        // once.
        intro.setOnCloseListener(action)
        val bundle = Bundle()
        bundle.putInt("pickPhotoAction", pickPhotoAction)
        intro.arguments = bundle
        // The tag includes the action, for example introDialog3, so intros for different actions
        // get separate fragment tags.
        intro.show(fragmentManager, "introDialog" + pickPhotoAction)
    } else {
        action()
    }
}

fun showLikeDialog(context: Activity, type: Int, likeId: Int, isThemeDark: Boolean) {
    // Only types 0 and 1 have a title; any other type returns without showing anything.
    val title = when (type) {
        0 -> StringRes.p0
        1 -> StringRes.V0
        else -> return
    }
    // Declared before the listener so it can read them. questions and dialog are assigned later,
    // before the dialog can receive a click, and dialog only after show().
    lateinit var questions: List<GradientTextView>
    var feedBackInput: EditText? = null
    var submit: TextView? = null
    lateinit var dialog: Dialog
    val clickListener = View.OnClickListener { v ->
        when (v?.id) {
            ViewIds.W1,
            ViewIds.X1,
            ViewIds.Y1,
            ViewIds.Z1 -> {
                val question = v as? GradientTextView ?: return@OnClickListener
                // Answers toggle independently here, unlike the survey, where one choice clears
                // the others.
                question.isChosen = !question.isChosen
                // Submit needs either a chosen answer or focus in the feedback box; typed text is
                // not required.
                submit?.isEnabled = (feedBackInput?.hasFocus() ?: false) || (questions.any {
                    it.isChosen
                })
                return@OnClickListener
            }

            ViewIds.a2 -> {
                dialog.dismiss()
                return@OnClickListener
            }

            ViewIds.p1,
            ViewIds.b2 -> {
                // Tapping the feedback row or the input toggles focus; the focus listener then
                // updates submit and the keyboard.
                val needFocus = !(feedBackInput?.hasFocus() ?: false)
                if (needFocus) {
                    feedBackInput?.requestFocus()
                } else {
                    feedBackInput?.clearFocus()
                }
                return@OnClickListener
            }

            ViewIds.c2 -> {
                // Disabled at once so quick repeated taps cannot launch a second request;
                // EnableViewRunnable is posted on it after 1000 ms.
                v.isEnabled = false
                val feedback = feedBackInput?.text?.toString() ?: ""
                // Option indexes 0 to 3 follow the order of questions; 4 is added when the
                // feedback box has focus.
                val chosenQuestions = ArrayList<Int>(4)
                questions.forEachIndexed { i, gradientTextView ->
                    if (gradientTextView.isChosen) {
                        chosenQuestions.add(i)
                    }
                }
                if ((feedBackInput?.hasFocus() ?: false)) {
                    chosenQuestions.add(4)
                }
                // The text is sent as other only when the box has focus and is not empty;
                // otherwise only options are sent.
                val sendOther = (feedBackInput?.hasFocus() ?: false) && feedback.isNotEmpty()
                // Weak references let the global-scope coroutine run on without holding the
                // activity or the dialog.
                val dialogRef = WeakReference(dialog)
                val activityRef = WeakReference(context)
                // The global scope is used, so the request is not cancelled when the activity goes
                // away.
                getGlobalScope().launch {
                    val request = HttpRequest(ApiHeaders.buildUrl("userStyleLike/feedback"))
                    request.queryParams["likeId"] = likeId
                    request.queryParams["feedback"] = ArrayMap<String, Any?>(4).apply {
                        if (sendOther) {
                            put("other", feedback)
                        }
                        put("options", chosenQuestions)
                    }
                    request.responseType = object : TypeToken<String>() {}.type
                    request.request<String>()
                    // Dismissed after the request finishes, whatever its result, while the
                    // activity is still alive.
                    val activity = activityRef.get()
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        dialogRef.get()?.dismiss()
                    }
                }
                v.postDelayed(EnableViewRunnable(v), 1000)
                return@OnClickListener
            }
        }
    }
    // The string array must hold at least four entries, one per answer view.
    val answers = context.resources.getStringArray(LayoutIds.a)
    val view = LayoutInflater.from(context).inflate(LayoutRes.X, null)
    view.background =
        createThemedRoundedDrawable(context)
    view.findViewById<TextView>(ViewIds.S1).setText(title)
    val questionIds = intArrayOf(ViewIds.W1, ViewIds.X1, ViewIds.Y1, ViewIds.Z1)
    questions = ArrayList<GradientTextView>(4).apply {
        for (j in 0 until 4) {
            val question = view.findViewById<GradientTextView>(questionIds[j])
            question.text = answers[j]
            question.setOnClickListener(clickListener)
            add(question)
        }
    }
    val feedbackSend = view.findViewById<GradientStrokeView>(ViewIds.p1)
    // The feedback row's background color differs by theme.
    feedbackSend.setNormalBackgroundColor(if (isThemeDark) 0xFF2C2C2E.toInt() else 0xFFF7F7F7.toInt())
    feedbackSend.setOnClickedListener(clickListener)
    view.findViewById<ImageView>(ViewIds.a2).apply {
        val closeIcon = DrawableRes.r
        if (isThemeDark) {
            setImageDrawable(createTintedDrawable(closeIcon, 0xFFFFFFFF.toInt()))
        } else {
            setImageResource(closeIcon)
        }
        setOnClickListener(clickListener)
    }
    // Assigned after questions, so the focus listener's questions.any sees all four answers.
    feedBackInput = view.findViewById<EditText>(ViewIds.b2)?.apply {
        limitInputLength()
        setOnClickListener(clickListener)
        // Focus marks the free-text option. It highlights the row, makes the input fully opaque,
        // recomputes submit, and shows or hides the keyboard.
        setOnFocusChangeListener { _, isFocused ->
            feedbackSend.isChosen = isFocused
            alpha = if (isFocused) 1f else 0.5f
            submit?.isEnabled = feedBackInput?.hasFocus() == true || questions.any {
                it.isChosen
            }
            if (isFocused) {
                KeyboardUtils.showKeyboard(feedBackInput)
            } else {
                KeyboardUtils.hideKeyboard(feedBackInput)
            }
        }
    }
    // Assigned last; the listeners above read submit through a nullable variable, so they change
    // it only once it is set.
    submit = view.findViewById<TextView>(ViewIds.c2).apply {
        this.background = createGradientToggleDrawable()
        setOnClickListener(clickListener)
    }
    val likeDialog = AlertDialog.Builder(context, StyleRes.a)
        .setView(view)
        .create()
        .apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            this.window.enableWindowBlur()
        }
    likeDialog.show()
    likeDialog.window?.setLayout(DensityUtils.dpToPx(context, 300f), WindowManager.LayoutParams.WRAP_CONTENT)
    dialog = likeDialog
}

/**
 * Marks the entry whose id matches as chosen, clears the rest and returns the match's index. If no
 * id matches, every entry is cleared and 0 is returned.
 */
private fun selectChosenIndex(id: Int, array: Array<GradientTextView>): Int {
    var selectedIndex = 0
    array.forEachIndexed { index, value ->
        if (value.id == id) {
            selectedIndex = index
            value.isChosen = true
        } else {
            value.isChosen = false
        }
    }
    return selectedIndex
}

/**
 * Dismisses the dialog when the lifecycle is destroyed and stops observing
 * once the dialog is no longer showing.
 */
fun dismissWithLifecycle(dialog: Dialog, lifecycle: Lifecycle) {
    // A weak reference keeps the observer, which the lifecycle holds, from keeping the dialog
    // alive.
    val dialogRef = WeakReference(dialog)
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            dialogRef.get()?.dismiss()
        }
        override fun onResume(owner: LifecycleOwner) {
            // The observer is removed only on a resume that finds the dialog closed, so it stays
            // registered until then.
            if (dialogRef.get()?.isShowing == false) {
                lifecycle.removeObserver(this)
            }
        }
    })
}

/**
 * Shares a result video: it is fetched into the workspace (or taken from there when already
 * fetched) behind the loading dialog, then offered to the apps that take videos. The bitmap and
 * isTransparent describe the video's first frame and are not needed to share it.
 */
fun showVideoDialog(activity: Activity, videoUrl: String, bitmap: Bitmap?, isTransparent: Boolean) {
    // An empty URL returns without a loading dialog or an error toast.
    if (videoUrl.isEmpty()) return
    // For an Activity that is a LifecycleOwner, this runs on its lifecycleScope, so leaving the
    // screen cancels the download.
    activity.scope.launch {
        val dialog = getModuleDependency()?.createDialog(activity)?.apply { show() }
        // As in order deletion, finally dismisses the loading dialog even if the download throws.
        val file = try {
            cacheDownload(videoUrl, getWorkspaceDir())
        } finally {
            dialog?.dismiss()
        }
        // A null file, meaning no downloaded file, shows the generic error toast.
        if (file == null) {
            EventLogger.instance().toast(StringRes.Y0)
        } else {
            shareFile(activity, file, "video/*")
        }
    }
}
