/*
 * Sends a vote for a poll choice in the background and parses the server's reply into a map from
 * choice id to its count. doInBackground checks the network, calls the API through ApiRequest and
 * returns null for no network, no body, an error reply or bad JSON. Cancellation is routed into
 * onPostExecute with null, so it ends in the same callback as a failed request.
 */
package com.ixnolio.afaq.Utils;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollVoteTask extends AsyncTask<Void, Void, HashMap<Long, Long>> {
    /**
     * Held weakly so a running task does not keep a closed activity in memory; get() returns null
     * once the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private long itemId;
    private long pollId;

    public PollVoteTask(Activity act, long itemId, long pollId) {
        this.activityRef = new WeakReference<>(act);
        this.itemId = itemId;
        this.pollId = pollId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected HashMap<Long, Long> doInBackground(Void... params) {
        if (!CommonUtils.isNetworkAvailable(activityRef.get()))
            return null;
        // The base url ends in "?", so ApiRequest appends query, id and poll_id straight after it.
        ApiRequest request = new ApiRequest("https://media.example//apiv2.php?")
                .withQuery("add_voting")
                .withParam("id", String.valueOf(itemId))
                .withParam("poll_id", String.valueOf(pollId));

        String response = request.execute();
        if (response == null)
            return null;
        try {
            JSONObject jObject = new JSONObject(response);
            HashMap<Long, Long> choices=new HashMap<>();
            if (jObject.has("choices")) {
                JSONArray choicesArr =jObject.getJSONArray("choices");
                for(int i=0;i<choicesArr.length();i++){
                    // Example: {"choices":[{"id":3,"value":12},{"id":4,"value":5}]} yields {3=12,
                    // 4=5}; a repeated id keeps its last value.
                    choices.put(choicesArr.getJSONObject(i).getLong("id"),choicesArr.getJSONObject(i).getLong("value"));
                }
                // An empty choices array still returns an empty map rather than null, so callers
                // can tell a reply with no choices apart from a failure.
                return choices;
            }else if(jObject.has("error"))
            {
                String error=jObject.getString("error");
                CommonUtils.logMessage("add vies poll="+pollId+" id="+itemId+" = "+error);
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCancelled(HashMap<Long, Long> result) {
        super.onCancelled(result);
        // The base class does not call onPostExecute after a cancel, so it is called here by hand
        // with null.
        this.onPostExecute(null);
    }

    @Override
    protected void onPostExecute(HashMap<Long, Long> result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.onPostExecute(null);
    }
}
