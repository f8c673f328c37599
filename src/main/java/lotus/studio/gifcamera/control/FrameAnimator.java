package lotus.studio.gifcamera.control;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import lotus.studio.gif.ProjectState;

/**
 * Cycles through the selected frames of ProjectState on the UI thread, with a background thread
 * only posting ticks.
 */
public class FrameAnimator {
    ImageView imageView;
    Thread ticker;
    Runnable tickTask;
    Runnable updateTask;
    Handler handler;
    int frameIndex = -1;
    int frameCount;
    boolean running;

    public FrameAnimator(ImageView imageView) {
        this.imageView = imageView;
        handler = new Handler();
    }

    public void start() {
        // Frame count is captured once at start; later changes to the frame list are not seen
        // until restart.
        frameCount = ProjectState.frames.size();

        if (frameCount > 0 && ticker == null) {
            updateTask = new FrameUpdater();
            tickTask = new FrameTicker();

            running = true;
            ticker = new Thread(tickTask);
            ticker.start();
        }
    }

    /**
     * Clearing running lets the ticker loop end after its current sleep; a pending update may
     * still post once.
     */
    public void stop() {
        if (ticker != null) {
            ticker = null;
            running = false;
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
    }

    class FrameUpdater implements Runnable {
        @Override public void run() {
            if (ProjectState.frames.size() == 0) { return; }

			/* use the 'last' frame's index to signal we've progressed all of them */
            int lastIWantToSeeThisOne = frameIndex;

            // Adding frameCount before the modulo keeps the index non-negative when going
            // backwards, e.g. (0 - 1 + 5) % 5 = 4.
            frameIndex = (frameIndex + (ProjectState.reversed? -1 : 1) + frameCount) % frameCount;

            // Stops after one full lap, so a tick with no selected frame leaves the image
            // unchanged.
            while (frameIndex != lastIWantToSeeThisOne) {
                if ((Boolean)ProjectState.frameSelected.get(frameIndex)) {
                    imageView.setImageBitmap((Bitmap)ProjectState.frames.get(frameIndex));
                    return;
                }
                else {
                    frameIndex = (frameIndex + (ProjectState.reversed? -1 : 1) + frameCount) % frameCount;
                }
            }
        }
    }

    class FrameTicker implements Runnable {
        @Override public void run() {
            while (running) {
                handler.post(updateTask);
                try {
                    // Delay is read on every tick, so changes to frameDelay take effect without
                    // restart.
                    Thread.sleep(ProjectState.frameDelay);
                } catch (Exception e) {}
            }
        }
    }

}
