/*
 * Drives GifCameraActivity through Robolectric: Cameras registers back and front cameras, preview
 * frames are fed through the shadow camera's callback, and the checks read the progress view's
 * width, button icons, the started intent and ProjectState. Each test sets the frame limit through
 * the same preferences file SettingsActivity writes, then taps views with performClick. Rotation
 * is checked from the pixels of a kept frame whose left half is bright and right half dark, so the
 * way it was turned shows as which edge is bright.
 */
package lotus.studio.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import lotus.studio.gif.ProjectState;
import lotus.studio.gifcamera.util.ScreenConfig;

/** The camera screen from the app's start. The app's clock follows the looper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "lotus.studio.gifcamera")
public class CameraScreenTest {

    private static GifCameraActivity start(int maxFrames) {
        // The camera screen reads max_frame_count in onCreate from the file named after
        // SettingsActivity, so it is written before setup runs the lifecycle.
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE)
                .edit().putInt("max_frame_count", maxFrames).commit();
        return Robolectric.buildActivity(GifCameraActivity.class).setup().get();
    }

    private static void click(GifCameraActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int progressWidth(GifCameraActivity activity) {
        // Each kept frame widens the progress view by pixelsPerFrame, so its width counts frames:
        // two frames give 2 * pixelsPerFrame.
        return activity.findViewById(R.id.progress).getLayoutParams().width;
    }

    private static void assertEditorOpened(GifCameraActivity activity, int frames) {
        // Robolectric removes the intent it returns, so a later call sees only activities started
        // afterwards.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifEditingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(frames, ProjectState.frames.size());
        assertEquals(frames, ProjectState.frameSelected.size());
    }

    /** Brightness at the middle of the top and bottom edges of a kept frame. */
    private static boolean topIsBright(Bitmap frame) {
        // Cameras.frame paints the left half at luma 230 and the right half at 20; red is read
        // because the frame is grey. Samples 5 px inside the top and bottom edges must differ by
        // more than 100, so a frame whose top and bottom look alike fails here instead of giving
        // an answer.
        int top = Color.red(frame.getPixel(frame.getWidth() / 2, 5));
        int bottom = Color.red(frame.getPixel(frame.getWidth() / 2, frame.getHeight() - 5));
        assertTrue(Math.abs(top - bottom) > 100);
        return top > bottom;
    }

    @Test
    public void startOpensCameraIntoPreviewAndShowsSwitchWithTwoCameras() {
        Cameras.backAndFront();
        GifCameraActivity activity = start(20);

        // The camera field is read by reflection; the preview's SurfaceView holder must be the
        // display the shadow camera previews on.
        Camera camera = Cameras.camera(activity);
        assertNotNull(camera);
        View preview = ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        assertEquals(((SurfaceView) preview).getHolder(), shadowOf(camera).getPreviewDisplay());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_switch).getVisibility());
    }

    @Test
    public void switchIconStaysHiddenWithOneCamera() {
        // Only one camera id is registered, a back one.
        Cameras.register(Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(View.GONE, start(20).findViewById(R.id.camera_switch).getVisibility());
    }

    @Test
    public void autoRecordingKeepsOneFrameEach250msAndOpensEditorPastTheLimit() {
        Cameras.backAndFront();
        // A limit of 3 lets the test cross it within a few frames.
        GifCameraActivity activity = start(3);
        click(activity, R.id.button_capture);
        assertEquals(R.drawable.camera_pause, Cameras.imageOf(activity, R.id.button_capture));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_result_action).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radio_capture_mode).getVisibility());

        // deliverFrame first advances the looper clock by 250 ms, so this frame is kept.
        Cameras.deliverFrame(activity);
        // A frame sooner than 250 ms after the last one is dropped.
        shadowOf(Cameras.camera(activity)).invokePreviewCallback(Cameras.frame(230, 20));
        assertEquals(activity.pixelsPerFrame, progressWidth(activity));

        // Pause, then resume: frames delivered while paused are not kept.
        click(activity, R.id.button_capture);
        assertEquals(R.drawable.camera_selector, Cameras.imageOf(activity, R.id.button_capture));
        Cameras.deliverFrame(activity);
        click(activity, R.id.button_capture);
        Cameras.deliverFrame(activity);
        Cameras.deliverFrame(activity);
        // Only the first frame and the two after resuming are kept, so the width is 3 *
        // pixelsPerFrame and the limit is reached without the editor opening yet.
        assertEquals(3 * activity.pixelsPerFrame, progressWidth(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fourth frame, past the limit of 3, hands the take to the editor.
        Cameras.deliverFrame(activity);
        assertEditorOpened(activity, 3);
        Bitmap frame = (Bitmap) ProjectState.frames.get(0);
        assertEquals((int) ScreenConfig.gifWidth, frame.getWidth());
        // The 640x480 preview ends up upright: with gifWidth 480 the frame is 480 wide and 480 *
        // 640 / 480 = 640 high.
        assertEquals((int) ScreenConfig.gifWidth * Cameras.WIDTH / Cameras.HEIGHT, frame.getHeight());
        // The back camera's frame is turned a quarter turn clockwise: its left side is on top.
        assertTrue(topIsBright(frame));
    }

    @Test
    public void manualModeKeepsOneFramePerTap() {
        Cameras.backAndFront();
        GifCameraActivity activity = start(20);
        // The mode button toggles between auto and manual, announced by a toast.
        click(activity, R.id.radio_capture_mode);
        assertEquals("Manual Mode Activated", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.mode_manual_selector, Cameras.imageOf(activity, R.id.radio_capture_mode));

        click(activity, R.id.button_capture);
        Cameras.deliverFrame(activity);
        // One tap keeps a single frame: the second delivery is ignored and the capture button is
        // back on its idle icon.
        Cameras.deliverFrame(activity);
        assertEquals(activity.pixelsPerFrame, progressWidth(activity));
        assertEquals(R.drawable.camera_selector, Cameras.imageOf(activity, R.id.button_capture));
        click(activity, R.id.button_capture);
        Cameras.deliverFrame(activity);
        assertEquals(2 * activity.pixelsPerFrame, progressWidth(activity));
    }

    @Test
    public void modeButtonSwitchesBackToAuto() {
        Cameras.backAndFront();
        GifCameraActivity activity = start(20);
        click(activity, R.id.radio_capture_mode);
        click(activity, R.id.radio_capture_mode);
        assertEquals("Auto Mode Activated", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.mode_auto_selector, Cameras.imageOf(activity, R.id.radio_capture_mode));
    }

    @Test
    public void flashButtonTurnsTorchOnAndOff() {
        Cameras.backAndFront();
        GifCameraActivity activity = start(20);
        click(activity, R.id.button_photoflash);
        // The flash mode is read back from the open camera's parameters.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Cameras.camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on_selector, Cameras.imageOf(activity, R.id.button_photoflash));
        click(activity, R.id.button_photoflash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Cameras.camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off_selector, Cameras.imageOf(activity, R.id.button_photoflash));
    }

    @Test
    public void switchOpensFrontCameraWhoseFramesTurnTheOtherWay() {
        Cameras.backAndFront();
        // With a limit of 1, the second delivery opens the editor holding one frame.
        GifCameraActivity activity = start(1);
        Camera back = Cameras.camera(activity);
        click(activity, R.id.camera_switch);

        Camera front = Cameras.camera(activity);
        // Camera id 1 is the front camera registered by backAndFront, and the back camera has been
        // released.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertEquals(true, shadowOf(front).isPreviewing());

        click(activity, R.id.button_capture);
        Cameras.deliverFrame(activity);
        Cameras.deliverFrame(activity);
        assertEditorOpened(activity, 1);
        // The front camera is mounted at 270 degrees, so its frame turns the other way and the
        // bright left half ends at the bottom.
        assertTrue(!topIsBright((Bitmap) ProjectState.frames.get(0)));
    }

    @Test
    public void switchIsRefusedWhileRecording() {
        Cameras.backAndFront();
        GifCameraActivity activity = start(20);
        Camera camera = Cameras.camera(activity);
        click(activity, R.id.button_capture);
        // A switch tap during recording leaves the same camera open.
        click(activity, R.id.camera_switch);
        assertEquals(camera, Cameras.camera(activity));
    }

    @Test
    public void returnDiscardsTheTakeAndRestoresIdleControls() {
        Cameras.backAndFront();
        GifCameraActivity activity = start(20);
        click(activity, R.id.button_capture);
        Cameras.deliverFrame(activity);
        // Return drops the kept frames and leaves recording; a frame delivered afterwards is not
        // kept.
        click(activity, R.id.button_return);

        assertEquals(0, progressWidth(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_result_action).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_capture_mode).getVisibility());
        assertEquals(R.drawable.camera_selector, Cameras.imageOf(activity, R.id.button_capture));
        Cameras.deliverFrame(activity);
        assertEquals(0, progressWidth(activity));
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Both open overloads throw, so the activity is left with no camera.
         */
        @Implementation
        protected static Camera open() {
            return open(0);
        }

        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException();
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void captureStartsNothingWithoutACamera() {
        GifCameraActivity activity = start(20);
        click(activity, R.id.button_capture);
        // With no camera, the capture tap does not switch to the recording icon.
        assertEquals(R.drawable.camera_selector, Cameras.imageOf(activity, R.id.button_capture));
    }

    @Test
    public void finishOpensEditorOnlyWithFrames() {
        Cameras.backAndFront();
        GifCameraActivity activity = start(20);
        click(activity, R.id.button_capture);
        // Finish with no frame kept starts nothing.
        click(activity, R.id.button_finish);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Cameras.deliverFrame(activity);
        Cameras.deliverFrame(activity);
        click(activity, R.id.button_finish);
        assertEditorOpened(activity, 2);
    }

    @Test
    public void comingBackGivesTheTakeOnceAndBackCameraFramesTheBackWay() {
        Cameras.backAndFront();
        // No limit is written here, so the screen's default applies and finish ends the take.
        ActivityController<GifCameraActivity> screen = Robolectric.buildActivity(GifCameraActivity.class).setup();
        GifCameraActivity activity = screen.get();
        click(activity, R.id.button_capture);
        Cameras.deliverFrame(activity);
        Cameras.deliverFrame(activity);
        click(activity, R.id.button_finish);
        assertEditorOpened(activity, 2);
        // After stopping and restarting, finish hands over the same two frames, not four.
        screen.pause().stop().restart().resume();
        click(activity, R.id.button_finish);
        assertEditorOpened(activity, 2);

        click(activity, R.id.button_return);
        click(activity, R.id.camera_switch);
        // The front camera is selected before this restart, yet the frame kept afterwards is
        // turned as the back camera's are, bright left half on top.
        screen.pause().stop().restart().resume();
        click(activity, R.id.button_capture);
        Cameras.deliverFrame(activity);
        click(activity, R.id.button_finish);
        assertTrue(topIsBright((Bitmap) ProjectState.frames.get(0)));
    }
}
