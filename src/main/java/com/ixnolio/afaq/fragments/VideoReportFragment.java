/*
 * Lists video reports for the query text page by page, loading the first page lazily once the tab
 * is visible. loadFirstPage clears the list, fetches page 1 and records pageCount. loadNextPage,
 * driven by the adapter's load-more footer, appends later pages and advances currentPage. loadTask
 * also marks whether a first load was started: setUserVisibleHint and onCreateView each load only
 * while it is null. Whichever of them runs with the hint true and the view built starts the load.
 * Tapping an item opens playback and reports a view count at most once per item, and onDetach
 * cancels the last task started.
 */
package com.ixnolio.afaq.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.ReportsLoader;
import com.ixnolio.afaq.activities.VideoShowActivity;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Video;
import com.ixnolio.afaq.adapters.MediaAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

/**
 * video reports fragment
 */
public class VideoReportFragment extends Fragment {
    private EasyRecyclerView recyclerView;
    private MediaAdapter adapter;
    private int currentPage=1,pageCount=1;
    private ReportsLoader loadTask;
    private float density;
    private DatabaseHelper database;
    private Listener articleClickListener;

    private String queryText;

    private void loadFirstPage(){
        // Cancelling first keeps an earlier pending page from appending after the list has been
        // cleared for page 1.
        if (loadTask!=null) loadTask.cancel(true);
        currentPage=1;
        loadTask=new ReportsLoader(getActivity(),1,queryText){
            @Override
            protected void onPostExecute(@Nullable PageResult pageResult) {
                super.onPostExecute(pageResult);
                if (isDetached())
                    return;
                if (pageResult!=null){
                    adapter.addAll(pageResult.getItems());
                    // pageCount is taken only from page 1; later pages never update it.
                    pageCount=pageResult.getPageCount();
                    adapter.notifyDataSetChanged();
                    // A single page means stopMore() is called at once, the same call loadNextPage makes
                    // when no page is left.
                    if (pageCount==1)
                        adapter.stopMore();
                    if (adapter.getCount()==0)
                        recyclerView.showEmpty();
                }
                else recyclerView.showError();
            }

            // adapter is not null-checked here. Every caller runs only once onCreateView has
            // assigned it: the hint check requires it, and the listeners are registered
            // afterwards.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                adapter.clear();
                adapter.notifyDataSetChanged();
                recyclerView.showProgress();
            }
        };
       loadTask.execute();
    }

    private void loadNextPage(){
        // Fetches currentPage+1 only while it is within pageCount. For example, currentPage 1 with
        // pageCount 1 goes straight to stopMore().
        if (currentPage+1<=pageCount){
            // Overwriting loadTask means onDetach cancels only this latest request. It also keeps
            // loadTask non-null, so the visibility hint never reloads page 1.
            loadTask=new ReportsLoader(getActivity(),currentPage+1,queryText){
                @Override
                protected void onPostExecute(@Nullable PageResult pageResult) {
                    super.onPostExecute(pageResult);
                    if (isDetached())
                        return;
                    // A null result changes neither the list nor currentPage.
                    if (pageResult!=null){
                        adapter.addAll(pageResult.getItems());
                        adapter.notifyDataSetChanged();
                        // For example, after page 2 arrives currentPage goes from 1 to 2, and the
                        // next footer call asks for page 3.
                        currentPage++;
                    }
                }
            };
            loadTask.execute();
        }else {
            adapter.stopMore();
        }
    }

    public static VideoReportFragment newInstance(String param1) {
        VideoReportFragment fragment = new VideoReportFragment();
        Bundle args = new Bundle();
        args.putString("TEXT", param1);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * This hint, or onCreateView when the hint came before the view, triggers the first page.
     * Refresh, retry and the footer handle later loads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // load only the first time the tab becomes visible
        if (isVisibleToUser && loadTask == null && adapter != null) {
            loadFirstPage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener makes attaching fail with a RuntimeException.
        if (articleClickListener == null) {
            if (context instanceof Listener) {
                articleClickListener = (Listener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnArticleClicked");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(getClass().getSimpleName());
        if (getArguments()!=null){
            queryText=getArguments().getString("TEXT");
        }
        // database is used only by the getDescription() playback path.
        database=DatabaseHelper.getInstance(getContext());
        // density sizes the 4 dp gap added above each item.
        density=getContext().getResources().getDisplayMetrics().density;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is shared with MainNewsFragment; it must contain an EasyRecyclerView with id
        // list.
        View view = inflater.inflate(R.layout.fragment_main_news, container, false);
        recyclerView = view.findViewById(R.id.list);
        adapter=new MediaAdapter(getActivity(),new ArrayList<Video>());
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decoration=new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Truncated to whole pixels, for example density 1.5 gives 6 px and density 2.75
                // gives 11 px.
                outRect.top=(int)(density*4);
            }
        };
        recyclerView.addItemDecoration(decoration);
        adapter.setOnItemClickListener(new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // There are two playback paths. A non-null getSlug() opens VideoShowActivity with a URL
                // built from it. Otherwise a non-empty getDescription() goes to openYoutubeActivity, and
                // anything else shows a toast.
                Video video=adapter.getItem(position);

               if (video.getSlug()!=null){
                   Intent intent=new Intent(getContext(), VideoShowActivity.class);
                   // The slug is appended to a fixed base path and passed under the "URL" extra.
                   intent.putExtra("URL","https://reports-host.example//static/uploads/reports/" +video.getSlug());
                   // The activity starts before the isShowed() check, so the video opens on every click
                   // while the count request is sent only once setShowed(true) is not yet set.
                   getActivity().startActivity(intent);

                   if (adapter.getItem(position).isShowed())
                       return;
                   // The flag is set before the request is sent, so a second tap during the
                   // request does not send another one.
                   adapter.getItem(position).setShowed(true);

                   // This path sends the count request without calling database.markShowed, unlike the getDescription()
                   // path below.
                   new ViewCountTask(getActivity(), adapter.getItem(position).getId(), "report") {
                       @Override
                       protected void onPostExecute(Integer integer) {
                           super.onPostExecute(integer);
                           // The count is written back to the tapped item only when integer and
                           // adapter are non-null.
                           if (integer != null && adapter != null)
                               video.setViewCount(integer);

                       }
                   }.execute();
               }
               else {
                   // Both a null and an empty getDescription() fall through to the toast.
                   if (video.getDescription()!=null&&!video.getDescription().isEmpty()){
                       // The description string itself is what is passed to the player helper.
                       CommonUtils.openYoutubeActivity(getContext(),video.getDescription());
                       if (adapter.getItem(position).isShowed())
                           return;
                       adapter.getItem(position).setShowed(true);
                       database.markShowed(video.getId(),3);
                       new ViewCountTask(getActivity(), adapter.getItem(position).getId(), "report") {
                           @Override
                           protected void onPostExecute(Integer integer) {
                               super.onPostExecute(integer);
                               // The result is written to the captured video object, not looked up
                               // by position, so it lands on the tapped item even if the list has
                               // changed since.
                               if (integer != null && adapter != null)
                                   video.setViewCount(integer);

                           }
                       }.execute();
                   }
                   else Toast.makeText(getContext(),"لا يمكن تشغيل الفديو!", Toast.LENGTH_LONG).show();

               }

            }
        });

        // The footer calls loadNextPage each time the end of the list is reached, until stopMore()
        // is called.
        adapter.setMore(R.layout.load_footer,new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // A pull-to-refresh restarts at page 1, cancelling the running task and clearing the list.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
        // The retry button on the error view restarts at page 1, like refresh.
        recyclerView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
        // Fragment's visibility hint defaults to true, so outside a pager that sets it false this
        // loads right away; inside one, a page that is not yet visible waits for
        // setUserVisibleHint.
        if (getUserVisibleHint() && loadTask == null)
            loadFirstPage();
        return view;
    }

    @Override
    public void onDetach() {
        // Clearing the reference and cancelling the task stop a late result from reaching a
        // fragment that is no longer attached.
        articleClickListener = null;
        if (loadTask!=null){
            loadTask.cancel(true);
        }
        super.onDetach();
    }
}
