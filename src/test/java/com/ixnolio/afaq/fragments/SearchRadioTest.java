/*
 * Drives MainActivity under Robolectric to open the live, radio and search screens and check what
 * each one shows or starts. Radio tests register a ShadowMediaPlayer outcome for a URL before the
 * fragment prepares it. They read RadioFragment's private player field by reflection and press its
 * CircularSeekBar with touches sent straight to the view. Search tests type into the drawer's
 * search field and read each result tab's list. Layout, playback and server results arrive later,
 * so the tests poll with waitFor before asserting.
 */
package com.ixnolio.afaq.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnolio.afaq.R;
import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.activities.MainActivity;
import com.ixnolio.afaq.views.CircularSeekBar;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.thefinestartist.ytpa.YouTubePlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

/** Live, radio and search, each opened from MainActivity's drawer. */
public class SearchRadioTest extends ServerTestBase {

    @Test
    public void liveItemStartsThePlayerScreenWithMainsExtras() {
        MainActivity main = startMain();
        openNav(main, 10);
        // Returns the intent MainActivity launched for drawer entry 10, which is then replayed
        // into the player screen.
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), live.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its content view is
        // filled from the intent before it is read.
        View screen = Robolectric.buildActivity(YouTubePlayerActivity.class, live).setup().get().findViewById(android.R.id.content);
        assertEquals("لا يوجد فيديو للتشغيل\nplayer_style: DEFAULT\norientation: AUTO", texts(screen));
    }

    /**
     * Both the down time and the event time are now, and meta state is 0. Because the event goes
     * straight to the view, x and y are view-local. recycle returns the event to its pool once the
     * view has handled it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void radioPlaysTheStoredUrlAndTheRingSetsTheMusicVolume() throws Exception {
        String url = "https://radio.example/stream.mp3";
        // The shadow needs media info for a data source before it can be set: a 60000 ms duration
        // and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = startMain();
        openNav(main, 9);
        Fragment radio = frame(main);
        assertTrue(radio instanceof RadioFragment);
        // The player is a private field of RadioFragment, so it is read by reflection.
        Field field = RadioFragment.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(radio);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());

        CircularSeekBar ring = radio.getView().findViewById(R.id.circle_seekBar);
        // Before layout the ring's width is 0, so cx and cy would be 0 and every touch would land
        // in its corner.
        waitFor("the ring's layout", () -> ring.getWidth() > 0);
        float cx = ring.getWidth() / 2f, cy = ring.getHeight() / 2f;
        touch(ring, MotionEvent.ACTION_DOWN, cx, cy);
        touch(ring, MotionEvent.ACTION_UP, cx, cy);
        // Preparing finishes on the looper and not inside the tap, so the test polls until the
        // player is playing.
        waitFor("the radio to play", player::isPlaying);
        // A second tap at the centre toggles playback off again.
        touch(ring, MotionEvent.ACTION_DOWN, cx, cy);
        touch(ring, MotionEvent.ACTION_UP, cx, cy);
        assertFalse(player.isPlaying());

        // The bottom of the ring is half the volume range.
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The expected level is rounded from half the music stream's maximum; with a maximum of
        // 15, 7.5 rounds to 8.
        int half = Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2f);
        // Guards the check below: if the volume were already half, the touch could not be shown to
        // set it.
        assertNotEquals(half, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Half the smaller side, less 8 dp. For a 400 x 400 px ring at density 2 this is 200 - 16
        // = 184 px, so the touch lands at cy + 184, on the ring's lowest point.
        float radius = Math.min(ring.getWidth(), ring.getHeight()) / 2f - 8 * main.getResources().getDisplayMetrics().density;
        touch(ring, MotionEvent.ACTION_DOWN, cx, cy + radius);
        touch(ring, MotionEvent.ACTION_UP, cx, cy + radius);
        assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * A tap at the centre, the same gesture the first radio test sends to toggle playback.
     */
    private static void tap(View ring) {
        touch(ring, MotionEvent.ACTION_DOWN, ring.getWidth() / 2f, ring.getHeight() / 2f);
        touch(ring, MotionEvent.ACTION_UP, ring.getWidth() / 2f, ring.getHeight() / 2f);
    }

    @Test
    public void radioThatCannotLoadSaysSoAndOneDismissedWhilePreparingPlaysOnTheNextTapAndIsReleased() throws Exception {
        String url = "https://radio.example/stream.mp3";
        // setDataSource for this URL now throws the IOException, so the first tap ends in the
        // error toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        MainActivity main = startMain();
        openNav(main, 9);
        CircularSeekBar ring = frame(main).getView().findViewById(R.id.circle_seekBar);
        waitFor("the ring's layout", () -> ring.getWidth() > 0);
        tap(ring);
        assertEquals("لا يمكن تشغيل الراديو!", ShadowToast.getTextOfLatestToast());

        String other = "https://radio.example/other.mp3";
        // A preparation delay of 1000 ms keeps the player preparing while the dialog is dismissed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        // commit writes synchronously, so the next RadioFragment reads the new URL.
        main.getSharedPreferences("CommonUtils", Context.MODE_PRIVATE).edit().putString("Radio", other).commit();
        // Leaving and reopening the radio makes a new fragment with a new player for the stored
        // URL.
        openNav(main, 0);
        openNav(main, 9);
        Fragment radio = frame(main);
        Field field = RadioFragment.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(radio);
        CircularSeekBar otherRing = radio.getView().findViewById(R.id.circle_seekBar);
        waitFor("the ring's layout", () -> otherRing.getWidth() > 0);
        tap(otherRing);
        ShadowDialog.getLatestDialog().dismiss();
        // Runs what the dismissal queued on the main looper before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        tap(otherRing);
        waitFor("the radio to play", player::isPlaying);

        openNav(main, 0);
        // Leaving the radio screen must release the player, which puts the shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Shows the search tab and returns its list once its first page has come. */
    private static RecyclerView searchTab(Fragment search, int position, Class<?> page) {
        ((ViewPager) search.getView().findViewById(R.id.viewPager)).setCurrentItem(position);
        // If several child fragments are instances of page, the last one wins. If none is, tab
        // stays null and list() gets a null view.
        Fragment tab = null;
        for (Fragment f : search.getChildFragmentManager().getFragments())
            if (page.isInstance(f))
                tab = f;
        RecyclerView list = list(tab.getView());
        // Each tab loads once it is shown, so the test waits for bound rows, not only for the
        // adapter.
        waitFor("the results of tab " + position, () -> list.getChildCount() > 0);
        return list;
    }

    /**
     * The cast requires a RecyclerArrayAdapter. getCount counts its data items.
     */
    private static int count(RecyclerView list) {
        return ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount();
    }

    @Test
    public void searchFieldShowsTheServersMatchesInFourTabsAndAnEmptyFieldDoesNothing() {
        MainActivity main = startMain();
        EditText field = main.findViewById(R.id.nav_search);
        // Text that is only spaces must leave MainFragment in place.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame(main) instanceof MainFragment);

        field.setText("في");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment search = frame(main);
        assertTrue(search instanceof SearchFragment);
        assertEquals("بحث \"في\"", ((TextView) search.getView().findViewById(R.id.cat_name)).getText().toString());
        TabLayout tabs = search.getView().findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("المرئيات | التقارير | المقالات | الاخبار", texts(tabs));

        // Tabs are visited out of order, last tab first, and each one waits for its own results.
        RecyclerView posts = searchTab(search, 3, MainNewsFragment.class);
        assertEquals(10, count(posts));
        assertTrue(texts(posts.getChildAt(0)).contains("أمطار غزيرة في الجنوب"));
        RecyclerView videos = searchTab(search, 0, NewsListFragment.class);
        assertEquals(7, count(videos));
        assertTrue(texts(videos.getChildAt(0)).contains("معاً: تنظيف ضفاف دجلة"));
        RecyclerView reports = searchTab(search, 1, VideoReportFragment.class);
        assertEquals(2, count(reports));
        assertTrue(texts(reports.getChildAt(0)).contains("موسم التمور في البصرة"));
        assertTrue(texts(reports.getChildAt(1)).contains("ازدحام الطرق في بغداد"));
        RecyclerView articles = searchTab(search, 2, NewsFragment2.class);
        assertEquals(3, count(articles));
        assertTrue(texts(articles.getChildAt(0)).contains("دور الإعلام في المجتمع"));
    }

    @Test
    public void aReportsPageMarkedVisibleBeforeItsViewLoadsOnceTheViewIsMade() {
        MainActivity main = startMain();
        VideoReportFragment page = VideoReportFragment.newInstance("في");
        // A pager marks its first page visible before the page's view is made.
        page.setUserVisibleHint(true);
        // commitNow attaches the page at once, so getView is non-null on the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_frame, page).commitNow();
        RecyclerView reports = list(page.getView());
        // Passes only if the load that the early visible hint asked for still runs once the view
        // exists.
        waitFor("the reports", () -> count(reports) == 2);
    }
}
