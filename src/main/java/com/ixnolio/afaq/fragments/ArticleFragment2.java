/*
 * Shows one news article chosen by id and loads whatever it lacks. onCreate looks the article up
 * in DatabaseHelper. onCreateView wires the views and the share and copy buttons, then either
 * renders the stored article or runs PostLoadTask behind a blocking dialog. showArticle fills the
 * title, image, HTML body, date, views and video button. Half a second later it attaches the
 * attachment pager, starts the related-posts loader and, for freshly loaded articles, the
 * view-count task. onDetach cancels every task still held and closes the dialog, and
 * ImagePagerAdapter builds one page per attachment according to its type.
 */
package com.ixnolio.afaq.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import androidx.core.view.ViewCompat;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.HtmlImageGetter;
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.PostLoadTask;
import com.ixnolio.afaq.Utils.tasks.TagPostsLoader;
import com.ixnolio.afaq.activities.ImageViewActivity;
import com.ixnolio.afaq.activities.VideoShowActivity;
import com.ixnolio.afaq.adapters.NewsAdapter2;
import com.ixnolio.afaq.model.Attachment;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.News;
import com.ixnolio.afaq.views.ImageView3;
import com.ixnolio.afaq.views.TextView;
import com.ixnolio.afaq.views.TextViewBold;
import com.ixnolio.afaq.views.ViewPager;
import com.google.android.gms.common.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleFragment2 extends Fragment {

    /**
     * Read from the "ID" argument in onCreate; stays 0 when the fragment has no arguments.
     */
    private int articleId;
    private Listener listener;
    private DatabaseHelper database;
    /**
     * Null until found in the database or delivered by the load task, which is why the share and
     * copy handlers check it first.
     */
    private News article;
    /**
     * The three task references are kept only so onDetach can cancel whichever are still running.
     */
    private PostLoadTask loadArticleTask;
    private TagPostsLoader relatedTask;
    private ViewCountTask viewsTask;
    /**
     * Assigned while the load task is being built, so onDetach can reach the same dialog the task
     * shows.
     */
    private androidx.appcompat.app.AppCompatDialog loadDialog;


    private TextViewBold titleView;
    private TextView contentView;
    private android.widget.TextView dateView, viewsView;
    private ImageView3 imageView;
    private View shareButton, copyButton,playVideoButton;
    private RecyclerView relatedList;
    private ViewPager imagesPager;

    /**
     * Replaced wholesale by the related loader's result rather than added to.
     */
    private List<News> relatedArticles = new ArrayList<>();



    /**
     * Stores the id under "ID", the key onCreate reads back after the framework recreates the
     * fragment.
     */
    public static ArticleFragment2 newInstance(int id ) {
        ArticleFragment2 f = new ArticleFragment2();
        Bundle b = new Bundle();
        b.putInt("ID" , id );

        f.setArguments( b );
        return f;
    }
    /**
     * Shows the header image either from bytes stored on the article or from a URL. When there are
     * no bytes, the category field is tried as the file name first, then the video image, each
     * only if longer than four characters; if neither qualifies, the view is left as it was. The
     * click handler picks its URL the other way round, preferring the video image.
     */
    private void loadImage(final News article, AppCompatImageView imageView) {
        if (article.getImageBytes() == null) {

            String imageUrl = null;

            // Example: a category of "a.jpg" has length 5 and is used, while "x.jp" has length 4
            // and falls through to the video image check.
            if (article.getCategory() != null && article.getCategory().length() > 4) {
                imageUrl = "https://news-portal.example//static/uploads/contents/" + article.getCategory();
            } else if (article.getVideoImage() != null && article.getVideoImage().length() > 4) {
                imageUrl = "https://news-portal.example//static/uploads/contentVideo/" + article.getVideoImage();
            }

            if (imageUrl != null) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage( imageUrl , imageView);
            }

        } else {
            // Decodes the whole stored byte array on the main thread.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(article.getImageBytes(), 0, article.getImageBytes().length));
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ImageViewActivity.class);
                String url;
                // Rejects the literal text "null" as well as blank values; in those cases the
                // category field is used as the file name even if it is empty.
                if (article.getVideoImage() != null && !Strings.isEmptyOrWhitespace(article.getVideoImage()) && !article.getVideoImage().equals("null")) {
                    url = "https://news-portal.example//static/uploads/contentVideo/" + article.getVideoImage();
                } else {
                    url = "https://news-portal.example//static/uploads/contents/" +
                            article.getCategory();
                }
                i.putExtra("url", url);
                startActivity(i);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The enclosing fragment is preferred over the activity, so a fragment nested in a
        // Listener parent reports to the parent. If neither implements Listener, attaching fails
        // with an exception.
        if ( getParentFragment() instanceof Listener)
            listener = (Listener) getParentFragment();
        else if (context instanceof Listener)
            listener = (Listener) context;

        else
            throw new RuntimeException(context.toString() + " must implement mainFragmentInteracted");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null )
            articleId = getArguments().getInt("ID" );

        // The helper is obtained once and reused by the view-count callback in showArticle.
        database = DatabaseHelper.getInstance( getContext() );

        // The id is passed as a string; a null result makes onCreateView fetch the article
        // instead.
        article = database.getPost( String.valueOf( articleId ) );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_main_read, container, false);

        titleView = root.findViewById(R.id.read_title);
        contentView = root.findViewById(R.id.read_content);
        dateView = root.findViewById(R.id.read_date);
        viewsView = root.findViewById(R.id.read_views);
        imageView = root.findViewById(R.id.read_image);
        shareButton = root.findViewById(R.id.share);
        copyButton = root.findViewById(R.id.copy);
        playVideoButton = root.findViewById(R.id.read_play_video);
        relatedList = root.findViewById(R.id.read_related_news_list);
        imagesPager = root.findViewById(R.id.read_imgs_view_pager);

        // Shares the title and the article's details link on separate lines through the system
        // chooser; does nothing until an article is available.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ArticleFragment2.this.article != null) {
                    String sendText = ArticleFragment2.this.article.getTitle() + "\n" +
                            "https://news-portal.example//contents/view/details?id=" + ArticleFragment2.this.article.getId();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("android.intent.action.SEND");
                    sendIntent.putExtra("android.intent.extra.TEXT", sendText);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "مشاركة عبر"));

                }
            }
        });

        // Copies only the details link, not the title; the confirmation toast appears only when
        // the clipboard service was obtained.
        copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ArticleFragment2.this.article != null) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("post", "https://news-portal.example//contents/view/details?id=" + ArticleFragment2.this.article.getId());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(ArticleFragment2.this.getContext(), "تم نسخ رابط الخبر", Toast.LENGTH_LONG).show();

                    }

                }
            }

        });

        CommonUtils.logMessage(  getClass().getSimpleName()+"  "+article );

        // A stored article is shown with updateViews false, so no view count is reported for it;
        // only an article fetched by the task passes true.
        if ( article != null )
            showArticle(article, false, root);
        else {
            // The anonymous subclass adds UI handling around PostLoadTask; the task reference is
            // kept for cancellation in onDetach.
            loadArticleTask = (PostLoadTask) new PostLoadTask( getActivity() , articleId) {

                // The dialog is built with the task. It is shown non-cancelable in onPreExecute
                // and dismissed after both success and failure, or in onDetach.
                androidx.appcompat.app.AppCompatDialog dialog = loadDialog = new  androidx.appcompat.app.AppCompatDialog(getContext());

                @Override
                protected void onPostExecute(News article) {
                    super.onPostExecute(article);
                    // On failure the related section is hidden, since there is no article to find
                    // tags for.
                    if (article != null) {

                        ArticleFragment2.this.article = article;
                        showArticle(ArticleFragment2.this.article, true, root);
                    } else {
                        Toast.makeText(getContext(), "حدث خطأ في تحميل الخبر", Toast.LENGTH_LONG).show();
                        if (root != null)
                            root.findViewById(R.id.relative_container).setVisibility(View.GONE);
                    }

                    // Runs after both branches, so the dialog closes whether or not the load
                    // succeeded.
                    dialog.dismiss();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    dialog.setContentView(R.layout.load_footer);
                    // Not cancelable, so the user cannot dismiss it while the load is in progress.
                    dialog.setCancelable(false);
                    dialog.show();
                }


            }.execute();
        }
        return root;
    }

    @Override
    public void onDetach() {

        // Tasks are cancelled before super.onDetach and before the listener is cleared, so their
        // callbacks are stopped before the fragment loses its context.
        if ( loadArticleTask != null )
            loadArticleTask.cancel(true);
        // A cancelled load never reaches onPostExecute, so its loading dialog is closed here.
        if (loadDialog != null)
            loadDialog.dismiss();
        if (viewsTask != null)
            viewsTask.cancel(true);
        if (relatedTask != null )
            relatedTask.cancel(true);
        super.onDetach();
        // Cleared after detaching so the fragment no longer holds the parent or activity.
        listener = null;
    }

    /**
     * Renders an article into the views found in onCreateView, so it must run after those fields
     * are set. root is kept for the delayed lookups of the related containers, and updateViews
     * decides whether a view count is sent.
     */
    private void showArticle(final News article, boolean updateViews, final View root) {
        titleView.setText(article.getTitle());
        loadImage(article, imageView);

        String content = article.getContent();
        // put each inline image on its own line
        content = content.replace("<img", "<br/><img");
        Spanned spanned;

        // API 24 and later need the flags overload; both branches hand image tags to
        // HtmlImageGetter, which supplies the drawables for contentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, new HtmlImageGetter(contentView, getContext()), null);
        } else {
            spanned = Html.fromHtml(content, new HtmlImageGetter(contentView, getContext()), null);
        }
        // The cast relies on the object from Html.fromHtml being mutable, which the span edits
        // below require.
        Spannable mSpannable = (Spannable) spanned;

        URLSpan[] spans = mSpannable.getSpans(0, mSpannable.length(), URLSpan.class);

        for (URLSpan span : spans) {
            if (!span.getURL().startsWith("http")) {
                int start = mSpannable.getSpanStart(span);
                int end = mSpannable.getSpanEnd(span);
                mSpannable.removeSpan(span);
                span = new URLSpan("http://" + span.getURL());
                mSpannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Each inline image gets a ClickableSpan over the same range. Tapping it opens
        // ImageViewActivity with the image's source string as the URL.
        ImageSpan[] imageSpans = mSpannable.getSpans(0, mSpannable.length(), ImageSpan.class);

        for (final ImageSpan imageSpan : imageSpans) {
            int start = mSpannable.getSpanStart(imageSpan);
            int end = mSpannable.getSpanEnd(imageSpan);
            mSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(getActivity(), ImageViewActivity.class);
                    i.putExtra("url", imageSpan.getSource());
                    startActivity(i);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        contentView.setText(mSpannable);
        // Without LinkMovementMethod neither the URL spans nor the image click spans would respond
        // to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());


        // The date text is produced by CommonUtils.formatDate from the article's time value.
        dateView.setText(CommonUtils.formatDate(article.getTime()));
        viewsView.setText(String.valueOf(article.getViewCount()));

        // The button is made visible only for articles with a video; otherwise it keeps its layout
        // visibility.
        if (article.getVideo() != null) {
            playVideoButton.setVisibility(View.VISIBLE);
            playVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), VideoShowActivity.class);
                    i.putExtra("URL", "https://news-portal.example//static/uploads/contentVideo/" +
                            article.getVideo());
                    startActivity(i);
                }
            });
        }

        // Deferred by 500 ms on a Handler for the current thread's looper. The body runs even if
        // the fragment has since detached, and any exception inside it is caught and dropped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // Only a non-null attachment list shows the pager; an empty list still makes
                    // it visible, with no pages.
                    if (article.getAttachments() != null) {
                        imagesPager.setAdapter(new ImagePagerAdapter(article.getAttachments()));
                        imagesPager.setVisibility(View.VISIBLE);
                    }

                    // Related posts are fetched only when tags are non-blank, the fragment still
                    // has a context and the network is available; otherwise the whole related
                    // section is hidden.
                    if (article.getTags() != null && !Strings.isEmptyOrWhitespace(article.getTags()) && getContext() != null && CommonUtils.isNetworkAvailable(getContext())) {
                        relatedTask = (TagPostsLoader) new TagPostsLoader(article.getId(), article.getTags()) {
                            @Override
                            protected void onPostExecute(List<News> news) {
                                super.onPostExecute(news);
                                relatedArticles = news;

                                // A non-empty result replaces the progress bar with the list and
                                // passes the same Listener to NewsAdapter2; a null or empty result
                                // hides the section.
                                if (news != null && !relatedArticles.isEmpty()) {
                                    root.findViewById(R.id.relativeProgressBar).setVisibility(View.GONE);
                                    relatedList.setLayoutManager(new LinearLayoutManager(getContext()));
                                    relatedList.setAdapter(new NewsAdapter2(getActivity(), relatedArticles, listener));
                                    // Nested scrolling is switched off for the related list.
                                    ViewCompat.setNestedScrollingEnabled(relatedList, false);
                                } else
                                    root.findViewById(R.id.relative_container).setVisibility(View.GONE);
                            }
                        }.execute();
                    } else
                        root.findViewById(R.id.relative_container).setVisibility(View.GONE);

                    // Built and started only for articles fetched by the task.
                    if (updateViews)
                        viewsTask = new ViewCountTask(getActivity(), article.getId(), "content") {
                            @Override
                            protected void onPostExecute(Integer integer) {
                                super.onPostExecute(integer);
                                // A count is recorded only if the fragment is still attached. It
                                // marks the post as shown in the database and stores the new count
                                // on the article object.
                                if (integer != null && !isDetached()) {
                                    if (database != null)
                                        database.markShowed(article.getId(), 0);
                                    if (article != null)
                                        article.setViewCount(integer);
                                }
                            }
                        };
                    if (updateViews)
                        viewsTask.execute();

                } catch (Exception e) {

                }
            }
        }, 500);
    }

    /**
     * Pager pages for the article's attachments. Type 1 is a picture, type 2 is a sound, and any
     * other type is treated as a video whose frame at one second becomes the preview.
     */
    private class ImagePagerAdapter extends PagerAdapter
    {

        /**
         * Must not be null, since getCount calls size on it.
         */
        final List<Attachment> items;

        com.nostra13.universalimageloader.core.ImageLoader imageLoader;

        com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

        /**
         * Screen density, used to turn dp values into pixels for the corner radius and the play
         * button padding.
         */
        private final float density;

        ImagePagerAdapter(List<Attachment> items)
        {
            super();
            this.items = items;
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            density = getResources().getDisplayMetrics().density;

            // Uses the gray logo while loading, for empty URIs and on failure, and caches in
            // memory but not on disk. Corner radius is 5 dp, e.g. density 2.0 gives 10 px.
            displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions
                    .Builder().showImageOnLoading(R.drawable.logo_afaq_gray)
                    .showImageForEmptyUri(R.drawable.logo_afaq_gray).
                            showImageOnFail(R.drawable.logo_afaq_gray)
                    .resetViewBeforeLoading(true).delayBeforeLoading(0)
                    .cacheInMemory(true).cacheOnDisk(false).
                            displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(( int ) ( density*5) ))
                    .considerExifParams(false).build();
        }

        /**
         * Removes the page view returned from instantiateItem, which is also its key object.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        /**
         * Builds a page as a RelativeLayout holding a placeholder image, so a play button can be
         * centered over it for non-picture types.
         */
        @Override
        public Object instantiateItem( ViewGroup container , int position )
        {

            Attachment attachment = items.get(position);
            RelativeLayout frameLayout = new RelativeLayout( getContext() );
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

            // Padding is 8 raw pixels and is not scaled by density.
            frameLayout.setPadding(8 , 8 , 8 , 8 );

            ImageView3 imageView = new ImageView3( getContext() );
            imageView.setImageResource(R.drawable.logo_afaq_gray);

            imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

            frameLayout.addView( imageView );
            // Pictures show a thumbnail but open the full file. Example: folder "f" and name
            // "a.jpg" load "/f/thumb_a.jpg" under the uploads path, while a tap opens "/f/a.jpg".
            if ( attachment.getType() == 1)
            {
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View param1View)
                    {
                        Intent i  = new Intent( getActivity(), ImageViewActivity.class );

                        i.putExtra("url", "https://news-portal.example//static/uploads/" +
                                "/" + attachment.getFolder() + "/" + attachment.getFileName());
                        startActivity(i);
                    }
                });

                imageLoader.displayImage("https://news-portal.example//static/uploads/" +
                                "/" + attachment.getFolder() + "/thumb_" + attachment.getFileName(),
                        imageView, displayOptions );


            }
            else
            {
                // Non-picture types get a centered play button that carries their click handler.
                AppCompatImageView imageButton = new AppCompatImageView( getContext() );
                imageButton.setImageResource(android.R.drawable.ic_media_play);

                // The play icon is shifted right by 4 dp.
                imageButton.setPadding((int) ( 4 * density), 0, 0, 0);

                imageButton.setBackgroundResource(R.drawable.play_button_back);

                frameLayout.addView( imageButton );

                RelativeLayout.LayoutParams lop = new RelativeLayout.LayoutParams(-2, -2);
                lop.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageButton.setLayoutParams(lop);

                // Sounds show a fixed wave background and open VideoShowActivity with SOUND set to
                // true.
                if (attachment.getType() == 2) {
                    imageView.setImageResource(R.drawable.bg_sound_wave);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View param1View) {
                            Intent i = new Intent(ArticleFragment2.this.getContext(), VideoShowActivity.class);
                            Log.e("run ", "https://news-portal.example//static/uploads/" +
                                    "/" + attachment.getFolder() + "/" + attachment.getFileName());
                            i.putExtra("URL", "https://news-portal.example//static/uploads/" +
                                    "/" + attachment.getFolder() + "/" + attachment.getFileName());
                            i.putExtra("SOUND", true);
                            ArticleFragment2.this.startActivity(i);
                        }
                    });
                } else {
                    (new AsyncTask<Void, Void, Bitmap>() {
                        // Reads a preview frame off the main thread from the remote file. It asks
                        // for the frame at 1,000,000 microseconds, one second in, with option 2,
                        // the closest sync frame. Any failure leaves the result null, and the
                        // retriever is released in finally either way.
                        protected Bitmap doInBackground(Void[] params) {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();


                            Bitmap bitmap = null;

                            try {

                                media.setDataSource("https://news-portal.example//static/uploads/" +
                                                "/" + attachment.getFolder() + "/" + attachment.getFileName(),
                                        new HashMap<String, String>());

                                bitmap = media.getFrameAtTime(1000000L, 2);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                try {
                                media.release();
                                } catch (java.io.IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            return bitmap;
                        }

                        protected void onPostExecute(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            // Writes to this page's own image view; a null frame keeps the
                            // placeholder logo.
                            if (imageView != null && bitmap != null)
                                imageView.setImageBitmap(bitmap);
                        }
                    }).execute();

                    // Videos open the same player as sounds but without the SOUND extra.
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View param1View) {
                            Intent i = new Intent(ArticleFragment2.this.getContext(), VideoShowActivity.class);
                            Log.e("run ", "https://news-portal.example//static/uploads/" +
                                    "/" + attachment.getFolder() + "/" + attachment.getFileName());
                            i.putExtra("URL", "https://news-portal.example//static/uploads/" +
                                    "/" + attachment.getFolder() + "/" + attachment.getFileName());
                            ArticleFragment2.this.startActivity(i);
                        }
                    });
                }
            }
            // The page is added to the pager's container and returned as its key, which
            // isViewFromObject matches by identity.
            container.addView( frameLayout );
            return frameLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
