/*
 * Loads two native libraries at class initialization, holds one engine, and turns face boxes into
 * age and gender results in input order. After release, detectFaces returns an empty list.
 */
package face.analysis;

import arcsoft.aisg.dataprovider.RawImage;

import com.jalsario.aplskinanalysis.engine.APLFaceAttribution;

import java.util.ArrayList;

public class FaceAnalyzer {
    private APLFaceAttribution engine;
    private boolean enableTracking;

    static {
        // A load failure is only printed, so class initialization still completes.
        try {
            System.loadLibrary("dataprovider");
            System.loadLibrary("aplskinanalysis");
        } catch (Throwable e ) {
            e.printStackTrace();
        }
    }

    FaceAnalyzer(boolean tracking) {
        engine = APLFaceAttribution.createInstance(tracking);
        enableTracking = tracking;
    }

    public static FaceAnalyzer create(boolean enableTracking) {
        return new FaceAnalyzer(enableTracking);
    }

    public void release() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }

    public ArrayList<FaceResult> detectFaces(RawImage image, ArrayList<FaceBox> faceBoxes) {
        ArrayList<FaceResult> results = new ArrayList<>();
        if (engine == null) {
            return results;
        }
        if (faceBoxes.size() <= 0) {
            return results;
        }
        for (FaceBox faceBox : faceBoxes) {
            // Out array the engine fills: index 0 is the age, index 1 a gender code.
            int[] ret = new int[2];
            FaceAttribute attribute = null;
            if (engine.estimateGenderAge(image, faceBox.getRotation(),
                    faceBox.getBoundsArray(), faceBox.getLandmarks(), ret)) {
                int age = ret[0];
                FaceAttribute.Gender gender = FaceAttribute.Gender.UNKNOWN;
                // Code 0 maps to MALE and 1 to FEMALE, unlike Gender.value; any other code stays
                // UNKNOWN.
                if (ret[1] == 0) {
                    gender = FaceAttribute.Gender.MALE;
                } else if (ret[1] == 1) {
                    gender = FaceAttribute.Gender.FEMALE;
                }
                attribute = FaceAttribute.create(age, gender);
            }
            if (attribute != null) {
                results.add(FaceResult.create(null, attribute));
            } else {
                // The first failed box ends the loop: with three boxes and the second failing, one
                // result is returned.
                break;
            }
        }
        return results;
    }
}
