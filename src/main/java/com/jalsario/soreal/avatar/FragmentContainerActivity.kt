/*
 * Shows one fragment, whose class name comes from the "ai.dest.fragment" extra and whose arguments
 * come from the "bundle" extra, tagged with that name. The activity records night mode at
 * creation. If a later configuration change flips night mode, it resets the navigation bar colour
 * and reloads the fragment, unless the class has TypeMarker. A restored instance skips loading and
 * relies on the fragment manager.
 */
package com.jalsario.soreal.avatar

import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.res.ViewIds
import app.ui.BaseActivity
import app.ui.TypeMarker
import app.ui.resolveColorAttr

class FragmentContainerActivity : BaseActivity() {
    private var darkMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = resources.configuration
        darkMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        setContentView(createContainer())
        if (savedInstanceState == null) {
            loadFragment()
        }
    }

    private fun loadFragment(fragmentChanged: Boolean = false) {
        // Without the extra nothing is loaded and the container stays empty.
        val fragmentName = intent.getStringExtra("ai.dest.fragment") ?: return
        val fragmentClass = FragmentFactory.loadFragmentClass(classLoader, fragmentName)
        if (fragmentChanged && fragmentClass.isAnnotationPresent(TypeMarker::class.java)) {
            return
        }
        // A null instance finishes the activity instead of showing an empty screen.
        val fragment = fragmentClass.newInstance() as Fragment? ?: run {
            finish()
            return
        }
        fragment.arguments = intent.getBundleExtra("bundle")
        supportFragmentManager.beginTransaction().replace(ViewIds.containerId, fragment, fragmentName)
            .commit()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val nightMode = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        // Other configuration changes, such as rotation, return here and keep the current
        // fragment.
        if (nightMode == darkMode) {
            return
        }
        darkMode = nightMode
        window.navigationBarColor =
            resolveColorAttr(android.R.attr.navigationBarColor)
        loadFragment(true)
    }
}
