/*
 * Fetches the program list in one request and maps each entry to a Program2. Each one is saved
 * through DatabaseHelper and collected into the returned list. Null means no network or no
 * response. A parse error ends the loop but still returns the programs read before it, which can
 * be an empty list.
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
import com.ixnolio.afaq.model.Program2;

public class ProgramListTask extends AsyncTask<Void, Void, List<Program2>> {

    private Activity activity;

    /**
     * Never changed, so only the first page is requested.
     */
    private int page = 1;

    /**
     * Sent as the count parameter of the single request.
     */
    private int pageSize = 100;

    public ProgramListTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected List<Program2> doInBackground(Void... params) {
        if (!CommonUtils.isNetworkAvailable(activity)) {
            return null;
        }
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        List<Program2> programs2 = new ArrayList<>();
        String json = new ApiRequest("https://tv.example//apiv2.php?")
                .withQuery("get_programs")
                .withParam("page", String.valueOf(page))
                .withParam("count", String.valueOf(pageSize))
                .execute();
        if (json == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject(json);
            JSONArray programs = result.getJSONArray("programs");
            for (int i = 0; i < programs.length(); i++) {
                JSONObject p = programs.getJSONObject(i);
                int programId = p.getInt("id");
                // Html.fromHtml turns markup and entities in the title into plain text.
                String programTitle = Html.fromHtml(p.getString("title")).toString();
                long programDate = p.getLong("date");
                String programBroadcaster = p.getString("broadcaster");
                // Every field here is read with a plain getter, so a missing key throws and ends
                // the loop.
                String programImage = p.getString("image");
                String programTime = p.getString("time");
                String programDays = p.getString("dayProgram");
                String programNote = p.getString("notes");
                // The relid field is passed to Program2 as programParentId.
                int programParentId = p.getInt("relid");
                Program2 program = new Program2(programId, programTitle, programImage, programBroadcaster, programTime, programDays, programNote, programParentId, programDate);
                // Each program is saved before it is added to the list, so a later failure leaves
                // the earlier ones stored.
                db.saveProgram(program);
                programs2.add(program);
            }
        } catch (Exception e) {
            Log.e("crash parsing", e.getMessage());
            e.printStackTrace();
        }
        // Non-null whenever a response arrived, even if parsing failed at the first entry.
        return programs2;
    }

    @Override
    protected void onPostExecute(List<Program2> result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
