/*
 * Base screen for the app's activities. It pins the text scale to 1.0 and sets the status bar icon
 * style from night mode or from an override. It recreates itself when night mode flips, and it
 * carries the display-cutout check across state saves under "has_display_cutout". Subclasses call
 * setupAdView to show a banner or to hide it for subscribers. They also use the permission
 * helpers, whose permission sets depend on the API level: media permissions from API 33,
 * user-selected access added from API 34, and legacy storage permissions below that.
 */
package app.base;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Build.VERSION.SDK_INT;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalsario.ai.R;

import ads.AdmobManager;
import ai.apicalls.BannerLayoutHelper;
import app.image.ImageUtils;
import app.permission.SubscriptionManager;
import app.router.Navigator;
import app.ui3.StatusBarUtils;
import toast.ToastUtils;
import view.DarkModeOffEvent;
import view.TextViewCreator;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * When null, onAttachedToWindow derives the light status bar setting from night mode, choosing
     * light outside night mode; a set value overrides that.
     */
    public Boolean lightStatusBar = null;
    /** cleared by screens that place their own views below the status bar */
    protected boolean fitStatusBar = true;
    /**
     * Set to this activity in onCreate and null before that.
     */
    protected Context context;
    /**
     * Night mode as of the last onCreate or configuration change; onConfigurationChanged compares
     * against it to detect a switch.
     */
    protected boolean nightMode;
    /** cleared by screens that run before the app's features are set up (welcome, onboarding) */
    protected boolean baseFeatureEnabled = true;
    /** cleared once a screen has been created before */
    protected boolean mFirstCreate = true;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lightStatusBar == null) {
            StatusBarUtils.INSTANCE.setLightStatusBar(getWindow(), !ImageUtils.isNightMode(this));
        } else {
            StatusBarUtils.INSTANCE.setLightStatusBar(getWindow(), lightStatusBar);
        }
    }

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        this.context = this;
        resetFontScale();
        nightMode = ImageUtils.isNightMode(context);
        // Restores the result that onSaveInstanceState stored, so a recreated screen reuses the
        // saved cutout check.
        if (s != null) {
            StatusBarUtils.INSTANCE.setCutoutCached(s.getBoolean("has_display_cutout"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("has_display_cutout", StatusBarUtils.INSTANCE.hasDisplayCutout(getWindow()));
    }

    //重置字体大小
    private void resetFontScale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // Edits the shared Configuration in place and sets the sp-to-pixel factor to plain
        // density, so text sized in sp ignores the system font size. Example: fontScale 1.3 on
        // density 3.0 gives scaledDensity 3.0, not 3.9.
        if (1.0f != configuration.fontScale) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            configuration.fontScale = 1.0f;
            metrics.scaledDensity = configuration.fontScale * metrics.density;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real night-mode flip triggers recreate. The posted event is a TextViewCreator
        // when night mode is now on and a DarkModeOffEvent when it is off.
        if (nightMode != ImageUtils.isNightMode(context)) {
            recreate();
            ToastUtils.post(ImageUtils.isNightMode(context) ? new TextViewCreator() : new DarkModeOffEvent());
        }
        nightMode = ImageUtils.isNightMode(context);
    }

    /**
     * Does nothing unless the layout has R.id.layout_ad. When that container exists and the user
     * is not subscribing, R.id.aciv_remove must exist too, since its listener is set without a
     * null check.
     */
    protected void setupAdView() {
        final ViewGroup adParent = findViewById(R.id.layout_ad);
        if (adParent == null) {
            return;
        }
        if (SubscriptionManager.INSTANCE.isSubscribing(this)) {
            adParent.setVisibility(View.GONE);
        } else {
            AdmobManager.getInstance().loadBanner(context);
            // The remove button opens the subscription page with source 99.
            findViewById(R.id.aciv_remove).setOnClickListener(this::onUpgradeClick);
            BannerLayoutHelper.layoutBannerView(this, findViewById(R.id.aciv_remove));
            AdmobManager.getInstance().bindBanner(this, adParent);
        }
    }

    //显示内购界面
    protected void openSubscribePage(int from) {
        // The from value travels under the route's extra_from_where key.
        new Navigator.NavigationBuilder("/feature/photo/subscribe").withInt("extra_from_where", from).build().navigateFrom(this);
    }

    /**
     * Empty by default; subclasses override it to handle clicks on views that use this activity as
     * their listener.
     */
    @Override
    public void onClick(View v) {
    }

    private void onUpgradeClick(View view) {
        openSubscribePage(99);
    }

    /**
     * A checkSelfPermission result of 0 is PERMISSION_GRANTED. API 34+ needs both
     * READ_MEDIA_IMAGES and READ_MEDIA_VISUAL_USER_SELECTED, API 33 needs only READ_MEDIA_IMAGES,
     * and older versions need both legacy storage permissions.
     */
    protected boolean hasImagePermissions() {
        return SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? !(ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES) != 0 || ContextCompat.checkSelfPermission(this, READ_MEDIA_VISUAL_USER_SELECTED) != 0) :
                (SDK_INT == Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES) == 0
                        : ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == 0 && ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == 0);
    }

    /**
     * Looser than hasImagePermissions on API 34+: READ_MEDIA_VISUAL_USER_SELECTED alone is enough,
     * and so is images plus video. API 33 needs images and video; older versions need both legacy
     * storage permissions.
     */
    protected boolean hasStoragePermissions() {
        return SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? !((ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES) != 0 || ContextCompat.checkSelfPermission(this, READ_MEDIA_VIDEO) != 0) && ContextCompat.checkSelfPermission(this, READ_MEDIA_VISUAL_USER_SELECTED) != 0) :
                (SDK_INT == Build.VERSION_CODES.TIRAMISU ? !(ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES) != 0 || ContextCompat.checkSelfPermission(this, READ_MEDIA_VIDEO) != 0)
                        : ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == 0 && ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == 0);
    }

    /**
     * Asks only when hasStoragePermissions is false, requesting the same set that check uses on
     * this API level. The answer arrives in onRequestPermissionsResult with request code 100.
     */
    protected void requestStoragePermissions() {
        if (!hasStoragePermissions()) {
            if (SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityCompat.requestPermissions(this, new String[]{READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_VISUAL_USER_SELECTED}, 100);
            } else if (SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[]{READ_MEDIA_IMAGES, READ_MEDIA_VIDEO}, 100);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /** Whether the window hides the status bar (FLAG_FULLSCREEN). */
    public boolean isFullscreen() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Adds or clears FLAG_FULLSCREEN, the flag that isFullscreen reads.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * On displays with a cutout the fullscreen flag is dropped so the status bar shows; without a
     * cutout the window flags stay as they are.
     */
    protected void clearDisplayCutoutFlag() {
        if (StatusBarUtils.INSTANCE.hasDisplayCutout(getWindow())) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
