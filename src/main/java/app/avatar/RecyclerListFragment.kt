/*
 * Base list screen that wires a header, an action button, a back button and a vertically scrolling
 * RecyclerView from the fragment layout once the view exists. Both buttons send their clicks to
 * this fragment's onClick, which here reacts only to the back button by finishing the activity.
 * Subclasses handle the action button in their own onClick and give recyclerView an adapter after
 * calling super.onViewCreated, which is where it gets assigned.
 */
package app.avatar

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.createContrastDrawable
import app.ui.createGradientToggleDrawable
import app.ui.showPointCount
import com.jalsario.soreal.getModuleDependency

open class RecyclerListFragment: BaseFragment(LayoutRes.fragmentRecyclerList) {

     /**
      * Assigned in onViewCreated; reading it before then throws because it is lateinit.
      */
     lateinit var recyclerView: RecyclerView

    override fun shouldInterceptBack() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ensureSingleFragment(javaClass)
        view.findViewById<View>(ViewIds.headerBar)!!.background = createContrastDrawable(isLightStatusBar())
        view.findViewById<TextView>(ViewIds.actionButton).run {
            background = createGradientToggleDrawable()
            setOnClickListener(this@RecyclerListFragment)
        }
        view.findViewById<TextView>(ViewIds.backButton).setOnClickListener(this)
        recyclerView = view.findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        if (getModuleDependency()?.isDebugBuild() == true) {
            view.showPointCount(viewLifecycleOwner)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.backButton -> finishActivity()
        }
    }
}
