package lotus.studio.gifcamera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Test helper: cameras on Robolectric's camera, and preview frames for them. */
class Cameras {
    static final int WIDTH = 640, HEIGHT = 480;

    static void register(int... facings) {
        // Clears cameras from earlier tests; ids follow the argument order.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            // These angles decide which way kept frames are turned, which topIsBright checks.
            info.orientation = facings[id] == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    static void backAndFront() {
        register(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    static Camera camera(GifCameraActivity activity) {
        // Reads the activity's private field named camera; renaming that field breaks every test
        // that uses this.
        return ReflectionHelpers.getField(activity, "camera");
    }

    /** NV21 bytes of the default preview size: the left half and the right half in these lumas. */
    static byte[] frame(int leftLuma, int rightLuma) {
        // NV21 is a full Y plane then a half-size interleaved VU plane: 640 * 480 * 3 / 2 = 460800
        // bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // 128 is neutral chroma, so the picture is grey; the Y plane is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            Arrays.fill(nv21, y * WIDTH, y * WIDTH + WIDTH / 2, (byte) leftLuma);
            Arrays.fill(nv21, y * WIDTH + WIDTH / 2, (y + 1) * WIDTH, (byte) rightLuma);
        }
        return nv21;
    }

    /** Lets the 250 ms frame interval pass, then delivers a preview frame to the open camera. */
    static void deliverFrame(GifCameraActivity activity, int leftLuma, int rightLuma) {
        // Moves the main looper's clock, which the app's clock follows, so the frame is not
        // dropped as too soon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        shadowOf(camera(activity)).invokePreviewCallback(frame(leftLuma, rightLuma));
    }

    static void deliverFrame(GifCameraActivity activity) {
        deliverFrame(activity, 230, 20);
    }

    static int imageOf(GifCameraActivity activity, int viewId) {
        // The resource id the drawable was created from, to compare with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }
}
