/*
 * Fetches a single poll by id through the get_polls query and expects the poll's fields at the top
 * level of the response. It builds a Playlist with its choices, saves it and returns it. Null
 * means no network, no response or any parse error; the poll is saved only after every field and
 * choice has parsed.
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
import com.ixnolio.afaq.model.Playlist;
import com.ixnolio.afaq.model.PollChoice;

public class PollLoadTask extends AsyncTask<Void, Void, Playlist> {

    /**
     * Held weakly so the task does not keep the activity from being collected; get() is null after
     * that.
     */
    protected WeakReference<Activity> activityRef;

    private long pollId;

    public PollLoadTask(Activity activity, long pollId) {
        this.activityRef = new WeakReference<>(activity);
        this.pollId = pollId;
    }

    @Override
    protected Playlist doInBackground(Void... params) {
        if (!CommonUtils.isNetworkAvailable(activityRef.get())) {
            return null;
        }
        String json = new ApiRequest("https://tv.example//apiv2.php?")
                .withQuery("get_polls")
                .withParam("id", String.valueOf(pollId))
                .execute();
        if (json == null) {
            return null;
        }
        Playlist poll = null;
        try {
            JSONObject result = new JSONObject(json);
            // The id read from the response, not pollId, is used for the poll and as the parent id
            // of its choices.
            long id = result.getLong("id");
            String title = Html.fromHtml(result.getString("title")).toString();
            long date = result.getLong("date");
            long endDate = result.getLong("end_date");
            JSONArray choicesJson = result.getJSONArray("choices");
            List<PollChoice> choices = new ArrayList<>();
            for (int k = 0; k < choicesJson.length(); k++) {
                long choiceId = choicesJson.getJSONObject(k).getLong("id");
                String choiceTitle = choicesJson.getJSONObject(k).getString("title");
                long choiceValue = choicesJson.getJSONObject(k).getLong("value");
                choices.add(new PollChoice(choiceId, choiceTitle, id, choiceValue));
            }
            poll = new Playlist(id, title, date, endDate, choices);
            // The database is reached only after parsing succeeds, so a failed response stores
            // nothing.
            DatabaseHelper db = DatabaseHelper.getInstance(activityRef.get());
            db.savePoll(poll);
        } catch (Exception e) {
            Log.e("crash parsing", e.getMessage());
            CommonUtils.logMessage("getPoll "+e.getMessage());
            // Returns null rather than a partly built poll.
            return null;
        }
        return poll;
    }

    @Override
    protected void onPostExecute(Playlist poll) {
        super.onPostExecute(poll);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
