package lotus.studio.gifcamera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraHelper {

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int findFrontCamera(int cameraCount) {
        return findCamera(cameraCount, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int findBackCamera(int cameraCount) {
        return findCamera(cameraCount, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * The id of the first camera facing that way, or 0 when there is none.
     */
    private static int findCamera(int cameraCount, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < cameraCount; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        // Returns 0 also when no camera faces that way or cameraCount is 0, so the id is not proof
        // of such a camera.
        return 0;
    }

    public static Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    /**
     * Turns the preview by the camera's mounting angle less the display's rotation; a front
     * camera's preview is mirrored, so its angle is taken the other way round.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // ROTATION_0 and any other value leave 0 degrees.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera at 270 with the display at 90: (270 + 90) % 360 = 0, 360 - 0 = 360, and
            // the outer % 360 turns that into 0.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera at 90 with the display at 270: (90 - 270 + 360) % 360 = 180; the + 360
            // keeps the left side from going negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
