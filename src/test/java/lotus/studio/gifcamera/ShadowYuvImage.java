/*
 * Completes the host: Robolectric does not implement YuvImage.compressToJpeg. This shadow turns
 * the NV21 bytes of the given rectangle into ARGB pixels and compresses them with
 * Bitmap.compress(JPEG). It is set for every run in robolectric.properties.
 */
package lotus.studio.gifcamera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = image.getYuvData();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int lum = yuv[y * width + x] & 0xff;
                // In NV21, interleaved V and U bytes follow the width * height Y bytes. Each pair
                // of rows shares one chroma row, and x & ~1 picks the even column of the pair. For
                // example, width 4, height 2, pixel (3,1): uv = 8 + 0 + 2 = 10.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                // These are the usual full-range YCbCr to RGB factors, with U and V centred on
                // 128.
                int r = clamp(lum + 1.402f * v);
                int g = clamp(lum - 0.344f * u - 0.714f * v);
                int b = clamp(lum + 1.772f * u);
                // The index is relative to the rectangle, not the whole image.
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        // Rounds, then limits to 0..255 so each channel fits its 8 bits.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
