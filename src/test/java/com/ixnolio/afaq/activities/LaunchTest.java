/*
 * Runs the splash screen under Robolectric against the test server and checks each way a launch
 * can end. Online, it stores the sections and settings, then opens the main screen and passes its
 * intent extras on. Offline with stored sections, it opens the main screen without sending a
 * request. Offline with nothing stored, it shows an error dialog: OK retries by recreating the
 * screen, and cancel closes it. Robolectric clears dialogs, the database and preferences between
 * tests, so each test starts from an empty store unless it launches online first.
 */
package com.ixnolio.afaq.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends ServerTestBase {

    /**
     * Tests that add extras copy this intent first, so the shared constant keeps no extras between
     * tests.
     */
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /** Starts the splash screen and waits until it closes or shows a dialog. */
    private static ActivityController<SplashActivity> launch(Intent intent) {
        // setup() runs create, start and resume. The wait covers the work the screen still does
        // after resume, which ends in either finish() or a dialog.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        waitFor("the splash screen to finish", () -> splash.get().isFinishing() || ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports no connection to code that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void onlineLaunchStoresSectionsAndSettingsAndOpensMain() {
        ActivityController<SplashActivity> splash = launch(new Intent(LAUNCH).putExtra("type", "content"));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("content", next.getStringExtra("type"));
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertFalse(db.isCategoriesEmpty());
        assertEquals(4, db.getCategories().size());
        assertEquals(3, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "v_cats"));
        // Settings land in the preferences file named after CommonUtils, the same file the player
        // screens read the live URL from.
        SharedPreferences prefs = app.getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE);
        assertEquals("https://radio.example/stream.mp3", prefs.getString("Radio", null));
        assertEquals("https://live.example/hls/live.m3u8", prefs.getString("Live", null));
        // Each frequency line ends with a newline, the last one included.
        assertEquals("نايلسات 11013 أفقي 27500\nعربسات 12034 عمودي 27500\n", prefs.getString("Frequency", null));
    }

    @Test
    public void offlineLaunchWithStoredSectionsOpensMain() {
        // The first launch runs online and fills the database, so the offline launch has sections
        // to show.
        assertEquals(MainActivity.class.getName(), shadowOf(launch(LAUNCH).get()).getNextStartedActivity().getComponent().getClassName());
        goOffline();
        // The request count taken before the offline launch lets the check below prove that launch
        // sent nothing.
        int requests = server.requests().size();
        Intent next = shadowOf(launch(LAUNCH).get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(requests, server.requests().size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineLaunchWithNothingStoredShowsErrorDialogThatRetriesOrCloses() {
        goOffline();
        ActivityController<SplashActivity> splash = launch(LAUNCH);
        SplashActivity first = splash.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("لا يوجد اتصال بشبكة الانترنت و لا توجد بيانات محفوظة لعرضها",
                ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertFalse(first.isFinishing());

        // OK starts a retry. The controller then holds a new SplashActivity, and because the
        // device is still offline it shows a dialog again instead of opening the main screen.
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The old dialog stays the latest until the retry shows its own, so the wait looks for a
        // different one.
        waitFor("the retry's dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        assertNotSame(first, splash.get());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        Dialog again = ShadowDialog.getLatestDialog();
        // Cancel on the second dialog closes it and finishes the screen.
        again.findViewById(R.id.cancel).performClick();
        assertFalse(again.isShowing());
        assertTrue(splash.get().isFinishing());
    }
}
