/*
 * Checks that the editor screen opens picture files passed to it by a VIEW intent. One file is a
 * three-frame GIF written with the gifencoder library and then patched by hand. The other is an
 * .ajp zip holding a JSON meta entry and numbered JPEG frames. Both cases go through
 * assertEditorShows, which reads the result from the editor's frame strip and from ProjectState's
 * static fields. The last test calls the reader classes directly with a text file, a missing file
 * and a stream that fails partway through a block, and expects error codes and empty results.
 */
package lotus.studio.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lotus.studio.animation.AjpFile;
import lotus.studio.animation.GifReader;
import lotus.studio.gif.ProjectState;

/** The editor opened on a .gif or .ajp file. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
    /**
     * Test files are written to the cache folder of Robolectric's test application.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /**
     * Builds the editor with a file uri, then creates, starts, resumes and pauses it. It checks
     * the frame count twice, as the children of the frame strip and as the size of
     * ProjectState.frameSelected, and then checks the delay held in ProjectState.frameDelay.
     */
    private static void assertEditorShows(File file, int frames, int delay) {
        GifEditingActivity editor = Robolectric.buildActivity(GifEditingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().pause().get();
        assertEquals(frames, ((ViewGroup) editor.findViewById(R.id.frame_strip)).getChildCount());
        assertEquals(frames, ProjectState.frameSelected.size());
        assertEquals(delay, ProjectState.frameDelay);
    }

    @Test
    public void editorOpensAGif() throws Exception {
        File gif = new File(dir, "three.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // A logical screen of 4 by 4; the last argument is the loop count, 0.
            GifEncoder encoder = new GifEncoder(out, 4, 4, 0);
            // Writes three frames with sides 4, 2 and 1, each placed at the top-left with no
            // offset set: a full red frame, then a 2 by 2 blue frame, then a 1 by 1 blue frame,
            // each lasting 300 ms.
            for (int size : new int[]{4, 2, 1}) {
                int[] pixels = new int[size * size];
                java.util.Arrays.fill(pixels, size == 4 ? 0xff0000 : 0x0000ff);
                encoder.addImage(pixels, size, new ImageOptions().setDelay(300, TimeUnit.MILLISECONDS));
            }
            encoder.finishEncoding();
        }
        byte[] data = Files.readAllBytes(gif.toPath());
        // The second frame is to be put back to the first when the third is drawn.
        for (int i = 0, seen = 0; i < data.length - 3; i++) {
            // The bytes 0x21 0xf9 open the graphic control extension that comes before each frame.
            // The second one found belongs to the second frame, and its byte at i + 3, just after
            // the block size, is the packed field that gets overwritten.
            if (data[i] == 0x21 && data[i + 1] == (byte) 0xf9 && ++seen == 2) data[i + 3] = 0x0c;
        }
        Files.write(gif.toPath(), data);
        // The manifest must send a VIEW of image/gif to the editor, so the first matching activity
        // has to be GifEditingActivity.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gif), "image/gif");
        assertEquals(GifEditingActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0).get(0).activityInfo.name);
        assertEditorShows(gif, 3, 300);
        // Pixel (1,1) of the third frame lies outside that frame's 1 by 1 blue image, so it shows
        // what the earlier frames left behind. Because the second frame is put back, the pixel is
        // red from the first frame; without the patch it would be blue from the 2 by 2 frame. The
        // decoded bitmap has full alpha, which gives 0xffff0000.
        assertEquals(0xffff0000, ((Bitmap) ProjectState.frames.get(2)).getPixel(1, 1));
    }

    @Test
    public void editorOpensAnAjpFile() throws Exception {
        File ajp = new File(dir, "three.ajp");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ajp))) {
            zip.putNextEntry(new ZipEntry("meta"));
            // The meta entry lists three frames of 150 ms each, and the editor must report 150 as
            // its delay.
            zip.write("{\"version\":1,\"frames\":[{\"delay\":150},{\"delay\":150},{\"delay\":150}]}".getBytes(StandardCharsets.UTF_8));
            for (int i = 1; i <= 3; i++) {
                zip.putNextEntry(new ZipEntry(i + ".jpg"));
                // Entries 1.jpg to 3.jpg each hold a blank 8 by 6 bitmap compressed straight into
                // the open zip entry.
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, zip);
            }
        }
        // Lists the process's open file descriptors through /proc/self/fd, a path that exists on
        // Linux. If loadFromZip left the zip or an entry stream open, the count after the call
        // would be higher.
        String[] open = new File("/proc/self/fd").list();
        AjpFile.loadFromZip(ajp.getPath());
        assertEquals(open.length, new File("/proc/self/fd").list().length);
        assertEditorShows(ajp, 3, 150);
        // The third frame keeps the width of 8 that its JPEG was written with.
        assertEquals(8, ((Bitmap) ProjectState.frames.get(2)).getWidth());
    }

    @Test
    public void filesOfTheWrongFormatGiveNoFrames() throws Exception {
        File text = new File(dir, "note.gif");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes(StandardCharsets.UTF_8));
        }
        GifReader reader = new GifReader();
        // Text inside a .gif file counts as a format error; the open error is reserved for a path
        // that does not exist.
        assertEquals(GifReader.STATUS_FORMAT_ERROR, reader.decodeFile(text.getPath()));
        assertEquals(0, reader.getFrameCount());
        assertNull(reader.getFrame(0));
        // Asking for a frame or delay the reader does not have gives null and a negative delay.
        assertTrue(reader.getDelay(0) < 0);
        // The same text is not a valid zip either, so loading it as .ajp gives null.
        assertNull(AjpFile.loadFromZip(text.getPath()));
        assertEquals(GifReader.STATUS_OPEN_ERROR, reader.decodeFile(dir + "/none.gif"));
        // A read that fails inside a data block ends it.
        assertEquals(GifReader.STATUS_FORMAT_ERROR, new GifReader() {
            // This subclass reads and writes the reader's input, blockSize and status and calls
            // readBlock, so those members have to stay reachable from a subclass in this package.
            int readFailingBlock() {
                input = new InputStream() {
                    @Override
                    public int read() throws IOException {
                        // The stream returns 5 while blockSize is not positive and throws once it
                        // is. A read therefore fails only after a positive block length has been
                        // set, which puts the failure inside the block's data.
                        if (blockSize > 0) throw new IOException();
                        return 5;
                    }
                };
                readBlock();
                return status;
            }
        }.readFailingBlock());
    }
}
