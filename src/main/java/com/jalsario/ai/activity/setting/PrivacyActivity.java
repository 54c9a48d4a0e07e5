/*
 * Shows privacy settings: a close button, a link to the privacy policy web page, and either a GDPR
 * consent switch or a CCPA opt-out switch depending on the user's region. initViews binds the
 * clicks and looks up the rows, then initConsent reveals at most one row. The GDPR check comes
 * first, so the CCPA row can appear only outside the GDPR region. Each switch saves its choice and
 * applies it through the consent helpers.
 */
package com.jalsario.ai.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import feature.FeatureService;
import privacy.ConsentChecker;

import app.base.BaseActivity;
import app.route.Router;
import app.state.ImageFormat;
import app.router.Navigator;
import app.loading.DebouncedClickListener;

import toast.ToastUtils;

import com.SelneTix.tools.PreferenceHelper;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.LineInfoView;

import ai.apicalls.ConsentManager;

@Route(path = "/feature/photo/privacy")
public class PrivacyActivity extends BaseActivity {

    LineInfoView gdprInfo;
    LineInfoView ccpaInfo;

    AppCompatTextView ccpaDeleteText;

    ConsentChecker consentService;

    /**
     * Set while code changes the GDPR switch, so the switch's listener does not start another
     * consent request.
     */
    private boolean updatingGdprSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.activity_privacy);
        initViews();
        initConsent();
    }


    protected void initViews() {
        TextView tvTitle = findViewById(R.id.actv_title);
        tvTitle.setText(R.string.setting_privacy_policy);
        initClickListeners();
        gdprInfo = findViewById(R.id.liv_gdpr);
        ccpaInfo = findViewById(R.id.liv_ccpa);
        ccpaDeleteText = findViewById(R.id.actv_ccpa_delete);
    }


    private void initClickListeners() {
        // One debounced listener, constructed with 1000, serves both the close view and the
        // privacy-policy view.
        DebouncedClickListener clickListener = new DebouncedClickListener(1000) {
            @Override
            @SuppressLint({"NonConstantResourceId"})
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.aciv_close:
                        closeActivity();
                        break;
                    case R.id.liv_privacy:
                            // Opens the web view route with the policy title and URL passed as
                            // string extras.
                            new Navigator.NavigationBuilder("/feature/photo/webview")
                                .withString("extra_web_title", PrivacyActivity.this.getString(R.string.setting_privacy_policy))
                                .withString("extra_web_url", ImageFormat.getPrivacyUrl())
                                .build().navigateFrom( PrivacyActivity.this);
                        break;
                    default:break;
                }
            }
        };

        findViewById(R.id.aciv_close).setOnClickListener(clickListener);
        findViewById(R.id.liv_privacy).setOnClickListener(clickListener);
    }


    protected void initConsent(){
        boolean isGdpr = ConsentManager.isGdprRegion();

        if (isGdpr) {
            gdprInfo.setVisibility(View.VISIBLE);
            gdprInfo.setClickable(false);
            // The consent service is fetched lazily through the router; if none is returned, the
            // switch starts unchecked and toggling it only flips the switch.
            if (consentService == null) {
                FeatureService infoService = Router.INSTANCE.navigateTo("/sdk/featureSdk");
                if (infoService != null) {
                    consentService = infoService.createFeature();
                }
            }
            gdprInfo.getSwitchCompat().setChecked(consentService != null && consentService.hasVendorConsent(this));
            gdprInfo.getSwitchCompat().setOnCheckedChangeListener((compoundButton, b) -> {
                // A toggle in either direction opens the consent request, and the switch is then
                // set to the answer rather than to what the user tapped.
                if (consentService != null && !updatingGdprSwitch) {
                    consentService.requestConsent(this, true, (agreed) -> {
                        updatingGdprSwitch = true;
                        gdprInfo.getSwitchCompat().setChecked(agreed);
                        updatingGdprSwitch = false;
                        // Marks the first GDPR prompt as already shown.
                        PreferenceHelper.putBoolean(this, "file_GDPR", "gdpr_first_shown", false);
                        return null;
                    });
                }
            });
        } else if (ConsentManager.isUsUser()){
            ccpaInfo.setVisibility(View.VISIBLE);
            ccpaInfo.setClickable(false);

            ccpaDeleteText.setOnClickListener(view -> {
                showCcpaDeleteMessage();
            });

            // The stored default is true, meaning selling is allowed. The switch is checked when
            // selling is not allowed, so it shows the opt-out, and the delete text appears only
            // while opted out.
            boolean sellAllow = PreferenceHelper.getBoolean( this,"file_GDPR","ccpa_sell_allow",true);
            ccpaInfo.getSwitchCompat().setChecked(!sellAllow);
            ccpaDeleteText.setVisibility(sellAllow?View.GONE:View.VISIBLE);
            ccpaInfo.getSwitchCompat().setOnCheckedChangeListener((compoundButton, b) -> {
                // Checking the switch opts out by storing false and revealing the delete text;
                // unchecking reverses both. In either case the stored choice is applied at once.
                if(b){
                    ccpaDeleteText.setVisibility(View.VISIBLE);
                    PreferenceHelper.putBoolean(this,"file_GDPR","ccpa_sell_allow",false);
                }else{
                    ccpaDeleteText.setVisibility(View.GONE);
                    PreferenceHelper.putBoolean(this,"file_GDPR","ccpa_sell_allow",true);
                }
                ConsentManager.applyConsent(this);
            });
        }
    }

    private void showCcpaDeleteMessage() {
        ToastUtils.showToast(R.string.setting_ccpa_delete_message);
    }

    private void closeActivity() {
        finish();
    }

}
