/*
 * Saves values through the settings screen and checks where they end up. They go back to a new
 * camera screen through a clear-top intent and into the "settings" preferences. During capture,
 * the frame count limits how many frames are recorded and the size sets the frame width. save
 * builds a settings screen, fills both fields and taps save. The tests then read the outcome from
 * the activity, the latest toast and the preferences.
 */
package lotus.studio.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import lotus.studio.gif.ProjectState;

/** Frames per GIF and GIF size. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "lotus.studio.gifcamera")
public class SettingsTest {

    /**
     * Each call builds its own settings screen, so no earlier input carries over; whether the
     * returned activity is finishing shows whether the save was accepted.
     */
    private static SettingsActivity save(String frames, int sizeButton) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.edit_max_frame_count)).setText(frames);
        ((RadioGroup) settings.findViewById(R.id.radio_gif_size)).check(sizeButton);
        settings.findViewById(R.id.button_save).performClick();
        return settings;
    }

    @Test
    public void savedSettingsReachAFreshCameraScreen() {
        Cameras.backAndFront();
        // The camera screen is started once before the settings screen is read. The settings
        // screen then shows 20 frames and the 480 size.
        Robolectric.buildActivity(GifCameraActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("20", ((EditText) settings.findViewById(R.id.edit_max_frame_count)).getText().toString());
        assertEquals(R.id.radio_size_480, ((RadioGroup) settings.findViewById(R.id.radio_gif_size)).getCheckedRadioButtonId());
        settings = save("10", R.id.radio_size_640);
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(GifCameraActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag added.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());

        // The camera screen is started from the intent the settings screen sent, the same way the
        // app would start it.
        GifCameraActivity camera = Robolectric.buildActivity(GifCameraActivity.class, next).setup().get();
        // The 640 button is stored as 2 under gif_size_key; the 1 here is used only if the key is
        // missing.
        assertEquals(2, Prefs.getInt("settings", "gif_size_key", 1));
        camera.findViewById(R.id.button_capture).performClick();
        // Ten frames fill the count of 10 without leaving the camera screen.
        for (int i = 0; i < 10; i++) {
            Cameras.deliverFrame(camera);
        }
        assertNull(shadowOf(camera).getNextStartedActivity());
        // The eleventh delivered frame is the one that starts the next screen, and
        // ProjectState.frames still holds only ten frames.
        Cameras.deliverFrame(camera);
        assertNotNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(10, ProjectState.frames.size());
        // The frame width follows the chosen 640 size.
        assertEquals(640, ((Bitmap) ProjectState.frames.get(0)).getWidth());
    }

    @Test
    public void emptyOrZeroFrameCountIsRefused() {
        // An empty field and a count of zero are refused the same way: the screen stays open, a
        // toast explains why, and nothing is written under gif_size_key, so the size choice is not
        // saved either.
        for (String frames : new String[]{"", "0"}) {
            SettingsActivity settings = save(frames, R.id.radio_size_360);
            assertFalse(settings.isFinishing());
            assertEquals("Frames per GIF must be at least 1", ShadowToast.getTextOfLatestToast());
            assertFalse(settings.getSharedPreferences("settings", 0).contains("gif_size_key"));
        }
    }
}
