package lotus.studio.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    @Test
    public void startOpensCameraIntoPreviewAndShowsSwitchWithTwoCameras() {
        Cameras.backAndFront();
        GifCameraActivity activity = Robolectric.buildActivity(GifCameraActivity.class).setup().get();

        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertNotNull(camera);
        View preview = ((android.view.ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        assertEquals(((android.view.SurfaceView) preview).getHolder(), shadowOf(camera).getPreviewDisplay());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_switch).getVisibility());
    }

    @Test
    public void switchIconStaysHiddenWithOneCamera() {
        Cameras.register(Camera.CameraInfo.CAMERA_FACING_BACK);
        GifCameraActivity activity = Robolectric.buildActivity(GifCameraActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.camera_switch).getVisibility());
    }
}
