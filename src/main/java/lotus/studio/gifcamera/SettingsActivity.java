package lotus.studio.gifcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import lotus.studio.gifcamera.util.ScreenConfig;

/**
 * Sets how many frames a GIF takes (max_frame_count, in the preferences file named after this
 * class) and its size (gif_size_key 0/1/2 = 360/480/640 px, in the file "settings").
 */
public class SettingsActivity extends Activity {
    /**
     * sizeButtons and sizeWidths are indexed alike: index 1 is both the 480 px button and 480.0f,
     * and the stored gif_size_key is this index.
     */
    private static final int[] sizeButtons = {R.id.radio_size_360, R.id.radio_size_480, R.id.radio_size_640};
    private static final float[] sizeWidths = {360.0f, 480.0f, 640.0f};

    private EditText frameCountEdit;
    private RadioGroup sizeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The file name is the class's simple name, "SettingsActivity"; other readers open it by
        // that string.
        final SharedPreferences framePrefs = getSharedPreferences(SettingsActivity.class.getSimpleName(), Context.MODE_WORLD_READABLE);
        final SharedPreferences sizePrefs = getSharedPreferences("settings", Context.MODE_WORLD_READABLE);

        frameCountEdit = (EditText) findViewById(R.id.edit_max_frame_count);
        frameCountEdit.setText(String.valueOf(framePrefs.getInt("max_frame_count", 20)));
        sizeGroup = (RadioGroup) findViewById(R.id.radio_gif_size);
        // The stored index must be 0, 1 or 2, since it indexes sizeButtons directly.
        sizeGroup.check(sizeButtons[sizePrefs.getInt("gif_size_key", 1)]);

        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = frameCountEdit.getText().toString().trim();
                // Empty text counts as 0 and is refused below.
                int frameCount = text.isEmpty() ? 0 : Integer.parseInt(text);
                // The camera screen divides the screen width by this count, so 0 is refused.
                if (frameCount < 1) {
                    Toast.makeText(SettingsActivity.this, "Frames per GIF must be at least 1", Toast.LENGTH_SHORT).show();
                    return;
                }
                int size = 0;
                // onCreate checks one of the three buttons, so the loop finds a match within the
                // array.
                while (sizeButtons[size] != sizeGroup.getCheckedRadioButtonId()) {
                    size++;
                }
                // commit() writes synchronously, so both values are stored before the camera
                // screen is started below.
                framePrefs.edit().putInt("max_frame_count", frameCount).commit();
                sizePrefs.edit().putInt("gif_size_key", size).commit();
                // ScreenConfig reads the size once per process and the camera screen the count in onCreate,
                // so the width is set here and the camera screen is started afresh.
                ScreenConfig.gifWidth = sizeWidths[size];
                // CLEAR_TOP closes whatever sits above a camera screen already in the task;
                // finish() then removes this screen.
                startActivity(new Intent(SettingsActivity.this, GifCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }
}
