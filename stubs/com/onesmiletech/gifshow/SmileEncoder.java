/*
 * Stand-in for a native GIF encoder: it hands the work on to com.squareup:gifencoder:0.10.1.
 * createEncoder opens the file and gives a handle, updateFrame adds one frame (delay in
 * hundredths of a second, ARGB pixels), freeEncoder finishes and closes the file.
 */
package com.onesmiletech.gifshow;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SmileEncoder {
    private static final Map<Integer, SmileEncoder> encoders = new HashMap<Integer, SmileEncoder>();
    private static int nextHandle = 1;

    private final OutputStream out;
    private final GifEncoder encoder;
    private final int width;

    private SmileEncoder(String path, int width, int height) throws IOException {
        this.out = new BufferedOutputStream(new FileOutputStream(path));
        this.encoder = new GifEncoder(out, width, height, 0);
        this.width = width;
    }

    public static synchronized int createEncoder(String path, int width, int height) {
        try {
            int handle = nextHandle++;
            encoders.put(handle, new SmileEncoder(path, width, height));
            return handle;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void updateFrame(int handle, int delayCentiseconds, int[] pixels) {
        SmileEncoder e = encoders.get(handle);
        try {
            e.encoder.addImage(pixels, e.width, new ImageOptions().setDelay(delayCentiseconds * 10L, TimeUnit.MILLISECONDS));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static synchronized void freeEncoder(int handle) {
        SmileEncoder e = encoders.remove(handle);
        try {
            e.encoder.finishEncoding();
            e.out.close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
