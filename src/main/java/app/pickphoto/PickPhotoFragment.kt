/*
 * Builds the photo picker screen: a grid adapter that ImageLoaderEngine fills once read permission
 * is granted, and an album popup that filters the engine by album name and retitles the screen. A
 * tap on a grid item copies this screen's arguments, adds the item's media-store id and opens
 * ImagePreviewFragment. getPickPhotoAction maps the integer argument to an AiFeature, with -1
 * standing for none.
 */
package app.pickphoto

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.avatar.ImagePreviewFragment
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.AssetPaths
import app.ui.BaseFragment
import app.ui.SpacingDecoration2
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.AiFeatureLookup
import com.jalsario.soreal.pickphoto.ImageLoaderEngine

/**
 * The feature a pick screen works for, from its "pickPhotoAction" argument; null when none is
 * given.
 */
fun Bundle.getPickPhotoAction(): AiFeature? = AiFeatureLookup.fromId(getInt("pickPhotoAction", -1))

/**
 * Picks the photo an AI feature works on: the device's photos in a three-column grid, filtered by
 * album; a tap opens the photo in ImagePreviewFragment with this screen's arguments.
 */
class PickPhotoFragment : BaseFragment(LayoutRes.fragmentPickVideo) {
    private lateinit var stateView: ImageView
    private lateinit var titleText: TextView
    private lateinit var adapter: ThumbnailAdapter
    // Stays null until a permission result grants access; it then feeds the grid's list and
    // supplies the albums for the popup.
    private var engine: ImageLoaderEngine? = null
    // Built on the first album tap that finds albums, then reused.
    private var popupWindow: BucketPopupWindow? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SelectionStyler.applySelectionStyle(view, isLightStatusBar())
        stateView = view.findViewById(ViewIds.stateImage)!!
        titleText = view.findViewById<TextView>(ViewIds.titleText)!!.apply {
            setText(StringRes.defaultAlbumTitle)
        }
        view.findViewById<View>(ViewIds.backButton)!!.setOnClickListener(this)
        view.findViewById<View>(ViewIds.albumSwitch)!!.setOnClickListener(this)
        adapter = ThumbnailAdapter(requireContext(), false)
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, item: ImageItem, position: Int) {
                // A copy, so adding the media-store id leaves this fragment's arguments untouched
                // while passing on everything else, such as pickPhotoAction.
                val bundle = Bundle(arguments ?: Bundle())
                bundle.putString("keyImageMediaStoreId", item.id)
                goToFragment(ImagePreviewFragment::class.java, bundle)
            }
        })
        view.findViewById<RecyclerView>(ViewIds.videoList)!!.apply {
            addItemDecoration(SpacingDecoration2(requireContext()))
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = this@PickPhotoFragment.adapter
        }
        // Android 14 and up asks for full and user-selected photo access, Android 13 for media
        // images, and older versions for external storage.
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            if (results.values.any { it }) {
                engine = ImageLoaderEngine(viewLifecycleOwner) { adapter.submitList(it) }
            } else {
                AssetPaths.showSettingsDialog(requireActivity(), true)
            }
        }.launch(permissions)
    }

    override fun onClick(v: View?) {
        // Only the album switch is handled here; the back button and any other view go to
        // BaseFragment's onClick.
        if (v?.id != ViewIds.albumSwitch) {
            super.onClick(v)
            return
        }
        // A second tap on the switch closes the open popup.
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
            return
        }
        stateView.isSelected = true
        if (popupWindow == null) {
            // With no engine yet or no albums, the tap returns before any popup is built.
            val buckets = engine?.buckets?.takeIf { it.isNotEmpty() } ?: return
            popupWindow = BucketPopupWindow(requireContext(), CardAdapter(buckets, false), object : BucketSelectListener {
                override fun onBucketSelected(bucket: ImageBucket?) {
                    stateView.isSelected = false
                    // Null arrives from the popup's dismiss listener, which only needs stateView
                    // cleared.
                    bucket ?: return
                    engine?.setKeyword(bucket.name)
                    titleText.text = bucket.name
                    // Dismissing fires the listener again with null, which just clears stateView
                    // once more.
                    popupWindow?.dismiss()
                }
            })
        }
        popupWindow?.showAsDropDown(v, 0, 0, Gravity.BOTTOM)
    }
}
