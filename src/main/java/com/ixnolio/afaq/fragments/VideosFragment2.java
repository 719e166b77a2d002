/*
 * Lists the episodes of one program, chosen by the "ID" argument that onCreate resolves through
 * the local DatabaseHelper. Each time the view is built it gets a fresh adapter and calls
 * refreshVideos. Online, refreshVideos loads page 1 through EpisodeListTask; offline, it uses
 * cached episodes. Load-more requests further pages while page+1 does not exceed totalPages.
 * Refresh and load-more share the page, totalPages and loadTask fields. Tapping an episode plays
 * it in VideoShowActivity or a YouTube activity. The first tap also marks the episode shown and
 * fetches its count.
 */
package com.ixnolio.afaq.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.EpisodeListTask;
import com.ixnolio.afaq.activities.VideoShowActivity;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Program;
import com.ixnolio.afaq.model.Program2;
import com.ixnolio.afaq.adapters.ProgramAdapter;
import com.ixnolio.afaq.views.TextViewBold;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideosFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideosFragment2 extends Fragment {

    private EasyRecyclerView recyclerView;
    private List<Program> videoItems;
    private DatabaseHelper database;
    private ProgramAdapter adapter;
    private int categoryId;
    /**
     * Only the most recently started list task is kept here, and that is the one onDetach cancels.
     */
    private EpisodeListTask loadTask;
    /**
     * Only an online refresh result sets this value. Offline refreshes keep the previous value,
     * which starts at 1.
     */
    private int totalPages=1;
    /**
     * The last page appended to the adapter. It starts at 1 and is reset to 1 by each refresh.
     */
    private int page=1;
    /**
     * Stays null when no arguments were given. In that case the header is left empty and
     * refreshVideos returns at once.
     */
    private Program2 category;


    private void refreshVideos(){
        if (category==null) return;
        page=1;

        if (CommonUtils.isNetworkAvailable(getContext())){
            loadTask=new EpisodeListTask(getActivity(),category,page){


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clearing happens on the main thread before the request, so a pull-to-refresh
                    // never shows old and new rows together.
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
                    if (result!=null) {

                        adapter.addAll(result.getItems());
                        // The server's page count drives onLoadMore. For example, with totalPages
                        // 3, pages 2 and 3 are requested, and on page 3 the next load-more call
                        // runs stopMore.
                        totalPages=result.getTotalPages();



                        // A single page means there is nothing more to fetch, so the load-more
                        // footer is stopped at once.
                        if (totalPages==1) adapter.stopMore();
                        if (adapter.getCount()==0) recyclerView.showEmpty();
                    }else{
                        // A null result shows the error view, whose retry listener calls
                        // refreshVideos again.
                        recyclerView.showError();
                    }
                }
            };
            loadTask.execute();
        }else {

            // Offline path: adds up to 20 cached episodes of this category. adapter.stopMore() then runs,
            // so load-more does not fire.
            adapter.clear();
            // The limit is passed as the string "20".
            adapter.addAll(database.getEpisodes(category,"20"));
            adapter.stopMore();

            if (adapter.getCount()==0) recyclerView.showEmpty();
        }
    }

    /**
     * Requests page+1 and advances the page only when a result arrives. Offline, no request is
     * sent and adapter.stopMore() runs instead.
     */
    private void loadMoreVideos(){


        // Connectivity is checked before each further page, not only on refresh.
        if (CommonUtils.isNetworkAvailable(getContext())){
            loadTask=new EpisodeListTask(getActivity(),category,page+1){


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected void onPostExecute(PageResult result) {
                    super.onPostExecute(result);
                    if (isDetached()){
                        return;
                    }
                    // A null result leaves page unchanged, so a later load-more call asks for the
                    // same page again.
                    if (result!=null) {

                        adapter.addAll(result.getItems());
                        page++;
                        }
                }

            };
            loadTask.execute();
        }else {
            adapter.stopMore();
        }
    }

    public VideosFragment2() {
        // Required empty public constructor
    }

    public static VideosFragment2 newInstance(int id) {
        VideosFragment2 fragment = new VideosFragment2();
        Bundle args = new Bundle();
        args.putInt("ID",id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database= DatabaseHelper.getInstance(getContext());
        if (getArguments()!=null){
            // The id is also the key used to look up the program row in the local database.
            categoryId=getArguments().getInt("ID");
            category=database.getProgram(categoryId);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_videos,
                container,
                false);

        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.list);

        TextViewBold catName= (TextViewBold) rootView.findViewById(R.id.cat_name);
        if (category!=null)
        catName.setText(category.getName());

        // A new list and adapter are made on each view creation. Rows from an earlier view are not
        // kept, and the call at the end of this method refills them.
        videoItems=new ArrayList<>();
        adapter=new ProgramAdapter(getActivity(),videoItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        recyclerView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshVideos();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Program video= adapter.getItem(position);

                // The branches are tried in order: a non-null presenter value opens
                // VideoShowActivity with a URL ending in that value, then a non-empty video URL
                // opens YouTube, and otherwise a toast appears.
                if (video.getPresenter()!=null){

                    Intent intent=new Intent(getContext(), VideoShowActivity.class);


                    intent.putExtra("URL","https://tvchannel.example//static/uploads/programs/"+video.getPresenter());

                    getActivity().startActivity(intent);

                    // Playback starts before this check, so repeat taps still play the episode.
                    // Marking it shown and counting it happen only on the first tap.
                    if (video.isShowed())return;

                    video.setShowed(true);

                    // The shown flag is saved before the count request, so it persists even if
                    // that request fails.
                    database.markShowed(video.getId(),4);
                    new ViewCountTask(getActivity(),
                            adapter.getItem(position).getId(),
                            "episode") {
                        @Override
                        protected void onPostExecute(Integer viewCount) {
                            super.onPostExecute(viewCount);

                            // The returned count is stored only if isDetached() is false. There is no
                            // position check, unlike the check used for news.
                            if (viewCount!=null && !isDetached()) {
                                // The count goes into the captured video object, not into a
                                // position lookup, so a refresh that replaced the list cannot
                                // redirect it. The adapter is not notified here.
                                video.setEpisodeCount(viewCount);
                            }
                        }
                    }.execute();
                } else if (video.getVideoUrl()!=null && !video.getVideoUrl().isEmpty()) {
                    CommonUtils.openYoutubeActivity(getContext(),video.getVideoUrl());
                    if (video.isShowed())return;

                    video.setShowed(true);

                    database.markShowed(video.getId(),4);
                    // Same steps as the presenter branch, for episodes played through YouTube.
                    new ViewCountTask(getActivity(),
                            adapter.getItem(position).getId(),
                            "episode") {
                        @Override
                        protected void onPostExecute(Integer viewCount) {
                            super.onPostExecute(viewCount);

                            if (viewCount!=null && !isDetached()) {
                                video.setEpisodeCount(viewCount);
                            }
                        }
                    }.execute();


                }else{
                    Toast.makeText(getContext(),"لا يمكن تشغيل الفديو!",Toast.LENGTH_LONG).show();
                }

            }
        });

        adapter.setMore(R.layout.load_footer, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Another page is requested only while one exists. With page 2 and totalPages 2,
                // stopMore runs instead.
                if (page+1<=totalPages)
                    loadMoreVideos();
                else adapter.stopMore();
            }
        });
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideos();
            }
        });

        // The list loads on every view creation, with no check for visibility.
        refreshVideos();
        return rootView;
    }


    @Override
    public void onDetach() {
        // The pending task is cancelled before the base onDetach() runs.
        if (loadTask!=null) {
            // After cancel, AsyncTask does not run onPostExecute, so a cancelled load never
            // touches the adapter.
            loadTask.cancel(true);
        }
        super.onDetach();
    }

}
