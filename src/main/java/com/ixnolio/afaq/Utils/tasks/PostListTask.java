/*
 * Loads one page of posts, either for a category or for a search string. Each JSON post becomes a
 * News item with its category tags, category names and attachments. Category names come from
 * DatabaseHelper's category map, and every attachment and post is saved as soon as it is parsed.
 * The result is a PageResult holding the posts and the server's page count, or null when there is
 * no network or no response. A parse error stops the loop, but the posts read so far are still
 * returned.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Attachment;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.News;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Section;

public class PostListTask extends AsyncTask<Void, Void, PageResult> {

    private Activity activity;

    /**
     * Null when the search constructor is used; doInBackground picks its request branch on this
     * field.
     */
    private Section category;

    private int page;

    private int pageSize = 10;

    /**
     * Sent only when category is null.
     */
    private String search = null;

    /**
     * Search mode: category stays null, so the search parameter is sent instead of cat_id.
     */
    public PostListTask(Activity activity, int page, String search) {
        this.activity = activity;
        this.page = page;
        this.search = search;
    }

    /**
     * Category mode: search stays null and is never sent.
     */
    public PostListTask(Activity activity, Section category, int page) {
        this.activity = activity;
        this.category = category;
        this.page = page;
    }

    @Override
    protected PageResult doInBackground(Void... params) {
        if (!CommonUtils.isNetworkAvailable(activity)) {
            return null;
        }
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        // Loaded once per run; it maps a category id to its Section so the post's categories can
        // be named.
        SparseArray<Section> map = db.getCategoryMap();
        List<News> news = new ArrayList<>();
        String json;
        // A set category takes precedence, and search is then ignored.
        if (category != null) {
            json = new ApiRequest("https://tv.example//apiv2.php?")
                    .withQuery("get_posts")
                    .withParam("page", String.valueOf(page))
                    .withParam("count", String.valueOf(pageSize))
                    .withParam("cat_id", String.valueOf(category.getId()))
                    .execute();
        } else {
            json = new ApiRequest("https://tv.example//apiv2.php?")
                    .withQuery("get_posts")
                    .withParam("page", String.valueOf(page))
                    .withParam("count", String.valueOf(pageSize))
                    .withParam("search", search)
                    .execute();
        }
        if (json == null) {
            return null;
        }
        // Kept at 1 when parsing fails before "pages" is read.
        int lastPage = 1;

        try {
            JSONObject result = new JSONObject(json);
            lastPage = result.getInt("pages");
            JSONArray posts = result.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject p = posts.getJSONObject(i);
                int itemId = p.getInt("id");
                String itemTitle = Html.fromHtml(p.getString("title")).toString();
                String itemContent = p.getString("content");
                String itemUser = p.getString("user");
                // has() checks only whether the key exists, so an absent videoImg, image or video
                // field gives null, and any present one is read as a string.
                String itemSubtitle = (p.has("videoImg")) ? p.getString("videoImg") : null;
                String itemImage = (p.has("image")) ? p.getString("image") : null;
                String itemVideo = (p.has("video")) ? p.getString("video") : null;
                int itemLang = p.getInt("langId");
                String itemTags = p.getString("tags");
                int itemViews = p.getInt("views");
                long itemDate = p.getLong("date");
                // Each category id is wrapped in '#': cats with ids 3 and 7 give "#3#7#", and no
                // cats give "#".
                StringBuilder itemTagsFinal = new StringBuilder();
                StringBuilder itemCategoryTitle = new StringBuilder();
                JSONArray cats = p.getJSONArray("cats");
                for (int k = 0; k < cats.length(); k++) {
                    itemTagsFinal.append("#");
                    itemTagsFinal.append(cats.getJSONObject(k).getString("id"));
                    // An id missing from the map adds a tag but no name. With 3 mapped to "News"
                    // and 7 unknown, the title is just "News"; a second known name would follow
                    // after ", ".
                    Section section = map.get(cats.getJSONObject(k).getInt("id"));
                    if (section != null) {
                        itemCategoryTitle.append((itemCategoryTitle.length() == 0) ? "" : ", ");
                        itemCategoryTitle.append(section.getName());
                    }
                }
                itemTagsFinal.append("#");
                ArrayList<Attachment> attachments = null;
                // A missing or null attachments field leaves the list null rather than empty.
                if (!p.isNull("attachments")) {
                    JSONArray imgs = p.getJSONArray("attachments");
                    attachments = new ArrayList<>();
                    for (int k = 0; k < imgs.length(); k++) {
                        int attachmentId = imgs.getJSONObject(k).getInt("id");
                        String attachmentTitle = imgs.getJSONObject(k).getString("title");
                        String attachmentName = imgs.getJSONObject(k).getString("name");
                        String attachmentModule = imgs.getJSONObject(k).getString("module");
                        // type by extension: 3 for video, 2 for audio, 1 otherwise
                        int attachmentType;
                        // The test uses the file name and is case-sensitive, so "clip.MP4" gets
                        // type 1.
                        if (attachmentName.endsWith(".mp4") || attachmentName.endsWith(".wmv")) {
                            attachmentType = 3;
                        } else if (attachmentName.endsWith(".mp3")) {
                            attachmentType = 2;
                        } else {
                            attachmentType = 1;
                        }
                        Attachment attachment = new Attachment(attachmentId, attachmentTitle, attachmentName, attachmentType, attachmentModule);
                        attachments.add(attachment);
                        // Each attachment is saved as soon as it is parsed, before the post
                        // itself.
                        db.saveAttachment(attachment);
                    }
                }
                // The final argument is false here.
                News newsItem = new News(itemId, itemTitle, itemContent, itemTagsFinal.toString(), itemCategoryTitle.toString(), itemImage, itemVideo, itemUser, itemTags, itemViews, itemLang, itemDate, false);
                newsItem.setSubtitle(itemSubtitle);
                // Receives null when the post has no attachments.
                newsItem.setRelated(attachments);
                db.savePost(newsItem);
                news.add(newsItem);
            }
        } catch (Exception e) {
            // The raw response is logged next to the error so the failing field can be found;
            // posts already parsed are still returned.
            Log.e("string", "" + json);
            Log.e("crash parsing", e.getMessage());
            e.printStackTrace();
        }
        // Zeros everywhere except lastPage and the list.
        PageResult pageResult = new PageResult(0, lastPage, 0, 0, news);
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
