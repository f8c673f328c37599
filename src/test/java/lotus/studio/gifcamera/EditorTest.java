/*
 * Runs the editor on a real take recorded through the camera screen, then checks what the save
 * writes by decoding the file with GifReader. Saving runs on a worker thread, so results are
 * awaited by sleeping and idling the main looper until a toast appears. The last two tests pin
 * down the rules the save depends on: GifExecutor's one-at-a-time queue and EventDispatcher's
 * delivery on the main looper.
 */
package lotus.studio.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import lotus.studio.animation.GifReader;
import lotus.studio.events.Event;
import lotus.studio.events.EventDispatcher;
import lotus.studio.events.Listener;
import lotus.studio.gif.ProjectState;
import lotus.studio.task.BackgroundTask;
import lotus.studio.task.GifExecutor;

/** The editor on a take from the camera screen, and the rules its save rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "lotus.studio.gifcamera")
public class EditorTest {

    /** Records three grey frames, dark to light, on the camera screen and opens the editor on them. */
    static ActivityController<GifEditingActivity> editorOnTake() {
        Cameras.backAndFront();
        GifCameraActivity camera = Robolectric.buildActivity(GifCameraActivity.class).setup().get();
        camera.findViewById(R.id.button_capture).performClick();
        // Equal lumas on both halves make each frame a flat grey, so any pixel gives its
        // brightness: 40, 120 and 200 in order.
        for (int luma : new int[]{40, 120, 200}) {
            Cameras.deliverFrame(camera, luma, luma);
        }
        camera.findViewById(R.id.button_finish).performClick();
        // The editor is built from the intent the camera screen started; the frames reach it
        // through ProjectState.
        return Robolectric.buildActivity(GifEditingActivity.class, shadowOf(camera).getNextStartedActivity()).setup();
    }

    static String waitForToast() throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; returns null if no toast appears by then.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static int brightness(Bitmap frame) {
        return Color.green(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }

    @Test
    public void dropReverseSetDelayAndSaveWritesTheSelectedFramesReversed() throws Exception {
        ActivityController<GifEditingActivity> controller = editorOnTake();
        GifEditingActivity editor = controller.get();
        ViewGroup strip = (ViewGroup) editor.findViewById(R.id.frame_strip);
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(1).performClick();
        // Tapping the middle frame (luma 120) deselects it, which dims its thumbnail.
        assertEquals(0.3f, strip.getChildAt(1).getAlpha(), 0.01f);
        ((CheckBox) editor.findViewById(R.id.check_reverse)).setChecked(true);
        ((SeekBar) editor.findViewById(R.id.seek_delay)).setProgress(19);

        // The preview plays only selected frames.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        // Either kept frame may be on screen, depending on where playback has reached.
        assertTrue(shown == ProjectState.frames.get(0) || shown == ProjectState.frames.get(2));

        editor.findViewById(R.id.button_save).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gif_progress).getVisibility());
        // The toast appears only once the worker ends and the looper is idled to run the result
        // listener.
        assertEquals("Saved to " + ProjectState.filePath, waitForToast());
        assertEquals(View.GONE, editor.findViewById(R.id.gif_progress).getVisibility());
        controller.pause();

        assertTrue(ProjectState.filePath.startsWith(ProjectState.gifDir));
        GifReader reader = new GifReader();
        assertEquals(GifReader.STATUS_OK, reader.decodeFile(ProjectState.filePath));
        // Frame 1 was dropped and reverse is on, so the file holds the light frame (200) then the
        // dark one (40), each with the 200 ms chosen at bar position 19.
        assertEquals(2, reader.getFrameCount());
        assertEquals(200, reader.getDelay(0));
        assertTrue(brightness(reader.getFrame(0)) > 150);
        assertTrue(brightness(reader.getFrame(1)) < 80);
        // The first broadcast sent names the new file's Uri.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(new File(ProjectState.filePath)), scan.getData());
    }

    @Test
    public void saveWithNoFrameSelectedFailsAndWritesNothing() throws Exception {
        ActivityController<GifEditingActivity> controller = editorOnTake();
        ViewGroup strip = (ViewGroup) controller.get().findViewById(R.id.frame_strip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Tapping every thumbnail once deselects all three frames.
            strip.getChildAt(i).performClick();
        }
        // A new editor plays on with no frame selected.
        controller.recreate();
        controller.get().findViewById(R.id.button_save).performClick();
        assertEquals("Saving failed: no frame selected", waitForToast());
        controller.pause();
        // filePath was set at the tap, yet no file exists at it.
        assertFalse(new File(ProjectState.filePath).exists());
    }

    /**
     * Holds its worker thread until release is counted down, then succeeds; an interrupt ends it
     * with false.
     */
    static class BlockingTask extends BackgroundTask {
        final CountDownLatch release = new CountDownLatch(1);

        BlockingTask(Listener listener) {
            super(listener);
        }

        @Override
        protected Boolean runInBackground(String... params) {
            try {
                release.await();
            } catch (InterruptedException e) {
                return false;
            }
            return true;
        }
    }

    @Test
    public void executorRunsAtMostMaxThreadsAndStartsTheNextWhenOneEnds() throws Exception {
        EventDispatcher.ensureHandler();
        final List<Object> finished = new ArrayList<>();
        Listener listener = (source, event) -> finished.add(source);
        BlockingTask first = new BlockingTask(listener);
        BlockingTask second = new BlockingTask(listener);
        GifExecutor executor = new GifExecutor(1);
        executor.enqueue(first);
        executor.enqueue(second);
        // With one thread, the second task is queued and not yet started.
        assertEquals(AsyncTask.Status.RUNNING, first.getStatus());
        assertEquals(AsyncTask.Status.PENDING, second.getStatus());

        first.release.countDown();
        // get waits for the background result; idling the looper then runs the completion, after
        // which the executor starts the queued task.
        first.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.RUNNING, second.getStatus());
        second.release.countDown();
        second.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener saw both tasks as sources, in the order they ended.
        assertEquals(List.of(first, second), finished);
    }

    @Test
    public void dispatcherDeliversInOrderOnceAndDropsEventsWithoutListeners() {
        EventDispatcher.ensureHandler();
        final List<Event> received = new ArrayList<>();
        Listener listener = (source, event) -> {
            assertEquals("source", source);
            received.add(event);
        };
        EventDispatcher dispatcher = new EventDispatcher("source");
        // An event posted with no listener yet is dropped rather than held for later listeners.
        dispatcher.post(new Event());
        dispatcher.addListener(null);
        // A null listener is ignored, and registering the same listener twice gives no second
        // delivery.
        dispatcher.addListener(listener);
        dispatcher.addListener(listener);
        Event first = new Event();
        Event second = new Event();
        dispatcher.post(first);
        dispatcher.post(second);
        // Delivery happens only when the main looper runs, in posting order, with the dispatcher's
        // source string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(first, second), received);
    }
}
