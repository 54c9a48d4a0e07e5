/*
 * Wires diagnostic reporters to feature flags: registerReporters adds one listener per reporting
 * feature, and each listener starts its reporter when handed true. The crash listener also
 * installs the native-crash and ANR guards and the thread check, reading those flags only at the
 * moment it runs rather than listening to them. Nothing is registered when AppEnvironment
 * disallows reporting.
 */
package app.diagnostics

import app.anr.AnrReporter
import app.crash.CrashReporter
import environment.AppEnvironment
import errors.ErrorReporter
import features.FeatureSwitch
import guard.AnrGuard
import threadcheck.ThreadCheck

/**
 * Registers listeners on [FeatureSwitch] flags; each reporter is only started
 * when its feature is enabled.
 */
object ReportInitializer {

    @JvmStatic
    fun registerReporters() {
        if (!AppEnvironment.isReportingAllowed()) return

        FeatureSwitch.addListener(FeatureSwitch.Feature.CrashReport) { applyCrashReport(it) }
        FeatureSwitch.addListener(FeatureSwitch.Feature.ErrorReport) { applyErrorReport(it) }
        FeatureSwitch.addListener(FeatureSwitch.Feature.AnrReport) { applyAnrReport(it) }
    }

    private fun applyCrashReport(enabled: Boolean) {
        // A false value returns here, so turning a feature off later uninstalls nothing.
        if (!enabled) return
        CrashReporter.install()
        if (FeatureSwitch.isEnabled(FeatureSwitch.Feature.CrashShield)) {
            NativeCrashGuard.install()
            AnrGuard.install()
        }
        if (FeatureSwitch.isEnabled(FeatureSwitch.Feature.ThreadCheck)) {
            ThreadCheck.install()
        }
    }

    private fun applyErrorReport(enabled: Boolean) {
        if (!enabled) return
        ErrorReporter.start()
    }

    private fun applyAnrReport(enabled: Boolean) {
        if (!enabled) return
        AnrReporter.initialize()
    }
}
