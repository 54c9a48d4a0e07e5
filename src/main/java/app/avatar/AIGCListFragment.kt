/*
 * Shows the list screen for one AI feature and hands list work to a helper object chosen by that
 * feature. The feature comes from the fragment arguments, and the matching helper is then bound to
 * the recycler view and the header views. Incoming URIs use the helper to refresh one item by its
 * id and open its detail. The action button logs an event and shows an intro dialog. Its callback
 * then opens the video picker or the photo picker, depending on which helper type is in use.
 */
package app.avatar

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import aigc.AigcListHelper
import aigc.TimeMachineListHelper
import aigc.UpscaleListHelper
import aigc.UpscaleVideoListAdapter
import app.payment.clickGenerateEvent
import app.payment.keyForType
import app.pickphoto.PickPhotoFragment
import app.pickphoto.PickVideoFragment
import app.pickphoto.getPickPhotoAction
import app.res.R
import app.res.ViewIds
import app.ui.ClickDebouncer
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.tools.showCreateAigcIntroDialog
import com.jalsario.soreal.trackEvent
import kotlinx.coroutines.launch

class AIGCListFragment : RecyclerListFragment() {

    private lateinit var source: AiFeature
    private var presenter : AigcListHelper<*>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When there are no arguments or no stored action, the screen falls back to Avatar.
        source = arguments?.getPickPhotoAction() ?: AiFeature.Avatar

        // Only these four features get a helper. For any other feature, presenter stays null, so
        // the recycler view and header are never set up, and both URI handling and picker launch
        // do nothing.
        presenter = when (source) {
            AiFeature.UpscaleVideo -> UpscaleVideoListAdapter(this)
            AiFeature.UpscaleImage2 -> UpscaleListHelper(this, source, "idStringUpscaleImage")
            AiFeature.Colorize -> UpscaleListHelper(this, source, "idStringColorizeImage")
            AiFeature.TimeMachine2 -> TimeMachineListHelper(this)
            else -> null
        }

        val nextButton = view.findViewById<TextView>(ViewIds.actionButton)
        val buttonDesc = view.findViewById<TextView>(R.id.buttonDesc)
        val titleView = ThemeHelper.styleTitle(view, isLightStatusBar())
        presenter?.let {
            it.setupRecyclerView(recyclerView)
            it.bindHeaderViews(titleView, nextButton, buttonDesc, view)
        }
    }

    override fun onUriReceived(uri: Uri) {
        // The lookup runs in lifecycleScope, so it is cancelled when the fragment's lifecycle is
        // destroyed. If the URI has no "id" parameter, null is passed on as it is.
        lifecycleScope.launch {
            presenter?.let {
                it.freshItemByIdAndGoDetail(uri.getQueryParameter("id"))
            }
        }
    }

    override fun onClick(v: View?) {
        // The debouncer returns false for taps it wants to drop, and those taps are ignored
        // completely.
        if (!ClickDebouncer.allowClick(v)) {
            return
        }
        when (v?.id) {
            ViewIds.actionButton -> {
                trackEvent(clickGenerateEvent(keyForType(source)))
                showCreateAigcIntroDialog(childFragmentManager, source.code) {
                    // The picker is chosen by helper type. The video helper opens
                    // PickVideoFragment, and the image and time-machine helpers open
                    // PickPhotoFragment. A null presenter matches no branch, so nothing is
                    // launched.
                    when (presenter) {
                        is UpscaleVideoListAdapter -> presenter?.launchFragment(v.context, PickVideoFragment::class.java)
                        is UpscaleListHelper, is TimeMachineListHelper -> presenter?.launchFragment(v.context, PickPhotoFragment::class.java)
                    }
                }
            }
            else -> super.onClick(v)
        }
    }
}
