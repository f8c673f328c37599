/*
 * Static helpers: scaling a bitmap relative to the screen width, reading the app's version name,
 * testing an int array for all zeros and a Play Store installer check.
 */
package lotus.studio.gifcamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

public class AppUtils {
    /**
     * The context must be an Activity. The target width is screen width times the bitmap's width
     * measured through a BitmapDrawable, divided by col, and the height keeps the aspect ratio.
     * With a 1080 screen, 100x50 measured and col 200: 1080 * 100 / 200 = 540 and 540 * 50 / 100 =
     * 270. Integer division truncates, and col must be nonzero.
     */
    public static Bitmap scaleBitmapToScreen(Bitmap bitmap,
                                             Context context, int col) {
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        Resources r = context.getResources();
        Drawable d = new BitmapDrawable(r, bitmap);
        int actual_width = d.getIntrinsicWidth();
        int actual_height = d.getIntrinsicHeight();
        int actual_target_screen_width = (width * actual_width / col);
        int actual_target_screen_height = (actual_target_screen_width * actual_height / actual_width);
        bitmap = Bitmap.createScaledBitmap(bitmap,
                actual_target_screen_width, actual_target_screen_height,
                true);

        return bitmap;

    }

    /**
     * Reads versionName from the package info of the app's own package.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionName;
    }

    /**
     * An empty array gives false; otherwise true only when every element is 0, so {0, 0} gives
     * true and {0, 3} gives false.
     */
    public static boolean allZero(int[] data) {
        if (data.length < 1) {
            return false;
        }
        for (int i : data) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs the installer package name and returns true on every path, including when the lookup
     * throws.
     */
    public static boolean isFromPlayStore(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            Log.e("installer: ", installer + "");
            if (TextUtils.isEmpty(installer) || !installer.contains("com.android.vending")) {


            }

        } catch (Throwable e) {
            return true;
        }
        return true;
    }
}
