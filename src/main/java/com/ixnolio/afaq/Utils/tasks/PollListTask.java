/*
 * Downloads one page of polls and builds each one as a Playlist with its PollChoice list. Each
 * poll is saved through DatabaseHelper, and all of them are returned in a PageResult. The result
 * is null when there is no network, no response or any parse error.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Playlist;
import com.ixnolio.afaq.model.PollChoice;

public class PollListTask extends AsyncTask<Void, Void, PageResult> {

    /**
     * Weak so the running task does not keep the activity alive; get() yields null once the
     * activity has been collected.
     */
    protected WeakReference<Activity> activityRef;

    private int page;

    public PollListTask(Activity activity, int page) {
        this.activityRef = new WeakReference<>(activity);
        this.page = page;
    }

    @Override
    protected PageResult doInBackground(Void... params) {
        if (!CommonUtils.isNetworkAvailable(activityRef.get())) {
            return null;
        }
        DatabaseHelper db = DatabaseHelper.getInstance(activityRef.get());
        String json = new ApiRequest("https://tv.example//apiv2.php?")
                .withQuery("get_polls")
                .withParam("page", String.valueOf(page))
                .execute();
        if (json == null) {
            return null;
        }

        try {
            JSONObject result = new JSONObject(json);
            JSONArray pollsJson = result.getJSONArray("polls");
            List<Playlist> polls = new ArrayList<>();

            // Each poll is added and saved before the next one is parsed, so after a later failure
            // the earlier polls are already in the database even though the method returns null.
            for (int i = 0; i < pollsJson.length(); i++) {
                JSONObject pollJson = pollsJson.getJSONObject(i);
                long id = pollJson.getLong("id");
                // Html.fromHtml reduces the title's markup and entities to plain text.
                String title = Html.fromHtml(pollJson.getString("title")).toString();
                long date = pollJson.getLong("date");
                long endDate = pollJson.getLong("end_date");
                JSONArray choicesJson = pollJson.getJSONArray("choices");
                List<PollChoice> choices = new ArrayList<>();
                for (int k = 0; k < choicesJson.length(); k++) {
                    long choiceId = choicesJson.getJSONObject(k).getLong("id");
                    String choiceTitle = choicesJson.getJSONObject(k).getString("title");
                    long choiceValue = choicesJson.getJSONObject(k).getLong("value");
                    // Each choice keeps its poll's id as the third argument, which links it back
                    // to the parent.
                    choices.add(new PollChoice(choiceId, choiceTitle, id, choiceValue));
                }
                Playlist poll = new Playlist(id, title, date, endDate, choices);
                polls.add(poll);
                db.savePoll(poll);
            }
            // Every value but page is fixed: 20, 1, the requested page and 1, followed by the
            // polls.
            return new PageResult(20, 1, page, 1, polls);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("crash parsing", e.getMessage());
            CommonUtils.logMessage("getPoll "+e.getMessage());
        }
        // Reached only after an exception; no partial list is returned.
        return null;
    }

    @Override
    protected void onPostExecute(PageResult result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
