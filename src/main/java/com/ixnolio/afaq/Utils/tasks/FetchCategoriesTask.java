/*
 * Background task that downloads both category lists in one request. Post categories become
 * Section objects and video categories become Tag objects, each with id, title and parent id, and
 * the two lists are returned together as a Pair. When the response has a settings object, the task
 * also writes a newline-joined frequency list and two link values into the SharedPreferences file
 * named after CommonUtils. No network or a failed request returns null, and cancellation is passed
 * to onPostExecute as null.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Section;
import com.ixnolio.afaq.model.Tag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchCategoriesTask extends AsyncTask<Void, Void, Pair<List<Section>, List<Tag>>> {
    private Activity activity;

    public FetchCategoriesTask(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
    super.onPreExecute();
    }

    @Override
    protected Pair<List<Section>, List<Tag>> doInBackground(Void... params)
    {
        if(!CommonUtils.isNetworkAvailable(activity)) return null;
        List<Section> sections = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        String result = new ApiRequest("https://news.example//apiv2.php?")
                .withQuery("get_cats").execute();
        if (result == null) return null;

        try {

            JSONObject data = new JSONObject(result);
            // Sections are parsed first, so a failure here leaves the tag list empty. A failure in
            // the settings block still returns both full lists.
            JSONArray sJsonArray = data.getJSONArray("posts_cats");
            for (int i = 0; i < sJsonArray.length(); i++){
                JSONObject jsonObject = sJsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");
                String title = jsonObject.getString("title");
                int parentId = jsonObject.getInt("parent");
                sections.add(new Section(id, title, parentId));
            }
            JSONArray tJsonArray = data.getJSONArray("video_cats");

            for (int i = 0; i < tJsonArray.length(); i++){
                JSONObject jsonObject = tJsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");
                String title = jsonObject.getString("title");
                int parentId = jsonObject.getInt("parent");
                tags.add(new Tag(id, title, parentId));
            }

            if(data.has("settings")) {
                // The preference file name is the CommonUtils class name string, so any code
                // reading these values must open the same name.
                SharedPreferences prefs = activity.getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE);
                JSONObject settings = data.getJSONObject("settings");
                if(settings != null) {
                    JSONArray frq = settings.getJSONArray("frequency");
                    // Each entry is followed by a newline, so [a, b] becomes "a\nb\n", with a
                    // trailing newline.
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<frq.length();i++) {
                        sb.append(frq.getString(i));
                        sb.append("\n");
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Frequency", sb.toString());

                    // The link array needs at least two entries: index 0 is stored as Live and
                    // index 1 as Radio. With fewer, getString throws before apply, so no settings
                    // are written, not even Frequency.
                    JSONArray links = settings.getJSONArray("Link");
                    editor.putString("Live", links.getString(0));
                    editor.putString("Radio", links.getString(1));
                    // apply writes to disk asynchronously, but later reads in this process see the
                    // new values at once.
                    editor.apply();
                }
            }
        } catch (Exception e) {

            Log.e("crash parsing", e.getMessage());
            e.printStackTrace();
        }

        // Uses the raw Pair constructor; either list may be only partly filled if parsing stopped
        // early.
        return new Pair(sections, tags);
    }

    @Override
    protected void onPostExecute(Pair<List<Section>, List<Tag>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Pair<List<Section>, List<Tag>> result) {
        super.onCancelled(result);
        // Cancellation is reported as a null result through onPostExecute.
        onPostExecute(null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        onPostExecute(null);
    }
}
