/*
 * Shows the videos of one numeric category as a paged list with a title. newInstance stores the id
 * in the arguments; onCreate reads it and, for ids 1, 3 and 4, builds the Section whose name
 * onCreateView puts in the title view. onCreateView then sets up the list and its listeners and
 * calls loadFirstPage, which clears the list and records totalPages, while the load-more footer
 * calls loadNextPage until totalPages is reached. pageTask holds the latest loader, and onDetach
 * cancels it. Clicking an item opens it and, if it is not yet marked viewed, requests a fresh view
 * count.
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
import com.ixnolio.afaq.model.Section;
import com.ixnolio.afaq.model.Video2;
import com.ixnolio.afaq.adapters.VideoAdapter;
import com.ixnolio.afaq.views.TextViewBold;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged video list for one numeric category id, with a title taken from the Section built in onCreate.
 */
public class VideosFragment4 extends Fragment {

    private VideoAdapter adapter;
    private List<Video2> items;
    /**
     * Null when there are no arguments or the id has no Section; the title view is then left as
     * inflated.
     */
    private Section category;
    /**
     * Sent with every page request; stays 0 when the fragment has no arguments.
     */
    private int categoryId;

    private DatabaseHelper database;
    /**
     * Starts at 1, so the footer stops until page 1 reports the real count.
     */
    private int totalPages = 1;
    /**
     * Last page shown; set back to 1 by each page-1 request.
     */
    private int currentPage = 1;
    private EasyRecyclerView recyclerView;
    /**
     * Overwritten by every loadFirstPage and loadNextPage call, so onDetach cancels only the
     * latest request.
     */
    private VideosLoader pageTask;

    public VideosFragment4() {
    }

    /**
     * Unlike loadNextPage, this checks for no connection first; a null result shows the error
     * view.
     */
    private void loadFirstPage() {
        pageTask = new VideosLoader(getActivity(), categoryId, 1) {
            @Override
            protected void onPostExecute(PageResult result) {
                super.onPostExecute(result);
                // Once detached, the result is dropped and the views are left alone.
                if (isDetached())
                    return;

                if (result != null) {
                    // Added to a list already cleared in onPreExecute, so only page 1 is shown.
                    adapter.addAll(result.getItems());
                    totalPages = result.getTotalPages();
                    adapter.notifyDataSetChanged();
                    // The empty view appears only when page 1 arrived with no items.
                    if (adapter.getCount() == 0) {
                        recyclerView.showEmpty();
                    }
                } else {
                    // A null result shows the error view, whose retry click reloads page 1.
                    recyclerView.showError();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs before the request, so refresh and retry start from an empty list and page
                // 1.
                adapter.clear();
                currentPage = 1;
                adapter.notifyDataSetChanged();
                recyclerView.showProgress();
            }
        };
        pageTask.execute();

    }

    private void loadNextPage() {
        if (CommonUtils.isNetworkAvailable(getContext())) {
            // categoryId, as in loadFirstPage, since category is null for ids other than 1, 3 and 4.
            pageTask = new VideosLoader(getActivity(), categoryId, currentPage + 1) {
                @Override
                protected void onPostExecute(PageResult result) {
                    super.onPostExecute(result);
                    if (isDetached())
                        return;

                    // Only a non-null page is appended and counted; otherwise currentPage stays,
                    // so the next load-more asks for the same page again.
                    if (result != null) {
                        items.addAll(result.getItems());
                        adapter.notifyDataSetChanged();
                        currentPage++;
                    }
                }
            };
            pageTask.execute();
        } else {
            // Without a connection no request is made, and stopMore ends the footer's loading.
            adapter.stopMore();
            CommonUtils.showNetworkErrorToast(getContext());
        }
    }

    /**
     * The id goes into the arguments so that onCreate reads it back, including after the fragment
     * is recreated.
     */
    public static VideosFragment4 newInstance(int categoryId) {
        VideosFragment4 fragment = new VideosFragment4();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putInt("ID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = DatabaseHelper.getInstance(getContext());

        if (getArguments() != null) {
            // getInt yields 0 when the key is absent, which matches none of the named sections.
            categoryId = getArguments().getInt("ID");
            Section section;
            // Only ids 1, 3 and 4 have a Section; the name given here is what onCreateView shows as the list
            // title.
            if (categoryId == 1) {
                section = new Section(categoryId, "انفوغرافيك", 0);
            } else if (categoryId == 3) {
                section = new Section(categoryId, "فديوات عامة", 0);
            } else if (categoryId == 4) {
                section = new Section(categoryId, "معاً", 0);
            } else {
                // Leaves category null but keeps categoryId, so the list still loads, only without
                // a title.
                return;
            }

            category = section;
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_videos, container, false);

        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.list);
        // The title is set only for ids that got a Section in onCreate.
        if (category != null)
        ((TextViewBold) rootView.findViewById(R.id.cat_name)).setText(category.getName());
        // Each view creation makes a fresh list and adapter and ends by loading page 1.
        items = new ArrayList<>();
        adapter = new VideoAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), manager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);


        // Retry reloads from page 1 rather than the failed page.
        recyclerView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        adapter.setMore(R.layout.load_footer, new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // With totalPages 2, the footer at currentPage 1 loads page 2; at currentPage 2
                // the check 3 <= 2 fails and stopMore() is called.
                if ((currentPage + 1) <= totalPages)
                    loadNextPage();
                else
                    adapter.stopMore();
            }
        });

        // Pull-to-refresh likewise reloads from page 1.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });


        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {

                // File name first, then a non-empty link, else a toast; the playback URL is the
                // fixed upload path plus the file name.
                final Video2 video = adapter.getItem(position);

                if (video.getFileName() != null) {

                    Intent intent=new Intent(getContext(),VideoShowActivity.class);
                    intent.putExtra("URL","https://media.example//static/uploads/videos/"+video.getFileName());
                    getActivity().startActivity(intent);

                    // Opens on every click, but the view count is requested only while this Video2
                    // is not yet marked viewed.
                    if (video.isViewed()) return;
                    video.setViewed(true);


                    // Not stored in pageTask, so onDetach does not cancel it; the isDetached() check guards the
                    // adapter update.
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
                    if (video.isViewed()) return;
                    video.setViewed(true);

                    // Recorded as shown only in the link branch, and only when the video was not
                    // yet marked viewed.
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
        // and shows progress.
        loadFirstPage();
        return rootView;
    }

    @Override
    public void onDetach() {
        // The view count tasks are not held here and keep running.
        if (pageTask != null)
            pageTask.cancel(true);
        super.onDetach();
    }
}
