/*
 * Loads one page of reports, either for a single reporter or for a search term, depending on which
 * constructor built the task. doInBackground sends a "get_reports" query for that page with 16
 * items and reads the total page count and the "videos" array. Each entry becomes a Video that is
 * written through DatabaseHelper.saveReport. Its saved flag is then taken from isReportShowed
 * before the list and page count are wrapped in a PageResult. The task returns null when offline
 * or when the request gives no response.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Category;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * إظهار التقارير والبحث عنها
 */
public class ReportsLoader extends AsyncTask<Void, Void, PageResult> {
    private Activity activity;
    private int page = 1;
    private String search;
    /**
     * A non-null reporter selects reporter mode. Null means search mode, where each item's own
     * "reporter" object is read instead.
     */
    private Category reporter;
    /**
     * Sent as "count", the number of reports asked for per page.
     */
    private int count = 16;


    /**
     * Search mode: reporter stays null, so the request carries "search" and no "reporter_id".
     */
    public ReportsLoader(Activity act, int page, String search) {
        this.activity = act;
        this.page = page;
        this.search = search;
    }

    /**
     * Reporter mode: search stays null and is never sent; the request filters by reporter.getId().
     */
    public ReportsLoader(Activity act, Category reporter, int page) {
        this.activity = act;
        this.reporter = reporter;
        this.page = page;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected PageResult doInBackground(Void... voids) {

        if (!CommonUtils.isNetworkAvailable(activity)) {
            return null;
        }

        DatabaseHelper helper = DatabaseHelper.getInstance(activity);

        List videos = new ArrayList<>();
        // Starts at 1 so that a page still reports one page when parsing fails before "pages" is
        // read.
        int totalPages = 1;


        String response;
        // The two requests differ only in the last parameter: "reporter_id" in reporter mode,
        // "search" in search mode.
        if(reporter!=null) {
            response = new ApiRequest("https://media.example//apiv2.php?")
                    .withQuery("get_reports")
                    .withParam("page", String.valueOf(page))
                    .withParam("count", String.valueOf(count))
                    .withParam("reporter_id", String.valueOf(reporter.getId()))
                    .execute();


        }else
        {
            response = new ApiRequest("https://media.example//apiv2.php?")
                    .withQuery("get_reports")
                    .withParam("page", String.valueOf(page))
                    .withParam("count", String.valueOf(count))
                    .withParam("search", search)
                    .execute();
        }

        if (response == null)
            return null;

        try {
            JSONObject respObject = new JSONObject(response);

            {
                // "pages" is read before the array. If "videos" is then missing, the page keeps
                // the server's page count with an empty list.
                totalPages = respObject.getInt("pages");

                JSONArray videoArray = respObject.getJSONArray("videos");

                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject object = videoArray.getJSONObject(i);
                    int id = object.getInt("id");
                    String title = Html.fromHtml(object.getString("title")).toString();
                    String description = object.getString("description");
                    long date = (object.getLong("date"));
                    String link = "";

                    // isNull is true for a missing key as well as a JSON null, so the link stays
                    // "" in both cases and is trimmed otherwise.
                    if (!object.isNull("youtube_link"))
                        link = object.getString("youtube_link").trim();
                    // image and video stay null unless the entry carries a non-null value.
                    String image = null, video = null;
                    if (!object.isNull("image"))
                        image = object.getString("image");

                    if (!object.isNull("video"))
                        video = object.getString("video");

                    int views = object.getInt("views");
                    String user = object.getString("user");
                    String tags = object.getString("tags");
                    int langId = object.getInt("lang_id");


                    // in search mode every report carries its own reporter
                    Category videoReporter = reporter;
                    if(videoReporter==null)
                    {
                        JSONObject reporter_object = object.getJSONObject("reporter");
                        int reporter_id = reporter_object.getInt("id");
                        String name = reporter_object.getString("name");
                        String imageAddress = reporter_object.getString("image");
                        videoReporter = new Category(reporter_id, name, imageAddress);
                    }


                    // Put Videos in Database

                    int reporter_id = videoReporter.getId();
                    // In reporter mode every report gets the same id and name, taken from the
                    // Category passed to the constructor.
                    String name = videoReporter.getName();

                    // The final false is the starting saved flag; it is overwritten two lines
                    // below.
                    Video report = new Video(id, reporter_id, name, title, description, image, link, video, user, tags, views, langId, date, false);
                    helper.saveReport(report);
                    videos.add(report);
                    // The list holds this same object, so setting the flag after add still shows
                    // in the returned page.
                    report.setSaved(helper.isReportShowed(report));

                }
            }

        } catch (Exception exp) {
            // Reports parsed before the failure are already saved and listed, and a page is still
            // returned with them.
            Log.e("crash parsing", exp.getMessage());

            exp.printStackTrace();
        }
        // Only the page count and the list are filled; the other three int arguments are passed as
        // 0.
        PageResult pageResult = new PageResult(0, totalPages, 0, 0, videos);
        return pageResult;
    }

    // OnPostExecute
    @Override
    protected void onPostExecute(PageResult posts) {
        super.onPostExecute(posts);

    }




}
