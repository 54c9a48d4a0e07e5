/*
 * Creates the session, face-source and processing-handler objects of the public makeup API. Its
 * constructor is package-private, so outside code gets the factory from
 * APLMakeupConfig.makeupFactory. A face source is built either from an outline array, which is
 * re-detected natively when it has 190 values, or from a JSON face record whose normalized points
 * are scaled to the image size. Face detection fetches its context and model data from the shared
 * config's resContentProvider on each call, so a missing provider passes nulls to the detector.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.background.APLBackgroundProcessSessionImpl;
import arcsoft.pssg.aplmakeupprocess.filter.APLFilterHandler;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.APLImageEffectProcessHandler;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceSourceImpl;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLFaceDetection;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupSessionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class APLMakeupFactory {
    ////////////////// public /////////////////////////////

    // 创建美妆处理Session
    public APLMakeupPublic.APLMakeupSession createMakeupSessionWith(RawImage image, APLMakeupAppProvide.APLPhotoSource photoSource) {
        // Shortcut with no preset face source and no special template ID.
        return this.createMakeupSessionWith(image, photoSource, null, null);
    }

    // 创建美妆处理Session
    public APLMakeupPublic.APLMakeupSession createMakeupSessionWith(RawImage image, APLMakeupAppProvide.APLPhotoSource photoSource,
                                                                    APLMakeupPublic.APLFaceSource faceSource, String specialTemplateIDString) {
        // If the session cannot be created, null is returned and faceSource is ignored.
        APLMakeupSessionImpl session = APLMakeupSessionImpl.createWith(image, photoSource, specialTemplateIDString);

        if (faceSource != null && session != null) {
            // Wraps the single face source in a one-element array and initializes it as index 0.
            // If initialization fails, the whole session is discarded and null is returned.
            APLMakeupPublic.APLFaceSource[] faceSources = new APLMakeupPublic.APLFaceSource[1];
            faceSources[0] = faceSource;
            boolean init = session.initFaceSources(faceSources, 0);
            if (!init) {
                session = null;
            }
        }

        return session;
    }

    // 创建人脸素材
    public APLMakeupPublic.APLFaceSource createFaceSourceWith(RawImage image, Rect faceRect, float[] faceOutline) {
        // A null outline returns null before the rectangle or image is touched.
        if (null == faceOutline) {
            return null;
        }
        APLFaceOutline faceoutLine = null;
        // 190 个值时需要重新检测轮廓，其他情况直接使用传入的轮廓
        if (faceOutline.length == 190) {
            ArrayList<float[]> veFaceOutline = new ArrayList<>();
            // A missing provider or missing data leaves ud null, and it is passed straight to the
            // detector.
            UDWrapper datawapper = getSpotlightPriData();
            UserData ud = null;
            if (datawapper != null) {
                ud = datawapper.getUserData();
            }
            // Flattens the rectangle to left, top, right, bottom; a null faceRect throws here in
            // this path.
            int[] veFaceRect = {faceRect.left, faceRect.top, faceRect.right, faceRect.bottom};
            int[] FaceCout = {0};
            new APLFaceModel(faceRect);
            // FaceCout goes in as the face's roll; only the outline list shows whether a face was found.
            APLFaceDetection.FaceOutline(image, veFaceRect, FaceCout, 1, veFaceOutline, getOutlineInitContext(), ud);
            // Only the first detected outline is used; if none is found the method returns null.
            if (veFaceOutline.isEmpty()) {
                return null;
            }
            faceoutLine = APLFaceOutline.createWith(veFaceOutline.get(0));
        } else {
            faceoutLine = APLFaceOutline.createWith(faceOutline);
        }

        // Here the face model carries only the rectangle, unlike the JSON path, which also sets
        // the angles.
        APLFaceModel faceModel = new APLFaceModel(faceRect);
        return APLFaceSourceImpl.createFaceSourceImpl(faceModel, faceoutLine);
    }

    /**
     * Any missing key, parse error or encoding error is caught and printed, and the method returns
     * null.
     */
    public APLMakeupPublic.APLFaceSource createFaceSourceWithFaceData(RawImage image, byte[] eyeAnchorFaceData) {
        if (eyeAnchorFaceData == null || image == null) {
            return null;
        }
        final int nImageWidth = image.imageWidth();
        final int nImageHeight = image.imageHeight();
        try {
            String faceDatas = new String(eyeAnchorFaceData, "UTF-8");
            JSONObject jsonObject = new JSONObject();
            // Empty data leaves an empty object, so the FacePoints lookup below throws and the
            // method returns null.
            if (faceDatas.length() > 0) {
                jsonObject = new JSONObject(faceDatas);
            }
            // Pulls every unsigned decimal number out of the array's text, so the nesting of
            // FacePoints does not matter.
            Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]+");
            String pointJson = jsonObject.getJSONArray("FacePoints").toString();
            List<Float> floatData = new ArrayList<>();
            Matcher matcher = pattern.matcher(pointJson);
            while (matcher.find()) {
                floatData.add(Float.parseFloat(matcher.group()));
            }
            // Requires at least 452 numbers, that is 226 points; any extra numbers are ignored.
            float[] faceOutLine = new float[452];
            if (floatData.size() < faceOutLine.length) {
                return null;
            }
            // 归一化坐标：奇数位为 y，偶数位为 x
            for (int i = 0; i < faceOutLine.length; i++) {
                float fTemp;
                // For example, on a 1000x800 image an x of 0.25 becomes 250 and a y of 0.5 becomes
                // 400.
                if (i % 2 == 1) {
                    fTemp = floatData.get(i) * nImageHeight;
                } else {
                    fTemp = floatData.get(i) * nImageWidth;
                }
                faceOutLine[i] = fTemp;
            }
            APLFaceOutline faceoutLine = APLFaceOutline.createWith(faceOutLine);
            float fFaceYaw = (float) jsonObject.getDouble("FaceYaw");
            float fFaceRoll = (float) jsonObject.getDouble("FaceRoll");
            float fFacePitch = (float) jsonObject.getDouble("FacePitch");
            String faceRectString = jsonObject.getString("FaceRect");
            Matcher notMatcher = pattern.matcher(faceRectString);
            List<Float> faceRectData = new ArrayList<>();
            while (notMatcher.find()) {
                faceRectData.add(Float.parseFloat(notMatcher.group()));
            }
            Rect faceRect = new Rect(0, 0, 0, 0);//left ,top,right,bottom
            // FaceRect holds normalized x, y, width and height, which become pixel left, top,
            // right and bottom. For example, (0.1, 0.2, 0.5, 0.4) on a 1000x800 image gives (100,
            // 160, 600, 480). Any count other than four numbers leaves an empty rectangle.
            if (faceRectData.size() == 4) {
                faceRect = new Rect((int) (faceRectData.get(0) * nImageWidth), (int) (faceRectData.get(1) * nImageHeight), (int) ((faceRectData.get(0) + faceRectData.get(2)) * nImageWidth), (int) ((faceRectData.get(1) + faceRectData.get(3)) * nImageHeight));
            }
            // 将 roll 角取整到最接近的 30 度
            int nAngle = (int) fFaceRoll;
            // Adding 360 keeps the value non-negative for rolls from -375 upward, and the extra 15
            // turns truncation into rounding. For example, roll 16 gives 391, then 390, then 30
            // after the modulo; roll -20 gives 355, then 330.
            nAngle += 360 + 15;
            nAngle = (((nAngle / 30) * 30) % 360);
            // The raw roll, yaw and pitch are stored alongside the rounded in-plane angle.
            APLFaceModel faceModle = new APLFaceModel(faceRect, nAngle, fFaceRoll, fFaceYaw, fFacePitch);
            return APLFaceSourceImpl.createFaceSourceImpl(faceModle, faceoutLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 创建美妆参数
    public APLMakeupAppProvide.APLWigControlPoints createWigControlPointsWithPoints(int[] wigPoints) {
        // Null or empty input triggers a debug assertion and returns null; otherwise null is
        // passed as the second argument.
        if (wigPoints == null || wigPoints.length == 0) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        return APLWigControlPointsInfo.createWith(wigPoints, null);
    }

    // 创建后台处理的session
    public APLBackgroundProcessPublic.APLBackgroundProcessSession createBackgroundProcessSessionWith(RawImage image) {
        // Like the three creators below, this hands its input straight to its implementation
        // class.
        return APLBackgroundProcessSessionImpl.createSessionWith(image);
    }

    public APLBackgroundProcessPublic.APLBackgroundProcessSession createBackgroundProcessSessionWith(Bitmap bitmap) {
        return APLBackgroundProcessSessionImpl.createSessionWith(bitmap);
    }

    public APLFilterPublic.APLFilterBaseBehavior createFilterSessionWith(RawImage image) {
        return APLFilterHandler.createHandler(image);
    }

    public APLImageEffectProcessPublic.APLImageEffectProcessBehavior createImageEffectProcessWith(RawImage image) {
        return APLImageEffectProcessHandler.createProcessHandler(image);
    }

    ////////////////// protected / internal //////////////////
    APLMakeupFactory()
    {

    }

    ////////////////// private ///////////////////////////////
    private Context getOutlineInitContext() {
        // Returns null when no resource provider is set; the provider is read from the shared
        // config on each call.
        Context context = null;
        APLMakeupAppProvide.APLResContentProvider provide = APLMakeupConfig.sharedInstance().resContentProvider;
        if (provide != null) {
            context = provide.getActivityContext();
        }
        return context;
    }

    private UDWrapper getSpotlightPriData() {
        // Returns null when no resource provider is set; otherwise returns what the provider loads
        // for the SPOTLIGHT content type.
        UDWrapper spotlightData = null;
        APLMakeupAppProvide.APLResContentProvider provide = APLMakeupConfig.sharedInstance().resContentProvider;
        if (provide != null) {
            spotlightData = provide.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_SPOTLIGHT);
        }
        return spotlightData;
    }
}
