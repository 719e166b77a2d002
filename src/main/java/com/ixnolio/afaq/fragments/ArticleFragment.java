/*
 * Displays one article, chosen by an id argument, with title, body, date, view count and an
 * optional image. The article is first looked up in the local DatabaseHelper. When it is not
 * stored, a FetchArticleTask loads it behind a non-cancellable loading dialog. On success, a
 * ViewCountTask reports the view, marks the article as shown in the database and updates the
 * in-memory view count. Share and copy buttons build a link from the article id and do nothing
 * until an article is available. onDetach cancels both tasks and closes the dialog.
 */
package com.ixnolio.afaq.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.activities.ImageViewActivity;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.FetchArticleTask;
import com.ixnolio.afaq.model.Article;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.views.ImageView3;
import com.ixnolio.afaq.views.TextView;
import com.ixnolio.afaq.views.TextViewBold;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends Fragment {

    /**
     * Singleton obtained in onCreate and also used by the view-count callback.
     */
    private DatabaseHelper database;
    List<Article> articles = new ArrayList<>();
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int articleId;
    /**
     * The host activity, cast to Listener in onAttach and cleared in onDetach.
     */
    private Listener listener;
    /**
     * Kept, like viewsTask, so onDetach can cancel it.
     */
    private FetchArticleTask loadTask;
    private ViewCountTask viewsTask;
    private Article article;
    /**
     * Points to the fetch task's dialog so onDetach can dismiss it.
     */
    private AppCompatDialog loadDialog;

    public ArticleFragment() {
    }

    /**
     * The id goes in under "ID", the key onCreate reads back. Without it, articleId stays 0.
     */
    public static ArticleFragment newInstance(int id) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt("ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned only when not already set. A host that does not implement Listener fails at
        // attach time with a RuntimeException.
        if (listener == null) {
            if (context instanceof Listener) {
                listener = (Listener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement mainFragmentInteracted");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            articleId = getArguments().getInt("ID");
        }

        database = DatabaseHelper.getInstance(getContext());
        // Null when the id is not in the local database, which makes onCreateView fetch it. The id
        // is passed to the database as a string.
        article = database.getArticle(String.valueOf(articleId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_main_read, container, false);
        final TextViewBold title = (TextViewBold) view.findViewById(R.id.read_title);
        final TextView content = (TextView) view.findViewById(R.id.read_content);
        final android.widget.TextView views = (android.widget.TextView) view.findViewById(R.id.read_views);
        final android.widget.TextView date = (android.widget.TextView) view.findViewById(R.id.read_date);
        final ImageView3 image = (ImageView3) view.findViewById(R.id.read_image);
        View share = view.findViewById(R.id.share);
        View copy = view.findViewById(R.id.copy);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null until the article is read from the database or fetched; taps before then
                // are ignored.
                if (article != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the title, a newline, then the article link ending in its
                    // id.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + "\nhttps://media-site.example//articles/view/details?id=" + article.getId());
                    sendIntent.setType("text/plain");
                    Intent shareIntent = Intent.createChooser(sendIntent, "مشاركة عبر");
                    ArticleFragment.this.getContext().startActivity(shareIntent);
                }
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article != null) {
                    ClipboardManager clipboard = (ClipboardManager) ArticleFragment.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the link is copied, not the title.
                    ClipData clip = ClipData.newPlainText("post", "https://media-site.example//articles/view/details?id=" + article.getId());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(ArticleFragment.this.getContext(), "تم نسخ رابط الخبر", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        CommonUtils.logMessage(this.getClass().getSimpleName() + " " + article);
        // Padding values are in pixels: 32 at the bottom only.
        view.setPadding(0, 0, 0, 32);
        // A stored article is shown directly. The view-count task runs only on the fetch path.
        if (article != null) {
            title.setText(article.getTitle());
            content.setText(article.getContent());
            date.setText(CommonUtils.formatDate(article.getDate()));
            views.setText(String.valueOf(article.getViews()));
            // A null or empty image name hides the image view.
            if (article.getImage() != null && !article.getImage().isEmpty())
                loadImage(article, image);
            else
                image.setVisibility(View.GONE);

        } else {
            // The task gets the activity and the id. Its callbacks fill the views captured above.
            loadTask = new FetchArticleTask(getActivity(), articleId) {
                // Built together with the task from the task's activity reference. It cannot be
                // cancelled by the user, so every result path below and onDetach dismiss it.
                AppCompatDialog dialog = loadDialog = new AppCompatDialog(activityRef.get());

                @Override
                protected void onPostExecute(Article article) {
                    super.onPostExecute(article);
                    // A failed fetch leaves the views empty and only closes the dialog.
                    if (article == null) {
                        dialog.dismiss();
                        return;
                    }
                    // Stored in the field so that share, copy and the view-count callback see it.
                    ArticleFragment.this.article = article;
                    title.setText(ArticleFragment.this.article.getTitle());
                    content.setText(ArticleFragment.this.article.getContent());
                    date.setText(CommonUtils.formatDate(ArticleFragment.this.article.getDate()));
                    views.setText(String.valueOf(ArticleFragment.this.article.getViews()));
                    if (ArticleFragment.this.article.getImage() != null && !ArticleFragment.this.article.getImage().isEmpty())
                        loadImage(ArticleFragment.this.article, image);
                    else
                        image.setVisibility(View.GONE);

                    // The view is counted as type "article" only after a successful fetch.
                    viewsTask = new ViewCountTask(ArticleFragment.this.getActivity(), ArticleFragment.this.article.getId(), "article") {
                        @Override
                        protected void onPostExecute(Integer integer) {
                            super.onPostExecute(integer);
                            // A null count means nothing is recorded. Otherwise, unless the
                            // fragment is detached, the article is marked as shown with 1 and the
                            // in-memory count is updated.
                            if (integer != null && !ArticleFragment.this.isDetached()) {
                                if (database != null)
                                    database.markShowed(ArticleFragment.this.article.getId(), 1);
                                if (ArticleFragment.this.article != null) {
                                    ArticleFragment.this.article.setViews(integer);
                                }
                            }
                        }
                    };
                    viewsTask.execute();
                    // The dialog closes right away, without waiting for the view count.
                    dialog.dismiss();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.setContentView(R.layout.load_dialog);
                    // Back press cannot dismiss the dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            };
            loadTask.execute();
        }
        // Hidden on both the stored and the fetched path.
        view.findViewById(R.id.relative_container).setVisibility(View.GONE);
        return view;
    }

    /**
     * Stored image bytes are used first. Without them, the image is loaded from the server's
     * article uploads path plus the image name. A gray logo shows while loading, for an empty
     * address and on failure, and memory and disk caching are off. Either way, a tap opens
     * ImageViewActivity with the remote address.
     */
    private void loadImage(final Article article, AppCompatImageView image) {
        if (article.getImageData() == null) {
            ImageLoader.getInstance().displayImage("https://media-site.example//static/uploads/articles/" + article.getImage(), image, new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_afaq_gray)
                    .showImageForEmptyUri(R.drawable.logo_afaq_gray)
                    .showImageOnFail(R.drawable.logo_afaq_gray)
                    .resetViewBeforeLoading(true)
                    .delayBeforeLoading(0)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(false)
                    .build());
        } else
            image.setImageBitmap(BitmapFactory.decodeByteArray(article.getImageData(), 0, article.getImageData().length));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleFragment.this.getActivity(), ImageViewActivity.class);
                intent.putExtra("url", "https://media-site.example//static/uploads/articles/" + article.getImage());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDetach() {
        // cancel(true) may interrupt the running fetch.
        if (loadTask != null)
            loadTask.cancel(true);
        // A cancelled fetch never reaches onPostExecute, so its loading dialog is closed here.
        if (loadDialog != null)
            loadDialog.dismiss();
        if (viewsTask != null)
            viewsTask.cancel(true);
        super.onDetach();
        // Cleared after super, so the host is no longer referenced once detached.
        listener = null;
    }
}
