/*
 * Inflates the close-button layout and registers this fragment as the click listener for its back
 * button; nothing else is added.
 */
package app.avatar

import android.os.Bundle
import android.view.View
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.BaseFragment

class CloseButtonFragment : BaseFragment(LayoutRes.closeButton) {

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// 设置点击事件
		view.findViewById<View>(ViewIds.backButton).setOnClickListener(this)

	}
}
