/*
 * Collects a feedback message, an optional email and a feedback type, validates them, sends them
 * and closes on success. submit checks, in order, that the text is non-empty, whether an email was
 * given and whether its format is valid; an empty email goes through a confirmation dialog
 * instead. sendFeedback disables the submit view and shows a loading dialog. Both result handlers
 * re-enable and dismiss these, then close on success or stay open with an error toast.
 */
package com.jalsario.ai.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.base.BaseActivity;
import app.image.AppPrefs;
import app.loading.SimpleLoadingDialog;

import ai.apicalls.ApiCallsKt;
import openapi.OpenApi;

import toast.ToastUtils;

import com.SelneTix.tools.EmailUtils;
import com.SelneTix.tools.Logger;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;

import kotlin.Pair;
import kotlin.Unit;

@Route(path = "/feature/photo/feedback")
public class FeedbackActivity extends BaseActivity {
    private EditText feedbackEdit;
    private EditText emailEdit;
    private View submitView;
    private SimpleLoadingDialog loadingDialog;
    /**
     * Type sent with the feedback: 1, 2 or 3 from the radio group, and 1 until the user picks
     * another option.
     */
    private int feedbackType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.activity_feedback);

        initViews();
    }

    @SuppressLint({"NonConstantResourceId"})
    protected void initViews() {
        findViewById(R.id.titleLeftBack).setOnClickListener(this);
        submitView = findViewById(R.id.titleRightText);
        submitView.setOnClickListener(this);

        feedbackEdit = findViewById(R.id.feedback_activity_edit);
        RadioGroup typeGroup = findViewById(R.id.feedback_activity_btn_group);
        emailEdit = findViewById(R.id.feedback_activity_email);

        // Returns true for every editor action, so the done action submits and all other actions
        // are consumed as well.
        emailEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                submit();
            }
            return true;
        });

        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // An unmatched id leaves the previous type unchanged.
            switch (checkedId) {
                case R.id.feedback_activity_btn_bravo:
                    feedbackType = 1;
                    break;
                case R.id.feedback_activity_btn_idea:
                    feedbackType = 2;
                    break;
                case R.id.feedback_activity_btn_bug:
                    feedbackType = 3;
                    break;
                default:
                    break;
            }
        });

        loadingDialog = new SimpleLoadingDialog(context);
    }

    public void submit() {
        String content = feedbackEdit.getText().toString().trim();

        // The text is trimmed first, so input of only spaces counts as empty.
        if (content.isEmpty()) {
            ToastUtils.showToast(R.string.setting_feedback_emptyfeedback);
            feedbackEdit.requestFocus();
            return;
        }

        String email = emailEdit.getText().toString().trim();

        // An empty email is allowed after confirmation; continuing sends an empty email string.
        if (email.isEmpty()) {
            showEmptyEmailDialog(content);
            return;
        }

        if (!EmailUtils.isValidEmail(email)) {
            ToastUtils.showToast(R.string.setting_feedback_invalidemail);
            emailEdit.requestFocus();
            return;
        }

        // The keyboard is hidden only on this direct path; the dialog path sends without hiding
        // it.
        hideKeyboard();
        sendFeedback(content, email);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token; with no focused view nothing happens.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showEmptyEmailDialog(final String content) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.setting_feedback_thanks)
                .setMessage(R.string.setting_feedback_emptyemail)
                .setPositiveButton(R.string.common_continue, (dialog, which) -> {
                    sendFeedback(content, "");
                })
                .setNegativeButton(R.string.common_go_back, (dialog, which) -> {
                    emailEdit.requestFocus();
                })
                .show();
    }

    private void sendFeedback(String content, String email) {
        // Submit stays disabled until a result handler re-enables it, which blocks duplicate
        // sends.
        submitView.setEnabled(false);
        loadingDialog.show();

        // A message equal to this one fixed string calls addPointsForGoogleTester instead of
        // sending feedback, and its result goes to handleSubmitResult rather than onSendResult.
        if (content.equals("googlereview_136f1")) {
            ApiCallsKt.addPointsForGoogleTester(this, (useResult) -> handleSubmitResult(useResult));
        } else {
            OpenApi.INSTANCE.getBasicService().sendFeedback(feedbackType, content, email, "", (code, message) -> onSendCallback(code, message));
        }
    }

    /**
     * Posts the handling to the UI thread, then returns null as the Unit value that the Kotlin
     * callback type requires.
     */
    private Unit onSendCallback(Integer code, String message){
        runOnUiThread(() -> onSendResult(code, message));
        return null;
    }
    private void onSendResult(Integer code, String message) {
        Logger.logInfo("sendFeedback", code + ";" + message);
        submitView.setEnabled(true);
        loadingDialog.dismiss();
        // Code 0 means success; any other code is logged as an error and the screen stays open for
        // another try.
        if (code == 0) {
            ToastUtils.showToast(R.string.setting_feedback_thanks);
            finish();
        } else {
            Logger.logError("sendFeedback", code + ";" + message);
            ToastUtils.showToast(R.string.setting_feedback_server_error);
        }
    }

    /**
     * The first element is the result code as an Integer; the second fills the format argument of
     * the points message.
     */
    private void handleSubmitResult(Pair<?, ?> result) {
        submitView.setEnabled(true);
        loadingDialog.dismiss();
        if ((Integer) result.getFirst() == 0) {
            ToastUtils.showToast(String.format(getString(R.string.got_4_points_for_free_title), result.getSecond()));
            AppPrefs.setGoogleReviewer(true);
            finish();
        } else if ((Integer) result.getFirst() == 40020) {
            ToastUtils.showToast(R.string.setting_feedback_thanks);
            AppPrefs.setGoogleReviewer(true);
            finish();
        } else {
            ToastUtils.showToast(R.string.setting_feedback_server_error);
        }

    }

    /**
     * Every finish, including the one after a successful send, runs without a transition
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.titleLeftBack:
                // The keyboard is hidden before the screen closes.
                hideKeyboard();
                finish();
                break;
            case R.id.titleRightText:
                submit();
                break;
            default:
                break;
        }
    }
}
