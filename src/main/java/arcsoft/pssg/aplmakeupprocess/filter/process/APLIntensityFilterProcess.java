/*
 * Applies an intensity filter item through an engine in three steps: select the filter by the
 * ordinal of its filter type, set the intensity, then run the filter. A step that returns false
 * stops the sequence, and that false is returned. An invalid item, or no engine, counts as nothing
 * to do and returns true.
 */
package arcsoft.pssg.aplmakeupprocess.filter.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.filter.engine.APLFilter;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupIntensity;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;

public class APLIntensityFilterProcess extends APLFilterProcessBase {

    APLIntensityFilterProcess(String processName) {
        super(processName);
    }

    public static APLIntensityFilterProcess createIntensityProcess() {
        return new APLIntensityFilterProcess("APLIntensityFilterProcess");
    }

    @Override
    public boolean processLiveFilter(RawImage src, boolean isHighResolution, APLFilterMakeupItem item) {
        // The item must be an APLFilterMakeupIntensity; any other item class makes this cast throw
        // ClassCastException.
        APLFilterMakeupIntensity intensity = (APLFilterMakeupIntensity) item;
        if (intensity.isValid()) {
            APLFilter filterEngine;
            // High-resolution frames use the provider's engine, which needs a provider that was
            // set and not yet collected; other frames get a new engine from
            // createFilterWith(false).
            if (isHighResolution) {
                filterEngine = this.getEngineProvider().getFilterEngine();
            } else {
                filterEngine = APLFilter.createFilterWith(false);
            }

            if (filterEngine != null) {
                boolean result;
                result = filterEngine.setFilter(intensity.getFilterType().ordinal());
                if (!result) return result;
                result = filterEngine.setFilterIntensity(intensity.getIntensity());
                if (!result) return result;

                return filterEngine.doLiveFilter(src);
            }
        }
        return true;
    }

    @Override
    public boolean processPhotoFilter(RawImage src, RawImage dst, APLFilterMakeupItem item) {
        APLFilterMakeupIntensity intensity = (APLFilterMakeupIntensity) item;
        if (intensity.isValid()) {
            // Photos always use the provider's engine, with no local fallback.
            APLFilter filterEngine = this.getEngineProvider().getFilterEngine();
            if (filterEngine != null) {
                boolean result;
                result = filterEngine.setFilter(intensity.getFilterType().ordinal());
                if (!result) return result;
                result = filterEngine.setFilterIntensity(intensity.getIntensity());
                if (!result) return result;

                return filterEngine.doFilter(src,dst);
            }
        }
        return true;
    }
}
