package lotus.studio.gifcamera;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

/** Test helper: registers cameras on Robolectric's camera. */
class Cameras {
    static void register(int... facings) {
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            info.orientation = facings[id] == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    static void backAndFront() {
        register(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
}
