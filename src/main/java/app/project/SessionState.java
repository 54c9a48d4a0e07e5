/*
 * Serializable edit settings for one media layer: source identity and size, trim range, audio
 * flags, scale, filter choice and color adjustments. Setters store values as given, with no range
 * checks. The six-argument constructor sets starting values for a fresh clip, while the
 * no-argument one gives a blank object that copyFrom can fill, as Project's copy constructor does.
 */
package app.project;

import java.io.Serializable;

public class SessionState implements Serializable {

    private int filterId;
    private int orientation;
    private int width;
    private int height;
    /**
     * path, mediaId, width, height and orientation have no setters; only the six-argument
     * constructor and copyFrom assign them.
     */
    private String path;
    private String mediaId;

    /**
     * A fresh clip of duration 5000 starts with trimStart 0 and trimEnd 5000; the setters store
     * any value, so keeping trimStart <= trimEnd <= originalDuration is up to callers.
     */
    private long trimEnd;
    /**
     * originalDuration has no setter; it is set only by the constructor and copyFrom.
     */
    private long originalDuration, trimStart;

    /**
     * Adjustment values are stored exactly as passed to their setters, with no clamping.
     */
    private int hue;
    private int blur;
    private int fade;
    private int tint;
    private int warmth;

    private int volume;

    private int opacity;
    private int rotation;
    private int contrast;
    private int shadow;
    private int highlight;

    private int sharpness;
    private int saturation;
    private int filterIntensity;


    /**
     * scale has neither setter nor getter; it is 1.0 from the six-argument constructor and
     * otherwise changes only through copyFrom.
     */
    private float scale;
    /**
     * setMuted does not touch volume, and hasAudio is stored independently of both.
     */
    private boolean hasAudio, muted;


    /**
     * Leaves every field at zero, false or null, including scale 0 and volume 0, unlike the
     * other constructor's defaults.
     */
    public SessionState() {

    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }

    public void setTrimStart(long trimStart) {
        this.trimStart = trimStart;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setFilterIntensity(int filterIntensity) {
        this.filterIntensity = filterIntensity;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setBlur(int value) {
        this.blur = value;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setTint(int value) {
        this.tint = value;
    }

    public void setWarmth(int value) {
        this.warmth = value;
    }

    public void setContrast(int distance) {
        this.contrast = distance;
    }

    public void setHighlight(int distance) {
        this.highlight = distance;
    }

    /**
     * Copies all 26 fields from item by assignment, so the Strings are shared; item must be
     * non-null.
     */
    public void copyFrom(SessionState item) {

        this.mediaId = item.mediaId;
        this.path = item.path;
        this.originalDuration = item.originalDuration;
        this.width = item.width;
        this.height = item.height;
        this.trimStart = item.trimStart;
        this.trimEnd = item.trimEnd;
        this.volume = item.volume;
        this.muted = item.muted;
        this.scale = item.scale;
        this.hasAudio = item.hasAudio;
        this.rotation = item.rotation;
        this.orientation = item.orientation;
        this.filterId = item.filterId;
        this.filterIntensity = item.filterIntensity;
        this.contrast = item.contrast;
        this.saturation = item.saturation;
        this.sharpness = item.sharpness;
        this.hue = item.hue;
        this.opacity = item.opacity;
        this.blur = item.blur;
        this.warmth = item.warmth;
        this.tint = item.tint;
        this.fade = item.fade;
        this.shadow = item.shadow;
        this.highlight = item.highlight;
    }

    public void setFade(int value) {
        this.fade = value;
    }

    public void setSharpness(int value) {
        this.sharpness = value;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setShadow(int distance) {
        this.shadow = distance;
    }

    public int getOpacity() {
        return opacity;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public long getOriginalDuration() {
        return originalDuration;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getFilterId() {
        return filterId;
    }

    public int getFilterIntensity() {
        return filterIntensity;
    }

    public int getHeight() {
        return height;
    }

    public int getBlur() {
        return blur;
    }


    public String getMediaId() {
        return mediaId;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPath() {
        return path;
    }

    public int getRotation() {
        return rotation;
    }

    public int getTint() {
        return tint;
    }

    public int getWarmth() {
        return warmth;
    }

    public int getContrast() {
        return contrast;
    }

    public int getHighlight() {
        return highlight;
    }

    public int getFade() {
        return fade;
    }

    public int getSharpness() {
        return sharpness;
    }

    public int getVolume() {
        return volume;
    }

    public int getShadow() {
        return shadow;
    }

    public int getWidth() {
        return width;
    }


    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * duration sets both originalDuration and trimEnd. trimStart starts at 0, volume at 100, scale at
     * 1.0 and filterId at -1.
     */
    public SessionState(String mediaId, String path, int duration, int width, int height, int orientation) {

        this.mediaId = mediaId;
        this.path = path;
        // duration arrives as an int and widens to long for originalDuration and trimEnd.
        originalDuration = duration;
        this.width = width;
        this.height = height;
        trimStart = 0L;
        trimEnd = duration;
        volume = 100;
        muted = false;
        scale = 1.0f;
        filterId = -1;
        this.orientation = orientation;
    }
}
