package com.ixnolio.afaq.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.ixnolio.afaq.model.Section;
import com.ixnolio.afaq.adapters.NewsAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activities that contain this fragment must implement the
 * {@link Listener} interface
 * to handle interaction events.
 * Use the {@link NewsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsFragment extends Fragment {

    private Listener listener;
    private PostListTask loadTask;
    private long todayStartSeconds;
    /**
     * The "ID" argument becomes categoryId in onCreate. Without arguments, categoryId stays 0.
     */
    public static NewsFragment newInstance(int id) {

        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("ID",id);
        fragment.setArguments(args);
        return fragment;
    }

    private ArrayList<Section> items=new ArrayList<>();
    private EasyRecyclerView recyclerView;
    private int page=1;
    private int categoryId=0;
    private int totalPages=1;
    private boolean visibleToUser=false;

    private List<News> newsItems;

    private DatabaseHelper database;

    private NewsAdapter adapter;

    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * Requests page+1. The page counter advances only when a result arrives; a failed request
     * stops the footer's loading until a refresh.
     */
    private void loadMoreNews(){

        loadTask=new PostListTask(getActivity(),new Section(categoryId,"",0),page+1) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(PageResult result) {
                super.onPostExecute(result);

                // onDetach() sets adapter to null and cancels the task. A late result is therefore
                // dropped instead of being applied to a discarded view.
                if (isDetached()){
                    return;
                }
                if (result!=null && adapter!=null) {
                    adapter.addAll(result.getItems());
                    adapter.notifyDataSetChanged();
                    page++;
                }
                if (result==null && adapter!=null)
                    adapter.stopMore();

            }
        };
        loadTask.execute();
    }
                                                                    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // visibleToUser records visibility so that onCreateView can load at once if the tab is already
        // shown. A non-null newsItems means the view exists. An empty adapter means nothing has
        // been loaded yet, so returning to a filled tab does not reload it.
        visibleToUser=isVisibleToUser;

        if (isVisibleToUser && newsItems!=null && adapter.getCount()==0) {
            refreshNews();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("IsLoaded",true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Always restarts from page 1. Online, the adapter is cleared before page 1 arrives. When
     * totalPages is 1, adapter.stopMore() runs, just as the load-more listener does when no further page
     * exists.
     */
    public void refreshNews() {
        page=1;
        // A next page still loading must not append to the list this refresh restarts.
        if (loadTask!=null)
            loadTask.cancel(true);
        if (CommonUtils.isNetworkAvailable(getContext())) {
            loadTask=new PostListTask(getActivity(),new Section(categoryId,"",0),1){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.showProgress();
                }

                @Override
                protected void onPostExecute(PageResult result) {
                    super.onPostExecute(result);

                    if (isDetached()){
                        return;
                    }
                    if (adapter!=null) {
                        if (result!=null) {
                            adapter.addAll(result.getItems());
                            totalPages = result.getTotalPages();


                            adapter.notifyDataSetChanged();
                            if (totalPages == 1) adapter.stopMore();
                            if (adapter.getCount() == 0) recyclerView.showEmpty();
                        }else {
                            recyclerView.showError();
                        }
                    }
                }
            };
            loadTask.execute();

        }else{



            // Offline path: shows up to 100 cached news items for this category in place of the
            // list, then shows the network error toast.
            adapter.clear();
            adapter.addAll(database
                    .getPostsByCategory(new Section(categoryId, "", 0),
                            "100"));
            adapter.stopMore();
            adapter.notifyDataSetChanged();
            if (adapter.getCount()==0) recyclerView.showEmpty();

            CommonUtils.showNetworkErrorToast(getContext());
        }

    }

    public void notifyNewsSelected(int id) {
        listener.openPost(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only once. The host context must implement Listener, or attaching
        // fails with a RuntimeException.
        if (listener == null) {
            if (context instanceof Listener) {
                listener = (Listener) context;
            } else {
                throw new RuntimeException(getParentFragment().toString()
                        + " must implement mainFragmentInteracted");
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database= DatabaseHelper.getInstance(getContext());

        if (getArguments()!=null){
            categoryId=getArguments().getInt("ID");
        }
        // Start of the current local day in epoch seconds. Milliseconds are not reset, but
        // dividing by 1000 drops them. For example, 14:30:12.345 becomes 00:00:00.345, which is
        // midnight's seconds.
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        todayStartSeconds=calendar.getTimeInMillis()/1000;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_main_news,
                container,
                false);

        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                refreshNews();
            }
        });
        newsItems=new ArrayList<>();
        adapter=new NewsAdapter(getActivity(),newsItems);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // The listener is told about every tap. The showed flag, the database mark and the
                // view count request happen only on an item's first tap.
                notifyNewsSelected( adapter.getItem(position).getId() );

                if (adapter.getItem(position).isShowed())return;

                adapter.getItem(position).setShowed(true);

                database.markShowed(adapter.getItem(position).getId(),0);
                final News clicked = adapter.getItem(position);
                new ViewCountTask(getActivity(),
                        adapter.getItem(position).getId(),
                        "content") {
                    @Override
                    protected void onPostExecute(Integer viewCount) {
                        super.onPostExecute(viewCount);
                        if (isDetached()){
                            return;
                        }
                        // The position is checked again, because a refresh can clear and refill
                        // the list while the count request is running; it must still hold the item.
                        if (viewCount!=null && adapter!=null &&
                                adapter.getCount()>position && adapter.getItem(position)==clicked) {
                            adapter.getItem(position).setViewCount(viewCount);
                            adapter.updateReadCount(adapter.getItem(position),viewCount);
                        }
                    }
                }.execute();
            }
        });
        adapter.setMore(R.layout.load_footer, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads more only while a next page exists. For example, with page 3 and
                // totalPages 3, no request is sent and adapter.stopMore() runs.
                if (page+1<=totalPages)
                    loadMoreNews();
                else adapter.stopMore();
            }
        });
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                page = 1;
                refreshNews();
            }
        });
        // Covers the case where the fragment became visible before its view was built.
        if (visibleToUser) refreshNews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        adapter=null;
        listener=null;
        if (loadTask!=null)
            loadTask.cancel(true);
    }
}
