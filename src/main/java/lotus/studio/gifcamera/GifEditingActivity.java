/*
 * Builds an editor around the frames held in ProjectState: a thumbnail strip toggles each frame's
 * entry in frameSelected, a checkbox and a seek bar write reversed and frameDelay, and
 * FrameAnimator plays the preview between onResume and onPause. Every edit goes straight into
 * ProjectState's static fields, so a recreated editor shows the same choices. Saving sets
 * ProjectState.filePath and queues a GifEncodeTask on a one-thread GifExecutor, whose listeners
 * drive the progress bar and show the outcome in a toast.
 */
package lotus.studio.gifcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import lotus.studio.events.Event;
import lotus.studio.events.EventDispatcher;
import lotus.studio.events.Listener;
import lotus.studio.gif.GifEncodeTask;
import lotus.studio.gif.ProjectState;
import lotus.studio.gifcamera.control.FrameAnimator;
import lotus.studio.gifcamera.control.GifProgressBar;
import lotus.studio.task.BackgroundTask;
import lotus.studio.task.GifExecutor;

/**
 * Plays the frames of ProjectState, lets the user pick frames, reverse them and set the delay,
 * and saves the selected frames as a new GIF under ProjectState.gifDir.
 */
public class GifEditingActivity extends Activity {
    /**
     * With one thread, a second save tapped while one runs waits in the queue until the first
     * ends.
     */
    private final GifExecutor executor = new GifExecutor(1);
    private FrameAnimator animator;
    private GifProgressBar progressBar;
    private TextView delayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor can be the first screen, when it is opened on a file.
        EventDispatcher.ensureHandler();
        Uri data = getIntent().getData();
        if (data != null) {
            // Opened on a file, the frames are loaded from its path; otherwise the frames the
            // camera screen left in ProjectState are used.
            ProjectState.loadFile(data.getPath());
        }
        setContentView(R.layout.activity_gif_editing);

        animator = new FrameAnimator((ImageView) findViewById(R.id.image_preview));
        progressBar = (GifProgressBar) findViewById(R.id.gif_progress);

        LinearLayout strip = (LinearLayout) findViewById(R.id.frame_strip);
        // frames and frameSelected are indexed together, so both must hold one entry per frame
        // before this loop runs.
        for (int i = 0; i < ProjectState.frames.size(); i++) {
            ImageView thumb = new ImageView(this);
            thumb.setImageBitmap((Bitmap) ProjectState.frames.get(i));
            thumb.setAdjustViewBounds(true);
            // The tag carries the frame index so the shared click handler and showSelected can
            // find the frame's flag.
            thumb.setTag(i);
            showSelected(thumb);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    // Flips the flag, then redraws the thumbnail at full or 0.3 opacity.
                    ProjectState.frameSelected.set(index, !(Boolean) ProjectState.frameSelected.get(index));
                    showSelected(v);
                }
            });
            strip.addView(thumb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        CompoundButton reverse = (CompoundButton) findViewById(R.id.check_reverse);
        reverse.setChecked(ProjectState.reversed);
        reverse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ProjectState.reversed = checked;
            }
        });

        // The bar steps by 10 ms from 10 ms, so the delay is never 0.
        delayText = (TextView) findViewById(R.id.text_delay);
        SeekBar delayBar = (SeekBar) findViewById(R.id.seek_delay);
        // Maps the stored delay back to a bar position: 200 ms gives 200 / 10 - 1 = 19. The
        // listener is attached afterwards, so this call does not write frameDelay.
        delayBar.setProgress(Math.max(ProjectState.frameDelay / 10 - 1, 0));
        showDelay();
        delayBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Position 0 gives 10 ms and position 19 gives 200 ms.
                ProjectState.frameDelay = (progress + 1) * 10;
                showDelay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGif();
            }
        });
    }

    private void showSelected(View thumb) {
        thumb.setAlpha((Boolean) ProjectState.frameSelected.get((Integer) thumb.getTag()) ? 1f : 0.3f);
    }

    private void showDelay() {
        delayText.setText("Frame delay: " + ProjectState.frameDelay + " ms");
    }

    private void saveGif() {
        // The name comes from the current time in milliseconds and is appended to gifDir as it
        // stands; the result listener reads filePath back for its message.
        ProjectState.filePath = ProjectState.gifDir + "GIF_" + System.currentTimeMillis() + ".gif";
        final GifEncodeTask task = new GifEncodeTask(this, new Listener() {
            @Override
            public void onEvent(Object source, Event event) {
                progressBar.setVisibility(View.GONE);
                // Any unsuccessful result is reported with the no-frame message.
                String message = ((BackgroundTask) source).isSucceeded()
                        ? "Saved to " + ProjectState.filePath : "Saving failed: no frame selected";
                Toast.makeText(GifEditingActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
        task.getProgressDispatcher().addListener(new Listener() {
            @Override
            public void onEvent(Object source, Event event) {
                // Progress events carry a percentage, shown both as the bar's fill and in its
                // text.
                int progress = ((BackgroundTask.MakerProgress) event).progress;
                progressBar.setProgress(progress);
                progressBar.setText("Saving GIF… " + progress + "%");
            }
        });
        // The bar is reset before the task is queued so a previous save's percentage does not
        // show.
        progressBar.setProgress(0);
        progressBar.setText("Saving GIF…");
        progressBar.setVisibility(View.VISIBLE);
        executor.enqueue(task);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is tied to the visible lifetime; onPause stops it again.
        animator.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        animator.stop();
    }
}
