package lotus.studio.gifcamera;

import android.hardware.Camera;

import java.util.List;

public class CameraPreviewSizes {

    /**
     * The preview sizes the camera supports.
     */
    public static List<Camera.Size> getPreviewSizes(Camera.Parameters parameters) {
        // Passed on as the camera reports it, with no sorting or filtering here.
        return parameters.getSupportedPreviewSizes();
    }
}
