package app.garretec

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import app.avatar.PurchasePopupDialog
import app.dialog.ResultDialogBase
import app.ui.BaseFragment
import com.jalsario.soreal.getModuleDependency

/**
 * The "not enough points" popup of the photo features (colorize, upscale, hairstyle): buy points or
 * subscribe (the result comes back to onImagePicked), or watch an ad (onAiFaceSelected is told
 * whether it unlocked the order).
 */
open class GarreTecDialogViewModel : ViewModel() {
    private var source = ""
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var unlockHelper: ResultDialogBase? = null

    /** Names the feature in the popup's tracking. */
    fun setSource(source: String) {
        this.source = source
    }

    /** Must run while the fragment is being created, before it starts. */
    fun bindFragment(
        fragment: BaseFragment,
        onImagePicked: (ActivityResult) -> Unit,
        onAiFaceSelected: (Boolean) -> Unit
    ) {
        resultLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), onImagePicked)
        unlockHelper = getModuleDependency()?.createGalleryPicker(fragment.requireActivity() as AppCompatActivity, fragment, onAiFaceSelected)
    }

    /** Shows the popup; singleImage tells that the order makes one image. */
    fun showDialog(manager: FragmentManager, singleImage: Boolean = true) {
        PurchasePopupDialog().also {
            it.unlockListener = unlockHelper
            it.resultLauncher = resultLauncher
            it.source = source
        }.show(manager, "garreTec")
    }
}
