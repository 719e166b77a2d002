/*
 * Background task that fetches one page of articles, either for a given reporter or for a search
 * string, depending on the constructor. It saves each article to the local database, marks whether
 * it was already shown, and returns the articles with the server's page count in a PageResult. The
 * page size is fixed at 16. No network or a failed request returns null, while a parse error keeps
 * the articles read before it. Cancellation is sent into onPostExecute as null, so one override
 * handles both outcomes.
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
import com.ixnolio.afaq.model.PageResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchArticlesTask extends AsyncTask<Void, Void, PageResult> {
    private int page;
    /**
     * Sent as the count parameter on every request.
     */
    private int pageSize = 16;
    private Activity activity;
    private Author reporter;
    private String search;

    /**
     * Search mode: reporter stays null, so each article in the response must carry its own
     * reporter object.
     */
    public FetchArticlesTask(Activity activity, int page, String search)
    {
        this.activity =  activity;
        this.page = page;
        this.search = search;
    }

    /**
     * Reporter mode: search stays null, and every article is given this reporter.
     */
    public FetchArticlesTask(Activity activity, Author reporter, int page)
    {
        this.activity =  activity;
        this.page = page;
        this.reporter = reporter;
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
        List<Article> articles = new ArrayList<>();
        String result;
        // Whether a reporter is set decides the query; the two requests differ only in reporter_id
        // versus search.
        if(reporter != null) {
            result = new ApiRequest("https://news.example//apiv2.php?")
                    .withQuery("get_articles")
                    .withParam("reporter_id", String.valueOf(reporter.getId()))
                    .withParam("page", String.valueOf(page))
                    .withParam("count", String.valueOf(pageSize))
                    .execute();
        }else {
            result = new ApiRequest("https://news.example//apiv2.php?")
                    .withQuery("get_articles")
                    .withParam("search", search)
                    .withParam("page", String.valueOf(page))
                    .withParam("count", String.valueOf(pageSize))
                    .execute();
        }
        // Kept only if parsing fails before the pages field; a null response returns before it is
        // used.
        int pages = 1;
        if (result == null) return null;

        try {
            JSONObject data = new JSONObject(result);
            pages = data.getInt("pages");

            JSONArray jsonArray=data.getJSONArray("articles");
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");
                String title = Html.fromHtml(jsonObject.getString("title")).toString();
                String content = jsonObject.getString("content");
                String user = jsonObject.getString("user");
                String image = null;
                if(!jsonObject.isNull("image"))
                image = (jsonObject.getString("image"));

                int langid = jsonObject.getInt("langId");
                int views = jsonObject.getInt("views");
                long date = jsonObject.getLong("date");
                // in search mode each article carries its own reporter
                Author articleReporter = reporter;
                // Inside this block the local JSON object named reporter hides the field. A
                // missing reporter throws and ends the loop, keeping the articles already read.
                if(articleReporter == null) {
                    JSONObject reporter = jsonObject.getJSONObject("reporter");
                    articleReporter = new Author(reporter.getInt("id"), reporter.getString("title")
                            , reporter.getString("image"));
                }
                Article article = new Article(id, title, content, articleReporter, image, user, "",
                        views, langid, date, false);
                article.setTags(null);
                // The article is saved before its shown flag is read from the database. The flag
                // is set on the same object after it was added to the list.
                mDb.saveArticle(article);
                articles.add(article);
                article.setShowed(mDb.isArticleShowed(article));
            }
        } catch (Exception e) {
            // If pages was read before the error, the partial page is returned with that count;
            // otherwise pages stays 1.
            Log.e("crash parsing", e.getMessage());
            e.printStackTrace();
        }

        // Only the page count and the list come from the response; the other numbers are zeros.
        return new PageResult(0, pages, 0,0, articles);
    }

    @Override
    protected void onPostExecute(PageResult result)
    {
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(PageResult result) {
        super.onCancelled(result);
        // Cancellation, with or without a result, is reported as null through onPostExecute.
        onPostExecute(null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        onPostExecute(null);
    }
}
