/*
 * Drives the camera screen under Robolectric through its popup menu, its back-button exit dialog
 * and its rating prompt, and checks each one by the intent the activity starts or the dialog it
 * shows. Each test starts the app with startApp, which keeps the activity in a field that
 * chooseFromMenu and the assertions read afterwards. The client's ad list is static and shared by
 * all tests: a test adds to it before starting the app, and the @After method empties it again.
 */
package lotus.studio.gifcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ads.client.AppAdsClient;
import com.ads.model.AdApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import hotchemi.android.rate.AppRate;

/** The menu, the exit dialog with its ad list, the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndExitTest {
    /**
     * The web address of the app's store page: the shared text must equal it, and the rate item
     * falls back to it when no activity can open the market link.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=lotus.studio.gifcamera";
    private GifCameraActivity activity;

    @Before
    public void start() {
        // Registers a back and a front camera, since every test here starts the camera screen.
        Cameras.backAndFront();
        // The prompt's library keeps the first app it saw; each test starts a new app.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    /**
     * AppAdsClient.ads is static, so without this an ad added by one test would still be listed in
     * the next test's exit dialog, where the list is expected to be hidden.
     */
    @After
    public void dropAds() {
        AppAdsClient.ads.clear();
    }

    /**
     * Builds, creates, starts and resumes a new camera screen and stores it in activity; a second
     * call replaces the field, so the helpers then act on the newest screen only.
     */
    private GifCameraActivity startApp() {
        activity = Robolectric.buildActivity(GifCameraActivity.class).setup().get();
        return activity;
    }

    /**
     * Clicks the settings button to open the popup, then calls the popup's item listener directly
     * with the chosen item instead of tapping a row. getNextStartedActivity takes the intent off
     * Robolectric's queue, so each call sees only the intent from its own choice, and it gets null
     * if that choice started nothing.
     */
    private Intent chooseFromMenu(int itemId) {
        activity.findViewById(R.id.btn_setting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a made-up browser activity for VIEW intents on exactly this url, so that once
     * activity checking is on, starting that intent resolves instead of failing.
     */
    private static void resolveWebPages(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void menuItemsOpenSettingsShareChooserPolicyAndStore() {
        startApp();
        assertEquals(SettingsActivity.class.getName(), chooseFromMenu(R.id.item_setting).getComponent().getClassName());

        // Share goes through a chooser: the SEND intent is wrapped as its EXTRA_INTENT and carries
        // the store page as its text.
        Intent chooser = chooseFromMenu(R.id.item_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("http://privacy-policy.example", chooseFromMenu(R.id.item_privacy).getDataString());
        // Activity checking is off by default, so Robolectric records any started intent and the
        // rate item's market link comes back even though no store app is installed.
        assertEquals("market://details?id=lotus.studio.gifcamera", chooseFromMenu(R.id.item_rate).getDataString());
    }

    @Test
    public void rateFallsBackToWebPageWithoutStoreApp() {
        startApp();
        // With checking on, starting an intent that no activity resolves throws, as on a device
        // without a store app; only the web page has a resolver, so the rate item must fall back
        // to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        resolveWebPages(STORE_PAGE);
        assertEquals(STORE_PAGE, chooseFromMenu(R.id.item_rate).getDataString());
    }

    @Test
    public void exitDialogNoClosesItAndOkClosesTheApp() {
        // Back does not finish the screen at once; it shows the exit dialog.
        startApp().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no ads delivered, the ad list area stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_ad_list).getVisibility());
        dialog.findViewById(R.id.txt_no).performClick();
        assertFalse(dialog.isShowing());
        // "No" only dismisses the dialog and leaves the screen running.
        assertFalse(activity.isFinishing());

        // Each back press shows a new dialog, so the latest one is fetched again before OK is
        // tapped.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogListsDeliveredAdsAndTapReportsAndOpensStore() {
        // The ad is added before startApp because the client answers requestAds with a copy of the
        // list as it stands at that call.
        AppAdsClient.ads.add(new AdApp("ad-7", "Other App", "Does other things", "com.other.app", "other.png"));
        startApp().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_ad_list).getVisibility());
        ListView list = (ListView) dialog.findViewById(R.id.lv_app);
        // Builds the first row through the adapter with no view to reuse, instead of waiting for
        // the list to lay itself out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Other App", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Does other things", ((TextView) row.findViewById(R.id.txt_dec)).getText().toString());

        // Tapping the row reports the ad's id to the client and also opens the market link built
        // from the ad's package name, com.other.app.
        row.findViewById(R.id.ll_app_item).performClick();
        assertTrue(AppAdsClient.reportedClicks.contains("ad-7"));
        assertEquals("market://details?id=com.other.app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingPromptShowsOnSecondStartOnceAndOpensStore() {
        // The first start shows no rating prompt.
        startApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        startApp();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper until it is idle lets any work the click posted finish before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=lotus.studio.gifcamera", shadowOf(activity).getNextStartedActivity().getDataString());
        // Clears the last alert dialog that Robolectric remembers, so the null check after the
        // third start cannot pick up the prompt that was already shown.
        ShadowAlertDialog.reset();
        startApp();
        // After a positive answer, the prompt does not come back on a later start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
