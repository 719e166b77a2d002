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

/**
 * Breaking-news list. Content is always read from DatabaseHelper, while the network fetch decides
 * whether the list is refreshed.
 */
public class VideosFragment extends Fragment {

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
     * currentPage starts at 0, so the request is for page 1. It becomes 1 only after a non-null
     * result.
     */
    private void loadFirstPage(){

        currentPage = 0;
        videosAdapter.E();

        videosTask = (FetchBreakingTask) new FetchBreakingTask(i(), currentPage + 1){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                videosList.i();
            }

            @Override
            protected void onPostExecute(PageResult videosPage) {
                super.onPostExecute(videosPage);

                if (Y())
                    return;

                if (videosPage != null){
                    // The returned page only signals success; the shown items come from the
                    // database. They are read before markBreakingNewsShown, so the query sees the
                    // flags as they were before this load.
                    videosAdapter.B(database.getBreakingNews());
                    database.markBreakingNewsShown();
                    videosAdapter.j();
                    if (videosAdapter.G() == 0)
                        videosList.g();
                    currentPage++;
                }

            }
        }.execute();
    }

    public static VideosFragment newInstance() {
        VideosFragment fragment = new VideosFragment();
        Bundle args = new Bundle();
        fragment.w1(args);
        return fragment;
    }


    @Override
    public void l0(Context context) {
        super.l0(context);

        if (listener == null) {
            if (context instanceof Listener) {
                listener = (Listener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnArticleClicked");
            }
        }
    }


    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
        CommonUtils.logScreen(getClass().getSimpleName());
        database = DatabaseHelper.getInstance(q());
        density = q().getResources().getDisplayMetrics().density;
    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        videosList = view.findViewById(R.id.list);

        TextViewBold categoryName = view.findViewById(R.id.cat_name);
        categoryName.setText("الاخبار العاجلة");

        videosAdapter = new BreakingAdapter(i(), new ArrayList<>());
        videosList.setAdapter(videosAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(q());

        videosList.setLayoutManager(layoutManager);

        videosList.a(new RecyclerView.o() {
            @Override
            public void e(Rect outRect, View view, RecyclerView parent, RecyclerView.b0 state) {
                super.e(outRect, view, parent, state);
                outRect.top = (int) (density * 4);
            }
        });

        videosList.setProgressView(R.layout.loading_view);

        videosList.setRefreshListener(new SwipeRefreshLayout.j() {
            @Override
            public void a() {
                loadFirstPage();
            }
        });

        videosList.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

         // Offline, the stored breaking news is shown as is and is not marked shown.
         if (CommonUtils.isNetworkAvailable(q())) {
            loadFirstPage();
        }else {
             videosAdapter.B(database.getBreakingNews());
             videosAdapter.j();
             if (videosAdapter.G() == 0)
                 videosList.g();
        }

        return view;
    }

    /**
     * Cancels the pending fetch so onPostExecute does not update the list after teardown.
     */
    @Override
    public void w0() {
        listener = null;
        if (videosTask != null)
            videosTask.cancel(true);
        super.w0();
    }
}
