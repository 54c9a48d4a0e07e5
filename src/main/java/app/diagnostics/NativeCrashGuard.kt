package app.diagnostics

import app.crash.CrashGuard

/**
 * The crash shield: from now on, an object of the diagnostics whose code throws is switched off
 * for the rest of the run, instead of failing again on each call.
 */
object NativeCrashGuard {
    @JvmStatic
    fun install() {
        CrashGuard.shieldEnabled = true
    }
}
