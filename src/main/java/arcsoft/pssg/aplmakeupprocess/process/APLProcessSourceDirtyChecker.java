package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;

/**
 * Compares version objects to tell whether the source changed during processing, and whether the
 * current result matches the latest source.
 */
public class APLProcessSourceDirtyChecker {

    private APLChangeVersion m_refSrcDirtyVersion;   // Reference to the source version on which the current result should be based.
    private APLChangeVersion m_curDoingVersion;      // Source version being processed, copied from the dirty version when the checker is created.
    private APLChangeVersion m_refSrcResultVersion;  // Ref to the source version on which the current result is based (result may not yet be built)

    private boolean m_checkAtProccessBeginning; // If true, isDirtyOfProccessBeginning only reports a dirty source at the beginning of processing; if false, it reports isDirty() wherever it is called.

    private APLProcessSourceDirtyChecker() {

    }

    public static APLProcessSourceDirtyChecker createWith(APLChangeVersion refSrcDirtyVersion, APLChangeVersion refSrcResultVersion) {
        APLProcessSourceDirtyChecker checker = new APLProcessSourceDirtyChecker();
        checker.m_refSrcDirtyVersion = refSrcDirtyVersion;
        // The copy is the snapshot of what is being processed. Later changes to the shared dirty
        // version make isDirty return true.
        checker.m_curDoingVersion = refSrcDirtyVersion.copy();
        checker.m_refSrcResultVersion = refSrcResultVersion;

        return checker;
    }

    public APLChangeVersion getCurDirtyVersion() {
        return this.m_refSrcDirtyVersion;
    }

    public APLChangeVersion getCurDoVersion() {
        return this.m_curDoingVersion;
    }

    /**
     * True once the shared dirty version differs from the snapshot, meaning the work in progress
     * uses outdated input.
     */
    public boolean isDirty() {
        boolean isDirty = !this.m_curDoingVersion.equals(this.m_refSrcDirtyVersion);
        return isDirty;
    }

    /**
     * With check-at-beginning enabled, only calls with isProcessBeginning true can report dirty.
     * The flag defaults to false, so otherwise this matches isDirty.
     */
    public boolean isDirtyOfProccessBeginning(boolean isProcessBeginning) {
        if(this.m_checkAtProccessBeginning && !isProcessBeginning) {
            return false;
        }

        return isDirty();
    }

    /**
     * Compares against the live dirty version, not the snapshot.
     */
    public boolean isResultReady() {
        boolean resultReady = this.m_refSrcResultVersion.equals(this.m_refSrcDirtyVersion);
        return resultReady;
    }

    public void setCheckAtProccessBeginning(boolean checkAtProccessBeginning) {
        this.m_checkAtProccessBeginning = checkAtProccessBeginning;
    }
}
