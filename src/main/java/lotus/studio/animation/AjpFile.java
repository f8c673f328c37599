package lotus.studio.animation;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Represents contents of the most basic format for storing
 * successive frames of an animation sequence.
 * It uses JSON with a list of frame delays in the meta file,
 * images are also saved in JPEG format.
 */
public class AjpFile {
    /**
     * Number of frames. The delays and frames lists are filled from the arrays' own lengths, not
     * from this value.
     */
    private int count;
    private List<Integer> delays;
    private List<Bitmap> frames;

    /**
     * Copies the arrays into lists. The count only sizes the lists' initial capacity.
     */
    public AjpFile(int count, int[] delays, Bitmap[] frames) {
        this.count = count;
        this.delays = new ArrayList<Integer>(count);
        for (int f : delays) this.delays.add(f);

        this.frames = new ArrayList<Bitmap>(count);
        for (Bitmap b : frames) this.frames.add(b);
    }

    /**
     * Reads the contents of a stream (files in this case) and converts
     * them to a string of text.
     */
    public static String readStream(InputStream is) {
        // The "\A" delimiter matches only at the start of input, so the whole stream comes back as
        // one token. An empty stream makes next() throw NoSuchElementException.
        return new Scanner(is).useDelimiter("\\A").next();
    }

    /**
     * Loads an AjpFile instance from the contents of a ZIP file.
     *
     * @return An AjpFile instance, or null in case of any errors
     */
    public static AjpFile loadFromZip(String filename) {
        // Closing the zip file also closes the entry streams read from it.
        try (ZipFile zipFile = new ZipFile(filename)) {

            // process meta information
            ZipEntry metaEntry = zipFile.getEntry("meta");
            JSONTokener metaStream = new JSONTokener(readStream(zipFile.getInputStream(metaEntry)));
            JSONObject metaObj = (JSONObject) metaStream.nextValue();
            int version = metaObj.getInt("version");
            assert version == 1;

            // allocate arrays
            JSONArray framesArr = metaObj.getJSONArray("frames");
            // The frame count comes from the meta "frames" array, not from how many images the
            // archive holds.
            int count = framesArr.length();
            int[] delays = new int[count];
            Bitmap[] frames = new Bitmap[count];

            // read delays and frame images (numbered from 1)
            for (int i = 0; i < count; ++i) {
                JSONObject f = framesArr.getJSONObject(i);
                delays[i] = f.getInt("delay");

                // Frame i is stored as entry "(i + 1).jpg", so index 0 reads "1.jpg" and index 4
                // reads "5.jpg".
                ZipEntry frameEntry = zipFile.getEntry(String.valueOf(i + 1) + ".jpg");
                frames[i] = new BitmapDrawable(zipFile.getInputStream(frameEntry)).getBitmap();
            }

            return new AjpFile(count, delays, frames);
        } catch (Exception e) {
            // FIXME: What should we return when parsing fails,
            //        also should this fail silently or not?
            //        Currently we have no way to inform the caller
            //        that an exception has occurred.
        }

        // Reached only when any step above threw, including a missing entry or a missing JSON key.
        return null;
    }

    public int getCount() {
        return count;
    }

    public int getDelay(int index) {
        return delays.get(index);
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }
}
