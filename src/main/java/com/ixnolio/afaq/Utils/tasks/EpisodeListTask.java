/*
 * Fetches one page of episodes for a program from the remote API on a background thread. Each JSON
 * entry becomes a Program, which is saved through DatabaseHelper and then marked with its watched
 * state from the database. The result is a PageResult that holds the episodes and the server's
 * page count. It is null when there is no network or no response body. The pre- and post-execute
 * callbacks only call AsyncTask's own versions.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Program;
import com.ixnolio.afaq.model.Program2;

public class EpisodeListTask extends AsyncTask<Void, Void, PageResult> {

    private Activity activity;

    /**
     * Parent program: its id selects the episodes, and the object itself is handed to every
     * Program built from them.
     */
    private Program2 program;

    private int page;

    private int pageSize = 16;

    public EpisodeListTask(Activity activity, Program2 program, int page) {
        this.activity = activity;
        this.program = program;
        this.page = page;
    }

    @Override
    protected PageResult doInBackground(Void... params) {
        if (!CommonUtils.isNetworkAvailable(activity)) {
            return null;
        }
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        List<Program> episodes = new ArrayList<>();
        // The request sends count as the literal 20, together with the page given at construction.
        String json = new ApiRequest("https://tv.example//apiv2.php?")
                .withQuery("get_episodes")
                .withParam("program_id", String.valueOf(program.getId()))
                .withParam("count", "20")
                .withParam("page", String.valueOf(page))
                .execute();
        if (json == null) {
            return null;
        }
        // Stays 1 if parsing fails before the "pages" field is read.
        int lastPage = 1;
        try {
            JSONObject result = new JSONObject(json);
            lastPage = result.getInt("pages");
            JSONArray programs = result.getJSONArray("episodes");
            for (int i = 0; i < programs.length(); i++) {
                JSONObject p = programs.getJSONObject(i);
                int programId = p.getInt("id");
                // Html.fromHtml turns markup and entities in the title into plain text.
                String programTitle = Html.fromHtml(p.getString("title")).toString();
                String programDescription = p.getString("description");
                long programDate = p.getLong("date");
                // isNull is true for a missing key as well as for a JSON null, so an absent
                // youtube, image or video field becomes null instead of throwing; present values
                // are trimmed.
                String programYoutube = (p.isNull("youtube")) ? null : p.getString("youtube").trim();
                String programImage = (p.isNull("image")) ? null : p.getString("image").trim();
                String programVideo = (p.isNull("video")) ? null : p.getString("video").trim();
                int programViews = p.getInt("views");
                String programUser = p.getString("user");
                String programTags = p.getString("tags");
                int programLang = p.getInt("lang_id");
                // The constructor gets false as its last argument; once the episode is saved,
                // setShowed replaces that with what isEpisodeShowed reports.
                Program epsiode = new Program(programId, program, programTitle, programDescription, programVideo, programYoutube, programImage, programUser, programViews, programTags, programLang, programDate, false);
                db.saveEpisode(epsiode);
                epsiode.setShowed(db.isEpisodeShowed(epsiode));
                episodes.add(epsiode);
            }
        } catch (Exception e) {
            // A parse error ends the loop but not the task: episodes read before the failure stay
            // saved and are still returned.
            Log.e("crash parsing", e.getMessage());
            e.printStackTrace();
        }
        // Only the second argument (lastPage) and the list are filled; the other three are zero.
        PageResult pageResult = new PageResult(0, lastPage, 0, 0, episodes);
        return pageResult;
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
