/*
 * Shows a paged, pull-to-refresh list of polls, and tapping one passes its id to the host's
 * Listener. When online, loadFirstPage fetches page 1 with PollListTask and records the page
 * count. When offline it fills the list from the local database and stops paging. The adapter's
 * load-more footer calls loadNextPage, which fetches currentPage+1 only while that does not exceed
 * pageCount. currentPage, pageCount and loadTask are shared by both loaders, and onDetach cancels
 * the running task and drops the listener.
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
import com.ixnolio.afaq.Utils.tasks.PollListTask;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Playlist;
import com.ixnolio.afaq.adapters.PollAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public class VideosFragment3 extends Fragment {


    private EasyRecyclerView list;
    private DatabaseHelper dataManager;
    private Listener listener;
    private float density;

    private PollAdapter adapter;
    private boolean loading = false;
    private int currentPage = 1;

    private PollListTask loadTask;
    /**
     * Stays 1 until a first-page result reports the real count, so no next page is fetched before
     * then.
     */
    private int pageCount =1;

    public VideosFragment3() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or attaching throws. The listener is only
        // assigned while none is held.
        if (listener==null) {
            if (context instanceof Listener) {
                this.listener = (Listener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnArticleClicked");
            }
        }
    }

    public static VideosFragment3 newInstance() {
        VideosFragment3 fragment = new VideosFragment3();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(getClass().getSimpleName());
        dataManager= DatabaseHelper.getInstance(getContext());
        density= getContext().getResources().getDisplayMetrics().density;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_videos, container, false);
        ((com.ixnolio.afaq.views.TextViewBold) view.findViewById(R.id.cat_name)).setText("الاستبيانات");
        list=(EasyRecyclerView)view.findViewById(R.id.list);

        // Starts empty; the loaders fill it, and its footer drives paging.
        adapter=new PollAdapter(getActivity(), new ArrayList<Playlist>());
        list.setAdapter(adapter);

        LinearLayoutManager llm=new LinearLayoutManager(getContext());

        list.setLayoutManager(llm);
        final RecyclerView.ItemDecoration offset=new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 4dp gap above every item; for example, density 3 gives 12 pixels.
                outRect.top=(int)(4*density);
            }
        };
        list.addItemDecoration(offset);

        com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener clickListener=new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the poll id is passed on; the host decides how to open it.
                notifyPollSelected(adapter.getItem(position).getId());
            }
        };

        adapter.setOnItemClickListener(clickListener);

        // Shows the footer layout and calls loadNextPage when the list reaches its end.
        adapter.setMore(R.layout.load_footer, new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });


        final SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        };

        // Pull-to-refresh and the retry button both restart from page 1.
        list.setRefreshListener(refreshListener);
        list.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }

        });



        // Runs each time the view is created, so a recreated view reloads from page 1.
        loadFirstPage();

        return view;
    }

    private void notifyPollSelected(long id) {
        if (listener != null) {
            listener.openPoll(id);
        }
    }


    private void loadFirstPage() {
        // Reset before the network check, so the offline branch also leaves paging at page 1.
        currentPage = 1;
        if (CommonUtils.isNetworkAvailable(getContext())) {
            loadTask = new PollListTask(getActivity(), 1) {
                @Override
                protected void onPostExecute(PageResult result) {
                    super.onPostExecute(result);
                    // Drops the result if the fragment has been detached in the meantime.
                    if (VideosFragment3.this.isDetached()) return;

                    if (result != null) {
                        adapter.addAll((Collection<? extends Playlist>) result.getItems());
                         // Taken only from the first page. loadNextPage compares against it.
                         pageCount = result.getPageCount();
                        adapter.notifyDataSetChanged();
                        // A single page needs no load-more footer.
                        if (pageCount==1){
                            adapter.stopMore();
                        }
                        if (adapter.getCount() == 0) {
                            list.showEmpty();
                        }
                    } else {
                        // Shows the error view, whose retry button calls loadFirstPage again.
                        list.showError();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clearing happens when the task starts, so old items disappear while the
                    // progress view is shown.
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    list.showProgress();
                }

            };
            loadTask.execute();
        } else {
            adapter.clear();
            // Offline fallback: the polls come from the database helper with the argument "20",
            // and paging is stopped.
            adapter.addAll(DatabaseHelper.getInstance(getContext()).getPolls("20"));
            adapter.notifyDataSetChanged();
            if (adapter.getCount()==0){
                list.showEmpty();
            }
            adapter.stopMore();

        }
    }
    private void loadNextPage() {
        // Example: currentPage 2 and pageCount 3 loads page 3. After it succeeds currentPage
        // becomes 3, and the next call only stops the footer.
        if (currentPage+1<=pageCount) {
            loadTask = new PollListTask(getActivity(),(currentPage + 1)) {
                @Override
                protected void onPostExecute(PageResult result) {
                    super.onPostExecute(result);
                    if (VideosFragment3.this.isDetached()) return;

                    if (result != null) {
                        adapter.addAll((Collection<? extends Playlist>) result.getItems());
                        adapter.notifyDataSetChanged();
                        // Advanced only when a page arrives, so after a failed load the next call
                        // asks for the same page again.
                        currentPage++;

                    }
                }
            };
            loadTask.execute();

        }else{
            adapter.stopMore();
        }

    }

    @Override
    public void onDetach() {
        // Cleared so that no poll is opened through a detached host; the running page load is
        // cancelled as well.
        listener=null;
        if (loadTask!=null){
            loadTask.cancel(true);
        }

        super.onDetach();
    }
}
