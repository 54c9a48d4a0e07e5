/*
 * Runs a runtime permission request through a fragment with no view and reports the result to
 * callbacks. A caller builds it with create, sets callbacks with the chaining setters, then calls
 * requestPermissions. If every permission is already held, onGranted runs at once and the fragment
 * is never added. Otherwise the fragment is added; its onCreate registers the multiple-permissions
 * contract and launches it right away. The result handler collects the denied names, calls
 * onGranted or onDenied, then removes the fragment through the manager stored by
 * requestPermissions.
 */
package app.ui

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ui3.ActivityTracker

class PermissionRequestFragment : Fragment() {

    companion object {

        /**
         * Shared by all instances; the code only makes each added fragment's tag distinct.
         */
        private var requestCodeCounter = 0

        private fun nextRequestCode(): Int  {
            requestCodeCounter += 1
            // After 65535 the counter resets, so the next code returned is 0 and counting restarts
            // at 1.
            if (requestCodeCounter > 65535) requestCodeCounter = 0
            return requestCodeCounter
        }

        fun create(permission: Array<String>): PermissionRequestFragment {
            return PermissionRequestFragment().apply {
                permissions = permission
                requestCode = nextRequestCode()
            }
        }
    }

    lateinit var register: ActivityResultLauncher<Array<String>>
    var requestCode: Int = -1
    var permissions: Array<String> = arrayOf()
    private var fragmentManager: FragmentManager?=null
    private var onGranted: (()-> Unit)? = null
    private var onDenied: ((permissions: List<String>)->Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration has to happen before the fragment is started, so it is done here in
        // onCreate and launched right after.
        register = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()){
            // The result maps each permission to whether it was granted; only denied names are
            // kept. For example, CAMERA true and RECORD_AUDIO false yields [RECORD_AUDIO].
            val list = it.mapNotNull { permission ->
                if (!permission.value) {
                    permission.key
                } else {
                    null
                }
            }
            if (list.isEmpty()) {
                onGranted?.invoke()
            } else {
                onDenied?.invoke(list)
            }
            // Removal comes after the callbacks and uses the manager saved by requestPermissions.
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
        register.launch(permissions)
    }

    fun setOnDenied(action: (permissions: List<String>) -> Unit): PermissionRequestFragment {
        this.onDenied = action
        return this
    }

    fun setOnGranted(action: () -> Unit): PermissionRequestFragment {
        this.onGranted = action
        return this
    }


    fun requestPermissions(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
        // With no resumed activity the call returns quietly: neither callback runs and the
        // fragment is not added.
        val activity = ActivityTracker.resumedActivityRef?.get() ?: return
        val missingPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_DENIED
        }
        if (missingPermissions.isEmpty()) {
            onGranted?.invoke()
        } else {
            fragmentManager
                .beginTransaction()
                .add(this, "PermissionRequestFragment$requestCode")
                .commit()
        }
    }
}
