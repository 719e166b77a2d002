/*
 * Loads one page of videos, either by search text or by category id, and stores each in the local
 * database. doInBackground first loads a sorted map of sections from DatabaseHelper. It then
 * requests a "get_videos" page of 16 and parses each entry into a Video2, which is saved through
 * saveVideo before its saved flag is read back. The category ids of each video are packed into a
 * "#"-delimited string, and the matching section names are joined for display. The task returns
 * null when offline or when the request gives no response.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Section;
import com.ixnolio.afaq.model.Video2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosLoader extends AsyncTask<Void, Void, PageResult> {
    /**
     * Held weakly so the task does not keep the Activity alive. get() may then yield null, and
     * both uses pass that value straight on.
     */
    private WeakReference<Activity> activityRef;
    private String search;
    private int count = 16;
    private int page;
    /**
     * Stays 0 in search mode. Because "v_cat" is always sent, a search request carries "0".
     */
    private int category = 0;


    public VideosLoader(Activity act, int page, String search) {
        activityRef = new WeakReference<>(act);
        this.page = page;
        this.search = search;
    }

    /**
     * Category mode: search stays null while "v_cat" carries this id.
     */
    public VideosLoader(Activity act, int id, int page) {
        activityRef = new WeakReference<>(act);
        this.page = page;
        this.category = id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected PageResult doInBackground(Void... voids) {

        if (!CommonUtils.isNetworkAvailable(activityRef.get())) {
            return null;
        }

        DatabaseHelper helper = DatabaseHelper.getInstance(activityRef.get());
        // Keyed by section id; used below to turn each video's category ids into section names.
        SparseArray<Section> categoryMap = helper.getCategoryMapSorted();

        List videos = new ArrayList<>();
        // Starts at 1 so a page still reports one page when parsing fails before "pages" is read.
        int totalPages = 1;

        String response = new ApiRequest("https://media.example//apiv2.php?")
                .withQuery("get_videos")
                .withParam("page", String.valueOf(page))
                .withParam("search", search)
                .withParam("v_cat", String.valueOf(category))
                .withParam("count", String.valueOf(count))
                .execute();

        if (response == null)
            return null;


        // إذا نجح الأتصال بالشبكة
        try {
            JSONObject respObject = new JSONObject(response);

            {
                totalPages = respObject.getInt("pages");

                JSONArray videoArray = respObject.getJSONArray("videos");

                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject object = videoArray.getJSONObject(i);
                    int id = object.getInt("id");

                    String title = Html.fromHtml(object.getString("title")).toString();
                    String description = object.getString("description");
                    long date = object.getLong("date");
                    // Unlike "image" and "video", this key is read without a null check, so a
                    // missing "youtube_link" throws and stops parsing of the remaining videos.
                    String link = object.getString("youtube_link");
                    String image = null, video = null;
                    if (!object.isNull("image"))
                        image = object.getString("image");

                    if (!object.isNull("video"))
                        video = object.getString("video");

                    int views = object.getInt("views");
                    String user = object.getString("user");
                    String tags = object.getString("tags");
                    int langId = object.getInt("lang_id");

                    // For cats with ids 3 and 7, where only 3 is in categoryMap, cats becomes
                    // "#3#7#" and sections holds just section 3's name.
                    StringBuilder cats = new StringBuilder(), sections = new StringBuilder();
                    JSONArray catsArray = object.getJSONArray("cats");

                    for (int j = 0; j < catsArray.length(); j++) {

                        // The id is appended as a string here but looked up as an int on the next
                        // line.
                        cats.append("#").append(catsArray.getJSONObject(j).getString("id"));

                        Section section = categoryMap.get(catsArray.getJSONObject(j).getInt("id"));
                        if (section != null) {
                            // The separator is added only when a name is already present, so names
                            // read "A, B" with no leading comma.
                            sections.append(sections.length() == 0 ? "" : ", ").append(section.getName());
                        }
                    }
                    // This closing "#" leaves every id enclosed on both sides; an empty "cats"
                    // array gives just "#".
                    cats.append("#");


                    // Put Videos in Database
                    Video2 video2 = new Video2(id, cats.toString(), sections.toString(), title, description, image, link, video, user, tags, views, langId, date, false);
                    // Videos parsed before a failure are already saved and listed when the catch
                    // below runs.
                    helper.saveVideo(video2);
                    videos.add(video2);
                    // Read after saveVideo, so it reflects the stored saved state.
                    video2.setSaved(helper.isVideoShowed(video2));
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e("crash parsing", exp.getMessage());
        }
        // Only the page count and the list are filled; the other three int arguments are passed as
        // 0.
        PageResult pageResult = new PageResult(0, totalPages, 0, 0, videos);
        return pageResult;
    }

    // OnPostExecute
    @Override
    protected void onPostExecute(PageResult result) {
        super.onPostExecute(result);
    }


}
