/*
 * Shows one list of breaking news items with swipe refresh and retry. Online, loadFirstPage
 * requests page 1 through FetchBreakingTask. When a page comes back, the list is refilled from the
 * database's stored breaking news and those notifications are reset, while a null page shows the
 * error view. Offline, onCreateView shows the stored items directly with no request, and
 * videosTask holds the running fetch so onDetach can cancel it.
 */
package com.ixnolio.afaq.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.tasks.FetchBreakingTask;
import com.ixnolio.afaq.adapters.BreakingAdapter;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.views.TextViewBold;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

public class VideosFragment extends Fragment {

    /**
     * currentPage becomes 1 after a successful first page; pageCount keeps its starting value
     * here.
     */
    private int currentPage = 1;
    private int pageCount = 1;

    private Listener listener;
    private FetchBreakingTask videosTask;
    private float density;
    private DatabaseHelper database;
    private EasyRecyclerView videosList;
    private BreakingAdapter videosAdapter;

    public VideosFragment() {
    }

    /**
     * Clears the list at once, then fetches page currentPage + 1, which is 1 because currentPage
     * was just set to 0.
     */
    private void loadFirstPage(){

        currentPage = 0;
        videosAdapter.clear();

        videosTask = (FetchBreakingTask) new FetchBreakingTask(getActivity(), currentPage + 1){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                videosList.showProgress();
            }

            @Override
            protected void onPostExecute(PageResult videosPage) {
                super.onPostExecute(videosPage);

                if (isDetached())
                    return;

                // The page is only checked for null; the rows come from
                // DatabaseHelper.getBreakingNews, and the breaking-news notifications are reset
                // after the rows are added.
                if (videosPage != null){
                    videosAdapter.addAll(database.getBreakingNews());
                    database.resetBreakingNewsNotifications();
                    videosAdapter.notifyDataSetChanged();
                    if (videosAdapter.getCount() == 0)
                        videosList.showEmpty();
                    currentPage++;
                }
                else videosList.showError();

            }
        }.execute();
    }

    public static VideosFragment newInstance() {
        VideosFragment fragment = new VideosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Requires the host context to implement Listener and throws otherwise; onDetach clears it, so
     * a later attach assigns it again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (listener == null) {
            if (context instanceof Listener) {
                listener = (Listener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnArticleClicked");
            }
        }
    }


    /**
     * Caches the database and density for onCreateView and loadFirstPage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(getClass().getSimpleName());
        database = DatabaseHelper.getInstance(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        videosList = view.findViewById(R.id.list);

        TextViewBold categoryName = view.findViewById(R.id.cat_name);
        // Fixed heading text above the list.
        categoryName.setText("الاخبار العاجلة");

        videosAdapter = new BreakingAdapter(getActivity(), new ArrayList<>());
        videosList.setAdapter(videosAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        videosList.setLayoutManager(layoutManager);

        videosList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts a 4dp gap above each row, e.g. 12 pixels at density 3.
                outRect.top = (int) (density * 4);
            }
        });

        videosList.setProgressView(R.layout.loading_view);

        // Refresh and retry both restart from page 1, clearing the current rows first.
        videosList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        videosList.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

         // The network is checked each time the view is created; offline, the stored items are
         // shown, and the empty view appears if there are none.
         if (CommonUtils.isNetworkAvailable(getContext())) {
            loadFirstPage();
        }else {
             videosAdapter.addAll(database.getBreakingNews());
             videosAdapter.notifyDataSetChanged();
             if (videosAdapter.getCount() == 0)
                 videosList.showEmpty();
        }

        return view;
    }

    /**
     * Drops the listener and cancels a running fetch.
     */
    @Override
    public void onDetach() {
        listener = null;
        if (videosTask != null)
            videosTask.cancel(true);
        super.onDetach();
    }
}
