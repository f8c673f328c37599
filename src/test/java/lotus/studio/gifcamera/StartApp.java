package lotus.studio.gifcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, as the README says: registers a back and a front camera,
 * creates, starts and resumes the camera screen, and writes a screenshot of its window to
 * target/start-screenshot.png. Not one of the tests: run it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Cameras are registered before the screen is built, so it has cameras to count and open.
        Cameras.backAndFront();

        ActivityController<GifCameraActivity> controller = Robolectric.buildActivity(GifCameraActivity.class);
        // visible() attaches the window so the decor view gets a size. At 0x0, createBitmap below
        // would throw.
        GifCameraActivity activity = controller.create().start().resume().visible().get();
        System.out.println("Started " + activity.getClass().getName() + " with " + activity.cameraCount + " cameras");
        // The camera field is private, so it is read by reflection.
        System.out.println("Camera opened: id " + ShadowCamera.getLastOpenedCameraId() + ", handed to the preview: " + (ReflectionHelpers.getField(activity, "camera") != null));
        System.out.println("Switch icon visible: " + (activity.findViewById(R.id.camera_switch).getVisibility() == View.VISIBLE));

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory. Writing fails if target does not exist
        // there.
        File file = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + shot.getWidth() + "x" + shot.getHeight() + " written to " + file.getAbsolutePath());
    }
}
