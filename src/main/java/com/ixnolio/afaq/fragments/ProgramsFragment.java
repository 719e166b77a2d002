/*
 * Shows a row of tabs, one per root program, and below them a refreshable list of the child
 * programs of the selected tab, handing item clicks to the host activity through
 * Listener.openProgram. When the network is available at creation, ProgramListTask fetches
 * programs, the result replaces the database copy, and the root programs are then read back from
 * the database; offline, the database copy is read directly. Tabs are inserted at the front, so
 * tab position p maps to programs index size - p - 1 everywhere a tab is resolved to a program.
 * The list starts on programs.get(0).
 */
package com.ixnolio.afaq.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.tasks.ProgramListTask;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.Program2;
import com.ixnolio.afaq.adapters.ProgramAdapter2;
import com.ixnolio.afaq.views.TextViewBold;
import com.google.android.material.tabs.TabLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProgramsFragment extends Fragment {
    private EasyRecyclerView programList;
    private boolean loadOnline = true;
    private ProgramAdapter2 adapter;
    private Listener programListener;
    private TabLayout tabLayout;
    private DatabaseHelper database;
    private ProgramListTask loadTask;
    /**
     * Root programs in database order, filled in onCreateView; null until then, and the refresh
     * and retry handlers check for that.
     */
    private List<Program2> programs;
    private float density;

    /**
     * Builds one styled tab per program, estimates the total tab width to choose between fixed and
     * scrollable mode, and then wires selection to loadPrograms.
     */
    private void setupTabs(View view) {
        if (isDetached()) return;
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // With no programs no tabs are added, so the getTabAt call below, which assumes at least
        // one tab, is never reached.
        if(programs.size()<1) return;
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINNextLTArabic-Bold.ttf"));
        paint.setTextSize(16);
        // Each tab's estimated width is this 16 dp padding plus the title width.
        int offset = (int)(16*density);
        float tabsWidth = 0;
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        for (Program2 program : programs){
            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextViewBold(getActivity());
            textView.setText(program.getTitle());
            textView.setTextSize(16);
            textView.setLines(1);
            // The paint measures at size 16 in raw pixels, so the width is scaled by density: with
            // density 2 and a 50 px title a tab counts 32 + 100 = 132 px toward the total.
            tabsWidth += (offset + (paint.measureText(program.getTitle())*density));
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
            textView.setGravity(Gravity.CENTER);
            tab.setCustomView(textView);
            tabLayout.addTab(tab,0);
        }
        // Only when the estimated tabs would not fit the screen width does the row scroll;
        // otherwise TabLayout keeps its default mode.
        if (tabsWidth>=screenWidth){
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The last tab holds programs.get(0). It was the first tab added, so TabLayout selected it
        // before the listener below existed, and its selected styling has to be applied by hand
        // here.
        View tabView = tabLayout.getTabAt(tabLayout.getTabCount()-1).getCustomView();
        if (tabView!=null) {
            TextViewBold textView = (TextViewBold) tabView;
            textView.setBackgroundResource(R.drawable.tab_back_selected2);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) return;
                TextViewBold textView = (TextViewBold) tab.getCustomView();
                textView.setBackgroundResource(0);
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are inserted at the front, so tab positions run opposite to the list order.
                loadPrograms(programs.get(programs.size()-tab.getPosition()-1));
                if (tab.getCustomView() == null) return;
                TextViewBold textView = (TextViewBold) tab.getCustomView();
                textView.setBackgroundResource(R.drawable.tab_back_selected2);
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        tabLayout.setSelected(true);
        // Runs after layout so the width is known. The scroll shows the end of the row, where the
        // first program sits; since that tab is already selected, this select() reaches
        // onTabReselected, and the first list comes from the explicit loadPrograms call in
        // onCreateView.
        tabLayout.post(new Runnable() {
            @Override public void run() {
                tabLayout.scrollTo(tabLayout.getWidth(), 0);
                if (tabLayout.getTabAt(tabLayout.getTabCount()-1)!=null) {
                    tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
                }

            }
        });
    }

    public ProgramsFragment() {
    }

    public static ProgramsFragment newInstance() {
        Bundle args = new Bundle();
        ProgramsFragment fragment = new ProgramsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the adapter contents with the children of the given program, read synchronously
     * from the database, and switches the view to its empty state when there are none.
     */
    private void loadPrograms(Program2 selectedProgram) {
        adapter.clear();
        adapter.addAll(DatabaseHelper.getInstance(getContext()).getProgramsByParent(selectedProgram.getId()));
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            programList.showEmpty();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a Listener fails here rather than later, because item clicks call
        // programListener without a null check.
        if (programListener == null) {
            if (context instanceof Listener) programListener = (Listener) context;
            else {
                throw new RuntimeException(context.toString() + " must implement OnArticleClicked");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(getClass().getSimpleName());
        database = DatabaseHelper.getInstance(getContext());
        // Checked once per fragment creation; it decides between the download path and the
        // database-only path in onCreateView.
        loadOnline = CommonUtils.isNetworkAvailable(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_programs, container, false);
        programList = (EasyRecyclerView) view.findViewById(R.id.list);
        adapter = new ProgramAdapter2(getActivity(), new ArrayList<Program2>());
        programList.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        programList.setLayoutManager(linearLayoutManager);
        programList.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect r, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(r, view, parent, state);
                // Gives every item a 2 px gap above it.
                r.top = 2;
            }
        });

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final Program2 program = adapter.getItem(position);
                // Safe to call without a check while attached, because onAttach guarantees a
                // Listener and onDetach clears it.
                programListener.openProgram(program);
            }
        });
        programList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the programs are loaded, or when there are none, the spinner is stopped
                // and nothing is reloaded.
                if (programs == null || programs.size() <= 0) {
                    programList.getSwipeToRefresh().setRefreshing(false);
                    return;
                }
                // Reloads the currently selected tab's children: with three programs, selected tab
                // position 2 gives index 3 - 2 - 1 = 0.
                loadPrograms(programs.get(programs.size()-tabLayout.getSelectedTabPosition()-1));
            }
        });

        programList.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (programs == null || programs.size() <= 0) {
                    programList.getSwipeToRefresh().setRefreshing(false);
                    return;
                }
                loadPrograms(programs.get(programs.size()-1-tabLayout.getSelectedTabPosition()));
            }
        });

        // Shows the progress state until loadPrograms fills the list or shows the empty state.
        programList.showProgress();

        if (loadOnline) {
            loadTask = new ProgramListTask(getActivity()) {
                @Override
                protected void onPostExecute(List<Program2> programs) {
                    super.onPostExecute(programs);
                    // onDetach cancels the task, and isDetached covers a late result, so the views
                    // are not touched once the fragment is gone.
                    if (isCancelled() || isDetached()) return;
                    if (programs != null) {
                        // A null result, such as a failed download, leaves the stored programs as
                        // they were, so the database copy below is still shown.
                        database.replacePrograms(programs);
                    }
                    ProgramsFragment.this.programs = database.getRootPrograms();
                    setupTabs(view);
                    if (ProgramsFragment.this.programs != null && ProgramsFragment.this.programs.size() > 0) {
                        loadPrograms(ProgramsFragment.this.programs.get(0));
                    }
                }
            };
            loadTask.execute();
        } else {
            programs = database.getRootPrograms();
            setupTabs(view);
            // The cached programs are still shown offline; the toast only tells the user they may
            // be stale.
            CommonUtils.showNoInternetToast(getContext());
            if (programs != null && programs.size() > 0) {
                loadPrograms(programs.get(0));
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        programListener = null;
        // Cancelling with interrupt lets onPostExecute's isCancelled check skip the UI work.
        if (loadTask != null) loadTask.cancel(true);
        super.onDetach();
    }

}
