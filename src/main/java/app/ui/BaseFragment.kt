/*
 * Base fragment that inflates a layout by resource id, styles the status bar from a lazily
 * computed night-mode flag and finishes its host activity when the back button is clicked. Back
 * presses routed through bindBackPressClick reach the same onClick path. Navigation helpers open
 * fragments in new container activities, and the status-bar helpers act only on windows with a
 * display cutout.
 */
package app.ui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.res.ViewIds
import app.ui3.StatusBarUtils
import com.jalsario.soreal.createFragmentIntent

open class BaseFragment(private val layoutResId: Int) : Fragment(), View.OnClickListener {

    /**
     * Only ViewIds.backButton triggers an action; a null view or any other id is ignored.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == null) return
        when (id) {
            ViewIds.backButton -> {
                finishActivity()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // After recreation the layout id saved in onSaveInstanceState is used, otherwise the constructor value.
        val savedId = savedInstanceState?.getInt("layoutId") ?: layoutResId
        return inflater.inflate(savedId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.isClickable = true
        applyStatusBar(view)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("layoutId", layoutResId)
    }

    open fun applyStatusBar(view: View) {
        val act = activity ?: return
        val win = act.window
        // Both arguments follow isLightStatusBar: black and false when it is true, white and true
        // otherwise.
        win.setStatusBarStyle(
            if (isLightStatusBar()) Color.BLACK else Color.WHITE,
            !isLightStatusBar(),
        )
    }

    /**
     * Computed once on first use, so a later night-mode change is not seen by this instance.
     */
    private val lightStatusBarLazy = lazy { isFragmentInNightMode() }

    fun isLightStatusBar(): Boolean {
        return lightStatusBarLazy.value
    }

    fun finishActivity(withAnim: Boolean = false) {
        val activity = activity
        if (activity != null) {
            activity.finish()
            if (withAnim) {
                activity.overridePendingTransition(0, 0)
            }
        }
    }

    open fun shouldInterceptBack(): Boolean {
        return false
    }

    fun bindBackPressClick(view: View?, parentView: View?, id: Int) {
        // The given view wins, else the id is looked up in parentView; with neither, no callback
        // is registered.
        val backButton = view ?: parentView?.findViewById<View>(id) ?: return
        // The callback is tied to this fragment's lifecycle, so it only runs while the fragment is
        // started and is dropped on destroy.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onClick(backButton)
        })
    }

    fun isStartActivityForResult(): Boolean {
        return arguments?.getBoolean("keyIsStartActivityForResult", false) ?: false
    }

    fun goToFragment(clazz: Class<out BaseFragment>, extras: Bundle? = null) {
        val context = requireContext()
        val intent = createFragmentIntent(context, clazz, extras)
        startActivity(intent)
    }

    fun replaceFragmentAndFinish(
        hostFragment: Fragment,
        targetFragment: Class<out BaseFragment>,
        extrasBuilder: (Bundle) -> Unit,
    ) {
        // If the target is already open, nothing starts and the host stays open; isFragmentOpen
        // may also finish later duplicate containers.
        if (isFragmentOpen(targetFragment)) {
            isFragmentOpen(targetFragment)
            return
        }
        val bundle = Bundle()
        extrasBuilder.invoke(bundle)
        goToFragment(targetFragment, bundle)
        val act = hostFragment.activity
        if (act != null) {
            act.finish()
        }
    }

    open fun onUriReceived(uri: Uri) {
        // Override here
    }

    /**
     * 以傳入的 View 為根節點 findViewById 後套用。
     * - vararg 可一次傳多個 id。
     * - 另有直接傳入 View 的版本。
     */
    fun updateStatusBarForIds(view: View, vararg ids: Int) {
        val window = requireActivity().window
        if (!StatusBarUtils.hasDisplayCutout(window)) return
        // With several ids, each is looked up under view and missing ones stay null in the array;
        // a single id is read as ids[0], so a call with no ids throws
        // ArrayIndexOutOfBoundsException.
        if (ids.size > 1) {
            val views = arrayOfNulls<View>(ids.size)
            for ((count, id) in ids.withIndex()) {
                views[count] = view.findViewById<View?>(id)
            }
            requireActivity().window.shiftViewsBelowStatusBar(!isLightStatusBar(), *views)
        } else {
            requireActivity().window.shiftViewsBelowStatusBar(!isLightStatusBar(), view.findViewById<View?>(ids[0]))
        }
    }

     fun updateStatusBarForAll(vararg views: View) {
        val window = requireActivity().window
        if (!StatusBarUtils.hasDisplayCutout(window)) return
        requireActivity().window.shiftViewsBelowStatusBar(!isLightStatusBar(), *views)
    }
}
