/*
 * Sets GIF width and the active key once, when the class is first initialized: a stored size
 * setting picks the width and the locale's country picks one of the key strings.
 */
package lotus.studio.gifcamera.util;

import lotus.studio.gifcamera.Prefs;

public class ScreenConfig {
    public static float gifWidth = 0;
    public static String altKey = "0QQtUI3G1X";
    public static String defaultKey = "AbNiW9F0K9";
    public static String extraKey = "e8Q3BhkTGI";
    public static String activeKey = defaultKey;

    static {

        gifWidth = 480.0f;
        String countryCode = DeviceInfo.LocaleInfo.getCountryCode().toLowerCase().trim();
        // Read only here, so later changes to the setting do not reach gifWidth; 1 is passed as
        // the default.
        int size = Prefs.getInt("settings", "gif_size_key", 1);
        // 0 gives 360, 2 gives 640, and any other value keeps 480.
        if (size == 0) {
            gifWidth = 360.0f;
        } else if (size == 2) {
            gifWidth = 640.0f;
        }
        // The country code is lower-cased and trimmed first, so "CN" also matches; any other
        // country keeps defaultKey.
        if (countryCode.equals("cn") || countryCode.equals("tw") || countryCode.equals("hk")) {
            activeKey = altKey;
        }

    }

}
