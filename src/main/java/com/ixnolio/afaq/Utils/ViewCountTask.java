/*
 * Reports a view of an item to the server in the background, saves the returned count in the local
 * database and returns it. Each failure path (no network, no body, an error reply or bad JSON)
 * returns null, and cancellation is routed into onPostExecute with null as well.
 */
package com.ixnolio.afaq.Utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixnolio.afaq.model.DatabaseHelper;

import org.json.JSONObject;

public class ViewCountTask extends AsyncTask<Void, Void, Integer> {
    private int itemId;
    private String type;
    /**
     * A strong reference, so the activity stays in memory until the task finishes; it supplies the
     * context for the network check and the database.
     */
    private Activity activity;

    public ViewCountTask(Activity act, int itemId, String type) {
        this.activity = act;
        this.itemId = itemId;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!CommonUtils.isNetworkAvailable(activity))
            return null;
        ApiRequest request = new ApiRequest("https://media.example//apiv2.php?")
                .withQuery("add_views")
                .withParam("id", String.valueOf(itemId))
                .withParam("type", type);

        String response = request.execute();
        if (response == null)
            return null;
        try {
            JSONObject jObject = new JSONObject(response);
            if (jObject.has("views")) {
                // The count is saved locally before it is returned, so the stored value is updated
                // even if the activity no longer uses the result.
                int views =jObject.getInt("views");
                // insert into db
                DatabaseHelper.getInstance(activity).updateViewCount(itemId,type,views);
                return views;
            }else if(jObject.has("error"))
            {
                String error=jObject.getString("error");
                // Error replies are only logged; the task then returns null like other failures.
                CommonUtils.logMessage("add vies type="+type+" id="+itemId+" = "+error);
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCancelled(Integer integer) {
        super.onCancelled(integer);
        // The base class does not call onPostExecute after a cancel, so it is invoked here with
        // null.
        this.onPostExecute(null);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.onPostExecute(null);
    }
}
