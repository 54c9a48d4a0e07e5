/*
 * Lets the user toggle whether an original resource is deleted. On creation it fetches the current
 * setting behind a progress dialog and sets the switch from it. Later switch changes pass the
 * inverse of the checked state to updateKeepResourceStatus.
 */
package app.avatar

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.log.EventLogger
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.updateKeepResourceStatus
import com.jalsario.soreal.fetchKeepUserOriginResource
import com.jalsario.soreal.getKeepUserOriginResource
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.widgets.StyledSwitch
import kotlinx.coroutines.launch

class DeleteResourceConfigFragment : BaseFragment(LayoutRes.deleteResourceConfig) {

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// 设置点击事件
		view.findViewById<View>(ViewIds.backButton).setOnClickListener(this)

		val deleteSwitch = view.findViewById<StyledSwitch>(ViewIds.deleteSwitch)
		// This listener is registered before the fetch below, so the setChecked after the fetch
		// also passes through it.
		deleteSwitch.setOnCheckedChangeListener { _, isChecked ->
			val originResource = getKeepUserOriginResource()
			// The update is skipped when the cached resource already matches the new state, such
			// as a programmatic setChecked with an unchanged value. When no resource is cached,
			// the update always runs.
			if (originResource != null && originResource.deleteOriginal() == isChecked) {
				return@setOnCheckedChangeListener
			}
			lifecycleScope.launch {
				val dialog = getModuleDependency()?.createDialog(requireContext())
				dialog?.show()

				// Only the first component of the result is used. The finally block dismisses the
				// dialog even if the update throws.
				val (code) = try {
					updateKeepResourceStatus(!isChecked)
				} finally {
					dialog?.dismiss()
				}
				// Only a code of -1 logs the deleteSuccess message; other codes log nothing.
				if (code == -1) {
					EventLogger.getInstance().log(StringRes.deleteSuccess)
				}
			}
		}

		lifecycleScope.launch {
			val dialog = getModuleDependency()?.createDialog(requireContext())
			dialog?.show()

			val originResource = try {
				fetchKeepUserOriginResource()
			} finally {
				dialog?.dismiss()
			}
			// A null resource leaves the switch unchecked.
			val checked = originResource?.deleteOriginal() == true
			deleteSwitch.setChecked(checked)
		}

	}
}
