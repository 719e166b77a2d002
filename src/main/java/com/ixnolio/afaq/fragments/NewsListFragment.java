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
import com.jude.easyrecyclerview.f.e_2.f;
import com.jude.easyrecyclerview.f.e_2.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of videos for the category string given in newInstance; later pages are fetched only
 * when the load-more footer asks for them.
 */
public class NewsListFragment extends Fragment {

    private VideoAdapter adapter;
    private List<Video2> items;
    private String category;

    private DatabaseHelper database;
    /**
     * Starts at 1 so the footer cannot request page 2 before the first result reports the real
     * page count.
     */
    private int totalPages = 1;
    private int currentPage = 1;
    private EasyRecyclerView recyclerView;
    /**
     * Holds only the most recent page request, and w0 cancels only this one.
     */
    private VideosLoader pageTask;

    /**
     * Fragments are recreated through this no-argument constructor, so the category travels in the
     * arguments bundle instead.
     */
    public NewsListFragment() {
    }

    private void loadFirstPage() {
        pageTask = new VideosLoader(i(), 1,category) {
            @Override
            protected void onPostExecute(PageResult result) {
                super.onPostExecute(result);
                if (Y())
                    return;

                if (result != null) {
                    adapter.B(result.getItems());
                    totalPages = result.getTotalPages();
                    adapter.j();
                    if (adapter.G() == 0) {
                        recyclerView.g();
                    }
                } else {
                    recyclerView.h();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                adapter.E();
                // This is reset before the request rather than on success, so a refresh always
                // restarts numbering at page 1, even if it then fails.
                currentPage = 1;
                adapter.j();
                recyclerView.i();
            }
        };
        pageTask.execute();

    }

    private void loadNextPage() {
        // With no connection, no request is made and the footer gets R(), the same call used when
        // no pages remain.
        if (CommonUtils.isConnected(q())) {
            pageTask = new VideosLoader(i(), currentPage + 1,category) {
                @Override
                protected void onPostExecute(PageResult result) {
                    super.onPostExecute(result);
                    if (Y())
                        return;

                    if (result != null) {
                        items.addAll(result.getItems());
                        adapter.j();
                        // This only advances after a non-null result, so a failed page is asked
                        // for again with the same number. For example, currentPage 2 requests page
                        // 3 and becomes 3 only when that page arrives.
                        currentPage++;
                    }
                }
            };
            pageTask.execute();
        } else {
            adapter.R();
            CommonUtils.showConnectionError(q());
        }
    }

    public static NewsListFragment newInstance(String title) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in o0.
        args.putString("TEXT", title);
        fragment.w1(args);
        return fragment;
    }


    @Override
    public void F1(boolean isVisibleToUser) {
        super.F1(isVisibleToUser);
        if (isVisibleToUser) {
            // s0 already starts a load, so this only fires while no task has been created yet.
            if (pageTask == null) {
                loadFirstPage();
            }
        }
    }

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
        database = DatabaseHelper.getInstance(q());

        if (o() != null) {
            category = o().getString("TEXT");
        }
    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_main_news, container, false);

        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.list);
        // A fresh list on each view creation; loadNextPage appends to this list directly and
        // relies on the adapter having been built on it.
        items = new ArrayList<>();
        adapter = new VideoAdapter(i(), items);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(q());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(q(), manager.l2());
        recyclerView.a(itemDecoration);


        recyclerView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        adapter.S(R.layout.load_footer, new h() {

            @Override
            public void a() {
                // With totalPages 3, currentPage 2 loads page 3; at currentPage 3 the check 4 <= 3
                // fails and R() is called instead.
                if ((currentPage + 1) <= totalPages)
                    loadNextPage();
                else
                    adapter.R();
            }
        });

        recyclerView.setRefreshListener(new SwipeRefreshLayout.j() {
            @Override
            public void a() {
                loadFirstPage();
            }
        });


        adapter.T(new f() {
            @Override
            public void a(final int position) {

                final Video2 video = adapter.K(position);

                // fileName is only null-checked, so it wins over link whenever it is set; link
                // must also be non-empty.
                if (video.getFileName() != null) {

                    Intent intent=new Intent(q(),VideoShowActivity.class);
                    intent.putExtra("URL","https://media.example//static/uploads/videos/"+video.getFileName());
                    i().startActivity(intent);

                    // The flag is set before the count request, so repeated taps on the same item
                    // send the request only once.
                    if (video.isViewed()) return;
                    video.setViewed(true);


                    // This task is not stored in pageTask, so w0 never cancels it; its callback
                    // checks Y() before touching the adapter.
                    new ViewCountTask(i(), adapter.K(position).getId(), "video") {
                        @Override
                        protected void onPostExecute(Integer viewCount) {
                            super.onPostExecute(viewCount);
                            if (viewCount != null && !Y()) {
                                adapter.K(position).setViewCount(viewCount);
                            }
                        }
                    }.execute();


                } else if (video.getLink() != null && !video.getLink().isEmpty()) {

                    CommonUtils.openLink(q(), video.getLink());
                    if (video.isViewed()) return;
                    video.setViewed(true);

                    // Only this branch also records the view in the local database.
                    database.markViewed(video.getId(), 2);


                    new ViewCountTask(i(), adapter.K(position).getId(), "video") {
                        @Override
                        protected void onPostExecute(Integer viewCount) {
                            super.onPostExecute(viewCount);
                            if (viewCount != null && !Y()) {
                                adapter.K(position).setViewCount(viewCount);
                            }
                        }
                    }.execute();


                } else {
                    Toast.makeText(q(), "لا يمكن تشغيل الفديو!"
                            , Toast.LENGTH_LONG).show();
                }
            }
        });


        loadFirstPage();
        return rootView;
    }

    @Override
    public void w0() {
        if (pageTask != null)
            pageTask.cancel(true);
        super.w0();
    }
}
