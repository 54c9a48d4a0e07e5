/*
 * Base for filter processes: it keeps a name and a weakly held engine provider. Its two processing
 * methods report failure without touching any image, so a subclass must override them to do real
 * work.
 */
package arcsoft.pssg.aplmakeupprocess.filter.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.filter.engine.APLFilter;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;

import java.lang.ref.WeakReference;

public class APLFilterProcessBase {

    /**
     * Source of the filter engine that subclasses ask for at processing time.
     */
    public interface APLFilterEngineProvider {
        APLFilter getFilterEngine();
    }

    /**
     * Held weakly, so a process does not keep the provider alive; once the provider is collected,
     * getEngineProvider returns null.
     */
    private WeakReference<APLFilterEngineProvider> providerWeakReference;

    private String processName;

    APLFilterProcessBase(String name) {
        this.processName = name;
    }

    public static APLFilterProcessBase createProcess() {
        return new APLFilterProcessBase("base");
    }

    public static APLFilterProcessBase createProcessWith(String processName) {
        return new APLFilterProcessBase(processName);
    }


    public APLFilterEngineProvider getEngineProvider() {
        if (providerWeakReference != null) return providerWeakReference.get();
        return null;
    }

    public void setEngineProvider(APLFilterEngineProvider provider) {
        // A null provider is ignored and any earlier provider stays in place.
        if (provider != null) providerWeakReference = new WeakReference<>(provider);
    }

    public boolean processLiveFilter(RawImage src, boolean isHighResolution, APLFilterMakeupItem item) {
        return false;
    }

    public boolean processPhotoFilter(RawImage src, RawImage dst, APLFilterMakeupItem item) {
        return false;
    }
}
