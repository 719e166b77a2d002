/*
 * Tests the messaging service end to end. push hands a data map to a fresh service and returns
 * what the notification manager then holds. open takes the single posted notification, starts the
 * activity its tap intent names and waits for the expected text. Between them the tests cover each
 * message type and the screen it leads to, the two preference switches and the test flag that stop
 * posting, the reset order that clears stored tables, and the topics a new token subscribes to.
 * The base class clears topics and the database instance before each test, so counts start from
 * nothing.
 */
package com.ixnolio.afaq.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.activities.NotificationReceiverActivity;
import com.ixnolio.afaq.activities.VideoShowActivity;
import com.ixnolio.afaq.activities.YoutubeActivity;
import com.ixnolio.afaq.model.BreakingNews;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Section;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Push messages, the notification they post and the screen it opens. */
public class PushTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a data payload (key, value, ...) to the service; returns what it posted. */
    private List<Notification> push(String... keyValues) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared so the returned list holds only what this message
        // posted.
        manager.cancelAll();
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count would index past the array end.
        for (int i = 0; i < keyValues.length; i += 2)
            data.put(keyValues[i], keyValues[i + 1]);
        // setupService creates the service and runs its onCreate before the message is handed
        // over.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, "m1"));
        return shadowOf(manager).getAllNotifications();
    }

    /** Opens the one posted notification the way a tap does and waits until the text shows. */
    private Activity open(List<Notification> posted, String shownText) {
        assertEquals(1, posted.size());
        // The saved intent is the one the pending intent would send on a tap.
        Intent intent = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationReceiverActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(NotificationReceiverActivity.class, intent).setup().get();
        // A null text means the receiver is expected to hand off to another screen instead of
        // showing content.
        if (shownText != null)
            waitFor(shownText, () -> texts(activity.getWindow().getDecorView(), new StringBuilder()).indexOf(shownText) >= 0);
        return activity;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Unlike the base helper, isShown also skips text inside hidden parents; each text ends
        // with a newline.
        if (view instanceof TextView && view.isShown())
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    @Test
    public void contentPushPostsNotificationThatOpensThePost() {
        List<Notification> posted = push("type", "content", "id", "101", "body", "جسر جديد");
        // A content notification takes its title from the body value.
        assertEquals("جسر جديد", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Activity activity = open(posted, "افتتاح جسر جديد في بغداد");
        assertTrue(texts(activity.getWindow().getDecorView(), new StringBuilder()).indexOf("افتتح اليوم جسر جديد في بغداد.") >= 0);
    }

    @Test
    public void eachTypeOpensItsItem() {
        open(push("type", "articles", "id", "204", "body", "مقال"), "الثقافة في زمن التحولات");
        List<Notification> breaking = push("type", "breaking_news", "title", "عاجل: زلزال", "body", "x");
        assertEquals("عاجل: زلزال", breaking.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        open(breaking, "الاخبار العاجلة");
        // Opening breaking news must load the list from the server, seen in the recorded request
        // query.
        assertTrue(server.requests().toString().contains("query=get_breaking"));
        open(push("type", "voting", "id", "62", "body", "تصويت"), "ما البرنامج الذي تفضله؟");

        // A file video makes the receiver finish at once and start the player with the link as its
        // URL extra.
        Activity file = open(push("type", "videos", "typeVideo", "file", "link", "https://media.example/v.mp4", "body", "v"), null);
        assertTrue(file.isFinishing());
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://media.example/v.mp4", player.getStringExtra("URL"));
        // A YouTube video passes the link as the id extra to the YouTube screen.
        open(push("type", "videos", "typeVideo", "youtubeVideo", "link", "dQw4w9WgXcQ", "body", "v"), null);
        Intent youtube = shadowOf(app).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", youtube.getStringExtra("id"));
    }

    @Test
    public void testPayloadAndSwitchedOffNotificationsPostNothing() {
        // Any message carrying the test key posts nothing.
        assertEquals(0, push("type", "content", "id", "101", "body", "b", "test", "1").size());
        // The switches live in a preferences file named after CommonUtils; commit writes them
        // before the next push reads them.
        android.content.SharedPreferences sp = app.getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE);
        // Turning off only the breaking switch blocks breaking news while content still posts.
        sp.edit().putBoolean(CommonUtils.bNotificationState, false).commit();
        assertEquals(0, push("type", "breaking_news", "title", "t", "body", "b").size());
        assertEquals(1, push("type", "content", "id", "101", "body", "b").size());
        // The reverse: the content switch off blocks content, and breaking news posts again.
        sp.edit().putBoolean(CommonUtils.notificationState, false).putBoolean(CommonUtils.bNotificationState, true).commit();
        assertEquals(0, push("type", "content", "id", "101", "body", "b").size());
        assertEquals(1, push("type", "breaking_news", "title", "t", "body", "b").size());
    }

    @Test
    public void resetOrderEmptiesTheTables() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        db.replaceCategories(Collections.singletonList(new Section(10, "محليات", 0)));
        db.saveBreakingNews(new BreakingNews(301, "عاجل", "العراق", 1735691400, 0));
        // The reset order posts no notification and empties both the category and breaking news
        // tables.
        assertEquals(0, push("order", "reset_database").size());
        assertTrue(db.getCategories().isEmpty());
        assertTrue(db.getBreakingNews().isEmpty());
    }

    @Test
    public void newTokenSubscribesTheSevenTopics() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token");
        // The set must match exactly, which holds only because the base class unsubscribes every
        // topic before each test.
        assertEquals(new TreeSet<>(Arrays.asList("BreakingNews", "content", "articles", "videos", "reports", "polls", "programs")),
                FirebaseMessaging.getSubscribedTopics());
    }
}
