/*
 * Small working replacement of a rate-this-app library, under its shrunk name, written from
 * the app's one call site. a(context) gives the prompt; b(days) days since the first launch
 * and a(launches) launches before it may show; c(days) before it asks again after "later";
 * a(boolean) whether "later" shows; a(listener) is told the button pressed; a() counts this
 * launch. Static a(activity) shows the prompt when the counts are met and says whether it did.
 * After the positive or negative answer it does not ask again. Counts live in SharedPreferences.
 */
package a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class a_2 {
    private static final String PREFS = "rate_prompt";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String LAUNCHES = "launches";
    private static final String LATER = "later";
    private static final String DONE = "done";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static a_2 instance;

    private final SharedPreferences prefs;
    private int daysUntilPrompt = 10;
    private int launchesUntilPrompt = 10;
    private int remindIntervalDays = 1;
    private boolean showLater = true;
    private c listener;

    private a_2(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static a_2 a(Context context) {
        instance = new a_2(context);
        return instance;
    }

    public a_2 b(int days) {
        daysUntilPrompt = days;
        return this;
    }

    public a_2 a(int launches) {
        launchesUntilPrompt = launches;
        return this;
    }

    public a_2 c(int days) {
        remindIntervalDays = days;
        return this;
    }

    public a_2 a(boolean showLater) {
        this.showLater = showLater;
        return this;
    }

    public a_2 a(c listener) {
        this.listener = listener;
        return this;
    }

    /** Counts this launch, and notes the first one. */
    public void a() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(FIRST_LAUNCH)) {
            editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    private boolean conditionsMet() {
        long now = System.currentTimeMillis();
        return !prefs.getBoolean(DONE, false)
                && prefs.getInt(LAUNCHES, 0) >= launchesUntilPrompt
                && now - prefs.getLong(FIRST_LAUNCH, now) >= daysUntilPrompt * DAY_MS
                && (!prefs.contains(LATER) || now - prefs.getLong(LATER, now) >= remindIntervalDays * DAY_MS);
    }

    public static boolean a(Activity activity) {
        if (instance == null || !instance.conditionsMet()) {
            return false;
        }
        instance.show(activity);
        return true;
    }

    private void show(Activity activity) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().putLong(LATER, System.currentTimeMillis()).apply();
                } else {
                    prefs.edit().putBoolean(DONE, true).apply();
                }
                if (listener != null) {
                    listener.a(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate now", onClick)
                .setNegativeButton("No, thanks", onClick);
        if (showLater) {
            builder.setNeutralButton("Later", onClick);
        }
        builder.show();
    }
}
