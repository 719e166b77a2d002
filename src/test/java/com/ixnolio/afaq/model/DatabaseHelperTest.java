/*
 * Writes rows into the shared DatabaseHelper in the shapes the app's list tasks and fragments
 * build, then reads them back. Reads go through its query methods, or through raw SQL where no
 * getter exists. Saving again is expected to update a row in place: posts swap their attachments,
 * an article keeps its reporter, and a poll keeps its chosen id while its counts follow the new
 * save. The tests also pin episode column mapping, view counts by type name, when categories count
 * as empty, and that dropAllTables leaves empty but usable tables.
 */
package com.ixnolio.afaq.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixnolio.afaq.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The stored rows the offline paths read back, as the list tasks and fragments write them. */
public class DatabaseHelperTest extends ServerTestBase {

    /**
     * A single instance from getInstance, bound to the Robolectric application.
     */
    private final DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());

    /** A post as PostListTask builds it: cats "#10#", image, no video, tags, attachments. */
    private static News post(String image, String tags, Attachment... files) {
        // Cats "#10#" ties the post to section 10, which the reads below query. The image is the
        // sixth argument.
        News post = new News(101, "افتتاح جسر", "<p>نص</p>", "#10#", "محليات", image, null, "المحرر", tags, 10, 1, 1735689600L, false);
        // Attachments go in as a mutable list, in the order given. That order is the one
        // files.get(1) relies on.
        post.setRelated(new ArrayList<>(Arrays.asList(files)));
        return post;
    }

    /**
     * Reads the first column of the first row as an int, or -1 when the query returns no row.
     */
    private int stored(String sql) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void savedAndUpdatedPostReadsBackWithImageTagsTimeAndAttachments() {
        db.savePost(post("p101.jpg", "بغداد,خدمات",
                new Attachment(701, "صورة الجسر.jpg", "p101_1.jpg", 1, "contents"),
                new Attachment(702, "جولة.mp4", "p101_2.mp4", 3, "contents")));
        List<News> offline = db.getPostsByCategory(new Section(10, "", 0), "20");
        assertEquals(1, offline.size());
        News read = offline.get(0);
        assertEquals("افتتاح جسر", read.getTitle());
        // The image comes back through getCategory.
        assertEquals("p101.jpg", read.getCategory());
        assertEquals("بغداد,خدمات", read.getTags());
        assertEquals(1735689600L, read.getTime());
        // getPost returns the attachments, which the category list read is not checked for.
        List<Attachment> files = db.getPost("101").getAttachments();
        assertEquals(2, files.size());
        assertEquals("p101_2.mp4", files.get(1).getUrl());
        assertEquals(3, files.get(1).getType());
        assertEquals("contents", files.get(1).getModule());

        // saved again (a refreshed list): updatePost rewrites the row and replaces the attachments
        db.savePost(post("p101b.jpg", "بغداد", new Attachment(703, "خريطة.jpg", "p101_3.jpg", 1, "contents")));
        News updated = db.getPost("101");
        assertEquals("p101b.jpg", updated.getCategory());
        assertEquals("بغداد", updated.getTags());
        // The three-attachment row is replaced, not appended to: only 703 remains.
        assertEquals(1, updated.getAttachments().size());
        assertEquals("p101_3.jpg", updated.getAttachments().get(0).getUrl());
        assertEquals("p101b.jpg", db.getPostsByCategory(new Section(10, "", 0), "20").get(0).getCategory());
    }

    @Test
    public void savedEpisodeReadsBackWithViewsAndUserInTheirPlaces() {
        Program2 program = new Program2(5, "برنامج", "prog5.jpg", "مقدم", null, null, "", 0, 1735000000L);
        // The program is saved first so the episode's category id 5 can be read back.
        db.saveProgram(program);
        // as EpisodeListTask builds it: video file, youtube id, image, user, views, tags
        db.saveEpisode(new Program(51, program, "الحلقة 1", "وصف", "e51.mp4", "yt51", "e51.jpg", "المحرر", 37, "وسم", 1, 1735689600L, false));
        List<Program> episodes = db.getEpisodes(program, "20");
        assertEquals(1, episodes.size());
        Program episode = episodes.get(0);
        assertEquals("الحلقة 1", episode.getTitle());
        // Columns read back through other getters: views via getEpisodeCount, user via getSlug,
        // video file via getPresenter and YouTube id via getVideoUrl.
        assertEquals(37, episode.getEpisodeCount());
        assertEquals("المحرر", episode.getSlug());
        assertEquals("e51.mp4", episode.getPresenter());
        assertEquals("yt51", episode.getVideoUrl());
        assertEquals("e51.jpg", episode.getImage());
        assertEquals(1735689600L, episode.getUpdateTime());
        assertEquals(5, episode.getCategory().getId());
    }

    @Test
    public void storedArticleFetchedAgainWithoutItsReporterUpdatesAndKeepsTheReporter() {
        Author reporter = new Author(3, "الكاتب", "r3.jpg");
        db.saveReporter(reporter);
        db.saveArticle(new Article(900, "عنوان", "نص", reporter, null, "cv", "", 5, 1, 1735689600L, false));
        // as FetchArticleTask saves it when the response has no reporter
        db.saveArticle(new Article(900, "عنوان جديد", "نص", null, null, "cv", "", 6, 1, 1735689600L, false));
        Article stored = db.getArticle("900");
        assertEquals("عنوان جديد", stored.getTitle());
        assertEquals(3, stored.getAuthor().getId());
    }

    @Test
    public void votedPollKeepsItsChoiceAndVotesThroughARefresh() {
        // as PollListTask builds it
        Playlist poll = new Playlist(7, "استطلاع", 1735689600L, 1893456000L,
                new ArrayList<>(Arrays.asList(new PollChoice(71, "نعم", 7, 3), new PollChoice(72, "لا", 7, 5))));
        db.savePoll(poll);
        // Offset holds the chosen choice id, and 0 means no vote yet.
        assertEquals(0, db.getPoll(7).getOffset());
        // as PollFragment stores a vote: the returned counts, then the chosen id
        poll.getItems().get(1).setVotes(6);
        db.updatePollVotes(poll, 72);
        Playlist read = db.getPoll(7);
        assertEquals("استطلاع", read.getName());
        assertEquals(72, read.getOffset());
        assertEquals(6, read.getItems().get(1).getVotes());
        // Choice 71 keeps 3, so only the counts in the passed poll are written.
        assertEquals(3, read.getItems().get(0).getVotes());

        // the list is fetched again: the counts follow the server, the vote stays
        db.savePoll(new Playlist(7, "استطلاع", 1735689600L, 1893456000L,
                new ArrayList<>(Arrays.asList(new PollChoice(71, "نعم", 7, 4), new PollChoice(72, "لا", 7, 6)))));
        List<Playlist> polls = db.getPolls("20");
        assertEquals(1, polls.size());
        // The refresh keeps the vote while taking counts 4 and 6 from the new save. A size of 2
        // shows the choices were not duplicated.
        assertEquals(72, polls.get(0).getOffset());
        assertEquals(4, polls.get(0).getItems().get(0).getVotes());
        assertEquals(2, polls.get(0).getItems().size());
    }

    @Test
    public void updateViewCountStoresTheCountForEachTypeTheCallersSend() {
        // Pairs each type name callers pass with the table it must update.
        String[][] typeTable = {{"content", "posts"}, {"video", "videos"}, {"article", "articles"},
                {"episode", "episodes"}, {"report", "reports"}};
        for (String[] t : typeTable)
            db.getWritableDatabase().execSQL("insert into " + t[1] + " (id, view_count) values (5, 1)");
        for (int i = 0; i < typeTable.length; i++)
            db.updateViewCount(5, typeTable[i][0], 40 + i);
        for (int i = 0; i < typeTable.length; i++)
            assertEquals(typeTable[i][0], 40 + i, stored("select view_count from " + typeTable[i][1] + " where id = 5"));
    }

    @Test
    public void categoriesCountAsEmptyUntilBothSectionsAndVideoSectionsAreStored() {
        assertTrue(db.isCategoriesEmpty());
        db.replaceCategories(Collections.singletonList(new Section(10, "محليات", 0)));
        // Sections alone are not enough; video categories must be stored too.
        assertTrue(db.isCategoriesEmpty());
        db.replaceVCategories(Collections.singletonList(new Tag(1, "انفوغرافيك", 0)));
        assertFalse(db.isCategoriesEmpty());
    }

    @Test
    public void dropAllTablesEmptiesTheTablesAndLeavesThemUsable() {
        db.replaceCategories(Collections.singletonList(new Section(10, "محليات", 0)));
        db.savePost(post("p101.jpg", "بغداد", new Attachment(701, "صورة.jpg", "p101_1.jpg", 1, "contents")));
        db.savePoll(new Playlist(7, "استطلاع", 1L, 2L, new ArrayList<>(Collections.singletonList(new PollChoice(71, "نعم", 7, 3)))));

        // Called with null; the checks below show every seeded table emptied.
        db.dropAllTables(null);

        assertTrue(db.getCategories().isEmpty());
        assertTrue(db.isCategoriesEmpty());
        assertTrue(db.getPostsByCategory(new Section(10, "", 0), null).isEmpty());
        assertTrue(db.getPolls(null).isEmpty());
        // The files table has no getter, so it is counted with raw SQL.
        assertEquals(0, stored("select count(*) from files"));
        // A new save and read after the drop shows the tables still exist and work.
        db.savePost(post("p101.jpg", "بغداد", new Attachment(702, "صورة.jpg", "p101_2.jpg", 1, "contents")));
        assertEquals(1, db.getPost("101").getAttachments().size());
    }
}
