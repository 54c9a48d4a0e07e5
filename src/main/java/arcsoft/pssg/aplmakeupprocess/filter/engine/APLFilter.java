/*
 * Java wrapper over a native filter engine whose handle is held in mEnginePtr. Every operation
 * forwards to a native method. createFilterWith constructs the wrapper and initializes the native
 * side. destroyEngine releases the native side only while the handle is nonzero and then zeroes
 * it, so a second call does nothing.
 */
package arcsoft.pssg.aplmakeupprocess.filter.engine;

import arcsoft.aisg.dataprovider.RawImage;

public class APLFilter {
    private long mEnginePtr;
    private boolean isLive;

    APLFilter(boolean isLive) {
        this.isLive = isLive;
    }

    public static APLFilter createFilterWith(boolean isLive){
        APLFilter engine = new APLFilter(isLive);
        engine.initEngine();

        return engine;
    }

    private void initEngine(){
        // Creation is attempted only when no handle exists. On failure, destroyEngine releases and
        // zeroes any handle that was set.
        if (this.mEnginePtr == 0L) {
            boolean result = this.createNativeFilterEngine(this.isLive);
            if (!result) {
                this.destroyEngine();
            }
        }

    }

    public void destroyEngine() {
        if (this.mEnginePtr != 0L) {
            this.destroyNativeFilterEngine();
            this.mEnginePtr = 0L;
        }

    }


    public boolean doFilter(RawImage src, RawImage dst) {
        return this.processNativeFilter(src, dst);
    }


    /**
     * The live path filters in place by passing the same image as source and destination.
     */
    public boolean doLiveFilter(RawImage rawImage) {
        return this.processNativeFilter(rawImage, rawImage);
    }

    public boolean setFilter(int filterType) {
        return this.setNativeFilterEngineType(filterType);
    }

    public boolean setFilterIntensity(int intensity) {
        return this.setNativeFilterEngineIntensity(intensity);
    }



    private native boolean createNativeFilterEngine(boolean isLive);

    private native void destroyNativeFilterEngine();

    private native boolean processNativeFilter(RawImage src, RawImage dst);

    private native boolean setNativeFilterEngineType(int filterType);

    private native boolean setNativeFilterEngineIntensity(int intensity);
}
