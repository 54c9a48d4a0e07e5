/*
 * Settings screen that sends each tapped row to another screen. About, feedback, privacy and a
 * terms web page go through router paths, while profile, coupon and the improve entry go to avatar
 * screens. onCreate sets the layout, and initViews then sets the title and attaches one shared
 * debounced listener to every row, so each ID used in bindClickListeners must exist in
 * activity_setting. The improve row keeps its layout visibility unless an asynchronous check
 * reports that it should be shown.
 */
package com.jalsario.ai.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.soreal.AvatarEntranceKt;

import app.base.BaseActivity;
import kotlin.Unit;
import app.loading.DebouncedClickListener;
import app.router.Navigator;
import app.state.ImageFormat;

/**
 * Settings screen: user profile, feedback, privacy, about,
 * terms and avatar entries.
 */
@Route(path = "/feature/photo/setting")
public class SettingActivity extends BaseActivity {

    /**
     * The View argument is not used; only the router path decides where this goes.
     */
    public void onAbout(View view) {
        new Navigator.NavigationBuilder("/feature/photo/about").
                build().navigateFrom(this);
    }

    public void onCloseSetting(View view) {
        finish();
    }

    public void onFeedback(View view) {
        new Navigator.NavigationBuilder("/feature/photo/feedback").
                build().navigateFrom(this);
    }

    public void onPrivacy(View view) {
        new Navigator.NavigationBuilder("/feature/photo/privacy").
                build().navigateFrom(this);
    }

    /**
     * WebViewActivity reads these two extra keys, and it finishes at once if the URL extra is
     * empty, so ImageFormat.getTermsUrl() must return a non-empty URL.
     */
    public void onTermsApp(View view) {
        new Navigator.NavigationBuilder("/feature/photo/webview")
                .withString("extra_web_title", getString(R.string.setting_term))
                .withString("extra_web_url", ImageFormat.getTermsUrl())
                .build().navigateFrom(this);
    }

    /**
     * Uses the inherited context field rather than this.
     */
    public void onUserProfile(View view) {
        AvatarEntranceKt.goAvatarList(context);
    }

    /**
     * Only delegates to super; nothing on this screen is refreshed when the user returns to it.
     */
    @Override
    protected void onResume(){
        super.onResume();
    }

    private void bindClickListeners() {
        // A single listener instance serves every row, so the interval given to
        // DebouncedClickListener applies across all rows, not per row.
        DebouncedClickListener clickListener = new DebouncedClickListener(1000) {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onDebouncedClick(View v) {
                // Dispatches on the clicked view's ID; an ID not listed here does nothing.
                switch (v.getId()) {
                    case R.id.liv_user_profile:
                        onUserProfile(v);
                        break;
                    case R.id.liv_feedback:
                        onFeedback(v);
                        break;
                    case R.id.liv_privacy:
                        onPrivacy(v);
                        break;
                    case R.id.liv_about:
                        onAbout(v);
                        break;
                    case R.id.liv_term:
                        onTermsApp(v);
                        break;
                    // The coupon and improve rows have no on* method and call the avatar entry
                    // points directly with this activity.
                    case R.id.avatarCoupon:
                    {
                        AvatarEntranceKt.goAvatarHome(SettingActivity.this);
                        break;
                    }
                    case R.id.liv_improve:
                    {
                        AvatarEntranceKt.goAvatarGallery(SettingActivity.this);
                        break;
                    }
                    case R.id.aciv_close: {
                        onCloseSetting(v);
                        break;
                    }
                }
            }
        };
        findViewById(R.id.liv_user_profile).setOnClickListener(clickListener);
        findViewById(R.id.liv_feedback).setOnClickListener(clickListener);
        findViewById(R.id.liv_privacy).setOnClickListener(clickListener);
        findViewById(R.id.liv_about).setOnClickListener(clickListener);
        findViewById(R.id.liv_term).setOnClickListener(clickListener);
        findViewById(R.id.avatarCoupon).setOnClickListener(clickListener);
        // The check is registered before the improve row gets its listener; its callback hands a
        // Boolean to showImproveEntry whenever the check completes.
        AvatarEntranceKt.checkShowDeleteOriginalEntrance(this,isImprove -> this.showImproveEntry(isImprove));
        findViewById(R.id.liv_improve).setOnClickListener(clickListener);
        findViewById(R.id.aciv_close).setOnClickListener(clickListener);
    }
    /**
     * Returns Unit so it fits the Kotlin function type of the callback. Only true changes
     * anything: the row is made visible, and false leaves its layout visibility as is.
     */
    private Unit showImproveEntry(Boolean isImprove){
        if(isImprove){
            findViewById(R.id.liv_improve).setVisibility(View.VISIBLE);
        }
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.activity_setting);
        initViews();
    }

    /**
     * Must run after setContentView, because both the title lookup and bindClickListeners use
     * findViewById on the inflated layout.
     */
    protected void initViews() {
        ((TextView) findViewById(R.id.actv_title)).setText(R.string.setting_title);
        bindClickListeners();
    }
}
