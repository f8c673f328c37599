/*
 * Encodes the selected frames of the shared project state into a GIF file as a background task. It
 * reads the output path, frames, selection flags, reverse flag and delay from ProjectState and
 * collects the selected bitmaps in play order. It then feeds each frame's pixels to SmileEncoder
 * one at a time, publishing percent progress. After the encoder is freed, it broadcasts a media
 * scan request for the new file.
 */
package lotus.studio.gif;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.onesmiletech.gifshow.SmileEncoder;

import java.io.File;
import java.util.ArrayList;

import lotus.studio.events.Listener;
import lotus.studio.events.ObjectList;
import lotus.studio.task.BackgroundTask;

public class GifEncodeTask
extends BackgroundTask {
    private final String tag = GifEncodeTask.class.getSimpleName();
    private Context context;

    public GifEncodeTask(Context context, Listener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean runInBackground(String ... params) {
        String path = ProjectState.filePath;
        ObjectList objectList = ProjectState.frames;
        int frameCount = objectList.size();
        ArrayList<Bitmap> selectedFrames = new ArrayList<Bitmap>(objectList.size());
        ArrayList<Bitmap> selectedCopies = new ArrayList<Bitmap>(objectList.size());
        for (int i = 0; i < frameCount; i++) {
            // When reversed, i counts back from the last frame; with 5 frames, i=0 reads index 4.
            int index = ProjectState.reversed ? frameCount - i - 1 : i;
            if (!((Boolean)ProjectState.frameSelected.get(index)).booleanValue()) continue;
            selectedFrames.add((Bitmap)objectList.get(index));
            selectedCopies.add((Bitmap)objectList.get(index));
        }
        int selectedCount = selectedFrames.size();
        // With no frame selected, nothing is written and the task returns false.
        if (selectedCount == 0) {
            return false;
        }
        File parentDir = new File(path).getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // The first selected frame sets the encoder size, and every frame is read at that width
        // and height.
        Bitmap bitmap = selectedFrames.get(0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int encoder = SmileEncoder.createEncoder(path, width, height);
        for (int i = 0; i < selectedCount; i++) {
            int[] pixels = new int[width * height];
            selectedFrames.get(i).getPixels(pixels, 0, width, 0, 0, width, height);
            // frameDelay is divided by 10, so the default 100 is passed as 10.
            SmileEncoder.updateFrame(encoder, ProjectState.frameDelay / 10, pixels);
            // Progress is reported before each frame; 3 frames give 0, 33 and 66, then 100 after
            // the loop.
            this.publishProgress(new Integer[]{i * 100 / selectedCount});
        }
        this.publishProgress(new Integer[]{100});
        SmileEncoder.freeEncoder(encoder);
        this.context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(path))));
        return true;
    }

    @Override
    protected Object doInBackground(Object ... params) {
        // runInBackground reads none of the params; all its input comes from ProjectState.
        return this.runInBackground((String[])params);
    }
}
