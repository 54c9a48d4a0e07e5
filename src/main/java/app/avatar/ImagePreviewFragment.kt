/*
 * Shows a MediaStore image picked for an AI feature and, on confirm, hands its content URI to the
 * handler for that feature. onViewCreated reads the image id and the feature from the arguments,
 * loads a size-limited bitmap in a coroutine, and creates an activity-scoped view model only for
 * Colorize or Hairstyle. onClick then routes the URI either to a top-level action function or to
 * that view model, so both fields set in onViewCreated must be in place before the confirm button
 * is tapped.
 */
package app.avatar

import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.garretec.GarreTecDialogViewModel
import app.garretec.HairStyleViewModel
import app.garretec.UpscaleImageViewModel
import app.pickphoto.actionAsAvatar
import app.pickphoto.actionAsFashionAi
import app.pickphoto.actionAsTimeMachine
import app.pickphoto.actionAsUpscaleImage
import app.pickphoto.getPickPhotoAction
import app.pickphoto.isSupportedPickIntent
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.EnableViewRunnable
import app.ui.createGradientToggleDrawable
import app.ui.getLimitSizeBitmap
import com.github.chrisbanes.photoview.PhotoView
import com.jalsario.soreal.AiFeature
import kotlinx.coroutines.launch

class ImagePreviewFragment : BaseFragment(LayoutRes.fragmentImagePreview) {

    /**
     * Assigned only in onViewCreated and read by onClick, so a click before the view is created
     * would fail as uninitialised.
     */
    private lateinit var intentAction: AiFeature
    private var viewModel: GarreTecDialogViewModel? = null
    /**
     * Stays null when the arguments carry no image id; onClick dereferences it with !!, relying on
     * the activity being finished in that case.
     */
    private var imageUri: Uri? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val clickBtn: View = view.findViewById(ViewIds.previewConfirm)
        clickBtn.background = createGradientToggleDrawable()
        clickBtn.setOnClickListener(this)
        val photoView = view.findViewById<PhotoView>(ViewIds.previewPhoto)
        val imageId = arguments?.getString("keyImageMediaStoreId")
        if (imageId == null) finishActivity()
        else {
            // The id string is appended as the last path segment of the external images collection
            // URI.
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
            // The bitmap is decoded in a coroutine tied to the fragment lifecycle, so the preview
            // fills in after the view is shown.
            lifecycleScope.launch {
                val bitmap = getLimitSizeBitmap(requireContext(), imageUri!!)
                if (bitmap == null) finishActivity()
                photoView.setImageBitmap(bitmap)
                // The PhotoView attacher is refreshed so zoom and pan bounds match the newly set
                // bitmap.
                photoView.attacher?.update()
            }
        }
        // Falls back to Avatar when the arguments hold no pick-photo action.
        intentAction = arguments?.getPickPhotoAction() ?: AiFeature.Avatar
        if (intentAction == AiFeature.Colorize) {
            // Obtained from the activity's ViewModelProvider, so the instance is shared with other
            // fragments of the same activity.
            viewModel = ViewModelProvider(requireActivity()).get(UpscaleImageViewModel::class.java).also {
                it.setup(this, intentAction)
            }
        } else if (intentAction == AiFeature.Hairstyle) {
            viewModel = ViewModelProvider(requireActivity()).get(HairStyleViewModel::class.java).also {
                it.setupCallback(this)
            }
        }
        view.findViewById<View>(ViewIds.backArrow).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == ViewIds.previewConfirm) {
            // Disabled at once to block repeat taps while the action starts, then re-enabled 1000
            // ms later by the posted runnable.
            v.isEnabled = false
            val action = intentAction
            if (isSupportedPickIntent(action)) {
                actionAsFashionAi(this, imageUri!!, action, requireArguments())
            } else {
                when (action) {
                    AiFeature.Avatar -> actionAsAvatar(this, imageUri!!, requireArguments())

                    AiFeature.TimeMachine2 -> actionAsTimeMachine(this, imageUri!!, requireArguments())

                    AiFeature.UpscaleImage2 -> lifecycleScope.launch {
                        actionAsUpscaleImage(this@ImagePreviewFragment, imageUri!!, false)
                    }

                    else -> when (val vm = viewModel) {
                        is UpscaleImageViewModel -> vm.onImageSelect(requireContext(), childFragmentManager, imageUri!!)
                        is HairStyleViewModel -> vm.setImage(v.context, childFragmentManager, imageUri!!)
                        // Reached when no view model was created, meaning the feature was neither
                        // Colorize nor Hairstyle, so the tap does nothing.
                        null -> {}
                    }
                }
            }
            v.postDelayed(EnableViewRunnable(v), 1000)
        } else super.onClick(v)
    }
}
