/*
 * Background task that loads one article by id from the news API. It turns the JSON into an
 * Article with an optional reporter, stores it in the local database and returns it. The Activity
 * is held only weakly. An Activity that is gone, no network, a failed request or a parse error all
 * give a null result. onPostExecute does nothing here, so the result reaches the UI only through
 * an override of it.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Article;
import com.ixnolio.afaq.model.Author;
import com.ixnolio.afaq.model.DatabaseHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FetchArticleTask extends AsyncTask<Void, Void, Article> {

    /**
     * Held weakly so a running task does not keep a finished Activity alive; get() may return null
     * at any point.
     */
    protected WeakReference<Activity> activityRef;
    private int articleId;
    public FetchArticleTask(Activity activity, int articleId)
    {
        this.activityRef = new WeakReference<>(activity);
        this.articleId = articleId;
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    @Override
    protected Article doInBackground(Void... params)
    {
        // A collected Activity gives a null context; isNetworkAvailable catches the resulting
        // exception and returns false, so the task ends with null.
        if(!CommonUtils.isNetworkAvailable(activityRef.get())) return null;
        DatabaseHelper mDb = DatabaseHelper.getInstance(activityRef.get());
        // show_reporter is sent as 0, yet the reporter object is still read if the response
        // includes one.
        String result = new ApiRequest("https://news.example//apiv2.php?")
                .withQuery("get_articles")
                .withParam("id", String.valueOf(articleId))
                .withParam("show_reporter", "0")
                .execute();
        if (result == null) return null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            int id = jsonObject.getInt("id");
            // The title HTML is reduced to plain text, while the content stays raw HTML for
            // rendering.
            String title = Html.fromHtml(jsonObject.getString("title")).toString();
            String content = jsonObject.getString("content");
            String user = jsonObject.getString("user");
            int langid = jsonObject.getInt("langId");
            String image = null;
            if(!jsonObject.isNull("image"))
                image = (jsonObject.getString("image"));
            int views = jsonObject.getInt("views");
            long date = jsonObject.getLong("date");

            Article a = new Article(id, title, content, null, image, user, "", views, langid, date, false);
            a.setTags(null);
            // optJSONObject returns null for a missing or non-object reporter, which leaves the
            // article without an author.
            JSONObject reporter = jsonObject.optJSONObject("reporter");
            Author author = null;
            if(reporter != null) {
               author = new Author(reporter.getInt("id"), reporter.getString("title")
                       , reporter.getString("image"));
            }
            a.setAuthor(author);
            // The save comes only after every required field has parsed, so a malformed response
            // writes nothing.
            mDb.saveArticle(a);

            return a;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("crash parsing", e.getMessage());
            // Parse failures go to Crashlytics as non-fatal exceptions and fall through to return
            // null.
            CommonUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Article result)
    {
        super.onPostExecute(result);

    }
}
