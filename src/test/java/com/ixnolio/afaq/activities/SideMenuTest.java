/*
 * Robolectric tests that drive MainActivity's side popup menu and its social buttons, then check
 * what each one changes: the messaging topics subscribed and the switch states stored after the
 * settings dialog, the text of the frequencies dialog, the contact messages the test server
 * records, and the VIEW intents started for share, privacy and the social links. Each test starts
 * the activity with the inherited startMain and reaches menu items through tapMenu. Where work
 * runs off the main thread, the test polls with waitFor until a toast or server state appears.
 */
package com.ixnolio.afaq.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnolio.afaq.R;
import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.fragments.ContactFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

/** The side popup menu (settings, frequencies, contact, share, privacy) and the social links. */
public class SideMenuTest extends ServerTestBase {

    /** Opens the side popup menu and taps its item. */
    private static void tapMenu(MainActivity main, int item) {
        // Clicking the menu button shows the popup, and the item is then looked up in the latest
        // popup window recorded on the application's shadow.
        main.findViewById(R.id.menu_open).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Running the main looper's queued tasks lets the item's click handler finish, for example
        // showing a dialog or committing a fragment, before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        // Opens the preferences file named after CommonUtils' simple class name, the one the
        // settings dialog saves its switch states to.
        return RuntimeEnvironment.getApplication().getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    @Test
    public void settingsSaveTheSwitchesAndChangeOnlyTheChangedTopics() {
        MainActivity main = startMain();
        // Before settings are touched, six topics are subscribed; wrapping them in a TreeSet
        // compares them as a sorted set.
        assertEquals(new TreeSet<>(Arrays.asList("articles", "content", "polls", "programs", "reports", "videos")),
                FirebaseMessaging.getSubscribedTopics());
        tapMenu(main, R.id.menu_item_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.settings_videos_notification_state)).setChecked(false);
        ((SwitchCompat) dialog.findViewById(R.id.settings_polls_notification_state)).setChecked(false);
        // Saving with the videos and polls switches off unsubscribes exactly those two topics,
        // leaving four.
        dialog.findViewById(R.id.save).performClick();
        assertEquals(new TreeSet<>(Arrays.asList("articles", "content", "programs", "reports")),
                FirebaseMessaging.getSubscribedTopics());
        // Each default passed to getBoolean is the opposite of the expected value, so an assert
        // fails if the key was never written.
        assertEquals(false, prefs().getBoolean(CommonUtils.vNotificationState, true));
        assertEquals(false, prefs().getBoolean(CommonUtils.pNotificationState, true));
        assertEquals(true, prefs().getBoolean(CommonUtils.bNotificationState, false));

        // Reopened, the dialog shows the stored switches; turning one back on subscribes that topic
        // alone (the unchanged breaking-news switch subscribes nothing).
        tapMenu(main, R.id.menu_item_settings);
        Dialog again = ShadowDialog.getLatestDialog();
        SwitchCompat videos = again.findViewById(R.id.settings_videos_notification_state);
        assertEquals(false, videos.isChecked());
        // The breaking switch was left alone and stored as true, so the reopened dialog shows it
        // checked.
        assertEquals(true, ((SwitchCompat) again.findViewById(R.id.settings_breaking_notification_state)).isChecked());
        videos.setChecked(true);
        again.findViewById(R.id.save).performClick();
        assertEquals(new TreeSet<>(Arrays.asList("articles", "content", "programs", "reports", "videos")),
                FirebaseMessaging.getSubscribedTopics());
        assertEquals(true, prefs().getBoolean(CommonUtils.vNotificationState, false));
    }

    @Test
    public void frequenciesDialogShowsTheStoredFrequencies() {
        MainActivity main = startMain();
        tapMenu(main, R.id.menu_item_freq);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Title and message are compared verbatim, including the newline after the last frequency
        // line.
        assertEquals("الترددات", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("نايلسات 11013 أفقي 27500\nعربسات 12034 عمودي 27500\n",
                ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
    }

    @Test
    public void contactFormSendsTheMessageAndRefusesAnInvalidEmail() {
        MainActivity main = startMain();
        tapMenu(main, R.id.menu_item_contact);
        // The contact item replaces the frame's content with ContactFragment rather than opening a
        // dialog.
        assertTrue(frame(main) instanceof ContactFragment);
        View form = frame(main).getView();
        ((TextView) form.findViewById(R.id.name)).setText("علي حسن");
        ((TextView) form.findViewById(R.id.email)).setText("ali@mail");
        ((TextView) form.findViewById(R.id.message)).setText("شكرا & تحية");
        form.findViewById(R.id.send).performClick();
        assertEquals("يرجى كتابة ايميل صحيح", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.email)).setText("ali@mail.org");
        // A message of spaces passes the form, but the server refuses it.
        ((TextView) form.findViewById(R.id.message)).setText("  ");
        form.findViewById(R.id.send).performClick();
        // A send runs in the background, so the test polls for its toast instead of reading it at
        // once.
        waitFor("the failure toast", () -> "حدث خطأ اثناء الارسال".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) form.findViewById(R.id.message)).setText("شكرا & تحية");
        form.findViewById(R.id.send).performClick();
        waitFor("the sent toast", () -> "تم الارسال".equals(ShadowToast.getTextOfLatestToast()));
        // The refused blank message is not recorded, so only the accepted send is counted.
        assertEquals(1, server.contactMessages().size());
        Map<String, String> message = server.contactMessages().get(0);
        assertEquals("علي حسن", message.get("name"));
        assertEquals("ali@mail.org", message.get("email"));
        // The ampersand comes through intact, so the message is not cut at it on the way to the
        // server.
        assertEquals("شكرا & تحية", message.get("message"));

        // Rotated while a second send runs, the old screen's send ends quietly. Tasks run one at a
        // time, so the send has ended once a task started after it has.
        form.findViewById(R.id.send).performClick();
        // Recreating the activity destroys the screen whose send is still running.
        main.recreate();
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute();
        waitFor("the send to end", () -> after.getStatus() == AsyncTask.Status.FINISHED);
        // The send started from the destroyed screen still reaches the server, bringing the count
        // to two.
        assertEquals(2, server.contactMessages().size());
    }

    @Test
    public void shareAppPrivacyAndTheSocialLinksOpenTheirPages() {
        MainActivity main = startMain();
        tapMenu(main, R.id.menu_item_share);
        // Share opens the app's store page, built from its package id.
        assertView(main, "https://play.google.com/store/apps/details?id=com.ixnolio.afaq");
        tapMenu(main, R.id.menu_item_privacy);
        assertView(main, "https://tvchannel.example/privacy_policy.html");
        main.findViewById(R.id.facebook).performClick();
        assertView(main, "https://www.facebook.com/examplechannel");
        main.findViewById(R.id.twitter).performClick();
        assertView(main, "https://twitter.com/example_news");
        main.findViewById(R.id.youtube).performClick();
        assertView(main, "https://www.youtube.com/user/examplechannel");
    }

    /**
     * Checks that the next activity started is a VIEW of exactly the given URL.
     */
    private static void assertView(MainActivity main, String url) {
        // getNextStartedActivity consumes the intent it returns, so successive calls check
        // activities in the order they were started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }
}
