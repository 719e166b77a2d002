/*
 * Fetches up to five posts that share tags with a given post and turns them into News objects
 * carrying id, title, tags, date and image. doInBackground sends one "get_tags_posts" request and
 * reads the "posts" array from the JSON reply. It does no connectivity check and holds no
 * Activity. It returns null only when the request gives no response; on a parse failure it logs
 * the raw response and returns whatever was read so far.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.model.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagPostsLoader extends AsyncTask<Void, Void, List<News>> {
    /**
     * Sent as the "id" parameter alongside the tags.
     */
    private int id;
    private String tags;
    private int count = 5;

    public TagPostsLoader(int id, String tags) {
        this.id = id;
        this.tags = tags;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected List<News> doInBackground(Void... voids) {

        List<News> newsList = new ArrayList<>();

        // String.valueOf turns a null tags value into the text "null" in the request.
        String response = new ApiRequest("https://media.example//apiv2.php?")
                .withQuery("get_tags_posts")
                .withParam("count", String.valueOf(count))
                .withParam("tags", String.valueOf(tags))
                .withParam("id", String.valueOf(id))
                .execute();

        if (response == null)
            return null;


        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray postsArray = jsonObject.getJSONArray("posts");

            for (int i = 0; i < postsArray.length(); i++) {
                JSONObject object = postsArray.getJSONObject(i);
                int idNews = object.getInt("id");
                // The title's HTML entities and markup are decoded to plain text, for example
                // "&quot;" becomes a quote mark.
                String title = Html.fromHtml(object.getString("title")).toString();
                String topics = object.getString("tags");
                long date = object.getLong("date");
                // An absent or JSON null "image" gives null.
                String image = !object.isNull("image") ? object.getString("image") : null;


                News news = new News();
                news.setId(idNews);
                news.setTitle(title);
                news.setTags(topics);
                news.setDate(date);
                news.setImage(image);
                newsList.add(news);
            } // end for loop
        } catch (Exception e) {
            // The "" + concatenation gives Log a non-null string even when there is no response.
            Log.e("string", String.valueOf("" + response));

            Log.e("crash parsing", e.getMessage());
            e.printStackTrace();
        }

        // Posts parsed before a failure are kept; a reply without "posts" gives an empty list.
        return newsList;
    }

}
