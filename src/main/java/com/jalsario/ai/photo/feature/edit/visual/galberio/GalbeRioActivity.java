/*
 * Runs the face swap editing screen. It loads style category tabs, lets the user pick a predefined
 * style or a custom style made from a gallery photo, and calls ApiCallsKt to generate a result
 * from the current face image. Results are cached per style, with predefined ones in
 * likeParamsByCode under the style code and custom ones in commitResultsByCode under the code, so
 * reselecting a style shows its file without a new request. Each result reaches showResult, which
 * builds a RawImage and posts it to ActivityHandler on the main looper to swap the displayed
 * texture. On confirm, the shown result is copied to a fixed cache file and returned to the
 * caller, sometimes after the other cached results are copied to the gallery. finish is overridden
 * to release images, the temporary original file and the caches.
 */
package com.jalsario.ai.photo.feature.edit.visual.galberio;

import ai.apicalls.ApiCallsKt;

import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.image.AppPrefs;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import loading.StyleInputPopup;
import app.ui2.ChoicePopup;
import app.router.Navigator;
import app.state.AppPaths;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import toast.ToastUtils;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.NetworkUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.activity.subscribe.ExtraFeaturesInitialization;
import com.jalsario.ai.app.CommitResult;
import com.jalsario.ai.app.GalbeRioStyle;
import com.jalsario.ai.app.LikeParams;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.ai.photo.widgets.tabbar.EditTabBarLayout;
import com.jalsario.ai.photo.widgets.tabbar.TabBarBuilder;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.tools.StyledDialogsKt;

import app.dialog.ResultDialogBase;

import galberio.GalbeRioStyleAdapter;

import app.permission.SubscriptionManager;

import category.StyleCategory;

import style.StyleGroupLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

/**
 * Face Swap editing activity.
 */
@Route(path = "/feature/photo/galberio")
public class GalbeRioActivity extends GLImageActivity implements GalbeRioStyleAdapter.OnStyleActionListener {

    /* ==================== View references ==================== */
    private GLImageView touchView;
    private ImageView originalImageView;
    private EditTabBarLayout tabBar;
    private GalbeRioStyleAdapter styleAdapter;
    private ChoicePopup tipPopup;
    private StyleInputPopup stylePopup;
    private TextView customDescView;
    private TextView reportView;

    /* ==================== Core helpers ==================== */
    private SimpleLoadingDialog loadingDialog;
    /**
     * Main-looper handler shared by showResult, the tab listener and style clicks; every change to
     * the displayed image goes through its messages.
     */
    private ActivityHandler handler;
    /**
     * Passed to galbeRioNormalItemClick; an OK result from whatever it launches makes
     * onGalleryResult call generate again.
     */
    private ActivityResultLauncher<Intent> galleryLauncher;
    /**
     * Also passed to galbeRioNormalItemClick; its callback onPurchaseChecked runs the unlocked
     * generation for selectedStyle.
     */
    private ResultDialogBase subscribeRegistration;

    /* ==================== Data collections ==================== */
    /** Styles currently being displayed for the selected tab */
    private List<GalbeRioStyle> displayedStyles;
    /** Styles of the custom tab */
    private List<GalbeRioStyle> allStyles;
    /** Style category tabs */
    private List<StyleCategory> tabGroups;
    /** Cached generation results, keyed by style code */
    private HashMap<String, LikeParams> likeParamsByCode;
    /**
     * Cached generation results for custom styles, keyed by getCode rather than getStyleCode,
     * because custom and predefined styles are looked up by different keys throughout.
     */
    private HashMap<String, CommitResult> commitResultsByCode;
    /** Intensity cache for predefined styles, keyed by style code */
    private HashMap<String, Integer> intensityByCode;

    /* ==================== Transient state ==================== */
    private GalbeRioStyle selectedStyle;
    /**
     * Id of the current tab; the value "_custom_" switches clicks, generation, the description
     * text and the intensity popup to the custom-style flow.
     */
    private String selectedTabId;
    /** The generation result image that is currently displayed */
    private RawImage resultImage;
    /** Source image reference returned by the first generation */
    private String resultUrl;
    /** Local path of the original image */
    private String originalFilePath;
    /** Local path of the generation result image */
    private String resultFilePath;
    /** Whether a generation result is currently shown */
    private boolean hasResult = false;

    /**
     * The lifecycle observer is added only while no purchase token is stored. initData runs before
     * initViews because the views rely on the handler, the loading dialog and the lists it
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_swap);
        if (TextUtils.isEmpty(AppPrefs.getPurchaseToken())) {
            getLifecycle().addObserver(new ExtraFeaturesInitialization(getApplication()));
        }
        initData();
        initViews();
    }

    /**
     * When there is no face session, the activity finishes, and initViews then returns early on
     * the same check, so no view or popup is set up.
     */
    protected void initData() {
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }

        displayedStyles = new ArrayList<>();
        allStyles = new ArrayList<>();
        likeParamsByCode = new HashMap<>();
        commitResultsByCode = new HashMap<>();
        loadingDialog = new SimpleLoadingDialog(context);
        handler = new ActivityHandler(this);
        intensityByCode = new HashMap<>();

        // Launchers are registered here during onCreate, because the activity result API requires
        // registration before the activity is started.
        initLaunchers();

        // Save the original image to a local file
        Bitmap originalBitmap;
        // The edited image takes priority, so the saved file matches the image the user currently
        // sees; the original image is the fallback.
        if (MakeupEngine.faceSession.getEditedImage() == null) {
            originalBitmap = MakeupEngine.faceSession.getOriginalImage()
                    .resample2JavaBmp(Bitmap.Config.ARGB_8888);
        } else {
            originalBitmap = MakeupEngine.faceSession.getEditedImage()
                    .resample2JavaBmp(Bitmap.Config.ARGB_8888);
        }
        String fileName = ImageUtils.currentTimestamp() + ".jpg";
        String directory = AppPaths.CACHE_DIR;
        BitmapUtil.saveAsJpeg(originalBitmap, directory, fileName);
        // The path is built by plain string concatenation, so it relies on CACHE_DIR ending with a
        // separator. getSourceUrl sends this path until a generation returns a remote reference,
        // and release deletes the file.
        originalFilePath = directory + fileName;
        // The bitmap is needed only to write the JPEG, so it is recycled right away.
        ImageUtils.recycleBitmap(originalBitmap);
    }

    /** Registers all ActivityResultLauncher instances used by this Activity. */
    private void initLaunchers() {
        // Launcher whose OK result retries generation
        galleryLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onGalleryResult
        );

        // Registration whose callback reports whether generation may proceed
        subscribeRegistration = AvatarEntranceKt.getModuleDependency().createCameraPicker(
                this,
                this::onPurchaseChecked
        );
    }

    /** Creates the ChoicePopup tip popup. */
    private void initTipPopup() {
        // onIntensityChanged receives every value picked in this popup.
        tipPopup = new ChoicePopup(context, 6f, this::onIntensityChanged);
    }

    /** Initializes the category tab bar. */
    private void setupTabBar(List<StyleCategory> tabGroups) {
        // The listener only swaps the style list; selectTab in applyTabs may also drive the bar
        // directly.
        new TabBarBuilder()
                .setItems(tabGroups)
                .setLinearContainer(true)
                .setListener(new TabBarBuilder.TabBarListener<StyleCategory>() {

                    @Override
                    public void onTabSelected(StyleCategory tab) {
                        // The check on the previous id keeps a repeated selection from clearing
                        // and reloading the same list.
                        if (tab == null) return;
                        // Skip if reselecting the currently selected tab
                        if (selectedTabId != null && selectedTabId.equals(tab.getId())) {
                            return;
                        }
                        selectedTabId = tab.getId();
                        displayedStyles.clear();
                        // The tip popup is anchored to an item view of the old list, so it is
                        // closed before the list changes.
                        if (tipPopup != null) {
                            tipPopup.dismiss();
                        }

                        // Custom tab: show the custom styles;
                        // normal tab: show only styles belonging to this tab.
                        if (selectedTabId.equals("_custom_")) {
                            displayedStyles.addAll(allStyles);
                        } else {
                            displayedStyles.addAll(tab.styles);
                        }
                        styleAdapter.setStyles(displayedStyles);
                        // A MSG_SHOW_INTENSITY_POPUP still pending from a recent result is
                        // dropped, so the popup does not open over the new tab's items.
                        handler.removeMessages(ActivityHandler.MSG_SHOW_INTENSITY_POPUP);
                        updateCustomDescVisibility();
                    }

                    @Override
                    public void onTabClicked(StyleCategory feature) {
                    }
                })
                .attachTo(tabBar);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Cancel returns no result; finish still runs release.
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.aciv_confirm:
                // Confirm offers saving the extra results when hasGenerations says there are any;
                // otherwise it returns straight away.
                if (hasGenerations()) {
                    showSaveDialog();
                } else {
                    returnResult();
                }
                break;
            case R.id.tv_report:
                showResultPreview();
                break;
            default:
                break;
        }
    }

    /** Whether there are generation results to offer for saving */
    private boolean hasGenerations() {
        // Counts both caches together. More than one result means at least one is not
        // the shown one, so saving is offered. A single result counts only when the "no style"
        // entry (id -1) is selected, because then that result is not handed back by returnResult.
        int total = likeParamsByCode.size() + commitResultsByCode.size();
        // For example, one cached predefined result plus one custom result gives 2, so saving is
        // offered. A single cached result while its own style is shown gives 1 with a selected id
        // other than -1, so the activity returns directly.
        return total > 1
                || (total == 1 && styleAdapter.getSelectedId() == -1L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 14 is the one openGallery passes to the navigator, and extra_file_name
        // carries the picked photo's path.
        if (resultCode == RESULT_OK && requestCode == 14 && data != null) {
            String filePath = data.getStringExtra("extra_file_name");
            // selectedStyle is cleared so that onCommitGenerated, finding no style, fetches the
            // custom list and resolves which style the new photo created.
            selectedStyle = null;
            generateForStyle(filePath, selectedStyle);
        }
    }

    /**
     * Starts custom-style generation, querying the purchase state first when no token is stored.
     */
    private void generateForStyle(String filePath, GalbeRioStyle style) {
        // With a stored purchase token, the custom request goes out at once. Otherwise the
        // purchase state is queried first and generateIfPurchased decides.
        if (!TextUtils.isEmpty(AppPrefs.getPurchaseToken())) {
            ApiCallsKt.galbeRioCustomItemClick(this, getSourceUrl(), filePath, style, this::onCommitGenerated);
        } else {
            ApiCallsKt.queryPurchaseToken(this, is -> generateIfPurchased(filePath, style, is));
        }
    }

    /**
     * Generates a result only if the user is a subscriber.
     */
    private void generateIfPurchased(String filePath, GalbeRioStyle style, Boolean isPurchase) {
        // A non-subscriber gets a toast and no request is made.
        if (isPurchase) {
            ApiCallsKt.galbeRioCustomItemClick(this, getSourceUrl(), filePath, style, this::onCommitGenerated);
        } else {
            ToastUtils.show(R.string.purchase_billing_unavailable_hint);
        }
    }

    // ==================== Style selection callbacks ====================

    @Override
    public void onStyleClick(GalbeRioStyle style) {
        // The comparison is by reference against the adapter's selection, so tapping the selected
        // item again does nothing.
        if (style == styleAdapter.getSelectedStyle()) {
            return;
        }
        if (tipPopup != null) {
            tipPopup.dismiss();
        }

        // Clicking the "no style" option
        if (style.getId() == -1L) {
            hasResult = false;
            selectedStyle = style;
            handler.sendEmptyMessage(ActivityHandler.MSG_CANCEL_SELECTED);
            return;
        }

        // Any tab other than "_custom_" uses predefined styles, cached in likeParamsByCode under
        // getStyleCode.
        if (!selectedTabId.equals("_custom_")) {
            // Has a cached result?
            selectedStyle = style;
            LikeParams likeCache = likeParamsByCode.get(style.getStyleCode());
            // A cache entry counts only if its file still exists on disk; otherwise the style is
            // generated again.
            if (likeCache != null && likeCache.getResultFile() != null && likeCache.getResultFile().exists()) {
                showResult(likeCache.getResultFile());
            } else if (!style.getFree()) {
                // Paid style: show the reminder first
                StyledDialogsKt.showAiTemplatesReminder(context, false, getString(R.string.value_face_swap),
                        this::onFreeUnlock);
            } else {
                generate();
            }
            return;
        }

        // Custom style flow
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {    // Subscribers only
            openSubscribe();
            return;
        }

        // Opens the gallery
        if (style.getId() == -99L) {
            openGallery();
            return;
        }

        selectedStyle = style;
        // Custom styles are looked up by getCode, matching the key used by onCommitGenerated and
        // onStyleResolved.
        CommitResult cache = commitResultsByCode.get(style.getCode());
        if (cache != null && cache.getResultFile() != null && cache.getResultFile().exists()) {
            showResult(cache.getResultFile());
        } else {
            generate();
        }
    }

    @Override
    public void onStyleLongClick(GalbeRioStyle style) {
        // Entries without a code are ignored, which includes styles that have no custom code to
        // act on.
        if (style == null || TextUtils.isEmpty(style.getCode())) return;
        // Show the style popup anchored at the style's item view
        View anchor = styleAdapter.getViewForStyle(style);
        // Picking in this popup leads to onPopupSelected, then showConfirmDialog, then
        // deleteCustom for this code.
        stylePopup.show(anchor, style.getCode());
    }

    /** Handles the result of the launcher */
    private void onGalleryResult(ActivityResult result) {
        // Only an OK result retries; the retry uses whatever selectedStyle holds at that moment.
        if (result.getResultCode() == RESULT_OK) {
            generate();
        }
    }

    /** Handles the purchase check result */
    private Unit onPurchaseChecked(Boolean isPurchase) {
        // Returning null stands for Kotlin Unit in this Java lambda. Without a selected style, or
        // without a purchase, nothing happens.
        if (selectedStyle != null && isPurchase) {
            ApiCallsKt.galbeRioAfterVideoUnlock(this, getSourceUrl(), selectedStyle, this::onLikeGenerated);
        }
        return null;
    }

    public void openSubscribe() {
        // The int extra is passed unchanged to the subscribe page.
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 37)
                .build()
                .navigateFrom(this);
    }

    public void openGallery() {
        // The request code 14 set here is the one onActivityResult checks before generating from
        // the picked file.
        new Navigator.NavigationBuilder("/feature/photo/gallery")
                .withInt("extra_from_where", 7)
                .withRequestCode(14)
                .build()
                .navigateFrom(this);
    }

    /** Applies the loaded tabs. */
    private void applyTabs(List<StyleCategory> tabGroups) {
        // This closes the loading dialog opened in loadStyles.
        loadingDialog.dismiss();
        this.tabGroups = tabGroups;
        setupTabBar(tabGroups);

        // When there is more than one tab, select the second one.
        if (this.tabGroups.size() > 1) {
            tabBar.selectTab(1);
            selectedTabId = this.tabGroups.get(1).getId();
            displayedStyles.clear();
            displayedStyles.addAll(this.tabGroups.get(1).styles);
            styleAdapter.setStyles(displayedStyles);
        }
        // The first tab's styles seed allStyles, the list that the "_custom_" tab shows and that
        // mergeStyles rebuilds.
        if (this.tabGroups.get(0).styles != null && !this.tabGroups.get(0).styles.isEmpty()) {
            allStyles.addAll(this.tabGroups.get(0).styles);
        }
        updateCustomDescVisibility();
    }

    /** Handles the refreshed custom style list */
    private void onStylesFetched(List<GalbeRioStyle> styles) {
        // A null list means the request failed. The network toast appears only when the device is
        // offline; otherwise the failure is silent.
        if (styles != null) {
            mergeStyles(styles);
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(R.string.network_is_unavailable);
        }
    }

    /** Shows a two-button confirmation dialog for the given style code. */
    @SuppressLint("MissingInflatedId")
    private void showConfirmDialog(String title) {
        // The long-press popup is closed first so it does not stay over the dialog. The title
        // argument is the style code passed on from onPopupSelected.
        stylePopup.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_warning_two_buttons_title, null);
        AlertDialog dialog = builder.setView(dialogView).create();

        dialogView.findViewById(R.id.tv_cancel)
                .setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.tv_ok)
                .setOnClickListener(v -> {
                    // The delete call reports the refreshed custom list to onStylesFetched, which
                    // merges it and fixes the selection if the deleted style was selected.
                    ApiCallsKt.deleteCustom(this, title, this::onStylesFetched);
                    dialog.dismiss();
                });
        dialog.show();
    }

    private void updateCustomDescVisibility() {
        // The description shows only on the custom tab while allStyles holds two or fewer entries.
        // For example, the two placeholder entries alone show it, and adding one real style makes
        // the size 3 and hides it.
        if (allStyles.size() > 2 || !selectedTabId.equals("_custom_")) {
            customDescView.setVisibility(View.GONE);
        } else {
            customDescView.setVisibility(View.VISIBLE);
        }
    }

    // ==================== Generation callbacks ====================

    /** Shows the save dialog before the activity exits. */
    private void showSaveDialog() {
        // The tip popup is anchored to a list item, so it is closed before the dialog appears.
        tipPopup.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_save_generations, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message_content);
        tvMessage.setText(R.string.save_generations_face_swap);
        AlertDialog dialog = builder.setView(dialogView).create();

        dialogView.findViewById(R.id.tv_cancel)
                .setOnClickListener(v -> {
                    // Declining still returns the shown result; only the copies to the gallery are
                    // skipped.
                    dialog.dismiss();
                    returnResult();
                });
        dialogView.findViewById(R.id.tv_ok)
                .setOnClickListener(v -> {
                    dialog.dismiss();
                    // Saving copies files on a worker thread; the same chain ends in returnResult
                    // on the UI thread.
                    saveInBackground();
                });
        dialog.show();
    }

    /** Saves generation results to the gallery on a background thread. */
    private void saveInBackground() {
        // The loading dialog is shown on the UI thread before the worker starts and is dismissed
        // from runOnUiThread at the end of saveGenerationsToGallery.
        loadingDialog.show();
        new Thread(this::saveGenerationsToGallery).start();
    }

    /** Saves the generation results, except the selected one, to the gallery. */
    private void saveGenerationsToGallery() {
        if (!likeParamsByCode.isEmpty()) {
            for (Map.Entry<String, LikeParams> entry : likeParamsByCode.entrySet()) {
                LikeParams value = entry.getValue();
                File file = value.getResultFile();
                // The selected predefined style's result is skipped because returnResult hands it
                // back to the caller instead.
                if (selectedStyle != null
                        && !TextUtils.isEmpty(selectedStyle.getStyleCode())
                        && selectedStyle.getStyleCode().equals(entry.getKey())) {
                    continue;
                }
                if (file != null && file.exists()) {
                    // The copy keeps the cached file's name inside SAVE_DIR, so two results with
                    // the same file name would land on the same target. The media scan makes each
                    // copy visible to the gallery.
                    String savedFileName = AppPaths.SAVE_DIR + file.getName();
                    FileToolkit.copyFile(file.getAbsolutePath(), savedFileName);
                    ImageUtils.scanMediaFile(context, savedFileName);
                }
            }
        }
        if (!commitResultsByCode.isEmpty()) {
            for (Map.Entry<String, CommitResult> entry : commitResultsByCode.entrySet()) {
                CommitResult value = entry.getValue();
                if (value == null) continue;
                File file = value.getResultFile();
                // Custom results are matched by getCode, the key they were cached under, so the
                // shown custom result is skipped in the same way.
                if (selectedStyle != null
                        && !TextUtils.isEmpty(selectedStyle.getCode())
                        && selectedStyle.getCode().equals(entry.getKey())) {
                    continue;
                }
                if (file != null && file.exists()) {
                    String savedFileName = AppPaths.SAVE_DIR + file.getName();
                    FileToolkit.copyFile(file.getAbsolutePath(), savedFileName);
                    ImageUtils.scanMediaFile(context, savedFileName);
                }
            }
        }
        // Views and finish must run on the main thread, so the last step is posted back to it.
        runOnUiThread(() -> {
            loadingDialog.dismiss();
            returnResult();
        });
    }

    /** Processes the custom-style generation response. */
    private void onCommitGenerated(Pair<String, CommitResult> result) {
        // Only the first reference returned is kept; getSourceUrl then sends it for every later
        // generation instead of the local file path.
        if (resultUrl == null) {
            resultUrl = result.getFirst();
        }
        CommitResult commitResult = result.getSecond();
        // A result counts only when its file exists on disk; otherwise the toast tells an offline
        // device apart from a failed generation.
        if (commitResult == null
                || commitResult.getResultFile() == null
                || !commitResult.getResultFile().exists()) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.show(R.string.network_is_unavailable);
            } else {
                ToastUtils.show(R.string.orderGenerateFailed);
            }
        } else {
            // With a known style, the result is cached under its code right away. Without one, as
            // after a gallery pick, the style is resolved asynchronously and the result is shown
            // before that lookup finishes.
            if (selectedStyle != null) {
                commitResultsByCode.put(selectedStyle.getCode(), commitResult);
                styleAdapter.setSelectedStyle(selectedStyle, true);
            } else {
                // No style selected: resolve it from the custom style list
                ApiCallsKt.getGalbeRioCustomList(this,
                        styles -> onStyleResolved(commitResult, styles));
            }
            showResult(commitResult.getResultFile());
        }
    }

    /** Resolves the newly added style and caches the result for it. */
    private void onStyleResolved(CommitResult commitResult, List<GalbeRioStyle> styles) {
        // The style returned by findFirstNewStyle for the old and fetched lists becomes the
        // selection. If it is null, nothing is cached and the list is not merged.
        GalbeRioStyle galbeRioStyle = StyleGroupLoader.findFirstNewStyle(allStyles, styles);
        selectedStyle = galbeRioStyle;
        if (selectedStyle != null) {
            commitResultsByCode.put(selectedStyle.getCode(), commitResult);
            // Merge styles
            mergeStyles(styles);
        }
    }

    /** Processes the predefined-style generation response. */
    private void onLikeGenerated(Pair<String, LikeParams> result) {
        if (resultUrl == null) {
            resultUrl = result.getFirst();
        }

        LikeParams likeParams = result.getSecond();
        // A missing selectedStyle also counts as failure, since the result could not be keyed.
        if (likeParams == null || selectedStyle == null || likeParams.getResultFile() == null
                || !likeParams.getResultFile().exists()) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.show(R.string.network_is_unavailable);
            } else {
                ToastUtils.show(R.string.orderGenerateFailed);
            }
        } else {
            // The result is cached under getStyleCode, the same key onStyleClick,
            // onIntensityChanged and showResultPreview use.
            likeParamsByCode.put(selectedStyle.getStyleCode(), likeParams);
            showResult(likeParams.getResultFile());
        }
    }

    /** Merges the given styles into the local collection. */
    private void mergeStyles(List<GalbeRioStyle> styles) {
        // Drop the previous real styles, keeping the placeholder entries
        allStyles.removeIf(GalbeRioActivity::isRealStyle);
        // Entries with ids -1 and -99 stay in their places, and the fetched styles are appended
        // after them.
        allStyles.addAll(styles);

        // The shown list becomes allStyles whatever tab is current.
        displayedStyles.clear();
        displayedStyles.addAll(allStyles);
        styleAdapter.setStyles(displayedStyles);

        if (isSelectedInList()) {
            styleAdapter.setSelectedStyle(selectedStyle, true);
        } else {
            hasResult = false;
            // When the selection is gone, index 1 becomes selected, so allStyles needs at least
            // two entries. For example, [P1, P2, A, B] with B selected and fetched [A] becomes
            // [P1, P2, A]; B is not found, so P2 is selected and the base image comes back.
            selectedStyle = allStyles.get(1);
            styleAdapter.setSelectedStyle(selectedStyle, true);
            handler.sendEmptyMessage(ActivityHandler.MSG_CANCEL_SELECTED);
        }
        updateCustomDescVisibility();
    }

    // ==================== Image display & result handling ====================

    /**
     * Displays the generation result image via the main-thread handler.
     */
    private void showResult(File resultFile) {
        // hasResult is set here on the calling thread, while the image swap happens later on the
        // main looper.
        hasResult = true;
        resultFilePath = resultFile.getAbsolutePath();
        Bitmap bmp = BitmapUtils.decodeFile(resultFilePath);

        // The format argument 5 is passed to RawImage.createBy as is; the pixels are copied in, so
        // the bitmap can be recycled right after.
        RawImage bImage = RawImage.createBy(
                bmp.getWidth(), bmp.getHeight(), 5);
        bImage.copyBitmap(bmp);
        ImageUtils.recycleBitmap(bmp);

        // The handler owns the swap and releases the previous resultImage when it replaces it.
        Message msg = handler.obtainMessage(ActivityHandler.MSG_UPDATE_EFFECT, bImage);
        handler.sendMessage(msg);
    }

    /**
     * Returns the result image to the previous page with Activity.RESULT_OK
     * when a generation is shown, then finishes.
     */
    private void returnResult() {
        // Without a shown result, finish runs with no result set, so the caller receives
        // RESULT_CANCELED.
        if (hasResult) {
            // Copy the latest generation image under a fixed file name
            String fileName = AppPaths.CACHE_DIR + "result.jpg";
            FileToolkit.copyFile(resultFilePath, fileName);
            Intent intent = new Intent();
            intent.putExtra("extra_file_name", fileName);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /** Whether the selected style is actually on the list */
    private boolean isSelectedInList() {
        // The "no style" entry never counts, so mergeStyles always replaces it with the entry at
        // index 1.
        if (selectedStyle == null || selectedStyle.getId() == -1L) return false;
        for (GalbeRioStyle item : allStyles) {
            // Matching uses getCode, the custom key, so it needs selectedStyle to have a non-null
            // code.
            if (selectedStyle.getCode().equals(item.getCode())) {
                return true;
            }
        }
        return false;
    }

    // ==================== Report ====================

    /** Shows the content report dialog for the selected result. */
    private void showResultPreview() {
        // The predefined cache is checked first. The custom branch runs only when this whole
        // condition fails, so a style with a style code but no entry in likeParamsByCode shows
        // nothing.
        if (selectedStyle != null
                && !TextUtils.isEmpty(selectedStyle.getStyleCode())
                && !likeParamsByCode.isEmpty()) {
            LikeParams likeParams = likeParamsByCode.get(selectedStyle.getStyleCode());
            if (likeParams != null && !TextUtils.isEmpty(likeParams.getPicUrl())) {
                StyledDialogsKt.showContentReportDialog(context, likeParams.getPicUrl(),
                        likeParams.getPicUuid(), true, null, likeParams.getOrderId());
            }
        } else if (selectedStyle != null
                && !TextUtils.isEmpty(selectedStyle.getCode())
                && !commitResultsByCode.isEmpty()) {
            CommitResult commitResult = commitResultsByCode.get(selectedStyle.getCode());
            if (commitResult != null && !TextUtils.isEmpty(commitResult.getPicUrl())) {
                // Custom results pass no uuid or order id, only the picture URL.
                StyledDialogsKt.showContentReportDialog(context, commitResult.getPicUrl(),
                        null, true, null, null);
            }
        }
    }

    // ==================== Helpers & utilities ====================

    /** Releases all resources and caches. */
    private void release() {
        // Recycle the cached resultImage
        if (isImageUnused(resultImage) && (resultImage != MakeupEngine.faceSession.getEditedImage())) {
            // resultImage is destroyed unless it is the session's edited image, which belongs to
            // the session and stays alive after this screen.
            resultImage.destroyData();
            resultImage = null;
        }

        if (!TextUtils.isEmpty(originalFilePath)) {
            // This deletes the JPEG that initData wrote for upload.
            FileToolkit.deleteFile(originalFilePath);
        }

        // Clear resources
        if (allStyles != null) {
            allStyles.clear();
        }
        if (displayedStyles != null) {
            displayedStyles.clear();
        }
        if (likeParamsByCode != null) {
            likeParamsByCode.clear();
        }
        if (intensityByCode != null) {
            intensityByCode.clear();
        }
        if (commitResultsByCode != null) {
            commitResultsByCode.clear();
        }
        if (tabGroups != null) {
            tabGroups.clear();
        }
    }

    @Override
    public void finish() {
        // release runs on every call to finish, including returnResult, cancel and the failed
        // start in initData.
        release();
        super.finish();
    }

    /**
     * Returns the image reference to send for generation:
     * the one returned by the first generation, otherwise the local original path.
     */
    private String getSourceUrl() {
        // Before any generation has returned, this is the local JPEG path from initData;
        // afterwards it is the first reference the server returned.
        return resultUrl == null ? originalFilePath : resultUrl;
    }

    protected void initViews() {
        // This matches the early finish in initData and skips all view setup when there is no face
        // session.
        if (MakeupEngine.faceSession == null) {
            return;
        }

        // Title
        ((TextView) findViewById(R.id.actv_name)).setText(R.string.face_swap_title);

        // Confirm and cancel buttons
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);

        // Image containers
        originalImageView = findViewById(R.id.iv_original);
        customDescView = findViewById(R.id.tv_custom_desc);
        touchView = findViewById(R.id.edit_touchView);

        tabBar = findViewById(R.id.edit_up_tablayout);
        reportView = findViewById(R.id.tv_report);
        // The report view starts unused; the handler shows it for a result and hides it on cancel.
        reportView.setOnClickListener(this);
        SmoothRecyclerView recyclerView = findViewById(R.id.feature_items_rv);
        styleAdapter = new GalbeRioStyleAdapter(recyclerView);
        styleAdapter.setStyleListener(this);
        // Scrolling moves the item the tip popup is anchored to, so the popup is closed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (tipPopup != null) tipPopup.dismiss();
            }
        });
        ImageUtils.applyDefaultSpacing(recyclerView);

        // Bind the image view with the original image view
        bindImageView(touchView, originalImageView);

        // Tip popup and style popup
        initTipPopup();
        // Both popups must exist before loadStyles, because the tab listener and the handler reach
        // them.
        initStylePopup();

        // Compare mode
        attachTouchToggle(R.id.aciv_compare, originalImageView, findViewById(R.id.v_mask));

        // Load style data
        loadStyles();
    }

    /** Creates the style popup. */
    private void initStylePopup() {
        // This popup hands the chosen code to onPopupSelected.
        stylePopup = new StyleInputPopup(context, 0.0F,
                this::onPopupSelected);
    }

    /** Loads the style category tabs. */
    private void loadStyles() {
        // The dialog stays until applyTabs runs.
        loadingDialog.show();
        // The tabs arrive in onTabsReceived, which moves the work to the UI thread.
        StyleGroupLoader.loadStyleGroups(this, this::onTabsReceived);
    }

    private Unit onPopupSelected(String title) {
        showConfirmDialog(title);
        return null;
    }

    /** Handles an intensity change from the tip popup */
    private Unit onIntensityChanged(Integer intensity) {
        GalbeRioStyle item = styleAdapter.getSelectedStyle();
        // The "no style" entry has no code to key an intensity under.
        if (item.getId() == -1) return null;
        // The intensity is remembered per style code, so MSG_SHOW_INTENSITY_POPUP reopens the
        // popup at this value.
        intensityByCode.put(item.getStyleCode(), intensity);
        LikeParams result = likeParamsByCode.get(item.getStyleCode());
        // Feedback goes to the server only for a predefined style that already has a cached
        // result; the value is still stored without one.
        if (result != null) {
            ApiCallsKt.doLikeAction(GalbeRioActivity.this, result, intensity);
            StyledDialogsKt.showNoticeDialog(context);
        }
        return null;
    }

    /** Callback from the reminder dialog */
    private Unit onFreeUnlock() {
        generate();
        return null;
    }

    /** Starts generation for the selected style */
    private void generate() {
        // generate does nothing without a selection, for example after onStyleResolved found no
        // style.
        if (selectedStyle == null) {
            return;
        }
        if (!selectedTabId.equals("_custom_")) {
            // Predefined styles go through galbeRioNormalItemClick with both launchers, which may
            // route through onGalleryResult or onPurchaseChecked before a result reaches
            // onLikeGenerated.
            ApiCallsKt.galbeRioNormalItemClick(this, galleryLauncher, subscribeRegistration,
                    getSourceUrl(), selectedStyle, this::onLikeGenerated);
        } else {
            // Custom styles are generated with no file path, so the request relies on the style
            // itself rather than a new photo.
            generateForStyle(null, selectedStyle);
        }
    }

    private void onTabsReceived(List<StyleCategory> feature) {
        // The loader's callback thread is not assumed, so applyTabs, which touches views, is
        // posted to the UI thread.
        runOnUiThread(() -> applyTabs(feature));
    }

    /**
     * Main-thread handler that updates the displayed image and the intensity popup.
     */
    static class ActivityHandler extends Handler {

        /** Handler message: update effect */
        private static final int MSG_UPDATE_EFFECT = 261;
        /** Handler message: cancel selection */
        private static final int MSG_CANCEL_SELECTED = 291;
        /** Handler message: show the intensity tip popup */
        private static final int MSG_SHOW_INTENSITY_POPUP = 294;

        /**
         * A weak reference keeps pending or delayed messages from holding the activity after it is
         * gone.
         */
        private final WeakReference<GalbeRioActivity> activityRef;

        public ActivityHandler(GalbeRioActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GalbeRioActivity act = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (act == null || act.isFinishing()) return;
            if (msg.what == MSG_UPDATE_EFFECT) {
                RawImage version = (RawImage) msg.obj;
                if (version == null) return;
                // The old image is destroyed only when it differs from the incoming one and from
                // the session's edited image, so a shared image is never freed twice.
                if (act.isImageUnused(act.resultImage)
                        && act.resultImage != version
                        && act.resultImage != MakeupEngine.faceSession.getEditedImage()) {
                    act.resultImage.destroyData();
                }
                act.resultImage = version;
                ImageViewHelper.setImage(act.touchView, version);
                act.touchView.updateForeTexture(version, 0);
                act.resizeOverlayLayout(act.touchView, act.originalImageView );
                // The adapter selection is set again here because the selected style may have
                // changed while generation ran.
                act.styleAdapter.setSelectedStyle(act.selectedStyle, false);
                // The 500 ms delay gives the list time to settle before the popup anchors to the
                // selected view; changing tabs removes this message.
                sendEmptyMessageDelayed(MSG_SHOW_INTENSITY_POPUP, 500);
                act.reportView.setVisibility(View.VISIBLE);
            } else if (msg.what == MSG_CANCEL_SELECTED) {
                // This shows the same base image initData saved, with the edited image in
                // preference to the original.
                if (MakeupEngine.faceSession.getEditedImage() == null) {
                    ImageViewHelper.setImage(act.touchView, MakeupEngine.faceSession.getOriginalImage());
                    act.touchView.updateForeTexture(MakeupEngine.faceSession.getOriginalImage(), 0);
                } else {
                    ImageViewHelper.setImage(act.touchView, MakeupEngine.faceSession.getEditedImage());
                    act.touchView.updateForeTexture(MakeupEngine.faceSession.getEditedImage(), 0);
                }
                act.resizeOverlayLayout(act.touchView, act.originalImageView );
                act.styleAdapter.setSelectedStyle(act.selectedStyle, false);
                act.reportView.setVisibility(View.GONE);
            } else if (msg.what == MSG_SHOW_INTENSITY_POPUP) {
                String selectedCode = act.selectedStyle == null ? null : act.selectedStyle.getStyleCode();
                View selectedView = act.styleAdapter.getSelectedView();
                // The intensity popup appears only on predefined tabs, for a style with a style
                // code whose item view is on screen.
                if (selectedView != null && !TextUtils.isEmpty(selectedCode) &&
                        !TextUtils.isEmpty(act.selectedTabId) && !act.selectedTabId.equals("_custom_")) {
                    // Show the intensity popup
                    Integer intensity = act.intensityByCode.get(selectedCode);
                    if (intensity == null) {
                        // -1 is passed when no intensity has been chosen for this code yet.
                        act.tipPopup.showAt(selectedView, -1);
                    } else {
                        act.tipPopup.showAt(selectedView, intensity);
                    }
                }
            }
        }
    }

    /** Whether this is a real style (excluding the "no style" and "local album" entries) */
    private static boolean isRealStyle(GalbeRioStyle item) {
        // Ids -1 and -99 mark the placeholder entries that mergeStyles keeps and isSelectedInList
        // never treats as a real selection.
        return item.getId() != -1L && item.getId() != -99L;
    }
}
