/*
 * Holds the current project as static state shared across the app. That state is the loaded file
 * path, its decoded frames, a parallel list of per-frame selection flags, the frame delay and play
 * direction, plus storage folders and a few preferences. loadFile resets and refills this state.
 * It reads an .ajp archive or, for any other name, uses a GIF decoder, and marks every frame
 * selected; an empty path just clears the state. GifEncodeTask reads one flag per frame index, so
 * frames and frameSelected are kept the same length.
 */
package lotus.studio.gif;

import lotus.studio.events.ObjectList;
import lotus.studio.events.StorageHelper;
import lotus.studio.animation.AjpFile;
import lotus.studio.animation.GifReader;
import lotus.studio.gifcamera.Prefs;

public class ProjectState {

	public static String worksOrder;

	public final static String dataDir = (StorageHelper
			.getStorageDirectory() + "/GIF Camera/data/");

	public final static String cacheDir = (StorageHelper
			.getStorageDirectory() + "/GIF Camera/cache/");

	public final static String gifDir = (StorageHelper
			.getStorageDirectory() + "/GIF Camera/gif/");

	public static boolean ready = false;

	public static String label = "";
	public static String filePath = "";
	public static ObjectList frames = new ObjectList();
	public static ObjectList frameSelected = new ObjectList();
	public static int frameDelay = 100;
	public static boolean reversed = false;
	public static boolean paused = false;
	public static boolean enabled = true;
	public static boolean remindNoWifi = false;

	public static void loadPreferences() {
		remindNoWifi = Prefs
				.getBoolean("system", "remind_no_wifi", true);
		worksOrder = Prefs.getString("system", "works_list",
				"hottest");
	}

	public static void loadFile(String filepath) {
		ProjectState.filePath = filepath;
		// An empty path keeps filePath empty and resets the frames, delay and direction.
		if (filepath.equals(""))
			clearFrames();
		else {
			// The extension check ignores case, so a name ending in .AJP is also read as an
			// archive.
			if (filepath.toLowerCase().endsWith(".ajp")) {
				AjpFile ajpFile = AjpFile.loadFromZip(filepath);
				reversed = false;
				// The first frame's delay is used for the whole project.
				frameDelay = ajpFile.getDelay(0);
				frames.clear();
				frameSelected.clear();
				int length = ajpFile.getCount();
				for (int i = 0; i < length; ++i) {
					frames.add(ajpFile.getFrame(i));
					frameSelected.add(true);
				}
			}
			else {
				reversed = false;
				clearFrames();
				GifReader gifReader = new GifReader();
				try {
					gifReader.decodeFile(filepath);
					frameDelay = gifReader.getDelay(0);
					for (int i = 0, count = gifReader.getFrameCount(); i < count; ++i) {
						frames.add(gifReader.getFrame(i));
						frameSelected.add(true);
					}
				} catch (OutOfMemoryError _e) {
					reversed = false;
					frames.clear();
					frameSelected.clear();
					System.gc();
				}
			}
		}
	}

	/**
	 * Resets to the default delay of 100 and forward order with no frames, then asks the VM to
	 * collect garbage.
	 */
	public static void clearFrames() {
		reversed = false;
		frameDelay = 100;
		frames.clear();
		frameSelected.clear();
		System.gc();
	}

}
