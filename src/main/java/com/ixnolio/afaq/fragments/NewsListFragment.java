/*
 * Shows the videos matching a search text as a paged list that grows as the footer is reached.
 * newInstance stores the text in the arguments, onCreate reads it back, and onCreateView builds
 * the list, registers the retry, refresh, load-more and click listeners, then calls loadFirstPage.
 * Page 1 clears the list and records totalPages, and loadNextPage appends the page after
 * currentPage until totalPages is reached. Both loaders share pageTask, which onDetach cancels.
 * Clicking an item opens it and, if it is not yet marked viewed, requests a fresh view count.
 */
package com.ixnolio.afaq.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.VideosLoader;
import com.ixnolio.afaq.activities.VideoShowActivity;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Video2;
import com.ixnolio.afaq.adapters.VideoAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Create it through newInstance; without arguments searchText stays null and is passed to
 * VideosLoader as it is.
 */
public class NewsListFragment extends Fragment {

    /**
     * Built over items in onCreateView; page 1 is added through adapter.addAll, while later pages
     * are appended to items directly and then shown with notifyDataSetChanged.
     */
    private VideoAdapter adapter;
    private List<Video2> items;
    private String searchText;

    private DatabaseHelper database;
    /**
     * Set from each page-1 result; it starts at 1, so until a result arrives the load-more check 2
     * <= 1 fails and the footer stops.
     */
    private int totalPages = 1;
    /**
     * Number of the last page shown; reset to 1 whenever page 1 is requested and advanced only by
     * a successful next page.
     */
    private int currentPage = 1;
    private EasyRecyclerView recyclerView;
    /**
     * Holds only the most recent page request, and onDetach cancels only this one.
     */
    private VideosLoader pageTask;

    public NewsListFragment() {
    }

    /**
     * Reloads the list from page 1 for searchText; called at view creation, on first visibility
     * while no task exists, on retry and on pull-to-refresh.
     */
    private void loadFirstPage() {
        // A next page still loading must not append to the list this load restarts.
        if (pageTask != null)
            pageTask.cancel(true);
        pageTask = new VideosLoader(getActivity(), 1,searchText) {
            @Override
            protected void onPostExecute(PageResult result) {
                super.onPostExecute(result);
                // Once detached, the result is dropped and no view is touched.
                if (isDetached())
                    return;

                if (result != null) {
                    // onPreExecute has already cleared the adapter, so this leaves exactly the
                    // items of page 1.
                    adapter.addAll(result.getItems());
                    totalPages = result.getTotalPages();
                    adapter.notifyDataSetChanged();
                    // The empty view appears only when page 1 itself came back with no items, not
                    // when the request failed.
                    if (adapter.getCount() == 0) {
                        recyclerView.showEmpty();
                    }
                } else {
                    // A null result counts as a failure and shows the error view, whose retry
                    // click calls loadFirstPage again.
                    recyclerView.showError();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clearing and resetting currentPage before the request starts means a refresh
                // begins from an empty list and page 1 even if the request then fails.
                adapter.clear();
                currentPage = 1;
                adapter.notifyDataSetChanged();
                recyclerView.showProgress();
            }
        };
        pageTask.execute();

    }

    private void loadNextPage() {
        // With no connection, no request is made and the footer gets stopMore(), the same call used when
        // no pages remain.
        if (CommonUtils.isNetworkAvailable(getContext())) {
            // Asks for the page after currentPage with the same search text, and replaces pageTask
            // so that onDetach cancels this request.
            pageTask = new VideosLoader(getActivity(), currentPage + 1,searchText) {
                @Override
                protected void onPostExecute(PageResult result) {
                    super.onPostExecute(result);
                    if (isDetached())
                        return;

                    if (result != null) {
                        items.addAll(result.getItems());
                        adapter.notifyDataSetChanged();
                        // This only advances after a non-null result, so a failed page is not
                        // counted. For example, currentPage 2 requests page
                        // 3 and becomes 3 only when that page arrives.
                        currentPage++;
                    }
                    // A failed page stops the footer's loading; a refresh asks for the pages again.
                    if (result == null)
                        adapter.stopMore();
                }
            };
            pageTask.execute();
        } else {
            adapter.stopMore();
            CommonUtils.showNetworkErrorToast(getContext());
        }
    }

    /**
     * The search text goes into the arguments so that onCreate reads it back, including when the
     * fragment is recreated.
     */
    public static NewsListFragment newInstance(String searchText) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putString("TEXT", searchText);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // onCreateView already starts a load, so this only fires while no task has been created yet.
            if (pageTask == null && adapter != null) {
                loadFirstPage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only in the link branch of the click handler, to record the video as shown.
        database = DatabaseHelper.getInstance(getContext());

        if (getArguments() != null) {
            searchText = getArguments().getString("TEXT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_main_news, container, false);

        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.list);
        // Each call makes a new items list and adapter and ends with loadFirstPage, so a recreated
        // view reloads from page 1.
        items = new ArrayList<>();
        adapter = new VideoAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), manager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);


        // Retry on the error view restarts from page 1 rather than retrying a failed next page.
        recyclerView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        adapter.setMore(R.layout.load_footer, new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // With totalPages 3, currentPage 2 loads page 3; at currentPage 3 the check 4 <= 3
                // fails and stopMore() is called instead.
                if ((currentPage + 1) <= totalPages)
                    loadNextPage();
                else
                    adapter.stopMore();
            }
        });

        // Pull-to-refresh also goes through loadFirstPage, which first cancels any pending next
        // page.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });


        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {

                // A video with a file name plays in VideoShowActivity; otherwise a non-empty link
                // opens through openYoutubeActivity; with neither, a toast is shown.
                final Video2 video = adapter.getItem(position);

                if (video.getFileName() != null) {

                    Intent intent=new Intent(getContext(),VideoShowActivity.class);
                    // The URL is the fixed upload path followed by the file name, passed under the
                    // key URL.
                    intent.putExtra("URL","https://media.example//static/uploads/videos/"+video.getFileName());
                    getActivity().startActivity(intent);

                    // The video opens on every click, but the view count request runs only while
                    // this Video2 is not yet marked viewed, and the flag is set before the request
                    // starts.
                    if (video.isViewed()) return;
                    video.setViewed(true);


                    // This task is not stored in pageTask, so onDetach never cancels it; its callback
                    // checks isDetached() before touching the video.
                    new ViewCountTask(getActivity(), adapter.getItem(position).getId(), "video") {
                        @Override
                        protected void onPostExecute(Integer viewCount) {
                            super.onPostExecute(viewCount);
                            if (viewCount != null && !isDetached()) {
                                video.setViewCount(viewCount);
                            }
                        }
                    }.execute();


                } else if (video.getLink() != null && !video.getLink().isEmpty()) {

                    CommonUtils.openYoutubeActivity(getContext(), video.getLink());
                    // Same rule as the file-name branch; here markShowed also runs only when the
                    // video was not yet marked viewed.
                    if (video.isViewed()) return;
                    video.setViewed(true);

                    database.markShowed(video.getId(), 2);


                    new ViewCountTask(getActivity(), adapter.getItem(position).getId(), "video") {
                        @Override
                        protected void onPostExecute(Integer viewCount) {
                            super.onPostExecute(viewCount);
                            if (viewCount != null && !isDetached()) {
                                video.setViewCount(viewCount);
                            }
                        }
                    }.execute();


                } else {
                    Toast.makeText(getContext(), "لا يمكن تشغيل الفديو!"
                            , Toast.LENGTH_LONG).show();
                }
            }
        });


        // Called last, once adapter and recyclerView exist, since onPreExecute clears the adapter
        // and shows progress on the list.
        loadFirstPage();
        return rootView;
    }

    @Override
    public void onDetach() {
        // Only the task held in pageTask is cancelled; the view count tasks keep running.
        if (pageTask != null)
            pageTask.cancel(true);
        super.onDetach();
    }
}
