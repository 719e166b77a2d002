/*
 * Drives MainActivity under Robolectric against the test server. It covers the section tabs and
 * their paged post lists, reading stored posts offline, opening a post and reporting its view, and
 * related posts, sharing and copying. It also covers search lists refreshed while their requests
 * are held back, launch extras that open one item, and how the two post adapters recycle rows.
 * Helpers walk the view tree to find the visible list and count the requests the server logged.
 * Most checks wait on a condition instead of asserting at once, because rows and fragments appear
 * only after background work ends.
 */
package com.ixnolio.afaq.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnolio.afaq.R;
import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.adapters.NewsAdapter;
import com.ixnolio.afaq.adapters.NewsAdapter2;
import com.ixnolio.afaq.fragments.ArticleFragment;
import com.ixnolio.afaq.fragments.ArticleFragment2;
import com.ixnolio.afaq.fragments.MainNewsFragment;
import com.ixnolio.afaq.fragments.NewsFragment2;
import com.ixnolio.afaq.fragments.SearchFragment;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.News;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

public class MainActivityTest extends ServerTestBase {

    /**
     * Title of the first post in the first home tab, which the tap tests show is post 112.
     */
    private static final String FIRST_POST = "إطلاق خدمة إلكترونية جديدة";

    /** The shown post list of the home tabs, once it has rows. */
    private static RecyclerView shownList(MainActivity main) {
        // The lists are collected once, before waiting. Several can exist, one per created tab,
        // and only the one on screen is returned, once it has at least one row.
        List<View> lists = find(main.getWindow().getDecorView(), EasyRecyclerView.class, new ArrayList<>());
        waitFor("the post list", () -> list(lists) != null && list(lists).getChildCount() > 0);
        return list(lists);
    }

    private static RecyclerView list(List<View> lists) {
        // Picks the first list that is on screen and returns the first RecyclerView under it in
        // depth-first order. Returns null when no list is shown, which keeps the caller's wait
        // polling.
        for (View v : lists)
            if (v.isShown())
                return (RecyclerView) find(v, RecyclerView.class, new ArrayList<>()).get(0);
        return null;
    }

    /**
     * Depth-first search, parent before children, with the starting view itself counted. Matches
     * are appended to the caller's list, and that same list is returned.
     */
    private static List<View> find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Counts the logged request lines that contain every given part, in any order; with no parts
     * it counts them all. For example, requests("query=get_posts", "page=3") is 0 when no third
     * page was ever asked for.
     */
    private static long requests(String... parts) {
        return server.requests().stream().filter(r -> {
            for (String part : parts)
                if (!r.contains(part))
                    return false;
            return true;
        }).count();
    }

    @Test
    public void homeShowsATabPerSectionAndPagesPostsToTheLastPage() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTabAt(i).getText().toString());
        // Four stored sections give four tabs, in this order.
        assertEquals(List.of("اقتصاد", "رياضة", "عربي ودولي", "محليات"), titles);

        RecyclerView list = shownList(main);
        assertEquals(FIRST_POST, text(list.getChildAt(0), R.id.item_text));
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) list.getAdapter();
        // getCount counts only the posts, while getItemCount also counts the load-more footer row.
        // The first page holds 10 posts.
        assertEquals(10, adapter.getCount());
        // Each pass scrolls to the footer row, which asks for the next page, then waits until the
        // posts grow or the footer is gone. Here the first pass takes the count from 10 to 12 and
        // the second finds nothing more.
        for (int page = 0; page < 2; page++) {
            list.scrollToPosition(adapter.getItemCount() - 1);
            int count = adapter.getCount();
            waitFor("the footer to load more", () -> adapter.getCount() > count || adapter.getItemCount() == adapter.getCount());
        }
        waitFor("the footer to go", () -> adapter.getItemCount() == adapter.getCount());
        // 12 posts means page 2 held the last 2. The log shows page 2 of cat_id 10 was asked for
        // once and page 3 never, so a short page ends paging.
        assertEquals(12, adapter.getCount());
        assertEquals(1, requests("query=get_posts", "cat_id=10", "page=2"));
        assertEquals(0, requests("query=get_posts", "page=3"));
    }

    @Test
    public void offlineHomeShowsStoredPosts() {
        // An online start first fills the database with the shown tab's posts.
        shownList(startMain());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Count taken once offline; a new screen must not add to it.
        long sent = server.requests().size();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = shownList(main);
        assertEquals(FIRST_POST, text(list.getChildAt(0), R.id.item_text));
        assertEquals(10, ((RecyclerArrayAdapter<?>) list.getAdapter()).getItemCount());
        // The offline screen still lists the stored posts and reports the missing connection with
        // a toast.
        assertEquals("خطأ في الاتصال بشبكة الانترنت", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void tappingAPostOpensItAndSendsItsView() {
        MainActivity main = startMain();
        RecyclerView list = shownList(main);
        // Post 112's view count is read from the server before the tap, so the checks below expect
        // exactly one more.
        int views = server.views("content", 112);
        list.getChildAt(0).performClick();
        waitFor("the post", () -> frame(main) instanceof ArticleFragment2);
        assertEquals(FIRST_POST, text(frame(main).getView(), R.id.read_title));
        waitFor("the view to be sent", () -> server.views("content", 112) == views + 1);
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // The post's database row is marked shown and keeps the server's count after the view,
        // which is views + 1.
        waitFor("the post to be marked shown", () -> db.getPost("112").isShowed());
        assertEquals(views + 1, db.getPost("112").getViewCount());
    }

    @Test
    public void readingAPostShowsItsDetailsSharesCopiesAndOpensRelatedPosts() {
        MainActivity main = startMain();
        shownList(main).getChildAt(0).performClick();
        waitFor("the post", () -> frame(main) instanceof ArticleFragment2);
        View post = frame(main).getView();
        RecyclerView related = post.findViewById(R.id.read_related_news_list);
        waitFor("the related posts", () -> related.getChildCount() == 3);
        assertEquals("صيانة طرق في كربلاء", text(related.getChildAt(0), R.id.item_text));
        // Related posts come from one get_tags_posts request naming post 112 and its tag,
        // URL-encoded as UTF-8.
        assertEquals(1, requests("query=get_tags_posts", "id=112", "tags=" + java.net.URLEncoder.encode("خدمات", StandardCharsets.UTF_8)));

        post.findViewById(R.id.share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND. Its text is the title, a newline, then
        // the post's details link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FIRST_POST + "\nhttps://news-portal.example//contents/view/details?id=112", send.getStringExtra(Intent.EXTRA_TEXT));
        // Copy puts the same link alone on the clipboard and confirms it with a toast.
        post.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://news-portal.example//contents/view/details?id=112", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("تم نسخ رابط الخبر", ShadowToast.getTextOfLatestToast());

        // The third related row is post 101. Its server count is read before it is opened.
        int views = server.views("content", 101);
        related.getChildAt(2).performClick();
        // The new fragment is the same class as the old one, so the wait also needs a different
        // view with a filled title. Without that it would pass at once on the old post.
        waitFor("the related post", () -> frame(main) instanceof ArticleFragment2 && frame(main).getView() != post
                && text(frame(main).getView(), R.id.read_title).length() > 0);
        View opened = frame(main).getView();
        assertEquals("افتتاح جسر جديد في بغداد", text(opened, R.id.read_title));
        assertTrue(text(opened, R.id.read_content).startsWith("افتتح اليوم جسر جديد في بغداد.\n"));
        // The expected text uses the pattern dd/MM/yyyy in the JVM's default zone.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(1735689600000L)), text(opened, R.id.read_date));
        // The shown count equals the server's count read before opening. The single view this
        // opening sends is checked last.
        assertEquals(String.valueOf(views), text(opened, R.id.read_views));
        ViewPager attachments = opened.findViewById(R.id.read_imgs_view_pager);
        waitFor("the attachments", () -> attachments.getVisibility() == View.VISIBLE);
        assertEquals(2, attachments.getAdapter().getCount());
        waitFor("the view to be sent", () -> server.views("content", 101) == views + 1);
    }

    /**
     * Searches the child fragments of the fragment in the main frame for one of the given class.
     * It returns that tab's list, or null while the tab has not been created.
     */
    private static RecyclerView searchList(MainActivity main, Class<?> tab) {
        for (Fragment f : frame(main).getChildFragmentManager().getFragments())
            if (tab.isInstance(f))
                return list(f.getView());
        return null;
    }

    @Test
    public void refreshingASearchListWhileAPageOrAViewLoadsShowsTheFreshFirstPageOnly() throws Exception {
        MainActivity main = startMain();
        EditText field = main.findViewById(R.id.nav_search);
        // A one-letter query confirmed with the Done action opens the search screen and its tabs.
        field.setText("ا");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the search", () -> frame(main) instanceof SearchFragment && searchList(main, MainNewsFragment.class) != null);
        RecyclerView posts = searchList(main, MainNewsFragment.class);
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) posts.getAdapter();
        waitFor("the first page of posts", () -> adapter.getCount() == 10);
        // From here on, every AsyncTask waits in this executor until runAll is called. That is
        // what lets a page request and a refresh be made to overlap.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Scrolling to the footer queues the request for page 2, and the refresh below is pulled
        // while that task still waits.
        posts.scrollToPosition(adapter.getItemCount() - 1);
        waitFor("the next page's request", tasks::hasQueuedTasks);
        pullToRefresh((SwipeRefreshLayout) posts.getParent());
        tasks.runAll();
        // The refresh brings back a first page of 10. Exactly 10 after all queued tasks have run
        // shows that no page-2 posts were left beside it.
        waitFor("the fresh first page", () -> adapter.getCount() >= 10);
        assertEquals(10, adapter.getCount());

        ((ViewPager) frame(main).getView().findViewById(R.id.viewPager)).setCurrentItem(2);
        // Item 2 of the search pager holds NewsFragment2. Its first load waits in the paused
        // executor, hence the runAll.
        RecyclerView articles = searchList(main, NewsFragment2.class);
        RecyclerArrayAdapter<?> articleAdapter = (RecyclerArrayAdapter<?>) articles.getAdapter();
        tasks.runAll();
        waitFor("the articles", () -> articleAdapter.getCount() == 5);
        articles.scrollToPosition(4);
        waitFor("the last article's row", () -> articles.findViewHolderForAdapterPosition(4) != null);
        int views = server.views("article", 201);
        // Tapping the last article queues its view report. The refresh pulled right after must
        // still end with 5 articles and exactly one view sent for article 201.
        articles.findViewHolderForAdapterPosition(4).itemView.performClick();
        pullToRefresh((SwipeRefreshLayout) articles.getParent());
        tasks.runAll();
        waitFor("the refreshed articles", () -> articleAdapter.getCount() == 5 && server.views("article", 201) == views + 1);
    }

    @Test
    public void launchExtrasOpenTheItem() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("type", "content").putExtra("id", "113")).setup().get();
        // type "content" opens ArticleFragment2 and type "articles" opens ArticleFragment. The
        // title stays empty until the item loads, hence the wait on its length.
        waitFor("the post", () -> frame(main) instanceof ArticleFragment2
                && text(frame(main).getView(), R.id.read_title).length() > 0);
        assertEquals("قمة عربية في القاهرة", text(frame(main).getView(), R.id.read_title));

        MainActivity other = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("type", "articles").putExtra("id", "201")).setup().get();
        waitFor("the article", () -> frame(other) instanceof ArticleFragment
                && text(frame(other).getView(), R.id.read_title).length() > 0);
        assertEquals("قراءة في المشهد السياسي", text(frame(other).getView(), R.id.read_title));
    }

    @Test
    public void launchExtrasOpenTheItemOnceWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "content").putExtra("id", "113")).setup();
        waitFor("the post", () -> frame(controller.get()) instanceof ArticleFragment2);
        // recreate() builds a new activity with the same intent. A single back-stack entry
        // afterwards shows the extras did not open the post a second time.
        MainActivity main = controller.recreate().get();
        waitFor("the post", () -> frame(main) instanceof ArticleFragment2 && text(frame(main).getView(), R.id.read_title).length() > 0);
        assertEquals("قمة عربية في القاهرة", text(frame(main).getView(), R.id.read_title));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void anArticleSentWithoutItsReporterOpens() throws Exception {
        // Reads the stub data from the working directory and sets article 201's reporter to 0. The
        // replaced text has to match the file exactly, or replace leaves the data as it was.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.replace("\"id\": 201, \"reporter_id\": 21,", "\"id\": 201, \"reporter_id\": 0,").getBytes(StandardCharsets.UTF_8));
        ApiServer noReporter = new ApiServer(file).start();
        // Points the app at the second server. finally stops that server and restores the shared
        // server's origin for later tests.
        System.setProperty("afaq.server", noReporter.origin());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    MainActivity.class).putExtra("type", "articles").putExtra("id", "201")).setup().get();
            waitFor("the article", () -> frame(main) instanceof ArticleFragment
                    && text(frame(main).getView(), R.id.read_title).length() > 0);
            assertEquals("قراءة في المشهد السياسي", text(frame(main).getView(), R.id.read_title));
        } finally {
            noReporter.stop();
            System.setProperty("afaq.server", server.origin());
        }
    }

    @Test
    public void aRecycledPostRowShowsItsOwnCoverAndReadCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<News> items = new ArrayList<>();
        // Two posts, both with a view count of 5: the first gets a cover file name through
        // setCategory, the second gets null.
        for (String cover : new String[]{"a112.jpg", null}) {
            News post = new News();
            post.setId(items.size() + 1);
            post.setCategory(cover);
            post.setViewCount(5);
            items.add(post);
        }
        NewsAdapter posts = new NewsAdapter(main, items);
        // The same recycling check runs on both adapters; NewsAdapter2 receives null as its third
        // argument.
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{posts, new NewsAdapter2(main, items, null)}) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(main), adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            ImageView image = row.itemView.findViewById(R.id.item_image);
            Drawable cover = new ColorDrawable(Color.RED);
            image.setImageDrawable(cover); // the first post's cover, once loaded
            // Rebinding the row to the coverless post must replace the drawable left by the first
            // post, or a recycled row would show another post's cover.
            adapter.bindViewHolder(row, 1);
            assertNotSame(cover, image.getDrawable());
            if (adapter == posts) {
                // The row now shows post 2, so raising post 1's count to 99 must leave the row at
                // 5: an update reaches only the row that shows that post.
                posts.updateReadCount(items.get(0), 99);
                assertEquals("5", text(row.itemView, R.id.item_read_count));
            }
        }
    }
}
