/*
 * Wraps an engine makeup session together with its input and output RawImages and a per-face style
 * string kept by face index. Face access and style changes go to the engine's face sessions and do
 * nothing while no session is set. The style map has one entry per face, filled by
 * initFaceSessions, so setMakeupSession must come before initFaceSessions. Most of the later
 * methods forward to a few core ones, and release frees both images it holds.
 */
package app.makeup;

import android.util.SparseArray;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;

import com.jalsario.ai.photo.feature.main.model.APLStyleIdentityImpl;

public class MakeupSessionBase {
    private final String TAG = MakeupSessionBase.class.getSimpleName();
    protected String key;
    protected int faceCount;
    protected RawImage inputImage;
    protected RawImage outputImage;
    protected APLMakeupPublic.APLMakeupSession makeupSession;
    /**
     * Maps face index to the last applied style bytes as a string, with "" for the original style;
     * null until initFaceSessions finds a session.
     */
    protected SparseArray<String> faceStyles;

    /**
     * makeupSession is still null here, so initFaceSessions leaves faceCount at 0 and faceStyles
     * at null; release has nothing to free on a new object.
     */
    public MakeupSessionBase(String key, RawImage image) {
        release();
        this.key = key;
        this.inputImage = image;
        initFaceSessions();
    }

    private void resetFaceStyles() {
        this.faceCount = 0;
        if (faceStyles != null) {
            faceStyles.clear();
            faceStyles = null;
        }
    }

    /**
     * Records "" for the face and resets the engine to the original style; an index with no face
     * session changes neither.
     */
    public void resetFaceStyle(int index) {
        if (makeupSession != null) {
            APLMakeupPublic.APLMakeupFaceSession faceSession = makeupSession.getFaceSessionAtIndex(index);
            if (faceSession != null) {
                faceStyles.put(index, "");
                faceSession.setStyle(APLStyleIdentityImpl.originalStyleIdentity());
            }
        }
    }

    public APLMakeupPublic.APLMakeupFaceSession getCurrentFaceSession() {
        if (makeupSession == null) return null;
        return makeupSession.getCurrentFaceSession();
    }

    public APLMakeupPublic.APLMakeupFaceSession getFaceSession(int faceIndex) {
        if (makeupSession == null) return null;
        return makeupSession.getFaceSessionAtIndex(faceIndex);
    }

    public String getKey() {
        return key;
    }

    public RawImage getOutputImage() {
        return outputImage;
    }

    public RawImage getInputImage() {
        return inputImage;
    }

    /**
     * SparseArray.get returns null for an index that was never put.
     */
    public String getFaceStyle(int faceIndex) {
        return faceStyles.get(faceIndex);
    }

    public void setCurrentFaceIndex(int index) {
        if (makeupSession == null) return;
        makeupSession.setCurrentFaceIndex(index);
    }

    public void setMakeupSession(APLMakeupPublic.APLMakeupSession makeupSession) {
        this.makeupSession = makeupSession;
    }

    public void setOutputImage(RawImage outputImage) {
        this.outputImage = outputImage;
    }

    /**
     * Stores the bytes decoded with the platform default charset, and the engine gets a style
     * built from the same bytes.
     */
    public void applyStyleBytes(byte[] styleBytes, int faceIndex) {
        if (makeupSession != null) {
            APLMakeupPublic.APLMakeupFaceSession faceSession = makeupSession.getFaceSessionAtIndex(faceIndex);
            if (faceSession != null) {
                faceStyles.put(faceIndex, new String(styleBytes));
                faceSession.setStyle(APLStyleIdentityImpl.byteIntensity(styleBytes));
            }
        }
    }

    public int getFaceCount() {
        return faceCount;
    }

    /**
     * getFace, getSession, getFaceName, exportStyle, setFaceName, loadStyle, clearFaceName,
     * resetStyle and selectFace each forward to the matching core method above.
     */
    public APLMakeupPublic.APLMakeupFaceSession getFace(int faceIndex) {
        return getFaceSession(faceIndex);
    }

    public APLMakeupPublic.APLMakeupFaceSession getSession(int faceIndex) {
        return getFaceSession(faceIndex);
    }

    public String getFaceName(int faceIndex) {
        return getFaceStyle(faceIndex);
    }

    public String exportStyle(int faceIndex) {
        return getFaceStyle(faceIndex);
    }

    public void setFaceName(byte[] styleBytes, int faceIndex) {
        applyStyleBytes(styleBytes, faceIndex);
    }

    public void loadStyle(byte[] styleBytes, int faceIndex) {
        applyStyleBytes(styleBytes, faceIndex);
    }

    public void clearFaceName(int faceIndex) {
        resetFaceStyle(faceIndex);
    }

    public void resetStyle(int faceIndex) {
        resetFaceStyle(faceIndex);
    }

    public void selectFace(int faceIndex) {
        setCurrentFaceIndex(faceIndex);
    }

    /** The engine's current made-up image, or the input image while the engine has none. */
    public RawImage getImage() {
        RawImage image = makeupSession == null ? null : makeupSession.getDisplayImageResultNoWait(true);
        return image != null ? image : inputImage;
    }

    /** The shown result: the output image once there is one, else the input image. */
    public RawImage getCurrentImage() {
        return outputImage != null ? outputImage : inputImage;
    }

    public RawImage getDisplayImage() {
        return getCurrentImage();
    }

    /**
     * Null until setOutputImage is called, unlike getCurrentImage, which falls back to the input.
     */
    public RawImage getEditedImage() {
        return outputImage;
    }

    public RawImage getOriginalImage() {
        return inputImage;
    }

    public RawImage getSourceImage() {
        return inputImage;
    }

    public RawImage getRawImage() {
        return inputImage;
    }

    /** The session key is the path of the loaded photo. */
    public String getFileName() {
        return key;
    }

    /**
     * Returns the session key, the same value as getKey and getFileName.
     */
    public String getImageData() {
        return key;
    }

    /**
     * Destroys both images it holds, so neither may still be in use elsewhere; makeupSession is
     * left as it is.
     */
    public void release() {
        key = null;
        resetFaceStyles();
        if (inputImage != null) {
            inputImage.destroyData();
            inputImage = null;
        }

        if (outputImage != null) {
            outputImage.destroyData();
            outputImage = null;
        }
    }

    /**
     * With a session of 3 faces, faceCount becomes 3 and faceStyles becomes {0:"", 1:"", 2:""}.
     */
    public void initFaceSessions() {
        resetFaceStyles();
        if (makeupSession == null) return;
        faceCount = makeupSession.getFaceCount();
        faceStyles = new SparseArray<>();
        for (int i = 0; i < faceCount; i++) {
            faceStyles.put(i, "");
        }
    }
}
