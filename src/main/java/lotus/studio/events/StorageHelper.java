/*
 * Holds one static object slot with a getter and setter, and reports the absolute path of the
 * device's external storage directory.
 */
package lotus.studio.events;

import android.os.Environment;

public abstract class StorageHelper {
	private static Object holder = null;

	public static Object getHolder() {
		return holder;
	}

	public static void setHolder(Object holder) {
		StorageHelper.holder = holder;
	}

	public static String getStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
