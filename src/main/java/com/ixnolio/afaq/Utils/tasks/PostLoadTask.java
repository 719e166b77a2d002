/*
 * Loads a single post by id from the "post" object of the response. It builds a News item with the
 * same tag string, category names and attachment list as the paged post loader. The post is saved
 * and returned only after it has fully parsed. Null means no network, no response or any parse
 * failure, so a caller never gets a partly built post.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Attachment;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.News;
import com.ixnolio.afaq.model.Section;

public class PostLoadTask extends AsyncTask<Void, Void, News> {

    private Activity activity;

    private int postId;

    public PostLoadTask(Activity activity, int postId) {
        this.activity = activity;
        this.postId = postId;
    }

    @Override
    protected News doInBackground(Void... params) {
        if (!CommonUtils.isNetworkAvailable(activity)) {
            return null;
        }

        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        News post = null;
        // Maps a category id to its Section so the post's categories can be named.
        SparseArray<Section> map = db.getCategoryMap();

        String json = new ApiRequest("https://tv.example//apiv2.php?")
                .withQuery("get_posts")
                .withParam("id", String.valueOf(postId))
                .execute();
        if (json == null) {
            return null;
        }


        try {
            JSONObject p = new JSONObject(json).getJSONObject("post");
            int itemId = p.getInt("id");
            // Html.fromHtml reduces the title to plain text.
            String itemTitle = Html.fromHtml(p.getString("title")).toString();
            String itemContent = p.getString("content");
            String itemUser = p.getString("user");
            // has() checks only for the key: an absent videoImg, image or video gives null.
            String itemSubtitle = (p.has("videoImg")) ? p.getString("videoImg") : null;
            String itemImage = (p.has("image")) ? p.getString("image") : null;
            String itemVideo = (p.has("video")) ? p.getString("video") : null;
            int itemLang = p.getInt("langId");
            String itemTags = p.getString("tags");
            int itemViews = p.getInt("views");
            long itemDate = p.getLong("date");
            // Same format as the list: ids 3 and 7 give "#3#7#", and no categories give "#".
            StringBuilder itemTagsFinal = new StringBuilder();
            StringBuilder itemCategoryTitle = new StringBuilder();
            JSONArray cats = p.getJSONArray("cats");
            for (int k = 0; k < cats.length(); k++) {
                itemTagsFinal.append("#");
                itemTagsFinal.append(cats.getJSONObject(k).getString("id"));
                // Unknown ids go into the tag string only; known names are joined with ", ".
                Section section = map.get(cats.getJSONObject(k).getInt("id"));
                if (section != null) {
                    itemCategoryTitle.append((itemCategoryTitle.length() == 0) ? "" : ", ");
                    itemCategoryTitle.append(section.getName());
                }
            }
            itemTagsFinal.append("#");
            ArrayList<Attachment> attachments = null;
            // Attachments come from the "imgs" array; if it is missing or null, the post's related
            // list is null.
            if (!p.isNull("imgs")) {
                JSONArray imgs = p.getJSONArray("imgs");
                attachments = new ArrayList<>();
                for (int k = 0; k < imgs.length(); k++) {
                    int attachmentId = imgs.getJSONObject(k).getInt("id");
                    String attachmentTitle = imgs.getJSONObject(k).getString("title");
                    String attachmentName = imgs.getJSONObject(k).getString("name");
                    String attachmentModule = imgs.getJSONObject(k).getString("module");
                    // type by extension: 3 for video, 2 for audio, 1 otherwise
                    int attachmentType;
                    // The extension test runs on the title and is case-sensitive: a title ending
                    // in ".mp3" gives type 2 whatever the name is.
                    if (attachmentTitle.endsWith(".mp4") || attachmentTitle.endsWith(".wmv")) {
                        attachmentType = 3;
                    } else if (attachmentTitle.endsWith(".mp3")) {
                        attachmentType = 2;
                    } else {
                        attachmentType = 1;
                    }
                    // The attachment is only added to the list; nothing here saves it on its own.
                    attachments.add(new Attachment(attachmentId, attachmentTitle, attachmentName, attachmentType, attachmentModule));
                }
            }
            // Passes true as the final flag.
            post = new News(itemId, itemTitle, itemContent, itemTagsFinal.toString(), itemCategoryTitle.toString(), itemImage, itemVideo, itemUser, itemTags, itemViews, itemLang, itemDate, true);
            post.setSubtitle(itemSubtitle);
            post.setRelated(attachments);
            // Reached only when every field parsed, because any exception above jumps straight to
            // the catch.
            db.savePost(post);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure discards the post and returns null.
            return null;
        }
        return post;
    }

    @Override
    protected void onPostExecute(News post) {
        super.onPostExecute(post);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
