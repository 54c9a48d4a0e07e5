/*
 * Keeps one process-wide record of the device's cameras and owns at most one open legacy Camera.
 * The constructor looks up the first back- and front-facing ids once. open and release switch or
 * free the device under the instance lock, and checkCameraId maps a requested id to one that
 * exists.
 */
package arcsoft.pssg.engineapi;

import android.hardware.Camera;

import java.io.IOException;

class PriCameraHolder {
    private static PriCameraHolder sHolder;

    private Camera mCameraDevice;
    private int mCameraId = -1;
    private int mBackCameraId = -1;
    private int mFrontCameraId = -1;
    private Camera.CameraInfo[] mInfo;
    private int mNumberOfCameras;

    private PriCameraHolder() {
        try {
            mNumberOfCameras = Camera.getNumberOfCameras();
            mInfo = new android.hardware.Camera.CameraInfo[mNumberOfCameras];
            for (int i = 0; i < mNumberOfCameras; ++i) {
                mInfo[i] = new Camera.CameraInfo();
                Camera.getCameraInfo(i, mInfo[i]);
                // Only the first camera of each facing is remembered; later ones with the same
                // facing are ignored.
                if (mBackCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mBackCameraId = i;
                }
                if (mFrontCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mFrontCameraId = i;
                }
            }
        } catch (Exception e) {
            // If enumeration throws, the holder reports no cameras and no ids.
            mNumberOfCameras = 0;
            mInfo = null;
            mBackCameraId = -1;
            mFrontCameraId = -1;
        }
    }

    public static synchronized PriCameraHolder instance() {
        if (sHolder == null) {
            sHolder = new PriCameraHolder();
        }
        return sHolder;
    }

    private void releaseCamera() {
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }

    public int checkCameraId(int cameraId) {
        // An id that is negative, or neither the back nor the front id, is replaced, front first.
        // Example: the back camera is 0 and there is no front camera, so a request for 3 returns
        // 0. With no cameras at all the result is -1.
        if (cameraId < 0 || ((cameraId != getBackCameraId()) && (cameraId != getFrontCameraId()))) {
            if (getFrontCameraId() < 0) {
                cameraId = getBackCameraId();
            } else {
                cameraId = getFrontCameraId();
            }
        }
        return cameraId;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public Camera.CameraInfo[] getCameraInfo() {
        return mInfo;
    }

    public Camera getCurrentCamera() {
        return mCameraDevice;
    }

    public int getCurrentCameraId() {
        return mCameraId;
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    public synchronized boolean open(int cameraId) throws Exception {
        boolean zSucc = false;

        // A different camera is closed before the new one opens; asking for the id already open
        // reconnects instead.
        if (mCameraDevice != null && mCameraId != cameraId) {
            release();
        }

        if (mCameraDevice == null) {
            try {
                mCameraDevice = Camera.open(cameraId);
                mCameraId = cameraId;
            } catch (RuntimeException ex) {
                // Open failures come back as a checked Exception wrapping the runtime error, so
                // the method either returns true or throws.
                throw new Exception(ex);
            }
        } else {
            try {
                mCameraDevice.reconnect();
            } catch (IOException ex) {
                // A failed reconnect releases the device so the next open starts fresh.
                release();
                throw new Exception(ex);
            }
        }

        zSucc = true;

        return zSucc;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            // Preview is stopped before the device is released and the current id reset to -1.
            mCameraDevice.stopPreview();
            releaseCamera();
        }
    }

}
