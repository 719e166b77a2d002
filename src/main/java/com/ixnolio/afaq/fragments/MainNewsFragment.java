package com.ixnolio.afaq.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.PostListTask;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.News;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.adapters.NewsAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

/**
 * Paged list of News for queryText. The host context must implement Listener, or onAttach throws.
 * Page numbers start at 1, and loadNextPage never requests a page beyond pageCount.
 */
public class MainNewsFragment extends Fragment{
    private Listener articleClickListener;
    private EasyRecyclerView recyclerView;
    private NewsAdapter adapter;
    private String queryText;
    private int currentPage=1,pageCount=1;
    private PostListTask loadTask;
    private float density;
    private DatabaseHelper database;

    /**
     * Restarts paging from page 1. The first view creation, pull-to-refresh and the retry button
     * all call this.
     */
    private void loadFirstPage()
    {
        currentPage=1;
        // A next page still loading must not append to the list this load restarts.
        if (loadTask!=null)
            loadTask.cancel(true);
        // The task is kept in loadTask so that onDetach() cancels whichever request was started last.
        loadTask=new PostListTask(getActivity(),1,queryText){
            @Override
            protected void onPostExecute(@Nullable PageResult pageResult) {
                super.onPostExecute(pageResult);
                // When isDetached() is true the result is dropped and neither adapter nor recyclerView is
                // touched.
                if (isDetached())
                    return;
                if (pageResult!=null){
                    adapter.addAll(pageResult.getItems());
                    // pageCount is set only from a first-page result, and loadNextPage checks
                    // against it.
                    pageCount=pageResult.getPageCount();
                    adapter.notifyDataSetChanged();
                    // With a single page there is nothing more to fetch, so this makes the same
                    // stopMore() call loadNextPage makes when no page is left.
                    if (pageCount == 1)
                        adapter.stopMore();
                    // Checked after the items are added, so getCount() includes this page.
                    if (adapter.getCount() == 0)
                        recyclerView.showEmpty();
                }
                else recyclerView.showError();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (adapter!=null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.showProgress();
                }
            }
        };

        loadTask.execute();
    }

    /**
     * Fetches currentPage+1 only while it is within pageCount. For example, currentPage 2 with
     * pageCount 3 fetches page 3, but with pageCount 2 it calls stopMore().
     */
    private void loadNextPage(){
        if (currentPage+1<=pageCount){
            loadTask=new PostListTask(getActivity(),currentPage+1,queryText){
                @Override
                protected void onPostExecute(@Nullable PageResult pageResult) {
                    super.onPostExecute(pageResult);
                    if (isDetached())
                        return;
                    if (pageResult!=null){
                        adapter.addAll(pageResult.getItems());
                        adapter.notifyDataSetChanged();
                        // currentPage advances only on a non-null result, so a failed page is
                        // not counted; it stops the footer's loading until a refresh.
                        currentPage++;
                    }
                    if (pageResult==null)
                        adapter.stopMore();
                }
            };
            loadTask.execute();
        }else {
            adapter.stopMore();
        }
    }


    public static MainNewsFragment newInstance(String param1) {
        MainNewsFragment fragment = new MainNewsFragment();
        Bundle args = new Bundle();
        // onCreate reads the query back from this same "TEXT" key.
        args.putString("TEXT", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

            // The listener is taken only once. A context that is not a Listener makes the attach
            // fail with a RuntimeException.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(getClass().getSimpleName());
        if (getArguments() != null) {
            queryText = getArguments().getString("TEXT");
        }
        database=DatabaseHelper.getInstance(getContext());
        density=getContext().getResources().getDisplayMetrics().density;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_main_news, container, false);
        recyclerView = view.findViewById(R.id.list);
        adapter=new NewsAdapter(getActivity(),new ArrayList<News>());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Runs on every click, before the isShowed() check, so it fires again for items already
                // handled.
                articleClickListener.openPost(adapter.getItem(position).getId());
// open article
                 if (adapter.getItem(position).isShowed())
                    return;
                // The steps below are skipped when isShowed() is true for the item. setShowed(true) is set before
                // the database write and the count request.
                adapter.getItem(position).setShowed(true);
                database.markShowed(adapter.getItem(position).getId(),1);
                // A refresh may clear the list before the count returns, so the item is kept.
                final News clicked = adapter.getItem(position);
                new ViewCountTask(getActivity(), adapter.getItem(position).getId(), "content"){
                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);
                        // A null count is ignored, and the count is written only while isDetached() is
                        // false.
                        if (integer!=null)
                            if (!isDetached())
                            clicked.setViewCount(integer);
                    }
                }.execute();
            }
        });

        adapter.setMore(R.layout.load_footer,new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        recyclerView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
        // Loading starts as soon as the view exists, unlike VideoReportFragment, which waits for
        // the visibility hint.
        loadFirstPage();
        return view;
    }

    @Override
    public void onDetach() {
        articleClickListener = null;
        if (loadTask!=null){
            loadTask.cancel(true);
        }
        super.onDetach();
    }

}
