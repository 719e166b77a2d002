/*
 * Background task that fetches the full reporter list, which the API returns as a top-level JSON
 * array. It turns each entry into an Author with biography, image, contact fields, language and
 * date, saves each to the local database and returns the list. No network or a failed request
 * gives null. A parse error returns the reporters read so far.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Author;
import com.ixnolio.afaq.model.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchReportersTask extends AsyncTask<Void, Void, List<Author>> {
    private Activity activity;

    public FetchReportersTask(Activity activity)
    {
        this.activity = activity;
    }


    @Override
    protected void onPreExecute()
    {
    super.onPreExecute();
    }

    @Override
    protected List<Author> doInBackground(Void... params)
    {
        if(!CommonUtils.isNetworkAvailable(activity)) return null;
        DatabaseHelper mDb = DatabaseHelper.getInstance(activity);
        List<Author> authors = new ArrayList<>();
        String result = new ApiRequest("https://news.example//apiv2.php?")
                .withQuery("get_articles_reporters").execute();
        if (result == null) return null;

        try {
            // Here the response root is an array, unlike the other endpoints in these tasks, which
            // return an object.
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");

                // Only the name is stripped of HTML; cv and the other strings are kept as sent.
                String title = Html.fromHtml(jsonObject.getString("title")).toString();
                long date = jsonObject.getLong("date");
                String cv = jsonObject.getString("cv");
                // Every field is required; a missing key throws and ends the loop.
                String image = (jsonObject.getString("image"));
                String facebook = jsonObject.getString("facebook");
                String email = jsonObject.getString("email");
                // The key here is lowercase langid, while the article endpoints read langId.
                int langid = jsonObject.getInt("langid");
                Author author= new Author(id, title, cv, image,email,facebook, langid, date);
                // Each reporter is saved before it is added, so an entry whose save throws is left
                // out of the returned list.
                mDb.saveReporter(author);
                authors.add(author);
            }
        } catch (Exception e) {
            Log.e("crash parsing", e.getMessage());
            e.printStackTrace();
        }
        return authors;
    }

    @Override
    protected void onPostExecute(List<Author> result)
    {
        super.onPostExecute(result);

    }
}
