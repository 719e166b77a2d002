/*
 * Background task that fetches one page of breaking-news items. It builds a BreakingNews object
 * for each item, saves each to the local database, and returns the list with the server's page
 * count in a PageResult. No network or a null response returns null. A JSON error stops the loop
 * and keeps the items already read.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.BreakingNews;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.PageResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchBreakingTask extends AsyncTask<Void, Void, PageResult> {
    /**
     * Defaults to 0, but the constructor always overwrites it.
     */
    private int page = 0;
    private Activity activity;

    public FetchBreakingTask(Activity activity, int page)
    {
        this.activity = activity;
        this.page = page;
    }
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected PageResult doInBackground(Void... params)
    {
        if(!CommonUtils.isNetworkAvailable(activity)) return null;
        DatabaseHelper mDb = DatabaseHelper.getInstance(activity);
        List<BreakingNews> breakingNewsList = new ArrayList<>();
        String result = new ApiRequest("https://news.example//apiv2.php?")
                .withQuery("get_breaking")
                .withParam("page", String.valueOf(page))
                .execute();
        // Stays 0 if parsing fails before the pages field is read.
        int pages = 0;
        if (result == null) return null;

        try {
            JSONObject jsonObj = new JSONObject(result);
            pages = jsonObj.getInt("pages");
            // Getting JSON Array node
            JSONArray jsonArray = jsonObj.getJSONArray("news");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                //Create BreakingNews object
                int id = jsonObject.getInt("id");
                // Only the title is stripped of HTML; country is kept as sent.
                String title =  Html.fromHtml(jsonObject.getString("title")).toString();
                String country = jsonObject.getString("country");
                long date = jsonObject.getLong("date");
                // The last constructor argument is the fixed value 1 for every item from this
                // request.
                BreakingNews breakingNews = new BreakingNews(id, title, country, date, 1);
                // Each item is added to the list before it is saved, so an item whose save throws
                // is returned but not stored.
                breakingNewsList.add(breakingNews);
                mDb.saveBreakingNews(breakingNews);
            }
        } catch (Exception e) {
            // Only the message is logged; the exception is not sent to Crashlytics here.
            Log.e("crash parsing", e.getMessage());
        }
        return new PageResult(0, pages,0,0, breakingNewsList);
    }

    @Override
    protected void onPostExecute(PageResult result)
    {
        super.onPostExecute(result);
    }
}
