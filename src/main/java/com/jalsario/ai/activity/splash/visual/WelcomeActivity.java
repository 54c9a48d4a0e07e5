/*
 * Shows the first-run consent screen. After layout, it resizes the central image to the space left
 * under the title and tips. It links to the privacy and terms web pages. On agreement it opens
 * onboarding, clears the first-run flag that SplashActivity checks, and finishes.
 */
package com.jalsario.ai.activity.splash.visual;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SelneTix.tools.DensityUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import resources.ViewIds;

import app.base.BaseActivity;
import app.image.AppPrefs;
import app.router.Navigator;
import app.state.ImageFormat;
import app.ui3.StatusBarUtils;

@Route(path = "/feature/photo/welcome")
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        baseFeatureEnabled = false;
        setContentView(R.layout.activity_welcome);
        setupCenterImage();
        afterLayoutSetup();
    }

    protected void setupCenterImage() {
        ImageView imageView = findViewById(ViewIds.iv_image_center);
        View view = findViewById(ViewIds.llyt_welcome_title);
        View imagePantimeLogo = findViewById(ViewIds.iv_image_title);
        View txtTips = findViewById(ViewIds.tv_image_desc);
        // Posting delays the sizing until after layout, when the views' heights are known.
        imageView.post(() -> fitCenterImage(imageView, view, imagePantimeLogo, txtTips));
    }

    /**
     * An empty step that runs after setupCenterImage in onCreate.
     */
    protected void afterLayoutSetup() {
    }

    private void fitCenterImage(ImageView imageView, View view, View imagePantimeLogo, View txtTips) {
        // A height of 0 means layout has not happened yet, and the image is left as it is.
        if (imageView.getHeight() > 0) {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            int viewWidth = imageView.getWidth();
            // Available height is the title container's height minus the logo, the tips text and a
            // 32 dp margin.
            int viewHeight = view.getHeight() - imagePantimeLogo.getHeight() - txtTips.getHeight() - DensityUtils.dpToPx(context, 32.0F);

            float bitmapRatio = bmpWidth * 1.0f / bmpHeight;
            float viewRatio = viewWidth * 1.0f / viewHeight;
            // The image is resized only when the space is relatively wider than the bitmap. For
            // example, a 1000×2000 bitmap (ratio 0.5) in a 600×800 space (ratio 0.75) gets height
            // 800 and width 1000·800/2000 = 400.
            if (viewRatio > bitmapRatio) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                params.height = viewHeight;
                params.width = (int) (bmpWidth * viewHeight * 1.0f / bmpHeight);
                imageView.setLayoutParams(params);
            }
        }
    }

    public void onPrivacy(View view) {
        new Navigator.NavigationBuilder("/feature/photo/webview")
                .withString("extra_web_title", getString(R.string.setting_privacy_policy))
                .withString("extra_web_url", ImageFormat.getPrivacyUrl())
                .build()
                .navigateFrom(this);
    }

    public void onTermsApp(View view) {
        new Navigator.NavigationBuilder("/feature/photo/webview")
                .withString("extra_web_title", getString(R.string.setting_term))
                .withString("extra_web_url", ImageFormat.getTermsUrl())
                .build()
                .navigateFrom(this);
    }

    public void onAgree(View view) {
        // Onboarding is started before the flag is written and the screen finishes, so the next
        // launch skips the welcome screen.
        navigateToOnboarding();
        AppPrefs.setStudioRunFirst(false);
        finish();
    }

    private void navigateToOnboarding() {
        new Navigator.NavigationBuilder("/feature/photo/onboarding").build().navigateFrom(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarUtils.INSTANCE.makeStatusBarTransparentIfCutout(getWindow());
    }
}
