/*
 * Robolectric tests for MainActivity's drawer sections, run against the local API server. Each
 * test opens a section by its drawer position, waits for the fragment and its list to fill, then
 * checks rows, tabs, started intents, the clipboard, toasts, and view counts held by the server or
 * the local database. The field main holds the activity under test: openNav creates it on first
 * use, and setting it to null makes the next openNav build a fresh one. Before any test runs, a
 * class-level setup replaces the shared server with one serving a copy of the stub data in which
 * three breaking items carry recent dates.
 */
package com.ixnolio.afaq.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixnolio.afaq.R;
import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.activities.MainActivity;
import com.ixnolio.afaq.activities.VideoShowActivity;
import com.ixnolio.afaq.activities.YoutubeActivity;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Video;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.ApiServer;

/** The drawer's list sections: breaking news, articles, video sections, reports and programs. */
public class NavSectionsTest extends ServerTestBase {

    /**
     * Activity under test, shared by the helpers; it stays null until openMain or the first
     * openNav sets it.
     */
    private MainActivity main;

    /**
     * The breaking list shows only items since yesterday (UTC), so the server gets a copy of the
     * data whose breaking items 302-304 are from the last hours; 301 stays old.
     */
    @BeforeClass
    public static void freshBreakingNews() throws Exception {
        // The stub data is read by a path relative to the working directory, as UTF-8 text.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // Dates in the data are epoch seconds, so the current time is converted from milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // For i from 2 to 4, the first date after "id": 30i gets now minus (5 - i) hours, so item
        // 302 is three hours old, 303 two hours and 304 one hour; [^}]* keeps the match inside one
        // object, and $1 keeps the id and key prefix.
        for (int i = 2; i <= 4; i++)
            data = data.replaceFirst("(\"id\": 30" + i + ",[^}]*\"date\": )\\d+", "$1" + (now - (5 - i) * 3600));
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        // The inherited server is stopped and replaced with one serving the edited copy, and the
        // afaq.server property is set to the new origin so code reading it reaches the
        // replacement.
        server.stop();
        server = new ApiServer(file).start();
        System.setProperty("afaq.server", server.origin());
    }

    @Test
    public void breakingNewsShowsRecentItemsAndSharesAndCopiesARow() {
        Fragment breaking = openNav(1, VideosFragment.class);
        RecyclerView list = list(breaking);
        // Only three rows appear because item 301 keeps its old date and falls outside the window.
        waitFor("the breaking news", () -> count(list) == 3);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("query=get_breaking")));
        // Row 0 is item 304, as the share link below shows.
        assertTrue(texts(row(list, 0)).contains("عاجل: فوز المنتخب الوطني"));
        assertTrue(texts(row(list, 0)).contains("العراق"));
        assertTrue(texts(row(list, 2)).contains("عاجل: وقف لإطلاق النار"));

        row(list, 0).findViewById(R.id.share).performClick();
        // Share starts a chooser, and the ACTION_SEND intent it wraps is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is a header line, then the title, then the item's details link carrying
        // its id.
        assertEquals("خبر عاجل من قناة المثال الفضائية\nعاجل: فوز المنتخب الوطني\nhttps://channel.example/breaking_news/view/details?id=304",
                share.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 0).findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text has the same header and title as the share, but no link.
        assertEquals("خبر عاجل من قناة المثال الفضائية\nعاجل: فوز المنتخب الوطني",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("تم نسخ الخبر", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void articlesShowATabPerReporterAndOpenTheTappedArticle() {
        Fragment articles = openNav(2, ArticlesFragment.class);
        RecyclerView list = list(articles);
        // The reporter shown first sits at tab index 1; tab 0 holds the second reporter, as the
        // selections below show.
        waitFor("the first reporter's articles", () -> count(list) == 3);
        TabLayout tabs = articles.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // Adapter position 0 is a header holding only the reporter's name, and articles start at
        // position 1, which is why a row 3 exists while count, which skips the header, is 3.
        assertEquals("أحمد علي", texts(row(list, 0)).trim());
        assertTrue(texts(row(list, 2)).contains("الانتخابات المقبلة وتحدياتها"));

        tabs.getTabAt(0).select();
        // The header check makes sure the two rows belong to the newly selected reporter.
        waitFor("the second reporter's articles", () -> count(list) == 2 && texts(row(list, 0)).contains("سارة حسن"));
        assertTrue(texts(row(list, 1)).contains("المكتبات العامة ومستقبل القراءة"));

        row(list, 1).performClick();
        Fragment article = waitForFragment(ArticleFragment.class);
        assertEquals("المكتبات العامة ومستقبل القراءة", text(article, R.id.read_title));
        // Opening the article reports a view for article 205, which the server count then shows as
        // 6.
        waitFor("the article's view", () -> server.views("article", 205) == 6);
    }

    @Test
    public void articleNotStoredIsFetchedById() {
        // type and id extras open that article directly; article 204 has not been stored yet, so
        // it has to be requested by id.
        openMain(new Intent().putExtra("type", "articles").putExtra("id", "204"));
        Fragment article = waitForFragment(ArticleFragment.class);
        waitFor("the article", () -> "الثقافة في زمن التحولات".equals(text(article, R.id.read_title)));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("query=get_articles") && r.contains("id=204")));
        // The screen shows the count from before this visit, 20, and the server then reaches 21
        // once the visit's view is recorded.
        assertEquals("20", text(article, R.id.read_views));
        // The fetched article is saved locally, so it can be read back from DatabaseHelper by its
        // id.
        assertEquals("الثقافة في زمن التحولات", DatabaseHelper.getInstance(main).getArticle("204").getTitle());
        waitFor("the article's view", () -> server.views("article", 204) == 21);
    }

    @Test
    public void switchingReporterTabsKeepsOnlyTheShownTabsArticlesAndCountsTheTappedOne() {
        Fragment articles = openNav(2, ArticlesFragment.class);
        RecyclerView list = list(articles);
        waitFor("the first reporter's articles", () -> count(list) == 3);
        TabLayout tabs = articles.getView().findViewById(R.id.tabs);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        // Waiting for at least three and then asserting exactly three fails if the other
        // reporter's two articles were kept or appended when the first tab came back.
        waitFor("the first reporter's articles again", () -> count(list) >= 3);
        assertEquals(3, count(list));

        // Baseline read so the test can expect exactly one more view.
        int views = server.views("article", 201);
        // Article 201 is tapped and the tab is switched straight after; the view must still be
        // credited to 201, not to whatever the list shows after the switch.
        row(list, 3).performClick();
        tabs.getTabAt(0).select();
        waitFor("the tapped article's view", () -> server.views("article", 201) == views + 1);
        waitFor("the second reporter's articles", () -> count(list) == 2);
    }

    @Test
    public void leavingAnArticleWhileItLoadsClosesItsLoadingDialog() {
        // Pausing the AsyncTask executor keeps the article fetch from running, so the loading
        // dialog is still showing when the activity is torn down.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("type", "articles").putExtra("id", "204")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Taking the activity through pause, stop and destroy must dismiss the dialog it owns.
        screen.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void offlineTheStoredReportersArticlesAndBreakingNewsShowWithoutRequests() throws Exception {
        // The three sections are visited online first so that their reporters, articles, reports
        // and breaking news get stored.
        RecyclerView articles = list(openNav(2, ArticlesFragment.class));
        waitFor("the articles", () -> count(articles) == 3);
        RecyclerView reports = list(openNav(6, ReportsFragment.class));
        waitFor("the reports", () -> count(reports) == 2);
        RecyclerView breaking = list(openNav(1, VideosFragment.class));
        waitFor("the breaking news", () -> count(breaking) == 3);
        // Null network info makes the device report no active connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Request count taken once offline; it must not change while the stored sections are
        // shown.
        int requests = server.requests().size();

        // Clearing main makes openNav build a fresh MainActivity, so each section loads again
        // while offline.
        main = null;
        Fragment storedArticles = openNav(2, ArticlesFragment.class);
        assertEquals("لا يمكن الاتصال بشبكة الانترنت", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((TabLayout) storedArticles.getView().findViewById(R.id.tabs)).getTabCount());
        // The stored articles come back in the same order, with the first reporter's header at row
        // 0.
        waitFor("the stored articles", () -> count(list(storedArticles)) == 3 && texts(row(list(storedArticles), 0)).contains("أحمد علي"));
        assertTrue(texts(list(storedArticles)).contains("دور الإعلام في المجتمع"));

        Fragment storedReports = openNav(6, ReportsFragment.class);
        waitFor("the stored reporters", () -> ((TabLayout) storedReports.getView().findViewById(R.id.tabs)).getTabCount() == 2
                && texts(row(list(storedReports), 0)).contains("مراسل بغداد"));

        RecyclerView storedBreaking = list(openNav(1, VideosFragment.class));
        assertEquals(3, count(storedBreaking));
        assertTrue(texts(row(storedBreaking, 0)).contains("عاجل: فوز المنتخب الوطني"));
        // An unchanged request count shows that the stored sections were shown without contacting
        // the server.
        assertEquals(requests, server.requests().size());

        // Pulled to refresh offline, the breaking news fetch fails: the error view shows.
        refresh(frame(main));
        waitFor("the breaking news' error", () -> texts(frame(main).getView()).contains("تعذر التحميل"));
    }

    @Test
    public void videoSectionPlaysFilesAndYoutubeAndShares() {
        // Drawer position 3 opens VideosFragment4 for the section whose title is checked next.
        Fragment section = openNav(3, VideosFragment4.class);
        assertEquals("انفوغرافيك", text(section, R.id.cat_name));
        RecyclerView list = list(section);
        waitFor("the section's videos", () -> count(list) == 2);
        assertTrue(texts(row(list, 0)).contains("انفوغرافيك: نسب البطالة"));

        // Row 1 holds a file, so it plays in VideoShowActivity with the file's URL.
        row(list, 1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://media.example//static/uploads/videos/v401.mp4", play.getStringExtra("URL"));

        // Row 0 holds a hosted video, so it opens YoutubeActivity with only the video id.
        row(list, 0).performClick();
        Intent youtube = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", youtube.getStringExtra("id"));

        row(list, 0).findViewById(R.id.item_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title followed by a watch link built from the same video id.
        assertEquals("انفوغرافيك: نسب البطالة\nhttps://www.youtube.com/watch?v=dQw4w9WgXcQ", share.getStringExtra(Intent.EXTRA_TEXT));
        // Playing row 1 reported a view for video 401, which the server then counts as 16.
        waitFor("the file's view", () -> server.views("video", 401) == 16);
    }

    @Test
    public void otherVideoSectionsShowTheirOwnTitleAndVideos() {
        Fragment general = openNav(4, VideosFragment4.class);
        assertEquals("فديوات عامة", text(general, R.id.cat_name));
        waitFor("the general videos", () -> count(list(general)) == 3);
        assertTrue(texts(row(list(general), 0)).contains("مهرجان الربيع في الموصل"));
        Fragment together = openNav(5, VideosFragment4.class);
        assertEquals("معاً", text(together, R.id.cat_name));
        waitFor("the other section's videos", () -> count(list(together)) == 2);
        assertTrue(texts(row(list(together), 1)).contains("معاً: حملة تبرع بالدم"));

        // A section id without a title of its own still opens, with its (here empty) list.
        Fragment other = show(VideosFragment4.newInstance(2));
        waitFor("the other id's empty list", () -> texts(other.getView()).contains("لا يوجد محتوى"));
    }

    @Test
    public void reportsOpenThePlayerAndStoreTheViewCount() {
        Fragment reports = openNav(6, ReportsFragment.class);
        RecyclerView list = list(reports);
        waitFor("the first reporter's reports", () -> count(list) == 2 && texts(row(list, 0)).contains("مراسل بغداد"));
        TabLayout tabs = reports.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(texts(row(list, 1)).contains("أسواق بغداد قبل العيد"));

        // The adapter's item 0 is the report shown at row 1, after the header, and the object is
        // kept so its count can be checked after the tab changes.
        Video played = (Video) ((RecyclerArrayAdapter<?>) list.getAdapter()).getItem(0);
        row(list, 1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://video.example//static/uploads/reports/r502.mp4", play.getStringExtra("URL"));
        // The other tab is chosen before the count comes back: the count goes to the report played.
        tabs.getTabAt(0).select();
        // Both the reports table and the kept object must get the returned count of 15.
        waitFor("the stored view count", () -> storedViews("reports", 502) == 15);
        waitFor("the played report's count", () -> played.getViewCount() == 15);
        waitFor("the other reporter's reports", () -> count(list) == 2 && texts(row(list, 1)).contains("ميناء البصرة"));
        // The other reporter's first report keeps its own count of 3, so the late result did not
        // land on the list now shown.
        assertEquals(3, ((Video) ((RecyclerArrayAdapter<?>) list.getAdapter()).getItem(0)).getViewCount());
    }

    @Test
    public void reportsWithNoReporterStoredOrFetchedStopTheRefresh() throws Exception {
        // A fresh activity is set offline before the reports section opens, so reporters can be
        // neither fetched nor taken from the store.
        openMain(new Intent());
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Fragment reports = openNav(6, ReportsFragment.class);
        // The private categories field becomes non-null once the reporters' lookup has ended,
        // which the test reads by reflection because no view signals it.
        Field categories = ReportsFragment.class.getDeclaredField("categories");
        categories.setAccessible(true);
        waitFor("the reporters' lookup", () -> {
            try {
                return categories.get(reports) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, ((TabLayout) reports.getView().findViewById(R.id.tabs)).getTabCount());
        // With no reporter tabs, a refresh must stop its spinner at once; the check runs straight
        // after the pull, without waitFor.
        refresh(reports);
        assertEquals(false, ((EasyRecyclerView) reports.getView().findViewById(R.id.list)).getSwipeToRefresh().isRefreshing());
    }

    @Test
    public void programsOpenTheEpisodesOfAChildAndPlayOne() throws Exception {
        // Drawer position 8 opens the programs, with one tab per root.
        Fragment programs = openNav(8, ProgramsFragment.class);
        RecyclerView list = list(programs);
        waitFor("the first root's programs", () -> count(list) == 2);
        TabLayout tabs = programs.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(texts(row(list, 1)).contains("الملف الأسبوعي"));

        // Tapping a program opens VideosFragment2 with its episodes and the program's title.
        row(list, 1).performClick();
        Fragment episodes = waitForFragment(VideosFragment2.class);
        assertEquals("الملف الأسبوعي", text(episodes, R.id.cat_name));
        waitFor("the program's one episode", () -> count(list(episodes)) == 1);
        assertEquals(View.VISIBLE, list(episodes).getVisibility());

        row(list(episodes), 0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://tvchannel.example//static/uploads/programs/e604.mp4", play.getStringExtra("URL"));
        // Playing episode 604 stores the returned view count of 10 in the episodes table.
        waitFor("the stored view count", () -> storedViews("episodes", 604) == 10);

        // Offline, a refresh shows the stored episode once.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Refreshing offline reloads from the store, and the single episode must not be added
        // twice.
        refresh(episodes);
        assertEquals(1, count(list(episodes)));
        // A program not stored opens with an empty list.
        assertEquals(0, count(list(show(VideosFragment2.newInstance(99)))));
    }

    // ---- helpers ----

    private void openMain(Intent intent) {
        // setClass points the caller's intent, extras included, at MainActivity; setup runs it
        // through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** Opens MainActivity and taps the drawer item at the position; returns the fragment shown. */
    private Fragment openNav(int position, Class<? extends Fragment> type) {
        // The activity is built only on first use or after a test clears main, so several sections
        // can be opened on one activity.
        if (main == null)
            openMain(new Intent());
        openNav(main, position);
        return waitForFragment(type);
    }

    /** Adds the fragment over the frame, as MainActivity does for a section. */
    private Fragment show(Fragment fragment) {
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_frame, fragment).commitNow();
        return fragment;
    }

    /** Pulls the fragment's list to refresh, as the swipe does. */
    private static void refresh(Fragment fragment) throws Exception {
        // Goes through the same pull helper as a swipe, so the fragment's refresh listener runs.
        pullToRefresh(((EasyRecyclerView) fragment.getView().findViewById(R.id.list)).getSwipeToRefresh());
    }

    private Fragment waitForFragment(Class<? extends Fragment> type) {
        // Waits for both the type and a view, since the frame may still hold the previous fragment
        // or one whose view is not created yet.
        waitFor(type.getSimpleName(), () -> type.isInstance(frame(main)) && frame(main).getView() != null);
        return frame(main);
    }

    private static RecyclerView list(Fragment fragment) {
        return list(fragment.getView().findViewById(R.id.list));
    }

    /** The list's items, header and footer rows not counted. */
    private static int count(RecyclerView list) {
        return ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount();
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView binds only rows on screen, so the list is scrolled first and the holder
        // awaited until the row is bound.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads view_count for one row of a local table, or -1 when the row does not exist yet, which
     * lets callers poll until the value arrives.
     */
    private int storedViews(String table, int id) {
        try (Cursor cursor = DatabaseHelper.getInstance(main).getReadableDatabase()
                .rawQuery("select view_count from " + table + " where id = " + id, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }
}
