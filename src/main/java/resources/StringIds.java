/*
 * Collects string resource ids under field names, to be resolved through Context or Resources
 * getString. Each value is an int id, never the text itself.
 */
package resources;

/** Strings. The app's R values, so compile-time constants. */
public final class StringIds {
    /**
     * Each single-letter field maps to a distinct timeline_tool_ string. Their names carry nothing
     * more, so check the resource before reusing one.
     */
    public static final int G = com.jalsario.ai.R.string.timeline_tool_g;
    public static final int H = com.jalsario.ai.R.string.timeline_tool_h;
    public static final int J = com.jalsario.ai.R.string.timeline_tool_j;
    public static final int K = com.jalsario.ai.R.string.timeline_tool_k;
    public static final int L = com.jalsario.ai.R.string.timeline_tool_l;
    public static final int M = com.jalsario.ai.R.string.timeline_tool_m;
    public static final int N = com.jalsario.ai.R.string.timeline_tool_n;
    public static final int O = com.jalsario.ai.R.string.timeline_tool_o;
    public static final int Q = com.jalsario.ai.R.string.timeline_tool_q;
    public static final int analyticsAction = com.jalsario.ai.R.string.analyticsAction;
    public static final int analyticsCategory = com.jalsario.ai.R.string.analyticsCategory;
    public static final int colors = com.jalsario.ai.R.string.colors;
    public static final int cropTitle = com.jalsario.ai.R.string.cropTitle;
    public static final int details = com.jalsario.ai.R.string.details;
    public static final int downloadFailed = com.jalsario.ai.R.string.downloadFailed;
    /**
     * Seven duration strings form the buckets within 1, 5, 10, 20, 30 and 60 minutes, plus over 60
     * minutes. The fields are in alphabetical rather than numeric order, which is why
     * durationOver60Min comes first.
     */
    public static final int durationOver60Min = com.jalsario.ai.R.string.durationOver60Min;
    public static final int durationWithin10Min = com.jalsario.ai.R.string.durationWithin10Min;
    public static final int durationWithin1Min = com.jalsario.ai.R.string.durationWithin1Min;
    public static final int durationWithin20Min = com.jalsario.ai.R.string.durationWithin20Min;
    public static final int durationWithin30Min = com.jalsario.ai.R.string.durationWithin30Min;
    public static final int durationWithin5Min = com.jalsario.ai.R.string.durationWithin5Min;
    public static final int durationWithin60Min = com.jalsario.ai.R.string.durationWithin60Min;
    /**
     * The five event fields are string ids too, so each event name is read from resources at run
     * time and can vary with the resource set in use.
     */
    public static final int eventEditorOpened = com.jalsario.ai.R.string.eventEditorOpened;
    public static final int eventSaveClicked = com.jalsario.ai.R.string.eventSaveClicked;
    public static final int eventSaveDone = com.jalsario.ai.R.string.eventSaveDone;
    public static final int eventSaveDuration = com.jalsario.ai.R.string.eventSaveDuration;
    public static final int eventSaveStarted = com.jalsario.ai.R.string.eventSaveStarted;
    public static final int filterTitle = com.jalsario.ai.R.string.filterTitle;
    public static final int invalidVideoTip = com.jalsario.ai.R.string.invalidVideoTip;
    public static final int labelRemove = com.jalsario.ai.R.string.labelRemove;
    public static final int labelTrim = com.jalsario.ai.R.string.labelTrim;
    public static final int labelVolume = com.jalsario.ai.R.string.labelVolume;
    public static final int lights = com.jalsario.ai.R.string.lights;
    public static final int saveDone = com.jalsario.ai.R.string.saveDone;
    /**
     * saveProgressFormat, selectedCountFormat and videoCountFormat are resolved like the others.
     * Pass any format arguments through getString(id, args), which formats the resolved text.
     */
    public static final int saveProgressFormat = com.jalsario.ai.R.string.saveProgressFormat;
    public static final int saving = com.jalsario.ai.R.string.saving;
    public static final int selectedCountFormat = com.jalsario.ai.R.string.selectedCountFormat;
    public static final int stickerLimit = com.jalsario.ai.R.string.stickerLimit;
    public static final int stickerTitle = com.jalsario.ai.R.string.stickerTitle;
    public static final int title = com.jalsario.ai.R.string.title;
    /**
     * toastSaveDiscarded and toastSaveSuccess are distinct ids. saveDone and saving sit apart from
     * them because the list after the single-letter block is sorted by field name.
     */
    public static final int toastSaveDiscarded = com.jalsario.ai.R.string.toastSaveDiscarded;
    public static final int toastSaveSuccess = com.jalsario.ai.R.string.toastSaveSuccess;
    public static final int videoCountFormat = com.jalsario.ai.R.string.videoCountFormat;
    public static final int videoCountSingle = com.jalsario.ai.R.string.videoCountSingle;
    public static final int vignetteTitle = com.jalsario.ai.R.string.vignetteTitle;
    public static final int visualEffectTitle = com.jalsario.ai.R.string.visualEffectTitle;
    public static final int visualOverlayTitle = com.jalsario.ai.R.string.visualOverlayTitle;
    public static final int visualSettingsTitle = com.jalsario.ai.R.string.visualSettingsTitle;
    /**
     * Like every field here, volumeTitle is a compile-time copy of the R value, so a resource
     * rename shows up as a compile error on its line.
     */
    public static final int volumeTitle = com.jalsario.ai.R.string.volumeTitle;

    private StringIds() {
    }
}
