/*
 * Shows articles grouped by reporter, one tab per reporter, with a header row naming the selected
 * reporter. onCreateView gets the reporter list, from FetchReportersTask when the network was up
 * at onCreate (saving it to DatabaseHelper) or from the database otherwise. It then builds the
 * tabs and loads the first reporter's articles. loadArticles fetches page 1, or reads stored
 * articles when offline, and loadNextArticles appends later pages when the adapter's load-more
 * footer fires. Tabs are added in reverse, so every lookup turns a tab position p into index size
 * - 1 - p, and articlesTask holds the current fetch so a new load or onDetach can cancel it.
 */
package com.ixnolio.afaq.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.FetchArticlesTask;
import com.ixnolio.afaq.Utils.tasks.FetchReportersTask;
import com.ixnolio.afaq.adapters.ArticleAdapter;
import com.ixnolio.afaq.model.Article;
import com.ixnolio.afaq.model.Author;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.views.TextViewBold;
import com.google.android.material.tabs.TabLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFragment extends Fragment{


    private Listener listener;
    private TabLayout tabLayout;
    private EasyRecyclerView articlesList;
    private ArticleAdapter articlesAdapter;
    /**
     * List passed to ArticleAdapter in onCreateView; the code here changes its contents only
     * through the adapter.
     */
    private List<Article> articles;
    private View reporterView;
    /**
     * The header views are set by ReporterViewFactory when the header row is created and bound,
     * and stay null until then, which is why loadArticles checks reporterImage before resetting
     * the header.
     */
    private TextViewBold reporterName;
    private AppCompatImageView reporterImage;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Display density read in onCreate, used to turn dp sizes into pixels for tab widths, tab
     * padding and the gap between rows.
     */
    private float density;
    private FetchReportersTask categoriesTask;
    private FetchArticlesTask articlesTask;
    private DatabaseHelper database;
    private boolean loading = false;
    private List<Author> categories;
    private boolean networkAvailable = true;
    /**
     * Last page appended for the selected reporter; loadArticles resets it to 1 and
     * loadNextArticles raises it after each page that arrives.
     */
    private int currentPage = 1;
    /**
     * Total pages for the selected reporter, taken from the first page's result; loadNextArticles
     * stops the footer once currentPage reaches it.
     */
    private int pageCount = 1;

    public ArticlesFragment() {
    }

    /**
     * Builds one tab per reporter and gives the first reporter's tab the selected style; with an
     * empty reporter list it returns before adding any tab.
     */
    private void setupTabs(View view){
        if (isDetached())
            return;
        tabLayout = view.findViewById(R.id.tabs);

        if (categories.size() < 1)
            return;

        // Paint with the tab font measures each name, so the total tab width can be compared with
        // the screen width.
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINNextLTArabic-Bold.ttf"));
        paint.setTextSize(16);

        int padding = (int) (16 * density);
        float tabsWidth = 0;
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        TabLayout.Tab tab;
        TextView tabView;

        // Each tab is inserted at the front, so tab positions run opposite to the list order.
        for (Author category : categories) {
            tab = tabLayout.newTab();
            tabView = new TextViewBold(getActivity());
            tabView.setText(category.getName());
            tabView.setTextSize(16);
            tabView.setLines(1);
            // Estimated width in pixels is the measured text times density plus 16dp padding, e.g.
            // a name measuring 40 at density 2 adds 80 + 32 = 112.
            tabsWidth += (paint.measureText(category.getName()) * density) + padding;
            //noinspection deprecation
            tabView.setTextColor(getResources().getColor(R.color.colorAccent));
            tabView.setGravity(Gravity.CENTER);
            tab.setCustomView(tabView);
            tabLayout.addTab(tab, 0);
        }

        // Once the estimated total reaches the screen width the tabs scroll; otherwise the
        // layout's own tab mode is kept.
        if (tabsWidth >= screenWidth)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The last tab holds the first reporter in the list, so it gets the selected background
        // and primary text colour up front.
        TextViewBold firstTab = (TextViewBold)tabLayout.getTabAt(tabLayout.getTabCount() - 1).getCustomView();
        if(firstTab != null) {
            firstTab.setBackgroundResource(R.drawable.tab_back_selected2);
            //noinspection deprecation
            firstTab.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the plain style: no background and accent text colour.
                if (tab.getCustomView() != null) {
                    TextViewBold unSelected = (TextViewBold)tab.getCustomView();
                    unSelected.setBackgroundResource(0);
                    //noinspection deprecation
                    unSelected.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With three reporters A, B, C the tabs read C, B, A, so selecting position 0
                // gives index 3 - 0 - 1 = 2, which is C.
                loadArticles(categories.get(categories.size() - tab.getPosition() - 1));
                if (tab.getCustomView() != null) {
                    TextViewBold selected = (TextViewBold)tab.getCustomView();
                    selected.setBackgroundResource(R.drawable.tab_back_selected2);
                    //noinspection deprecation
                    selected.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        tabLayout.setSelected(true);

       // Posted so it runs after layout, when the tab strip's width is known; it then scrolls by
       // that width and selects the last tab, the one holding the first reporter.
       tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.scrollTo(tabLayout.getWidth(), 0);
                if (tabLayout.getTabAt(tabLayout.getTabCount() - 1) != null)
                    tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
            }
        });

    }

    /**
     * Appends the selected reporter's next page. With pageCount 3 and currentPage 3, 3 + 1 > 3, so
     * the footer is stopped and no request is sent.
     */
    private void loadNextArticles(){

        if (currentPage + 1 > pageCount){
            articlesAdapter.stopMore();
            return;
        }

        // Uses the same reversed position mapping as the tab listener. currentPage only advances
        // on a non-null page; a failed page stops the footer's loading until a refresh.
        articlesTask = (FetchArticlesTask) new FetchArticlesTask(getActivity(),
                categories.get(categories.size() - 1 - tabLayout.getSelectedTabPosition()),
                currentPage + 1) {
            @Override
            protected void onPostExecute(PageResult articlesPage) {
                super.onPostExecute(articlesPage);
                if (articlesPage != null){
                    articlesAdapter.addAll(articlesPage.getItems());
                    articlesAdapter.notifyDataSetChanged();
                    currentPage++;
                }
                if (articlesPage == null && !isCancelled())
                    articlesAdapter.stopMore();
            }
        }.execute();
    }

    public static ArticlesFragment newInstance() {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards the id to the attached Listener; does nothing while listener is null, as it is
     * after onDetach.
     */
    private void openArticle(int id){
        if (listener != null)
            listener.openArticle(id);
    }

    /**
     * Shows page 1 of a reporter's articles and sets the header to that reporter. pageCount keeps
     * its old value here until the new first page replaces it.
     */
    private void loadArticles(final Author author){
        currentPage = 1;
        // The earlier reporter's or page's fetch must not add its late result to this list.
        if (articlesTask != null)
            articlesTask.cancel(true);
        // Offline, the reporter's stored articles are read with the argument "20" and the footer
        // is stopped, because no further pages are fetched.
        if (!CommonUtils.isNetworkAvailable(getContext())) {
            articlesAdapter.clear();
            articlesAdapter.addAll(DatabaseHelper.getInstance(getContext()).getArticlesByReporter(author, "20"));
            articlesAdapter.notifyDataSetChanged();
            if (articlesAdapter.getCount() == 0)
                articlesList.showEmpty();

            // reporterName is only assigned in ReporterViewFactory.onBindView, so the name is set from a
            // posted runnable rather than directly here.
            articlesList.post(new Runnable() {
                @Override
                public void run() {
                    reporterName.setText(author.getName());
                }
            });

            articlesAdapter.stopMore();
            return;
        }

        articlesTask =  (FetchArticlesTask) new FetchArticlesTask(getActivity(), author, 1){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (isDetached())
                    return;

                // Empties the list and shows the progress view before the request goes out; the
                // header is reset to the gray logo and a blank name only once it has been bound.
                articlesAdapter.clear();
                articlesAdapter.notifyDataSetChanged();
                articlesList.showProgress();

                if (reporterImage != null){
                    reporterImage.setImageResource(R.drawable.logo_afaq_gray);
                    reporterName.setText("");
                }
            }

            @Override
            protected void onPostExecute(PageResult articlesPage) {
                super.onPostExecute(articlesPage);

                // A cancelled or detached load leaves the list to whatever replaced it.
                if (isDetached() || isCancelled())
                    return;

                if (articlesPage != null) {
                    articlesAdapter.addAll(articlesPage.getItems());
                    // pageCount comes only from the first page; a count of 1 means there is
                    // nothing more to load, so the footer stops at once.
                    pageCount = articlesPage.getPageCount();
                    articlesAdapter.notifyDataSetChanged();
                    if (pageCount == 1)
                        articlesAdapter.stopMore();
                    if (articlesAdapter.getCount() == 0)
                        articlesList.showEmpty();
                }else{
                    // A null page means the fetch failed; the error view offers the retry handler
                    // set in onCreateView.
                    articlesList.showError();
                }

                // The header name and image are set whether or not the page arrived.
                reporterName.setText(author.getName());
                imageLoader.displayImage(author.getImage(), reporterImage);
            }
        }.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the first attach assigns the listener. onDetach clears it again, so a later attach
        // reassigns it.
        if (listener == null) {
            if (context instanceof Listener) {
                listener = (Listener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnArticleClicked");
            }
        }

    }

    /**
     * Caches the database, the network state, density and the shared image loader for
     * onCreateView, setupTabs and the fetch callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(getClass().getSimpleName());
        database = DatabaseHelper.getInstance(getContext());
        networkAvailable = CommonUtils.isNetworkAvailable(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_articles, container, false);
        articlesList = view.findViewById(R.id.list);

        articles = new ArrayList<>();
        articlesAdapter = new ArticleAdapter(getActivity(), articles);
        articlesList.setAdapter(articlesAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        articlesList.setLayoutManager(layoutManager);
        articlesList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts a 4dp gap above each row; at density 2 that is 8 pixels.
                outRect.top = (int) (density * 4);
            }
        });

        articlesAdapter.setOnItemClickListener(new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int i) {
                // openArticle runs on every click, but the showed flag, its database record and
                // the view-count request happen only on the first click of an article.
                openArticle(articlesAdapter.getItem(i).getId());
                if (articlesAdapter.getItem(i).isShowed())
                    return;

                articlesAdapter.getItem(i).setShowed(true);
                database.markShowed(articlesAdapter.getItem(i).getId(), 1);

                // The returned count updates the article that was clicked, wherever the list has
                // moved it since.
                final Article clicked = articlesAdapter.getItem(i);
                new ViewCountTask(getActivity(), articlesAdapter.getItem(i).getId(), "article") {
                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);
                        if (integer != null)
                            if (!isDetached()) {
                                clicked.setViewCount(integer);
                        }
                    }
                }.execute();
            }
        });

        // When the adapter's footer asks for more, the next page of the selected reporter is
        // fetched.
        articlesAdapter.setMore(R.layout.load_footer, new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextArticles();
            }
        });

        // Swipe refresh and retry both reload the selected reporter from page 1; with no reporters
        // they only hide the refresh spinner.
        articlesList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (categories != null && categories.size() > 0)
                    loadArticles(categories.get(categories.size() - tabLayout.getSelectedTabPosition() - 1));
                else
                    articlesList.getSwipeToRefresh().setRefreshing(false);
            }
        });

        articlesList.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categories != null && categories.size() > 0)
                    loadArticles(categories.get(categories.size() - 1 - tabLayout.getSelectedTabPosition()));
                else
                    articlesList.getSwipeToRefresh().setRefreshing(false);
            }
        });

        // Adds the reporter header as the list's first row, ahead of any article.
        articlesAdapter.addHeader(new ReporterViewFactory());

        // networkAvailable is sampled once in onCreate. Online, fetched reporters replace the stored
        // ones. If the fetch returns null, the stored reporters are used instead.
        if (networkAvailable) {
            categoriesTask = (FetchReportersTask) new FetchReportersTask(getActivity()){
                @Override
                protected void onPostExecute(List<Author> categoriesList) {
                    super.onPostExecute(categoriesList);

                    // onDetach cancels this task, so the callback must not touch views after the
                    // fragment's views are gone.
                    if (isCancelled() || isDetached())
                        return;

                    if (categoriesList != null) {
                        database.replaceReporters(categoriesList);
                        categories = categoriesList;
                    }else{
                        categories = database.getReporters();
                    }

                    setupTabs(view);

                    // Loads the first reporter, the one whose tab setupTabs styled as selected.
                    if (categories != null && categories.size() > 0)
                        loadArticles(categories.get(0));
                }
            }.execute();
        }else {
            // Offline, stored reporters build the tabs, the first one is loaded from the database
            // and the footer is stopped right away.
            categories = database.getReporters();
            setupTabs(view);

            CommonUtils.showNoInternetToast(getContext());
            articlesAdapter.stopMore();

            if (categories != null && categories.size() > 0)
                loadArticles(categories.get(0));
        }

        return view;
    }

    /**
     * Drops the listener and cancels any running reporter or article fetch.
     */
    @Override
    public void onDetach() {
        listener = null;
        if (categoriesTask != null)
            categoriesTask.cancel(true);
        if (articlesTask != null)
            articlesTask.cancel(true);
        super.onDetach();
    }

    /**
     * Builds the reporter header. onCreateView inflates article_reporter, and onBindView stores its name and image
     * views for later updates.
     */
    class ReporterViewFactory implements com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.ItemView{
        @Override
        public View onCreateView(ViewGroup parent) {
            // Keeps the inflated header in reporterView.
            reporterView = getLayoutInflater().inflate(R.layout.article_reporter, parent, false);
            return reporterView;
        }

        @Override
        public void onBindView(View headerView) {
            reporterName = headerView.findViewById(R.id.name);
            reporterImage = headerView.findViewById(R.id.image);
        }
    }
}
