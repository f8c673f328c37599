/*
 * Loops the frames held in ProjectState.frames on an ImageView. start spawns a background thread
 * that, every ProjectState.frameDelay milliseconds, posts an update to a Handler, so the ImageView
 * is changed on the thread that created the animator. Each update steps forward or, when
 * ProjectState.reversed is set, backward, skipping frames not marked in
 * ProjectState.frameSelected. stop clears the thread reference and the running flag so the loop
 * ends at its next check, and blanks the image.
 */
package lotus.studio.gifcamera.control;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import lotus.studio.gif.ProjectState;

public class FrameAnimator {
    ImageView imageView;
    volatile Thread ticker;
    Runnable tickTask;
    Runnable updateTask;
    Handler handler;
    /**
     * Starts at -1 so the first forward step lands on frame 0: (-1 + 1 + 4) % 4 = 0 with four
     * frames; reversed gives (-1 - 1 + 4) % 4 = 2.
     */
    int frameIndex = -1;
    /**
     * Snapshot taken by start; frames added or removed later do not change the wrap-around point.
     */
    int frameCount;
    volatile boolean running;

    public FrameAnimator(ImageView imageView) {
        this.imageView = imageView;
        handler = new Handler();
    }

    public void start() {
        frameCount = ProjectState.frames.size();

        // Does nothing with no frames or while a ticker thread is already set.
        if (frameCount > 0 && ticker == null) {
            updateTask = new FrameUpdater();
            tickTask = new FrameTicker();

            running = true;
            ticker = new Thread(tickTask);
            ticker.start();
        }
    }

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

            // Adding frameCount keeps the result non-negative when stepping back from 0: (0 - 1 +
            // 4) % 4 = 3.
            frameIndex = (frameIndex + (ProjectState.reversed? -1 : 1) + frameCount) % frameCount;

            // Looks at each frame once at most, so a tick with no selected frame leaves the image
            // unchanged, also before any frame was shown.
            for (int looked = 0; looked < frameCount; looked++) {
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
            // A ticker left over from before a restart ends once a newer one has started.
            while (running && ticker == Thread.currentThread()) {
                handler.post(updateTask);
                try {
                    // An interrupted sleep is ignored and the loop just checks its flags again.
                    Thread.sleep(ProjectState.frameDelay);
                } catch (Exception e) {}
            }
        }
    }

}
