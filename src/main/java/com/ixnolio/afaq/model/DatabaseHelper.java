/*
 * Keeps a local SQLite cache of the app's content: posts with their attached files, articles and
 * their reporters, categories, programs with their episodes, videos, reports, breaking news, and
 * polls with their choices. The private TableBuilder and Column types build the CREATE TABLE
 * statements that onCreate, dropAllTables and onUpgrade run, and the column order they fix is the
 * order every reader relies on when it pulls cursor values by index. Most save methods check for
 * an existing id and then either update or insert. The replace methods empty a table and refill it
 * from a list. Readers turn rows back into model objects, some resolving a foreign id through a
 * map of reporters or programs loaded by a separate query. getInstance hands out one shared helper
 * built on the application context.
 */
package com.ixnolio.afaq.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.ixnolio.afaq.Utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Lazily set by getInstance and kept for the life of the process, so every caller of
     * getInstance shares one helper and its open database.
     */
    private static DatabaseHelper ourInstance;
    /**
     * Synchronized so that two threads calling this at the same time cannot each build a helper.
     * The application context is stored instead of the caller's context, so the helper does not
     * hold on to an activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if(ourInstance == null) {
            ourInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return ourInstance;
    }

    public DatabaseHelper(Context context) {
        // The database file is named "db" at schema version 13. Any change to a create method must
        // come with a higher version here and a matching branch in onUpgrade, or existing installs
        // keep their old tables.
        super(context, "db", null, 13);
    }

    //region Create Tables
    private String createReportersTable() {

        // The order of addColumn calls sets each column's position: here id 0, title 1, cv 2,
        // image_url 3, email 4, facebook 5, lang 6, date 7. getReporters and getReporterMap read
        // by those positions, so inserting a column in the middle shifts every later index.
        TableBuilder table = new TableBuilder("reporters");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("cv", "TEXT")) ;
        table.addColumn(new Column("image_url", "TEXT")) ;
        table.addColumn(new Column("email", "TEXT")) ;
        table.addColumn(new Column("facebook", "TEXT")) ;
        table.addColumn(new Column("lang", "INTEGER")) ;
        table.addColumn(new Column("date", "DATE")) ;

        return table.toSql();
    }
    private String createArticlesTable() {
        // Positions are id 0, cat 1, cat_id 2, title 3, content 4, image_url 5, user 6, tags 7,
        // view_count 8, lang 9, date 10, showed 11. getArticle and getArticlesByReporter skip
        // position 1 and resolve position 2 through the reporter map instead.
        TableBuilder table = new TableBuilder("articles");
        table.addColumn(new Column("id", "INTEGER", true));
        table.addColumn(new Column("cat", "TEXT"));
        table.addColumn(new Column("cat_id", "INTEGER"));
        table.addColumn(new Column("title", "TEXT"));
        table.addColumn(new Column("content", "TEXT"));
        table.addColumn(new Column("image_url", "TEXT"));
        table.addColumn(new Column("user", "TEXT"));
        table.addColumn(new Column("tags", "TEXT"));
        table.addColumn(new Column("view_count", "INTEGER"));
        table.addColumn(new Column("lang", "INTEGER"));
        table.addColumn(new Column("date", "DATE"));
        // The default of 0 applies to every inserted article, because saveArticle never writes
        // showed. Only markShowed sets it to 1, and updateArticle leaves it alone, so a mark
        // survives later refreshes.
        table.addColumn(new Column("showed","BOOLEAN", 0));
        return table.toSql();
    }
    private String createBreakingNewsTable() {
        // Positions are id 0, title 1, country 2, date 3, notificationID 4, matching what
        // getBreakingNews reads. date is read there as Unix seconds through datetime(date,
        // 'unixepoch').
        TableBuilder table = new TableBuilder("breaking_news");
        table.addColumn(new Column("id", "INTEGER", true));
        table.addColumn(new Column("title", "TEXT"));
        table.addColumn(new Column("country", "TEXT"));
        table.addColumn(new Column("date", "DATE"));
        table.addColumn(new Column("notificationID", "INTEGER"));

        return table.toSql();
    }
    private String createCatsTable() {

        // A plain id, title and parent table. getCategories and both category maps read positions
        // 0, 1 and 2 as the three Section constructor arguments.
        TableBuilder table = new TableBuilder("cats");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("parent", "INTEGER")) ;

        return table.toSql();
    }
    private String createEpisodesTable() {
        TableBuilder table = new TableBuilder("episodes");

        // Positions are id 0, cat 1, cat_id 2, title 3, desc 4, video 5, youtube 6, image_url 7,
        // view_count 8, user 9, tags 10, lang 11, date 12, showed 13. getEpisodes reads them by
        // number and resolves cat_id through the program map.
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("cat", "INTEGER")) ;
        table.addColumn(new Column("cat_id", "INTEGER")) ;
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("desc", "TEXT")) ;
        table.addColumn(new Column("video", "TEXT")) ;
        table.addColumn(new Column("youtube", "TEXT")) ;
        table.addColumn(new Column("image_url", "TEXT")) ;
        table.addColumn(new Column("view_count", "INTEGER")) ;
        table.addColumn(new Column("user", "TEXT")) ;
        table.addColumn(new Column("tags", "TEXT")) ;
        table.addColumn(new Column("lang", "INTEGER")) ;
        table.addColumn(new Column("date", "DATE")) ;
        table.addColumn(new Column("showed","BOOLEAN", 0));
        return table.toSql();
    }
    private String createFilesTable() {
        TableBuilder table = new TableBuilder("files");
        // The id here is passed as not a primary key, so it gets no uniqueness rule and several
        // files rows can share an id. Rows are tied to their post by article_id; updatePost clears
        // them by that column before inserting fresh ones.
        table.addColumn(new Column("id", "INTEGER", false,true));
        table.addColumn(new Column("title", "TEXT"));
        table.addColumn(new Column("url", "TEXT"));
        table.addColumn(new Column("article_id", "INTEGER"));
        table.addColumn(new Column("type", "INTEGER"));
        table.addColumn(new Column("module", "TEXT"));
        return table.toSql();
    }
    private String createPollsTable() {
        // Unlike the content tables, showed is a plain INTEGER with no default. savePoll writes 0
        // into it on insert, and updatePollVotes later stores a vote total there, which getPoll
        // and getPolls load back with setOffset.
        TableBuilder table = new TableBuilder("polls");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("date", "DATE")) ;
        table.addColumn(new Column("end_date", "DATE")) ;
        table.addColumn(new Column("showed","INTEGER")) ;

        return table.toSql();
    }
    private String createPollsChoicesTable() {
        // Positions are id 0, poll_id 1, title 2, value 3. getPollChoices reads them in that order
        // but hands them to PollChoice as id, title, poll_id, value.
        TableBuilder table = new TableBuilder("polls_choices");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("poll_id", "INTEGER")) ;
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("value","INTEGER")) ;

        return table.toSql();
    }
    private String createPostsTable() {

        // Positions are id 0, title 1, content 2, cat_id 3, cat 4, image_url 5, vimg_url 6,
        // video_url 7, user 8, tags 9, view_count 10, lang 11, date 12, showed 13. cat_id is TEXT
        // because getPostsByCategory matches category ids inside it with LIKE.
        TableBuilder table = new TableBuilder("posts");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("content", "TEXT")) ;
        table.addColumn(new Column("cat_id", "TEXT")) ;
        table.addColumn(new Column("cat", "TEXT")) ;
        table.addColumn(new Column("image_url", "TEXT")) ;
        table.addColumn(new Column("vimg_url", "TEXT")) ;
        table.addColumn(new Column("video_url", "TEXT")) ;
        table.addColumn(new Column("user", "TEXT")) ;
        table.addColumn(new Column("tags", "TEXT")) ;
        table.addColumn(new Column("view_count", "INTEGER")) ;
        table.addColumn(new Column("lang", "INTEGER")  );
        table.addColumn(new Column("date", "DATE")) ;
        table.addColumn(new Column("showed","BOOLEAN", 0));
        return table.toSql();
    }
    private String createProgramsTable() {
        // Positions are id 0, title 1, image_url 2, broadcaster 3, time 4, days 5, notes 6, parent
        // 7, date 8. Every Program2 reader passes them in that order. A parent of 0 marks a root
        // program for getRootPrograms.
        TableBuilder table = new TableBuilder("programs");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("image_url", "TEXT")) ;
        table.addColumn(new Column("broadcaster", "TEXT")) ;
        table.addColumn(new Column("time", "TEXT")) ;
        table.addColumn(new Column("days", "TEXT")) ;
        table.addColumn(new Column("notes", "TEXT")) ;
        table.addColumn(new Column("parent", "INTEGER")) ;
        table.addColumn(new Column("date", "DATE")) ;

        return table.toSql();
    }
    private String createReportsReportersTable() {
        // image_url is declared INTEGER but getReportReporters reads it with getString. SQLite's
        // loose typing stores whatever text replaceReportReporters inserts, so the declared type
        // does not constrain the value.
        TableBuilder table = new TableBuilder("reports_reporters");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("image_url", "INTEGER")) ;

        return table.toSql();
    }
    private String createReportsTable() {
        // This table and videos share one layout: id 0, cat_id 1, cat 2, title 3, desc 4,
        // image_url 5, youtube 6, video 7, user 8, view_count 9, tags 10, lang 11, date 12, showed
        // 13.
        TableBuilder table = new TableBuilder("reports");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("cat_id", "INTEGER")) ;
        table.addColumn(new Column("cat", "TEXT")) ;
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("desc", "TEXT")) ;
        table.addColumn(new Column("image_url", "TEXT")) ;
        table.addColumn(new Column("youtube", "TEXT")) ;
        table.addColumn(new Column("video", "TEXT")) ;
        table.addColumn(new Column("user", "INTEGER")) ;
        table.addColumn(new Column("view_count", "INTEGER")) ;
        table.addColumn(new Column("tags", "TEXT")) ;
        table.addColumn(new Column("lang", "INTEGER")  );
        table.addColumn(new Column("date", "DATE")) ;
        table.addColumn(new Column("showed","BOOLEAN", 0));
        return table.toSql();
    }
    private String createVCatsTable() {

        // Same shape as cats. Only onCreate creates this table. dropAllTables neither drops nor
        // recreates it, so a full reset keeps v_cats and its rows.
        TableBuilder table = new TableBuilder("v_cats");
        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("parent", "INTEGER")) ;

        return table.toSql();
    }
    private String createVideosTable() {

        // Column for column the same as reports, including the showed flag with a default of 0
        // that markShowed type 2 sets.
        TableBuilder table = new TableBuilder("videos");

        table.addColumn(new Column("id", "INTEGER", true) );
        table.addColumn(new Column("cat_id", "TEXT")) ;
        table.addColumn(new Column("cat", "TEXT")) ;
        table.addColumn(new Column("title", "TEXT")) ;
        table.addColumn(new Column("desc", "TEXT")) ;
        table.addColumn(new Column("image_url", "TEXT")) ;
        table.addColumn(new Column("youtube", "TEXT")) ;
        table.addColumn(new Column("video", "TEXT")) ;
        table.addColumn(new Column("user", "INTEGER")) ;
        table.addColumn(new Column("view_count", "INTEGER")) ;
        table.addColumn(new Column("tags", "TEXT")) ;
        table.addColumn(new Column("lang", "INTEGER")  );
        table.addColumn(new Column("date", "DATE")) ;
        table.addColumn(new Column("showed","BOOLEAN", 0));
        return table.toSql();
    }

    /**
     * Describes one column for TableBuilder. Each constructor sets only the fields it takes, so
     * primaryKey stays false and defaultValue stays null unless the chosen overload passes them.
     */
    private class Column {

        String name;
        String type;

        boolean primaryKey = false;
        boolean autoIncrement = false;
        /**
         * Appended with its toString form after the word default, so 0 becomes "default 0". A
         * string value would be written without quotes.
         */
        Object defaultValue;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public Column(String name, String type , Object defaultValue) {
            this.name = name;
            this.type = type;
            this.defaultValue = defaultValue;
        }

        public Column(String name, String type ,boolean primaryKey) {
            this.name = name;
            this.type = type;
            this.primaryKey = primaryKey;
        }
        public Column(String name, String type ,boolean primaryKey,boolean autoIncrement) {
            this.name = name;
            this.type = type;
            this.primaryKey = primaryKey;
            this.autoIncrement = autoIncrement;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isPrimaryKey() {
            return primaryKey;
        }
    }
    /**
     * Collects columns in call order and renders them in that same order. This order is the
     * contract that every positional cursor read in the helper depends on.
     */
    private class TableBuilder {
        /**
         * Rebuilt on every toSql call, so calling toSql twice gives the same statement rather than
         * doubling it.
         */
        private StringBuilder sql;
        private final String tableName;
        private ArrayList<Column> columns;

        TableBuilder(String tableName) {
            this.tableName = tableName;
            columns = new ArrayList<>();
        }

        public TableBuilder addColumn(Column column) {
            columns.add(column);
            return this;
        }

        /**
         * Example: cats with id (primary key), title and parent renders as "CREATE TABLE cats (id
         * INTEGER primary key,title TEXT,parent INTEGER);". A showed column with default 0 adds
         * "showed BOOLEAN default 0". This relies on at least one column having been added; with
         * none, the trailing-comma removal would delete the opening parenthesis instead.
         */
        public String toSql() {
            sql = new StringBuilder("CREATE TABLE ");
            sql.append(tableName).append(" (");

            for (Column col : columns) {
                sql.append(col.getName()).append(" ").append(col.getType());
                if(col.isPrimaryKey()) {
                    sql.append(" ").append("primary key");
                }
                if(col.defaultValue!=null)
                {
                    sql.append(" ").append("default" + " " + col.defaultValue);
                }
                sql.append(",");
            }

            // drop the trailing comma
            sql.deleteCharAt(sql.length() - 1);

            sql.append(");");

            return sql.toString();
        }
    }
    //endregion

    //region Update BreakingNews
    private long updateBreakingNews(BreakingNews breakingNews) {
        // Overwrites all five breaking_news columns of the row whose id matches and returns the
        // count of rows changed, either 0 or 1. The where text carries the id directly, so the
        // empty argument array supplies nothing.
        SQLiteDatabase db = getWritableDatabase();

        final String selection = " id = " + breakingNews.getId();
        ContentValues values = new ContentValues();

        values.put("id", breakingNews.getId());
        values.put("title", breakingNews.getTitle());
        values.put("country", breakingNews.getDate());
        values.put("date", breakingNews.getTimestamp());
        values.put("notificationID", breakingNews.getPriority());

        return db.update("breaking_news", values, selection, new String[]{});
    }

    //endregion

    //region Update poll
    private long updatePoll(Playlist poll) {
        // Only title and end_date change; date and the showed vote total stay as stored.
        // Afterwards every choice of this poll is deleted and the poll's current items are
        // inserted again, so choices dropped from the poll disappear from the table.
        SQLiteDatabase db = getWritableDatabase();

        final String selection = " id = " + poll.getId();
        ContentValues values = new ContentValues();

        values.put("title", poll.getName());
        values.put("end_date", poll.getEnd());

        db.update("polls", values, selection, new String[]{});
        db.execSQL("delete from polls_choices where poll_id = " + poll.getId());
        // Returns whatever savePollChoices returns, which is always 0, so savePoll's caller also
        // gets 0 on this path.
        return savePollChoices(poll.getItems());
    }
    //endregion

    //region check Existence
    private boolean existsById(SQLiteDatabase db ,String table, int id) {
        // Only the id column is fetched and only the row count is checked. The cursor is closed
        // before returning so no cursor stays open across the many save calls that use this check.
        Cursor cursor = db.query(false, table, new String[]{"id"}, "id = " + id, null, null, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
    private boolean existsByLongId(SQLiteDatabase db, String table, long id) {
        // Same check as existsById, but for poll and choice ids, which are long.
        Cursor cursor = db.query(false, table, new String[]{"id"}, "id = " + id, null, null, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
    //endregion

    //region Get Articles
    public List<Article> getArticlesByReporter(Author author, String limit) {
        // Loads the whole reporter map first so that each article row can hold its reporter
        // object, looked up by the cat_id value at position 2. A row whose cat_id has no reporter
        // gets a null author. limit is passed as the SQL LIMIT text, and null means no limit. Rows
        // come newest first by date.
        SQLiteDatabase db = getReadableDatabase();
        List<Article> articleList = new ArrayList<>();
        SparseArray<Author> reporters = getReporterMap();

        Cursor cursor = db.query(true, "articles", null, "cat_id=" + author.getId(), null, null, null, "date DESC", limit);
        cursor.moveToFirst();
        try {
            if (cursor.moveToFirst()) {

                do {
                    Article article = new Article(cursor.getInt(0), cursor.getString(3), cursor.getString(4), reporters.get(cursor.getInt(2)),
                            cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8), cursor.getInt(9), cursor.getLong(10),cursor.getInt(11)==1);
                    articleList.add(article);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            // An exception while reading ends the loop, and the articles read before it are still
            // returned.
            Log.e("db readArticles", e.getMessage());

        } finally {
            cursor.close();
        }

        return articleList;
    }
    //endregion

    //region Update Videos
    public long updateVideo(Video2 video) {
        // Unlike saveVideo this does not check existence. With no matching id, update changes
        // nothing and returns 0. The return value is the number of rows changed.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", video.getId());
        values.put("title", video.getTitle());
        values.put("desc", video.getDescription());
        values.put("cat", video.getCategory());
        values.put("cat_id", video.getCategoryId());
        values.put("youtube", video.getYoutube());
        values.put("video", video.getVideo());
        values.put("image_url", video.getImage());
        values.put("user", video.getUser());
        values.put("tags", video.getTags());
        values.put("view_count", video.getViewCount());
        values.put("lang", video.getLang());
        values.put("date", video.getDate());
        // Which row to update, based on the id
        String selection = "id=" + video.getId();

        // showed is not among the values, so a video already marked shown stays marked after an
        // update.
        return db.update("videos", values, selection, null);
    }
    //endregion

    //region Get breaking news
    public List<BreakingNews> getBreakingNews() {
        SQLiteDatabase db = getReadableDatabase();

        List<BreakingNews> list = new ArrayList<>();

        // Keeps rows stamped from the start of the previous UTC day onward, because the full
        // datetime text is compared with the date-only text of yesterday's midnight. Rows with
        // higher notificationID come first and then newer ones. The limit is the larger of 100 and
        // the number of rows with a notificationID above 0. For example, 150 flagged rows give a
        // limit of 150, and 20 give 100, so flagged rows are never cut off.
        Cursor cursor = db.rawQuery("select * from breaking_news where datetime(date, 'unixepoch') >= date('now','-1 day')  order by notificationID desc ,date desc limit max(100,(select count(*) from breaking_news where notificationID > 0))", new String[]{});
        try {

            if (cursor.moveToFirst()) {
                do {
                    // Read by position: id, title, country, date as Unix seconds, notificationID.
                    list.add(new BreakingNews(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),cursor.getInt(4)));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            cursor.close();
        }

        return list;
    }

    //endregion

    //region Update Report
    public long updateReport(Video article) {
        // The getter-to-column pairs here are identical to saveReport's insert and must stay in
        // step with it. showed is not written, so a report marked shown stays marked.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", article.getId());
        values.put("title", article.getTitle());
        values.put("desc", article.getUrl());
        values.put("cat", article.getThumbnail());
        values.put("cat_id", article.getDuration());
        values.put("youtube", article.getDescription());
        values.put("video", article.getAuthor());
        values.put("image_url", article.getImage());
        values.put("user", article.getSlug());
        values.put("tags", article.getTags());
        values.put("view_count", article.getViewCount());
        values.put("lang", article.getRank());
        values.put("date", article.getTime());
        // Which row to update, based on the id
        String selection = "id=" + article.getId();

        return db.update("reports", values, selection, null);
    }
    //endregion

    //region Get Sections

    public ArrayList<Section> getCategories() {
        // Returns every cats row in table order as Section(id, title, parent). The null check
        // returns an empty list instead of failing on a missing cursor.
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<Section> cats = new ArrayList<>();

        Cursor cursor = db.query(true, "cats", null, null, null, null, null, null, null);
        if (null == cursor) {
            return cats;
        }
        try {

            if (cursor.moveToFirst()) {
                do {
                    cats.add(new Section(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return cats;
    }

    /**
     * SparseArray keeps its keys in ascending order, so the result iterates by id whatever the
     * ORDER BY on parent. Rows with the same id would keep the one read last.
     */
    public SparseArray<Section> getCategoryMap() {
        SQLiteDatabase db = getReadableDatabase();

        SparseArray<Section> cats = new SparseArray<>();

        Cursor cursor = db.query("cats", null, null, null, null, null, "parent ASC");
        if (null == cursor) {
            return cats;
        }
        try {

            if (cursor.moveToFirst()) {
                do {
                    cats.put(cursor.getInt(0), new Section(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return cats;
    }

    //endregion

    //region Get Episodes
    public List<Program> getEpisodes(Program2 parent, String limit) {
        // Loads the program map first so that each episode holds its parent program, looked up by
        // cat_id. The filter uses parent's id, newest first, and limit follows the same LIMIT text
        // rule as the other readers.
        SQLiteDatabase db = getReadableDatabase();
        List<Program> episodeList = new ArrayList<>();
        SparseArray<Program2> programs = getProgramMap();
        Cursor cursor = db.query(true, "episodes", null, "cat_id = " + parent.getId(), null, null, null, "date desc", limit);
        cursor.moveToFirst();
        try {
            if (cursor.moveToFirst()) {

                do {
                    // Arguments follow the episodes layout but take user (position 9) before
                    // view_count (position 8), which is the order the Program constructor expects.
                    Program episode = new Program(cursor.getInt(0), programs.get(cursor.getInt(2)), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(9), cursor.getInt(8), cursor.getString(10), cursor.getInt(11),
                            cursor.getLong(12),cursor.getInt(13)==1);
                    episodeList.add(episode);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return episodeList;
    }
    //endregion

    //region Get Programs
    public List<Program2> getRootPrograms() {
        SQLiteDatabase db = getReadableDatabase();

        List<Program2> programs = new ArrayList<>();

        // Programs with parent 0 are the top level, returned in ascending id order. Their children
        // come from getProgramsByParent.
        Cursor cursor = db.query(true, "programs", null, "parent = 0", null, null, null, "id", null);
        cursor.moveToFirst();
        try {

            if (cursor.moveToFirst()) {
                do {
                    programs.add(new Program2(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                            cursor.getInt(7), cursor.getLong(8)));

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return programs;
    }
    //endregion

    //region Get Poll
    public Playlist getPoll(long id) {
        // Returns null when no poll has this id or when reading throws. On success the poll
        // carries its vote total from showed via setOffset, and its choices come from a second
        // query on the same database handle.
        SQLiteDatabase db = getReadableDatabase();
        Playlist poll = null;

        Cursor cursor = db.query("polls", null, "id = " + id, null, null, null, null, null);
        try {

            if (cursor.moveToFirst()) {
                poll = new Playlist(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),cursor.getLong(3));
                poll.setOffset(cursor.getInt(4));
                poll.setItems(getPollChoices(db, poll.getId()));
            }
        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.logException(e);
        } finally {
            cursor.close();
        }

        return poll;
    }
    //endregion

    //region Get PollChoices
    public List<PollChoice> getPollChoices(SQLiteDatabase db, long pollId) {
        // Takes the caller's database handle so that getPoll and getPolls can fetch choices while
        // their own poll cursor is still open. An empty list is returned when the poll has no
        // choices or when reading fails.
        List<PollChoice> choices = new ArrayList<>();
        Cursor cursor = db.query("polls_choices", null, "poll_id=" + pollId, null, null, null, null, null);
        try {

            if (cursor.moveToFirst()) {
                do {
                    choices.add(new PollChoice(cursor.getLong(0), cursor.getString(2), cursor.getLong(1),cursor.getLong(3)));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.logException(e);
        } finally {
            cursor.close();
        }

        return choices;
    }
    //endregion

    //region Get polls
    public List<Playlist> getPolls(String limit) {
        // Polls come newest first by date, cut to limit. Each poll triggers one extra choices
        // query. Adding the poll to the list before setItems is harmless, because the list holds
        // the same object.
        SQLiteDatabase db = getReadableDatabase();

        List<Playlist> polls = new ArrayList<>();

        Cursor cursor = db.query(false, "polls", null, null, null, null, null, "date DESC", limit);

        try {
            if (cursor.moveToFirst()) {

                do {

                    Playlist poll = new Playlist(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3));
                    poll.setOffset(cursor.getInt(4));
                    polls.add(poll);
                    poll.setItems(getPollChoices(db, poll.getId()));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.logException(e);
        } finally {
            cursor.close();
        }

        return polls;
    }
    //endregion

    //region Get Post
    public News getPost(String id) {
        // Looks up by id with a bound argument, so the id goes in as text and SQLite's column
        // affinity compares it as a number. Returns null when absent or on error. The found post
        // then gets its files rows added, which requires getRelated to return a list that is not
        // null.
        SQLiteDatabase db = getReadableDatabase();

        News post = null;
        Cursor cursor = db.query(true, "posts", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null, null);
        cursor.moveToFirst();
        try {
            if (cursor.moveToFirst()) {
                post = new News(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getInt(10), cursor.getInt(11), cursor.getLong(12),cursor.getInt(13)==1);
                // vimg_url at position 6 is not a constructor argument, so it is set separately
                // after the News object is built.
                post.setSubtitle(cursor.getString(6));
                Cursor cursor2 = db.query(true, "files", null, "article_id = " + post.getId(), null, null, null, null, null);
                if (cursor2.moveToFirst()) {
                    do {
                        // Files are read by position: id 0, title 1, url 2, article_id 3
                        // (skipped), type 4, module 5.
                        Attachment attachment = new Attachment(cursor2.getInt(0),cursor2.getString(1),cursor2.getString(2),cursor2.getInt(4),cursor2.getString(5));
                        post.getRelated().add(attachment) ;


                    } while (cursor2.moveToNext());

                }

                cursor2.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return post;

    }
    //endregion

    //region Get posts by category
    public List<News> getPostsByCategory(Section category, String limit) {
        SQLiteDatabase db = getReadableDatabase();

        List<News> posts = new ArrayList<>();

        // Matches category ids written between '#' marks in the stored cat_id text. For id 5,
        // "#3#5#9#" matches but "#15#" does not, because the pattern needs a '#' right before the
        // 5.
        Cursor cursor = db.query(false, "posts", null, "cat_id LIKE '%#" + category.getId() + "#%'", null, null, null, "date DESC",
                limit);

        try {

            if (cursor.moveToFirst()) {

                do {

                    News post = new News(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5),
                            cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getInt(10),
                            cursor.getInt(11), cursor.getLong(12),cursor.getInt(13)==1);
                    post.setSubtitle(cursor.getString(6));
                    posts.add(post);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // a failed read returns the posts read so far
        } finally {
            cursor.close();
        }

        return posts;
    }
    //endregion

    //region Get Program
    public Program2 getProgram(int pid) {
        // Returns the program with this id, or null when it is absent or reading fails.
        SQLiteDatabase db = getReadableDatabase();

        Program2 program = null;

        Cursor cursor = db.query(true, "programs", null, "id=" + pid, null, null, null, null, null);
        cursor.moveToFirst();
        try {
            if (cursor.moveToFirst()) {
                program = new Program2(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getInt(7), cursor.getLong(8));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return program;
    }
    //endregion

    //region Get Programs byParent
    public List<Program2> getProgramsByParent(int parentId) {
        // Returns the direct children of parentId only. Grandchildren need another call with each
        // child's id. The order is not specified.
        SQLiteDatabase db = getReadableDatabase();

        List<Program2> programs = new ArrayList<>();

        Cursor cursor = db.query(true, "programs", null, "parent = " + parentId, null, null, null, null, null);
        cursor.moveToFirst();
        try {

            if (cursor.moveToFirst()) {
                do {
                    programs.add(new Program2(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                            cursor.getInt(7), cursor.getLong(8)));

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return programs;
    }
    //endregion

    //region Get Program2Map
    public SparseArray<Program2> getProgramMap() {
        // Maps every program by its id so that getEpisodes can attach the parent program to each
        // episode without one query per row.
        SQLiteDatabase db = getReadableDatabase();

        SparseArray<Program2> programs = new SparseArray<>();

        Cursor cursor = db.query(true, "programs", null, null, null, null, null, null, null);
        cursor.moveToFirst();
        try {

            if (cursor.moveToFirst()) {
                do {
                    Program2 program = new Program2(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)
                            , cursor.getInt(7), cursor.getLong(8));
                    programs.put(program.getId(), program);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return programs;
    }
    //endregion

    //region Get Reporter
    public List<Author> getReporters() {
        // Returns every reporter in table order. Errors go to the log, and the reporters read
        // before the failure are kept.
        SQLiteDatabase db = getReadableDatabase();
        List<Author> authors = new ArrayList<>();

        Cursor cursor = db.query(true, "reporters", null, null, null, null, null, null, null);
        cursor.moveToFirst();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Author author = new Author(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getLong(7));
                    authors.add(author);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("db readArticles", e.getMessage());
        } finally {
            cursor.close();
        }
        return authors;
    }
    //endregion

    //region Get Reporters Map
    public SparseArray<Author> getReporterMap() {
        // Maps every reporter by id. getArticle and getArticlesByReporter use this map to turn an
        // article's cat_id into its Author.
        SQLiteDatabase db = getReadableDatabase();

        SparseArray<Author> reporters = new SparseArray<>();

        Cursor cursor = db.query(true, "reporters", null, null, null, null, null, null, null);
        cursor.moveToFirst();
        try {

            if (cursor.moveToFirst()) {
                do {
                    Author reporter = new Author(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getLong(7));
                    reporters.put(reporter.getId(), reporter);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return reporters;
    }
    //endregion

    //region Get Reports Reporters
    public List<Category> getReportReporters() {
        // Returns each reports_reporters row as Category(id, title, image_url), with image_url
        // read as text.
        SQLiteDatabase db = getReadableDatabase();

        List<Category> reporters = new ArrayList<>();

        Cursor cursor = db.query(true, "reports_reporters", null, null, null, null, null, null, null);
        cursor.moveToFirst();
        try {

            if (cursor.moveToFirst()) {
                do {
                    reporters.add(new Category(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return reporters;
    }
    //endregion

    public SparseArray<Section> getCategoryMapSorted() {
        // Gives exactly the same result as getCategoryMap, because the SparseArray orders entries
        // by id and the parent ordering does not survive.
        SQLiteDatabase db = getReadableDatabase();

        SparseArray<Section> cats = new SparseArray<>();

        Cursor cursor = db.query("cats", null, null, null, null, null,"parent ASC");
        if (null == cursor) {
            return cats;
        }
        try {

            if (cursor.moveToFirst()) {
                do {
                    cats.put(cursor.getInt(0), new Section(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return cats;
    }

    //region Save Article
    public long saveArticle(Article article) {
        // Returns 0 when the id already exists, after updating that row, and also when the article
        // has no author, in which case nothing is stored. Otherwise it returns insert's result: -1
        // on failure, or the new row id, which equals the article id because id is the INTEGER
        // primary key. An article with id 42 returns 42, and an article with id 0 returns 0, just
        // like the skip cases.
        SQLiteDatabase db = getWritableDatabase();
        if (existsById(db,"articles",article.getId()) ) {
            updateArticle(article);
            return 0;
        } else {
            if (article.getAuthor() == null) {
                return 0;
            }
            ContentValues values = new ContentValues();

            values.put("id", article.getId());
            values.put("title", article.getTitle());
            values.put("content", article.getSummary());
            values.put("image_url", article.getImage());
            // The author's name and id go into cat and cat_id. Readers rebuild the author from
            // cat_id through getReporterMap, so the author must also be saved as a reporter for it
            // to come back.
            values.put("cat", article.getAuthor().getName());
            values.put("cat_id", article.getAuthor().getId());
            values.put("user", article.getCategory());
            values.put("tags", article.getUrl());
            values.put("view_count", article.getViews());
            values.put("lang", article.getCommentCount());
            values.put("date", article.getTime());
            return db.insert("articles", // table
                    null, // nullColumnHack
                    values);

        }
    }
    //endregion

    //region Save  BreakingNews
    public long saveBreakingNews(BreakingNews breakingNews) {

        // Same update-or-insert pattern as saveArticle: it returns 0 after an update, and on
        // insert it returns the row id, which equals the news id, or -1.
        SQLiteDatabase db = getWritableDatabase();
        if (existsById(db,"breaking_news",breakingNews.getId()) ) {
            updateBreakingNews(breakingNews);
            return 0;
        } else {
            ContentValues values = new ContentValues();

            values.put("id", breakingNews.getId());
            values.put("title", breakingNews.getTitle());
            values.put("country", breakingNews.getDate());
            values.put("date", breakingNews.getTimestamp());
            values.put("notificationID", breakingNews.getPriority());
            return db.insert("breaking_news", // table
                    null, // nullColumnHack
                    values);
        }
    }
    //endregion

    //region Save Episode
    public long saveEpisode(Program episode) {
        // The episode's category must not be null, because both this method and updateEpisode read
        // its title and id without a check.
        SQLiteDatabase db = getWritableDatabase();
        Log.d("InsertEpisode ", episode.getId() + "  ");
        if (existsById(db,"episodes",episode.getId())) {
            updateEpisode(episode);
            return 0;
        } else {
            ContentValues values = new ContentValues();

            values.put("id", episode.getId());
            values.put("title", episode.getTitle());
            values.put("desc", episode.getDescription());
            values.put("cat", episode.getCategory().getTitle());
            values.put("cat_id", episode.getCategory().getId());
            values.put("image_url", episode.getImage());
            values.put("youtube", episode.getVideoUrl());
            values.put("video", episode.getPresenter());
            values.put("user", episode.getSlug());
            values.put("tags", episode.getSubtitle());
            // These getter-to-column pairs must match updateEpisode and the positions getEpisodes
            // reads. A pair changed in only one place mixes fields between new and refreshed rows.
            values.put("view_count", episode.getEpisodeCount());
            values.put("lang", episode.getDuration());
            values.put("date", episode.getUpdateTime());
            return db.insert("episodes", // table
                    null, // nullColumnHack
                    values);
        }
    }
    //endregion

    //region save attachment
    public void saveAttachment(Attachment attachment)
    {
    }

    //endregion

    //region Save Poll
    public long savePoll(Playlist poll) {
        // New polls write their choices before the poll row itself. If the poll insert then fails,
        // the choices remain. Existing polls go through updatePoll and return 0.
        SQLiteDatabase db = getWritableDatabase();
        if (existsByLongId(db, "polls", poll.getId())) {
            updatePoll(poll);
            return 0;
        } else {
            ContentValues values = new ContentValues();

            values.put("id", poll.getId());
            values.put("title", poll.getName());
            values.put("date", poll.getStart());
            values.put("end_date", poll.getEnd());
            // polls.showed has no declared default, so the vote total starts at an explicit 0 here
            // instead of null.
            values.put("showed",0);
            savePollChoices(poll.getItems());

            return db.insert("polls", // table
                    null, // nullColumnHack
                    values);
        }
    }
    //endregion

    //region Save Poll Choices
    public long savePollChoices(List<PollChoice> choices) {
        // Inserts only choices whose id is not stored yet. Existing choices keep their old title
        // and value, even if the id is now listed under another poll. updatePollVotes is the
        // method that changes stored values. The result is always 0.
        SQLiteDatabase db = getWritableDatabase();

        for (PollChoice choice : choices) {
            if (existsByLongId(db, "polls_choices", choice.getId())) {
                continue;
            } else {
                ContentValues values = new ContentValues();

                values.put("id", choice.getId());
                values.put("poll_id", choice.getPollId());
                values.put("title", choice.getTitle());
                values.put("value", choice.getValue());
                db.insert("polls_choices", null, values);
            }
        }
        return 0;
    }
    //endregion

    //region Save Post
    public long savePost(News post) {

        // An existing post is fully refreshed through updatePost, which also replaces its files
        // rows. A new post gets its attachments inserted before the post row, each tagged with
        // this post's id, and the return value is the post row's insert result.
        SQLiteDatabase db = getWritableDatabase();
        Log.d("InsertPost 1", post.getId() + "  " + post.getSections());
        if (existsById(db, "posts", post.getId()) ) {
            updatePost(post);
            return 0;
        } else {
            ContentValues values = new ContentValues();

            values.put("id", post.getId());
            values.put("title", post.getTitle());
            values.put("content", post.getSummary());
            values.put("cat", post.getLink());
            values.put("cat_id", post.getImage());
            values.put("image_url", post.getCategory());
            values.put("vimg_url", post.getSubtitle());
            values.put("video_url", post.getThumbnail());
            values.put("user", post.getAuthor());
            values.put("tags", post.getTags());
            values.put("view_count", post.getViewCount());
            values.put("lang", post.getCommentCount());
            values.put("date", post.getTime());
            Log.e("attachments ", post.getId() + (post.getRelated() == null? "- null": "-  " +post.getRelated().size()) );
            if(post.getRelated()!=null )
            {
                // Because files.id is not unique, these inserts never collide. Repeated calls
                // would pile up duplicates, except that savePost only reaches this branch for
                // posts not yet stored and updatePost clears them first.
                for (Attachment attachment : post.getRelated()
                     ) {
                    ContentValues attachmentValues = new ContentValues();

                    attachmentValues.put("id", attachment.getId());
                    attachmentValues.put("url", attachment.getUrl());
                    attachmentValues.put("title", attachment.getTitle());
                    attachmentValues.put("type", attachment.getType());
                    attachmentValues.put("article_id",post.getId());
                    attachmentValues.put("module", attachment.getModule());
                    db.insert("files",null ,attachmentValues);
                }
            }
            return db.insert("posts", null, values);

        }
    }
    //endregion

    //region Save Program
    public long saveProgram(Program2 program) {
        // Inserts leave the time and days columns null, because neither is among the values.
        // Readers then get null for those two Program2 arguments.
        SQLiteDatabase db = getWritableDatabase();
        if (existsById(db,"programs",program.getId())) {
            updateProgram(program);
            return 0;
        } else {
            ContentValues values = new ContentValues();

            values.put("id", program.getId());
            values.put("title", program.getTitle());
            values.put("broadcaster", program.getBroadcaster());
            values.put("image_url", program.getImage());
            values.put("notes", program.getNotes());
            values.put("parent", program.getParent());
            values.put("date", program.getDate());
            return db.insert("programs", // table
                    null, // nullColumnHack
                    values);
        }
    }
    //endregion

    //region Save Report
    public long saveReport(Video article) {
        // Same pairing as updateReport. Returns 0 after an update, otherwise the insert's row id,
        // which equals the report id, or -1.
        SQLiteDatabase db = getWritableDatabase();
        Log.d("Insertpost ", article.getId() + "  ");
        if (existsById(db,"reports",article.getId())) {
            updateReport(article);
            return 0;
        } else {
            ContentValues values = new ContentValues();

            values.put("id", article.getId());
            values.put("title", article.getTitle());
            values.put("desc", article.getUrl());
            values.put("cat", article.getThumbnail());
            values.put("cat_id", article.getDuration());
            values.put("youtube", article.getDescription());
            values.put("video", article.getAuthor());
            values.put("image_url", article.getImage());
            values.put("user", article.getSlug());
            values.put("tags", article.getTags());
            values.put("view_count", article.getViewCount());
            values.put("lang", article.getRank());
            values.put("date", article.getTime());

            return db.insert("reports", // table
                    null, // nullColumnHack
                    values);
        }
    }
    //endregion

    //region Save Reporter
    public long saveReporter(Author reporter) {
        // The pairing of getters to columns must match updateReporter, replaceReporters and the
        // eight positions that getReporters reads back.
        SQLiteDatabase db = getWritableDatabase();
        Log.d("Insertpost ", reporter.getId() + "  ");
        if (existsById(db, "reporters", reporter.getId())) {
            updateReporter(reporter);
            return 0;
        } else {
            ContentValues values = new ContentValues();

            values.put("id", reporter.getId());
            values.put("title", reporter.getName());
            values.put("cv", reporter.getBio());
            values.put("image_url", reporter.getImage());
            values.put("email", reporter.getPhoto());
            values.put("facebook", reporter.getRole());
            values.put("lang", reporter.getRank());
            values.put("date", reporter.getJoinTime());

            return db.insert("reporters", // table
                    null, // nullColumnHack
                    values);
        }
    }
    //endregion

    //region Save Video
    public long saveVideo(Video2 video) {
        // The try only wraps building and inserting the row, so an exception there returns -1. The
        // existence check and updateVideo run outside it.
        SQLiteDatabase db = getWritableDatabase();
        if (existsById(db,"videos",video.getId())) {
            updateVideo(video);
            return 0;
        }
        try {

            ContentValues values = new ContentValues();

            values.put("id", video.getId());
            values.put("title", video.getTitle());
            values.put("desc", video.getDescription());
            values.put("cat", video.getCategory());
            values.put("cat_id", video.getCategoryId());
            values.put("youtube", video.getYoutube());
            values.put("video", video.getVideo());
            values.put("image_url", video.getImage());
            values.put("user", video.getUser());
            values.put("tags", video.getTags());
            values.put("view_count", video.getViewCount());
            values.put("lang", video.getLang());
            values.put("date", video.getDate());
            return db.insert("videos", // table
                    null, // nullColumnHack
                    values);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    //endregion

    //region ALL TABLES FUNCTIONS
    public boolean isCategoriesEmpty() {
        // Returns true when cats is empty, or when cats has rows but v_cats has none. It returns
        // false only when both tables hold at least one row.
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(true, "cats", null, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            Cursor cursor2 = db.query(true, "v_cats", null, null, null, null, null, null, null);
            boolean empty = !cursor2.moveToFirst();
            cursor2.close();
            return empty;
        } else
            cursor.close();
        return true;
    }

    /**
     * Returns true when the row's showed is 1 and also when no row with this id exists. It returns
     * false when the row exists with showed not 1, or when rawQuery returns null. On a fresh
     * cursor, moveToNext goes to the first row, so the getInt(0) at the end reads that row.
     */
    public boolean isArticleShowed(Article article) {

        SQLiteDatabase db = getWritableDatabase();

        boolean showed = false;
        String query = "select showed from articles where id = " + article.getId();
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor == null)
            return false;
        showed = cursor.isClosed() || cursor.getCount() < 1 || !cursor.moveToNext() || cursor.getColumnCount() < 1 || cursor.getInt(0) == 1;
        cursor.close();
        return showed;
    }
    /**
     * Same rule as isArticleShowed, read from episodes: a missing episode counts as shown.
     */
    public boolean isEpisodeShowed(Program episode) {

        SQLiteDatabase db = getWritableDatabase();

        boolean showed = false;
        String query = "select showed from episodes where id = " + episode.getId();
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor == null)
            return false;
        showed = cursor.isClosed() || cursor.getCount() < 1 || !cursor.moveToNext() || cursor.getColumnCount() < 1 || cursor.getInt(0) == 1;
        cursor.close();
        return showed;
    }
    /**
     * Same rule as isArticleShowed, read from reports.
     */
    public boolean isReportShowed(Video report) {

        SQLiteDatabase db = getWritableDatabase();

        boolean showed = false;
        String query = "select showed from reports where id = " + report.getId();
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor == null)
            return false;
        showed = cursor.isClosed() || cursor.getCount() < 1 || !cursor.moveToNext() || cursor.getColumnCount() < 1 || cursor.getInt(0) == 1;
        cursor.close();
        return showed;
    }
    /**
     * Same rule as isArticleShowed, read from videos.
     */
    public boolean isVideoShowed(Video2 video) {

        SQLiteDatabase db = getWritableDatabase();

        boolean showed = false;
        String query = "select showed from videos where id = " + video.getId();
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor == null)
            return false;
        showed = cursor.isClosed() || cursor.getCount() < 1 || !cursor.moveToNext() || cursor.getColumnCount() < 1 || cursor.getInt(0) == 1;
        cursor.close();
        return showed;
    }
    /**
     * Drops and recreates 13 tables, emptying them all. onUpgrade passes its own db, because
     * SQLiteOpenHelper does not allow getWritableDatabase to be called again while it is
     * upgrading. A null argument is only meant for calls made outside those callbacks.
     */
    public void dropAllTables(SQLiteDatabase db) {
        if (db == null)
            db = getWritableDatabase();
        db.execSQL("drop table IF EXISTS articles");
        db.execSQL("drop table IF EXISTS cats");
        db.execSQL("drop table IF EXISTS episodes");
        db.execSQL("drop table IF EXISTS programs");
        db.execSQL("drop table IF EXISTS posts");
        db.execSQL("drop table IF EXISTS videos");
        db.execSQL("drop table IF EXISTS reporters");
        db.execSQL("drop table IF EXISTS reports");
        db.execSQL("drop table IF EXISTS reports_reporters");
        db.execSQL("drop table IF EXISTS breaking_news");
        db.execSQL("drop table IF EXISTS polls");
        db.execSQL("drop table IF EXISTS polls_choices");
        db.execSQL("drop table IF EXISTS files");
        // Each table must be dropped above before it is created here, because the TableBuilder
        // statements have no IF NOT EXISTS and would fail on a table that already exists.
        db.execSQL(createPostsTable());

        db.execSQL(createArticlesTable());
        db.execSQL(createCatsTable());

        db.execSQL(createReportersTable());
        db.execSQL(createEpisodesTable());
        db.execSQL(createProgramsTable());
        db.execSQL(createVideosTable());
        db.execSQL(createReportsTable());
        db.execSQL(createReportsReportersTable());
        db.execSQL(createBreakingNewsTable());
        db.execSQL(createPollsTable());
        db.execSQL(createPollsChoicesTable());
        db.execSQL(createFilesTable());
    }

    /**
     * Deletes every category and then inserts the list one row at a time. A duplicate id in the
     * list makes its later insert fail with -1, so the first entry with that id is kept.
     */
    public void replaceCategories(List<Section> categories) {

        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM cats;");

        for (Section section : categories
                ) {
            ContentValues values = new ContentValues();

            values.put("id", section.getId());
            values.put("title", section.getName());
            // Whatever getCount returns is stored as parent, and readers pass it back into Section
            // as the parent argument.
            values.put("parent", section.getCount());
            database.insert("cats", null, values);
        }
    }

    /**
     * Wipes programs and reloads it from the list. Like saveProgram, it does not set time or days.
     */
    public void replacePrograms(List<Program2> programs) {

        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM programs;");

        for (Program2 program : programs
                ) {
            ContentValues values = new ContentValues();

            values.put("id", program.getId());
            values.put("title", program.getTitle());
            values.put("broadcaster", program.getBroadcaster());
            values.put("image_url", program.getImage());
            values.put("notes", program.getNotes());
            values.put("parent", program.getParent());
            values.put("date", program.getDate());
            database.insert("programs", // table
                    null, // nullColumnHack
                    values);
        }
    }

    /**
     * Wipes reporters and reloads them. Articles already stored keep their cat_id, and a cat_id
     * with no matching new reporter resolves to a null author.
     */
    public void replaceReporters(List<Author> authors) {

        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM reporters;");

        for (Author reporter : authors
                ) {
            ContentValues values = new ContentValues();
            values.put("id", reporter.getId());
            values.put("title", reporter.getName());
            values.put("cv", reporter.getBio());
            values.put("image_url", reporter.getImage());
            values.put("email", reporter.getPhoto());
            values.put("facebook", reporter.getRole());
            values.put("lang", reporter.getRank());
            values.put("date", reporter.getJoinTime());
            database.insert("reporters", null, values);
        }
    }

    /**
     * Wipes reports_reporters and reloads it from the Category list.
     */
    public void replaceReportReporters(List<Category> reporters) {

        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM reports_reporters;");

        for (Category reporter : reporters
                ) {
            ContentValues values = new ContentValues();
            values.put("id", reporter.getId());
            values.put("title", reporter.getTitle());
            values.put("image_url", reporter.getImage());
            database.insert("reports_reporters", null, values);
        }
    }

    /**
     * The only method here that writes v_cats. Until it has inserted at least one row,
     * isCategoriesEmpty keeps returning true.
     */
    public void replaceVCategories(List<Tag> categories) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM v_cats;");

        for (Tag tag : categories
                ) {
            ContentValues values = new ContentValues();
            Log.d("insert vcat ", tag.getId() + " " + tag.getName());
            values.put("id", tag.getId());
            values.put("title", tag.getName());
            values.put("parent", tag.getCount());
            database.insert("v_cats", null, values);
        }
    }

    /**
     * Runs only when the database file is first created. Creates 14 tables, including v_cats. An
     * exception is logged and stops the remaining statements, so tables after the failing one are
     * missing until the next schema reset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL(createPostsTable());

            db.execSQL(createArticlesTable());
            db.execSQL(createCatsTable());
            db.execSQL(createVCatsTable());
            db.execSQL(createReportersTable());
            db.execSQL(createEpisodesTable());
            db.execSQL(createProgramsTable());
            db.execSQL(createVideosTable());
            db.execSQL(createFilesTable());
            db.execSQL(createReportsTable());
            db.execSQL(createReportsReportersTable());
            db.execSQL(createBreakingNewsTable());
            db.execSQL(createPollsTable());
            db.execSQL(createPollsChoicesTable());

        } catch (Exception e) {
            Log.e("SQLITE ERRORRRRRRRRRRR", e.getMessage());
            CommonUtils.logMessage("SqlLite create " + e.getMessage());
        }

    }

    /**
     * For 12 to 13, only the files table is rebuilt. Every other upgrade path, for example 11 to
     * 13, falls through to default and rebuilds everything via dropAllTables, which loses all
     * cached content. A version bump past 13 needs its own case here, or it will also wipe all
     * data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion)
        {
            switch (newVersion)
            {
                case 13:
                    // from 12 only the files table changed
                    if(oldVersion == 12)
                    {
                        db.execSQL("drop table IF EXISTS files");
                        db.execSQL(createFilesTable());

                        // The break sits inside the if, so a case 13 call from any version other
                        // than 12 falls through to the default full reset.
                        break;
                    }
                default:
                    dropAllTables(db);
                    break;
            }

        }

    }

    /**
     * Sets notificationID to 0 on every breaking news row. After this, getBreakingNews orders
     * purely by date and its limit drops back to 100.
     */
    public void resetBreakingNewsNotifications() {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("notificationID",0);
        db.update("breaking_news",cv,null,null);

    }
    //endregion

    //region Mark Showed
    public void markShowed(int id, int type) {
        // type selects the table: 0 posts, 1 articles, 2 videos, 3 reports, 4 episodes. Any other
        // value changes nothing. Only rows with the given id are marked, and a missing id is not
        // an error.
        SQLiteDatabase db = getWritableDatabase();
        switch (type) {
            case 0:
                // post
                db.execSQL("update posts set showed = 1 where id = " + id);
                break;
            case 1:
                // article
                db.execSQL("update articles set showed = 1 where id = " + id);
                break;
            case 2:
                // video
                db.execSQL("update videos set showed = 1 where id = " + id);
                break;
            case 3:
                // report
                db.execSQL("update reports set showed = 1 where id = " + id);
                break;
            case 4:
                // episode
                db.execSQL("update episodes set showed = 1 where id = " + id);
                break;
        }
    }
    //endregion

    //region UPDATE VIEW COUNT
    public void updateViewCount(int id, String cat, int count) {

        // cat picks the table: "content" for posts, "video" for videos, "article" for articles,
        // "episode" for episodes, "report" for reports. A null cat throws NullPointerException,
        // because Java's switch on a String rejects null.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("view_count", count);
        String table = "";
        String whereClause = "";
        // An unknown cat value returns without writing. "report" updates directly and returns,
        // with the same effect as the shared update below.
        switch (cat) {
            case "content":

                whereClause = "id = " + id;
                table = "posts";
                break;
            case "video":

                whereClause = "id = " + id;
                table = "videos";
                break;
            case "article":
                whereClause = "id = " + id;
                table = "articles";
                break;
            case "episode":
                whereClause = "id = " + id;
                table = "episodes";
                break;
            case "report":
                database.update("reports", cv, "id = " + id, null);
                return;
            default:
                return;
        }
        database.update(table, cv, whereClause, null);
    }
    //endregion

    //region   UPDATE POLL VOTES
    public void updatePollVotes(Playlist poll, long total) {
        // Stores total in polls.showed, which getPoll later returns through setOffset, and writes
        // each item's current value into its choice row by choice id. For example, total 120 with
        // choices at 70 and 50 runs three updates. Choices not yet stored are not created here.
        SQLiteDatabase database = getWritableDatabase();

        database.execSQL("update polls set showed = " + total + " where id = " + poll.getId());
        for (PollChoice choice : poll.getItems()) {
            database.execSQL("update polls_choices set value = " + choice.getValue() + " where id = " + choice.getId());
        }
    }
    //endregion

    //region UPDATE ARTICLE
    public long updateArticle(Article article) {
        // saveArticle calls this for existing ids before its null check, so a null author leaves
        // the stored reporter as it is.
        SQLiteDatabase db = getWritableDatabase();

        // id is not among the values and showed is never touched, so only the descriptive fields
        // and counts of the matching row change. Returns the count of rows changed.
        ContentValues values = new ContentValues();

        values.put("title", article.getTitle());
        values.put("content", article.getSummary());
        values.put("image_url", article.getImage());
        if (article.getAuthor() != null) {
            values.put("cat", article.getAuthor().getName());
            values.put("cat_id", article.getAuthor().getId());
        }
        values.put("user", article.getCategory());
        values.put("tags", article.getUrl());
        values.put("view_count", article.getViews());
        values.put("lang", article.getCommentCount());
        values.put("date", article.getTime());
        // Which row to update, based on the id
        String selection = "id=" + article.getId();

        return db.update("articles", values, selection, null);
    }
    //endregion

    //region UPDATE EPISODE
    public long updateEpisode(Program episode) {
        // Overwrites every column except id and showed of the episode with this id. Requires a
        // non-null category, like saveEpisode.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("title", episode.getTitle());
        values.put("desc", episode.getDescription());
        values.put("cat", episode.getCategory().getTitle());
        values.put("cat_id", episode.getCategory().getId());
        values.put("image_url", episode.getImage());
        values.put("youtube", episode.getVideoUrl());
        values.put("video", episode.getPresenter());
        values.put("user", episode.getSlug());
        values.put("tags", episode.getSubtitle());
        values.put("view_count", episode.getEpisodeCount());
        values.put("lang", episode.getDuration());
        values.put("date", episode.getUpdateTime());
        // Which row to update, based on the id
        String selection = "id=" + episode.getId();

        return db.update("episodes", values, selection, null);
    }
    //endregion

    //region UPDATE POST
    public long updatePost(News post) {
        // Every call deletes the post's files rows first. A post whose getRelated is null
        // therefore ends up with no attachments, and one with a list ends up with exactly that
        // list. The files work happens even when no posts row matches, in which case this returns
        // 0.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", post.getId());
        values.put("title", post.getTitle());
        values.put("content", post.getSummary());
        values.put("cat", post.getLink());
        values.put("cat_id", post.getImage());
        values.put("image_url", post.getCategory());
        values.put("vimg_url", post.getSubtitle());
        values.put("video_url", post.getThumbnail());
        values.put("user", post.getAuthor());
        values.put("tags", post.getTags());
        values.put("view_count", post.getViewCount());
        values.put("lang", post.getCommentCount());
        values.put("date", post.getTime());
        Log.e("attachments ", post.getId() + (post.getRelated() == null? "- null": "-  " +post.getRelated().size()) );
            db.execSQL("delete from files where article_id = " + post.getId());

        if(post.getRelated()!=null )
        {
            for (Attachment attachment : post.getRelated()
                    ) {
                ContentValues attachmentValues = new ContentValues();

                attachmentValues.put("id", attachment.getId());
                attachmentValues.put("url", attachment.getUrl());
                attachmentValues.put("title", attachment.getTitle());
                attachmentValues.put("type", attachment.getType());
                attachmentValues.put("article_id",post.getId());
                attachmentValues.put("module", attachment.getModule());
                db.insert("files",null ,attachmentValues);
            }
        }
        // Which row to update, based on the id
        String selection = "id=" + post.getId();

        return db.update("posts", values, selection, null);
    }
    //endregion

    //region UPDATE PROGRAM
    public long updateProgram(Program2 program) {
        // Rewrites all stored program fields, including id, for the matching row. time and days
        // are left as they were. Returns the count of rows changed.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", program.getId());
        values.put("title", program.getTitle());
        values.put("broadcaster", program.getBroadcaster());
        values.put("image_url", program.getImage());
        values.put("notes", program.getNotes());
        values.put("parent", program.getParent());
        values.put("date", program.getDate());

        // Which row to update, based on the id
        String selection = "id=" + program.getId();

        return db.update("programs", values, selection, null);
    }
    //endregion

    //region GET ARTICLE
    public Article getArticle(String id) {
        // Loads the reporter map first so the article's author can be resolved from cat_id. A
        // missing id returns null, and so does an exception, with the cursor still closed by
        // finally.
        SQLiteDatabase db = getReadableDatabase();
        SparseArray<Author> reporters = getReporterMap();
        Article article = null;

        Cursor cursor = db.query(true, "articles", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null, null);
        cursor.moveToFirst();
        try {
            if (cursor.moveToFirst()) {
                article = new Article(cursor.getInt(0), cursor.getString(3), cursor.getString(4), reporters.get(cursor.getInt(2)), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8), cursor.getInt(9), cursor.getLong(10), cursor.getInt(11)==1);
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            cursor.close();
        }

        return article;
    }
    //endregion

    //region UPDATE REPORTER
    public long updateReporter(Author reporter) {
        // Used by saveReporter for ids that already exist. It writes the same eight columns as the
        // insert path and returns the count of rows changed.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", reporter.getId());
        values.put("title", reporter.getName());
        values.put("cv", reporter.getBio());
        values.put("image_url", reporter.getImage());
        values.put("email", reporter.getPhoto());
        values.put("facebook", reporter.getRole());
        values.put("lang", reporter.getRank());
        values.put("date", reporter.getJoinTime());
        // Which row to update, based on the id
        String selection = "id=" + reporter.getId();

        return db.update("reporters", values, selection, null);
    }
    //endregion
}
