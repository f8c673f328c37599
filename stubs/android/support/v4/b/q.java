/*
 * Stand-in for the support library's activity base class, kept under its shrunk name:
 * a plain subclass of android.app.Activity.
 */
package android.support.v4.b;

import android.app.Activity;

public class q extends Activity {
}
