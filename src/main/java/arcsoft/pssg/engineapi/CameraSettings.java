/*
 * Chooses camera picture size, preview size and preview fps from what a Camera.Parameters reports
 * as supported, and writes GPS data into it. For sizes it keeps those whose aspect ratio lies
 * within ASPECT_TOLERANCE of a target and takes the tallest one no wider than a width limit,
 * falling back to other ratios and then to the largest area. For fps it prefers the widest
 * variable range inside 6 to 30 fps. Each public method only writes into the given parameters and
 * leaves applying them to the camera to the caller.
 */
package arcsoft.pssg.engineapi;

import android.hardware.Camera;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CameraSettings {

    private final static double ASPECT_TOLERANCE = 0.001;

    /**
     * Returns the tallest size within the ratio tolerance whose width is at most maxWidth, or null
     * if there is none, and on equal heights the first listed wins. For example, a 4/3 target with
     * max 1920 among 2048x1536, 1600x1200 and 1280x960 gives 1600x1200, since 2048 is too wide.
     */
    private static Camera.Size getHighestFitSize(int maxWidth, double targetRatio, List<Camera.Size> listColl) {
        Camera.Size optimalSize = null;
        int maxHeight=Integer.MIN_VALUE;
        for (Camera.Size size : listColl) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;            

            if ( size.height > maxHeight && size.width <= maxWidth) {
                optimalSize = size;
                maxHeight=size.height;
            }
        }
        return optimalSize;
    }

    /**
     * Picks the widest non-fixed fps range, preferring ranges inside the given bounds.
     */
    private static int[] getPreviewFpsRange(List<int[]> frameRateColl, int defaultLeftFrameRate, int defaultRightFrameRate) {
        // Null or empty input yields null, and a single supported range is returned even if it is
        // fixed or out of bounds.
        if (frameRateColl == null || frameRateColl.size() <= 0) {
            return null;
        }

        if (frameRateColl.size() == 1) {
            return frameRateColl.get(0);
        }

        int[] defaultRange = null;
        // Camera fps ranges are in thousandths of a frame per second, so 6 and 30 become 6000 and
        // 30000.
        defaultLeftFrameRate *= 1000;
        defaultRightFrameRate *= 1000;

        List<int[]> fpsWithDefaultRangeColl = new ArrayList();
        for (int i = 0; i < frameRateColl.size(); i++) {
            int[] frameRange = frameRateColl.get(i);
            // Keeps only variable ranges that lie entirely inside the bounds.
            if (frameRange[0] < defaultLeftFrameRate || frameRange[1] > defaultRightFrameRate || frameRange[0] == frameRange[1]) {
                continue;
            }
            fpsWithDefaultRangeColl.add(frameRange);
        }

        if (fpsWithDefaultRangeColl.size() == 1) {
            return fpsWithDefaultRangeColl.get(0);
        } else if (fpsWithDefaultRangeColl.size() == 0) {
            // No range fits the bounds, so every variable range becomes a candidate regardless of
            // bounds.
            for (int i = 0; i < frameRateColl.size(); i++) {
                int[] frameRange = frameRateColl.get(i);
                if (frameRange[0] == frameRange[1]) {
                    continue;
                }
                fpsWithDefaultRangeColl.add(frameRange);
            }
        }
        
        // Picks the widest candidate, and the first one on ties, so [15000,30000] and [7000,30000]
        // give [7000,30000]. When every range is fixed no candidate remains and null is returned.
        int bestRangeSize = 0;
        for (int i = 0; i < fpsWithDefaultRangeColl.size(); i++) {
            int[] testRange = fpsWithDefaultRangeColl.get(i);
            int testRangeSize = testRange[1] - testRange[0];
            if (testRangeSize > bestRangeSize) {
                bestRangeSize = testRangeSize;
                defaultRange = testRange;
            }
        }

        return defaultRange;
    }

    /**
     * Sets the picture size in up to four passes: the target ratio, then the fallback ratios, then
     * the largest area no wider than pictureMaxWidth. If no size is that narrow, the picture size
     * is left unchanged.
     */
    public static void initialCameraPictureSize(int pictureMaxWidth, double targetRatio, Camera.Parameters cameraParameters) {
        List<Camera.Size> pictureSizeColl = cameraParameters.getSupportedPictureSizes();
        if(pictureSizeColl == null){
            return;
        }

        double testRatio = targetRatio;
        int optionalRatioIndex = 1;
        Camera.Size testRatioSize = null;
        // fall back to 4:3, then 16:9, skipping the ratio already tried
        do {
            testRatioSize = getHighestFitSize(pictureMaxWidth, testRatio, pictureSizeColl);
            if (testRatioSize != null)
                break;

            testRatio = 16.0 / 9;
            // Traced: a 4:3 target moves the index to 3, so pass two tries 16:9 and then stops.
            // Any other target tries 4:3 on pass two, and a third pass tries 16:9 unless the
            // target already was 16:9.
            if (optionalRatioIndex == 1) {
                if (Math.abs(targetRatio - 4.0 / 3) < ASPECT_TOLERANCE) {
                    optionalRatioIndex = 2;
                } else {
                    testRatio = 4.0 / 3;
                }
            } else if (optionalRatioIndex != 2 || Math.abs(targetRatio - 16.0 / 9) < ASPECT_TOLERANCE) {
                break;
            }
            optionalRatioIndex++;
        } while (testRatioSize == null);

        if (testRatioSize == null) {
            long bestPictureArea = -1;
            for (Camera.Size size : pictureSizeColl) {
                // Ratio is ignored here, and only the width against pictureMaxWidth limits the
                // choice.
                long testPictureArea = size.height * size.width;
                if (testPictureArea > bestPictureArea && size.width <= pictureMaxWidth) {
                    bestPictureArea = testPictureArea;
                    testRatioSize = size;
                }
            }
        }

        if (null != testRatioSize) {
            // The chosen size is turned into a WxH string and matched back against the supported
            // list before it is set.
            String sizeStr = testRatioSize.width + "x" + testRatioSize.height;
            setCameraPictureSize(sizeStr, pictureSizeColl, cameraParameters);
        }
    }

    /**
     * Takes the tallest preview size at the target ratio. Failing that, it takes the largest-area
     * size no wider than pictureMaxWidth without trying other ratios, and if no size is that
     * narrow the preview size stays as it was.
     */
    public static void initialCameraPreviewSize(int pictureMaxWidth, double targetRatio, Camera.Parameters cameraParameters) {
        List<Camera.Size> previewSizeColl = cameraParameters.getSupportedPreviewSizes();

        if(previewSizeColl == null){
            return;
        }

        Camera.Size testRatioSize = null;
        testRatioSize = getHighestFitSize(pictureMaxWidth, targetRatio, previewSizeColl);
        if (testRatioSize != null) {
            cameraParameters.setPreviewSize(testRatioSize.width, testRatioSize.height);
            return;
        }

        List<Camera.Size> leftScreenSizeColl = new ArrayList();
        for (Iterator<Camera.Size> sizeIterator = previewSizeColl.iterator(); sizeIterator.hasNext();) {
            Camera.Size testSize = sizeIterator.next();
            if (testSize.width <= pictureMaxWidth) {
                leftScreenSizeColl.add(testSize);
            }
        }

        int bestPreviewArea = -1;
        for (Camera.Size size : leftScreenSizeColl) {
            int testPreviewArea = size.width * size.height;
            if (testPreviewArea > bestPreviewArea) {
                testRatioSize = size;
                bestPreviewArea = testPreviewArea;
            }
        }

        if (null != testRatioSize) {
            cameraParameters.setPreviewSize(testRatioSize.width, testRatioSize.height);
        }
    }

    /**
     * Returns false and sets nothing when the string lacks an 'x' or names a size absent from the
     * supported list, and a non-numeric part throws NumberFormatException.
     */
    private static boolean setCameraPictureSize(String sizeStr, List<Camera.Size> supported, Camera.Parameters params) {
        int pos = sizeStr.indexOf('x');
        if (pos == -1) {
            return false;
        }
        
        int width = Integer.parseInt(sizeStr.substring(0, pos));
        int height = Integer.parseInt(sizeStr.substring(pos + 1));
        
        for (Camera.Size size : supported) {
            if (size.width == width && size.height == height) {
                params.setPictureSize(width, height);
                return true;
            }
        }
        
        return false;
    }
    
    public static void setGpsParameters(Camera.Parameters parameters, Location location) {
        // Clear previous GPS location from the parameters.
        parameters.removeGpsData();

        // We always encode GpsTimeStamp
        parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);

        // Set GPS location.
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // A location at exactly 0,0 counts as no location, so only the current-time timestamp
            // is written.
            boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);

            if (hasLatLon) {
                parameters.setGpsLatitude(lat);
                parameters.setGpsLongitude(lon);
                parameters.setGpsProcessingMethod(location.getProvider().toUpperCase());
                if (location.hasAltitude()) {
                    parameters.setGpsAltitude(location.getAltitude());
                } else {
                    // no altitude information available, use 0
                    parameters.setGpsAltitude(0);
                }
                // The device-clock timestamp set above stays only when the location carries no
                // time.
                if (location.getTime() != 0) {
                    // Location.getTime() is UTC in milliseconds.
                    // gps-timestamp is UTC in seconds.
                    long utcTimeSeconds = location.getTime() / 1000;
                    parameters.setGpsTimestamp(utcTimeSeconds);
                }
            }
        }
    }

    /**
     * Asks for the widest variable fps range within 6 to 30 fps. If none is found, or setting it
     * throws, it falls back to the highest single frame rate the camera lists.
     */
    public static void setPreviewFrameRate(Camera.Parameters cameraParameters) {
        int hasFrameRate = 0;
        int[] supportFramerate = getPreviewFpsRange(cameraParameters.getSupportedPreviewFpsRange(), 6, 30);
        if (supportFramerate != null) {
            try {
                cameraParameters.setPreviewFpsRange(supportFramerate[0], supportFramerate[1]);
                hasFrameRate = 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } 
        
        if (hasFrameRate == 0) {
            List<Integer> listFps = cameraParameters.getSupportedPreviewFrameRates();
            if (null != listFps) {
                cameraParameters.setPreviewFrameRate(Collections.max(listFps));
            }
        }
    }
}
