/*
 * Holds device values in static fields: a screen size that stays at 480x800 until storeScreenSize
 * copies the display metrics in pixels, and the country code of the default locale.
 */
package lotus.studio.gifcamera.util;

import android.content.Context;

import java.util.Locale;

public class DeviceInfo {

    public static final class ScreenSize {
        public static Integer width = new Integer(480);
        public static Integer height = new Integer(800);
    }

    public static void storeScreenSize(Context context) {
        DeviceInfo.ScreenSize.width = new Integer(context.getResources().getDisplayMetrics().widthPixels);
        DeviceInfo.ScreenSize.height = new Integer(context.getResources().getDisplayMetrics().heightPixels);
    }

    public static final class LocaleInfo {
        public static String getCountryCode() {
            // Can be an empty string when the default locale has no country.
            return Locale.getDefault().getCountry();
        }
    }


}
