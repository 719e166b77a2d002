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

    /**
     * Uses adapter and recyclerView without null checks, so it must run only after onCreateView
     * has assigned them.
     */
    private void loadFirstPage(){
        currentPage=1;
        loadTask=new ReportsLoader(i(),1,queryText){
            @Override
            protected void onPostExecute(@Nullable PageResult pageResult) {
                super.onPostExecute(pageResult);
                if (Y())
                    return;
                if (pageResult!=null){
                    adapter.B(pageResult.a());
                    // pageCount is set only from a first-page result, and loadNextPage checks
                    // against it.
                    pageCount=pageResult.b();
                    adapter.j();
                    // A single page means R() is called at once, the same call loadNextPage makes
                    // when no page is left.
                    if (pageCount==1)
                        adapter.R();
                    if (adapter.G()==0)
                        recyclerView.g();
                }
                else recyclerView.h();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                adapter.E();
                adapter.j();
                recyclerView.i();
            }
        };
       loadTask.execute();
    }

    private void loadNextPage(){
        // Fetches currentPage+1 only while it is within pageCount. For example, currentPage 1 with
        // pageCount 1 goes straight to R().
        if (currentPage+1<=pageCount){
            loadTask=new ReportsLoader(i(),currentPage+1,queryText){
                @Override
                protected void onPostExecute(@Nullable PageResult pageResult) {
                    super.onPostExecute(pageResult);
                    if (Y())
                        return;
                    if (pageResult!=null){
                        adapter.B(pageResult.a());
                        adapter.j();
                        // currentPage advances only on a non-null result, so a failed page is
                        // requested again on the next footer trigger.
                        currentPage++;
                    }
                }
            };
            loadTask.execute();
        }else {
            adapter.R();
        }
    }

    public static VideoReportFragment newInstance(String param1) {
        VideoReportFragment fragment = new VideoReportFragment();
        Bundle args = new Bundle();
        args.putString("TEXT", param1);
        fragment.w1(args);
        return fragment;
    }


    /**
     * onCreateView starts no load, so this hint is the only trigger for the first page. Refresh,
     * retry and the footer handle later loads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // load only the first time the tab becomes visible
        if (isVisibleToUser && loadTask == null) {
            loadFirstPage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only once. A context that is not a Listener makes the attach fail
        // with a RuntimeException.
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
        if (o()!=null){
            queryText=o().getString("TEXT");
        }
        database=DatabaseHelper.getInstance(q());
        density=q().getResources().getDisplayMetrics().density;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_news, container, false);
        recyclerView = view.findViewById(R.id.list);
        adapter=new MediaAdapter(i(),new ArrayList<Video>());
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager=new LinearLayoutManager(q());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decoration=new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 4dp gap above every item, for example 8 px at density 2.
                outRect.top=(int)(density*4);
            }
        };
        recyclerView.a(decoration);
        adapter.T(new com.jude.easyrecyclerview.f.e_2.f() {
            @Override
            public void a(int position) {

                // There are two playback paths. A non-null m() opens VideoShowActivity with a URL
                // built from it. Otherwise a non-empty o() goes to openYoutubeActivity, and
                // anything else shows a toast.
                Video video=adapter.K(position);

               if (video.m()!=null){
                   Intent intent=new Intent(q(), VideoShowActivity.class);
                   intent.putExtra("URL","https://reports-host.example//static/uploads/reports/" +video.m());
                   // The activity starts before the a() check, so the video opens on every click
                   // while the count request is sent only once b(true) is not yet set.
                   i().startActivity(intent);

                   if (adapter.K(position).a())
                       return;
                   adapter.K(position).b(true);

                   // This path sends the count request without calling database.q0, unlike the o()
                   // path below.
                   new ViewCountTask(i(), adapter.K(position).g(), "report") {
                       @Override
                       protected void onPostExecute(Integer integer) {
                           super.onPostExecute(integer);
                           // The count is written back only when integer, adapter and the item at
                           // position are all non-null.
                           if (integer != null && adapter != null && adapter.K(position) != null)
                               adapter.K(position).p(integer);

                       }
                   }.execute();
               }
               else {
                   // Both a null and an empty o() fall through to the toast.
                   if (video.o()!=null&&!video.o().isEmpty()){
                       CommonUtils.openYoutubeActivity(q(),video.o());
                       if (adapter.K(position).a())
                           return;
                       adapter.K(position).b(true);
                       // Passes 3 here, where MainNewsFragment passes 1 for its items.
                       database.q0(video.g(),3);
                       new ViewCountTask(i(), adapter.K(position).g(), "report") {
                           @Override
                           protected void onPostExecute(Integer integer) {
                               super.onPostExecute(integer);
                               if (integer != null && adapter != null && adapter.K(position) != null)
                                   adapter.K(position).p(integer);

                           }
                       }.execute();
                   }
                   else Toast.makeText(q(),"لا يمكن تشغيل الفديو!", Toast.LENGTH_LONG).show();

               }

            }
        });

        adapter.S(R.layout.load_footer,new com.jude.easyrecyclerview.f.e_2.h() {
            @Override
            public void a() {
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
        return view;
    }

    @Override
    public void w0() {
        // Only the task in loadTask is cancelled. ViewCountTask instances started from clicks are
        // not kept.
        articleClickListener = null;
        if (loadTask!=null){
            loadTask.cancel(true);
        }
        super.w0();
    }
}
