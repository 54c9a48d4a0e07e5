/*
 * Sets up an upscale order. bindFragment must run before onOptionSelected, because it initialises
 * the lateinit view model, uri and price. It fetches UpscaleImageViewModel, sets it up for
 * UpscaleImage2 and reads the image Uri from the fragment arguments. It then offers two options
 * whose values 1 and 2 are later sent as hdType. If no Uri is found, it finishes the activity and
 * leaves uri and price uninitialised.
 */
package aigc

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import app.garretec.UpscaleImageViewModel
import app.choice.ChoiceOption
import app.res.DrawableRes
import app.res.StringRes
import app.ui.BaseFragment
import com.jalsario.soreal.AiFeature

class UpscaleSetupHelper : ChoiceProvider {
    override lateinit var price: List<ChoiceOption>
    lateinit var uri: Uri
    private lateinit var upscaleImageViewMode: UpscaleImageViewModel

    override fun bindFragment(fragment: BaseFragment) {
        // Scoping the view model to the activity gives every fragment of that activity the same
        // instance.
        upscaleImageViewMode = ViewModelProvider(fragment.requireActivity()).get(UpscaleImageViewModel::class.java)
        upscaleImageViewMode.setup(fragment, AiFeature.UpscaleImage2)

        val uri: Uri? = fragment.arguments?.let {
            val bundle: Bundle = it
            // From API 33 the typed getParcelable is used. Older versions use the deprecated call
            // with a safe cast, so a value that is not a Uri becomes null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("keyImageMediaStoreId", Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("keyImageMediaStoreId") as? Uri
            }
        }

        if (uri == null) {
            // Here uri and price are never set, so reading either one later throws
            // UninitializedPropertyAccessException.
            fragment.finishActivity()
        } else {
            this.uri = uri
            price = listOf(
                ChoiceOption(
                    icon = DrawableRes.n,
                    name = StringRes.X,
                    description = 1,
                    value = 1
                ),
                ChoiceOption(
                    icon = DrawableRes.o,
                    name = StringRes.Y,
                    description = 1,
                    value = 2
                )
            )
        }
    }

    override fun onOptionSelected(baseFragment: BaseFragment, videoPrice: ChoiceOption) {
        // The option's value becomes hdType through a safe cast, so any value that is not an Int
        // is sent as null.
        upscaleImageViewMode.onImageSelect(
            context= baseFragment.requireContext(),
            fragmentManager = baseFragment.childFragmentManager,
            uri = uri,
            hdType = videoPrice.value as? Int,
            finish = false
        )
    }
}
