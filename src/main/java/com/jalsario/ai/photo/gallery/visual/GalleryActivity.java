/*
 * Shows the device's image folders in a grid, lets the user pick an image or take a photo, and
 * routes the chosen path by the extra_from_where value. onCreate binds views in initViews, then
 * initData reads the extras and calls loadFolders. The FolderLoader callback is posted to the UI
 * thread, where onFoldersLoaded picks the folder to show. Grid clicks and successful camera
 * captures both end in handleSelectedPath, which checks the face count, opens the edit route, or
 * returns the path.
 */
package com.jalsario.ai.photo.gallery.visual;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.adapter.FolderListAdapter;
import app.adapter.ImageGridAdapter;
import app.analytics.AnalyticsTracker;
import app.base.BaseActivity;
import app.gallery.FolderLoader;
import app.image.AppPrefs;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import app.music.Album;
import app.music.Track;
import app.router.Navigator;
import toast.ToastUtils;

import com.SelneTix.tools.BitmapUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.app.AIApplication;

import java.io.File;
import java.util.ArrayList;

@Route(path = "/feature/photo/gallery")
public class GalleryActivity extends BaseActivity {
    /**
     * These backing lists are handed to the adapters in initViews and are only cleared and
     * refilled, never replaced, so notifyDataSetChanged sees the new contents.
     */
    private final ArrayList<Album> folders = new ArrayList<>();
    private final ArrayList<Track> images = new ArrayList<>();
    /**
     * Decides what happens to a selected path and whether the camera button shows. It is read from
     * extra_from_where in initData, with 6 as the default in both places.
     */
    private int fromWhere = 6;


    /**
     * Together with permissionGranted, this lets onResume load folders when storage access was
     * granted while the activity was paused, for example through the settings screen opened by
     * tv_access_setting.
     */
    private boolean wasPaused = false;
    private boolean permissionGranted = false;

    private SimpleLoadingDialog loadingDialog;


    private GridView gridImages;
    private ImageView cameraButton;
    private RelativeLayout emptyLayout;
    private View folderTitleLayout;
    private View folderListLayout;
    private View emptyGalleryView;
    private View noAccessLayout;
    private TextView folderNameView;
    private ImageView folderArrow;
    private ImageGridAdapter imageAdapter;
    private FolderListAdapter folderAdapter;
    private Album currentFolder;
    /**
     * Target path of the pending camera capture, set in openCamera and read back in
     * onActivityResult.
     */
    private String cameraImagePath;
    private String templateId;
    private String groupId;

    @SuppressLint("MissingInflatedId")
    private void showRatioWarning() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        View viewRoot = LayoutInflater.from(context).inflate(R.layout.dialog_warning_ratio, null);

        android.app.AlertDialog dialog = builder.setView(viewRoot).create();
        viewRoot.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissRatioDialog(dialog, v));
        dialog.show();
    }

    @SuppressLint("MissingInflatedId")
    private void showWarning(int resId) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        View viewRoot = LayoutInflater.from(context).inflate(R.layout.dialog_warning_one_button, null);

        ((TextView) viewRoot.findViewById(R.id.tv_message_content)).setText(resId);
        android.app.AlertDialog dialog = builder.setView(viewRoot).create();
        viewRoot.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissWarningDialog(dialog, v));
        dialog.show();
    }

    /**
     * Exactly one face returns the path with RESULT_OK and closes the activity. Zero or fewer
     * faces, or more than one, each show their own warning and keep the gallery open.
     */
    private void validateFaceCount(Integer count, String newFilePath) {
        if (count <= 0) {
            showWarning(R.string.noFaceDetected);
        } else if (count > 1) {
            showWarning(R.string.moreThanOneFaceDetected);
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_file_name", newFilePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void onFaceCounted(String newFilePath, Integer count) {
        // Detection reports through a callback, so the dialog or the finish call is moved onto the
        // main thread with runOnUiThread.
        runOnUiThread(() -> validateFaceCount(count, newFilePath));
    }

    private void handleSelectedPath(String path) {
        // Rejects any path that BitmapUtils does not accept as an image, whether it came from a
        // grid pick or a camera shot.
        if (!BitmapUtils.isValidImageFile(path)) {
            ToastUtils.show(R.string.no_image_title);
            return;
        }

        if (fromWhere == 7) {
            // Check for extreme aspect ratios and show warning if needed
            if (BitmapUtil.isExtremeAspectRatio(path)) {
                showRatioWarning();
                return;
            }

            // Face detection runs only after the ratio check passes, and its result arrives in
            // onFaceCounted.
            AIApplication.shared.detectFaceCountFromFile(path, count -> onFaceCounted(path, count));
        } else if (fromWhere == 6 || fromWhere == 99) {
            // The edit route gets tid and gid only when they are non-empty, plus the path. This
            // activity then finishes without setting a result.
            Navigator.NavigationBuilder navigationBuilder = new Navigator.NavigationBuilder("/feature/photo/edit");
            if (!TextUtils.isEmpty(templateId)) {
                navigationBuilder.withString("tid", templateId);
            }
            if (!TextUtils.isEmpty(groupId)) {
                navigationBuilder.withString("gid", groupId);
            }
            navigationBuilder.withString("extra_file_name", path).build().navigateFrom(this);
            finish();
        } else {
            // Any other fromWhere value hands the path straight back to the caller.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("extra_file_name", path);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    private static void dismissRatioDialog(android.app.AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissWarningDialog(android.app.AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void onFoldersLoaded(ArrayList<Album> result) {
        // Folder loading is asynchronous, so the result is dropped if the activity has already
        // gone away.
        if (context == null || isFinishing()) {
            return;
        }

        loadingDialog.dismiss();
        folders.clear();
        folders.addAll(result);
        folderAdapter.notifyDataSetChanged();
        String lastFolderId = AppPrefs.getCurrentFolderId();

        if (!folders.isEmpty()) {
            // The saved ID comes from onFolderSelected. Because currentFolder is not cleared
            // first, a folder chosen in an earlier load stays selected if neither this search nor
            // the camera search sets one.
            if (!lastFolderId.isEmpty()) {
                for (Album album : folders) {
                    if (lastFolderId.equals(album.getKey())) {
                        currentFolder = album;
                        break;
                    }
                }
            }
            if (currentFolder == null) {
                // no saved folder, or it was not found: look for the DCIM camera folder
                for (Album album : folders) {
                    // For example, cover URL "Camera" lowercases to contain "camera", and title
                    // "dcim/Camera" uppercases to contain "DCIM", so that album is chosen.
                    if (album.getCoverUrl() != null &&
                            album.getCoverUrl().toLowerCase().contains("camera") &&
                            album.getTitle() != null &&
                            album.getTitle().toUpperCase().contains("DCIM")) {
                        currentFolder = album;
                        break;
                    }
                }
            }
            if (currentFolder == null) {
                // no camera folder, fall back to the first one
                currentFolder = folders.get(0);
            }

            // The grid is filled before the views switch from the empty state to the grid and
            // folder title.
            refreshImageList();
            folderNameView.setText(currentFolder.getCoverUrl());
            emptyLayout.setVisibility(View.GONE);
            emptyGalleryView.setVisibility(View.GONE);
            gridImages.setVisibility(View.VISIBLE);
            folderTitleLayout.setVisibility(View.VISIBLE);
        } else {
            // With an empty result the empty-gallery message shows and the no-access view is
            // hidden, because loading runs only when storage permission is held.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyGalleryView.setVisibility(View.VISIBLE);
            noAccessLayout.setVisibility(View.GONE);
            gridImages.setVisibility(View.GONE);
            folderTitleLayout.setVisibility(View.GONE);
        }
    }

    private void postFoldersLoaded(ArrayList<Album> result) {
        runOnUiThread(() -> onFoldersLoaded(result));
    }

    private void refreshImageList() {
        // Nothing happens before a folder has been chosen, which leaves the grid as it was.
        if (currentFolder == null) return;
        images.clear();
        images.addAll(currentFolder.getTracks());
        imageAdapter.notifyDataSetChanged();
    }

    private void onImageClicked(int position) {
        // Positions at or past the end of the images list are ignored.
        if (position < images.size()) {
            Track Track = images.get(position);
            handleSelectedPath(Track.getUrl());
        }
    }

    private void onFolderSelected(android.widget.AdapterView adapterView, View view, int position, long id) {
        currentFolder = folders.get(position);
        refreshImageList();
        toggleFolderList();
        folderNameView.setText(currentFolder.getCoverUrl());
        // The key is stored so that the next onFoldersLoaded restores this folder first.
        AppPrefs.setCurrentFolderId(currentFolder.getKey());
    }

    private void onImageItemClick(android.widget.AdapterView adapterView, View view, int position, long id) {
        onImageClicked(position);
    }

    private void openCamera() {
        if (hasCameraPermission()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo goes to a timestamp-named .jpg in the public DCIM directory and is passed
            // to the camera app as a FileProvider URI. The plain path is kept for
            // onActivityResult.
            String fileName = ImageUtils.currentTimestamp() + ".jpg";
            cameraImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + fileName;
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.jalsario.ai.fileprovider", new File(cameraImagePath)));
            startActivityForResult(intent, 10);
        } else {
            // Without camera permission, this asks with request code 102, and
            // onRequestPermissionsResult calls openCamera again once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 102);
        }
    }

    private void toggleFolderList() {
        // isShown also requires every ancestor to be visible. The arrow icon flips to match the
        // list's new state.
        if (folderListLayout.isShown()) {
            folderListLayout.setVisibility(View.GONE);
            folderArrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
            folderListLayout.setVisibility(View.VISIBLE);
            folderArrow.setImageResource(R.drawable.ic_arrow_up);
        }
    }

    private void loadFolders() {
        if (hasStoragePermissions()) {
            FolderLoader folderLoader = new FolderLoader(this);
            folderLoader.setListener(this::postFoldersLoaded);
            // The loading dialog is shown before loading starts and is dismissed in
            // onFoldersLoaded.
            loadingDialog.show();
            folderLoader.load();
        } else {
            // Without storage permission, the no-access view with its settings link replaces the
            // grid and folder title.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyGalleryView.setVisibility(View.GONE);
            noAccessLayout.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.GONE);
            folderTitleLayout.setVisibility(View.GONE);
        }
    }

    protected boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    protected void initData() {
        loadingDialog = new SimpleLoadingDialog(context);
        fromWhere = getIntent().getIntExtra("extra_from_where", 6);
        templateId = getIntent().getStringExtra("tid");
        groupId = getIntent().getStringExtra("gid");

        // The camera button shows for 3, 6 and 7. Other values make it INVISIBLE, which keeps its
        // layout space.
        if (fromWhere == 3 || fromWhere == 6 || fromWhere == 7) {
            cameraButton.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.INVISIBLE);
        }

        String pushMessage = getIntent().getStringExtra("extra_push_message");
        if (!TextUtils.isEmpty(pushMessage)) {
            AnalyticsTracker.getInstance().logEvent(getString(R.string.event_push_click), getString(R.string.param_event_name), pushMessage);
        }

        // The permission state is recorded before loadFolders and requestStoragePermissions, so
        // onResume can tell that access was gained later.
        permissionGranted = hasStoragePermissions();
        loadFolders();
        requestStoragePermissions();
    }


    protected void initViews() {
        gridImages = findViewById(R.id.gv_image_select);
        ListView listFolders = findViewById(R.id.listview_folders);
        findViewById(R.id.iv_back).setOnClickListener(this);
        folderNameView = findViewById(R.id.tv_folder_name);
        folderArrow = findViewById(R.id.iv_folder_arrow);
        folderTitleLayout = findViewById(R.id.llyt_folder_title);
        folderTitleLayout.setOnClickListener(this);
        emptyGalleryView = findViewById(R.id.tv_empty_gallery);
        folderListLayout = findViewById(R.id.llyt_folder_list);
        emptyLayout = findViewById(R.id.rlyt_empty);
        noAccessLayout = findViewById(R.id.llyt_no_access);
        findViewById(R.id.tv_access_setting).setOnClickListener(this);
        folderAdapter = new FolderListAdapter(context, folders);
        listFolders.setAdapter(folderAdapter);
        listFolders.setOnItemClickListener(this::onFolderSelected);
        imageAdapter = new ImageGridAdapter(context, images);
        gridImages.setAdapter(imageAdapter);
        gridImages.setOnItemClickListener(this::onImageItemClick);
        cameraButton = findViewById(R.id.iv_camera);
        cameraButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // A camera result with code 10 is used only if a file exists at the path set in
            // openCamera. The photo then follows the same flow as a grid pick.
            if (requestCode == 10) {
                if (cameraImagePath != null) {
                    File file = new File(cameraImagePath);
                    if (file.exists()) {
                        handleSelectedPath(cameraImagePath);
                    }
                }
            } else if (requestCode == 8) {
                // A RESULT_OK for request code 8 closes the gallery as well.
                finish();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles the click first, then the view ID picks the action. Unlisted IDs
        // do nothing here.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.llyt_folder_title:
                toggleFolderList();
                break;
            case R.id.iv_camera:
                openCamera();
                break;
            case R.id.tv_access_setting:
                ImageUtils.openAppSettings(context);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.activity_gallery);
        // Views must be bound first, because initData sets the camera button's visibility and
        // loadFolders shows the loading dialog and toggles the layouts.
        initViews();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent now returns the new intent, but its extras are not read again here, so
        // fromWhere, tid and gid keep the values initData read.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 loads folders once storage permission is held, and code 102 retries
        // openCamera once camera permission is held.
        if (requestCode == 100 && hasStoragePermissions()) {
            permissionGranted = true;
            loadFolders();
        } else if (requestCode == 102 && hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs only after an onPause, so the first resume after onCreate does not load
        // folders a second time.
        if (wasPaused) {
            if (!permissionGranted && hasStoragePermissions()) {
                loadFolders();
            }
        }
        wasPaused = false;
        setupAdView();
    }

}
