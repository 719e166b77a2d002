/*
 * Builds a tab strip over a pager with one news page per category, using the categories that
 * onCreate reads from the database helper singleton. The pager adapter walks the category list
 * backwards, so pager position 0 shows the last category. setupTabs then puts a bold text view in
 * each tab and estimates the total label width to decide whether the strip must scroll. A tab
 * listener swaps colors and backgrounds as the selection moves. The adapter and setupTabs both
 * read the shared categories list, which onCreate fills before onCreateView runs.
 */
package com.ixnolio.afaq.fragments;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Section;
import com.ixnolio.afaq.views.TextViewBold;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MainFragment extends Fragment  {
    private DatabaseHelper dataManager;
    private float density;

    private TabLayout tabLayout ;
    private ViewPager viewPager;
    /**
     * Starts empty and is replaced in onCreate; every pager position and tab index is derived from
     * its size.
     */
    private ArrayList<Section> categories=new ArrayList<>();

    public MainFragment() {
        // Required empty public constructor
    }



    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        dataManager=DatabaseHelper.getInstance(getContext());
        // Display density, used later to turn the measured label widths and the 16dp tab padding
        // into pixels.
        density=getContext().getResources().getDisplayMetrics().density;
        categories=dataManager.getCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_main, container, false);

        viewPager=(ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public CharSequence getPageTitle(int position) {
                // Reversed index: with 4 categories, position 0 reads index 3 and position 3 reads
                // index 0.
                return categories.get(categories.size()-position-1).getName();
            }

            @Override
            public Fragment getItem(int position) {
                // Uses the same reversed index as getPageTitle, so each tab's title matches the
                // category id its page loads.
                return NewsFragment.newInstance(categories.get(categories.size()-position-1).getId());
            }

            @Override
            public int getCount() {
                return categories.size();
            }

        });

        // Keeps up to three pages on each side of the current one alive, so nearby news lists are
        // not rebuilt when swiping.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager creates one tab per adapter page from getPageTitle, so the tabs exist
        // before setupTabs restyles them.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs(tabLayout);
        return view;
    }

    private void setupTabs(View view) {

        // With no categories there are no tabs, and this return keeps the code below from reading
        // tab 0.
        if (tabLayout.getTabCount()==0){
            return;
        }
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // This paint is only used to measure label widths with the same bold font as the tab text;
        // it never draws.
        Paint p =new Paint();
        p.setTextAlign(Paint.Align.CENTER);

        p.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"DINNextLTArabic-Bold.ttf"));
        p.setTextSize(16);

        // For example, a density of 2 gives 32 pixels of padding per tab.
        final int padding= (int) (16*density);

        // The full screen width in pixels, taken from system metrics, is the threshold for
        // switching to scrollable mode.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;

        TabLayout.Tab tabNew= tabLayout.getTabAt(0);

        if (tabNew == null) return;
        TextViewBold tv_New = new TextViewBold(getActivity());

        tv_New.setText(tabNew.getText());
        tv_New.setTextSize(16);
        tv_New.setLines(1);

        // Worked example: a label measuring 40 units at density 2 gives 80, plus 32 padding, so
        // 112 pixels for the first tab.
        float tabsWidth = p.measureText(tabNew.getText().toString()) * density + padding
                + 0.0f;

        // The first tab starts styled as selected, with the primary color and selected background;
        // every other tab gets the accent color and no background.
        tv_New.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv_New.setBackgroundResource(R.drawable.tab_back_selected);
        tv_New.setGravity(Gravity.CENTER);
        tabNew.setCustomView(tv_New);

        for (int i = 1; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab==null) continue;
            TextView tv_cat = new TextViewBold(getActivity());
            tv_cat.setText(tab.getText());
            tv_cat.setLines(1);
            tv_cat.setTextSize(16);
            // Adds each further tab's estimate in the same way as the first tab, so the sum
            // approximates the whole strip's width.
            tabsWidth += padding  + (p.measureText(tab.getText().toString()) * density);
            tv_cat.setTextColor(getResources().getColor(R.color.colorAccent));
            tab.setCustomView(tv_cat);
            tv_cat.setGravity(Gravity.CENTER);

        }

        // Only switches to scrollable; when the labels fit, the mode set by the layout stays in
        // place.
        if (tabsWidth >= width) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    // The cast holds because setupTabs gave every tab a TextViewBold custom view.
                    TextViewBold t = (TextViewBold) tab.getCustomView();
                    t.setBackgroundResource(0);
                    t.setTextColor(getResources().getColor(R.color.colorAccent));

                }

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainFragment.this.onTabSelected(tab.getPosition());
                if (tab.getCustomView() != null) {
                    TextViewBold t = (TextViewBold) tab.getCustomView();
                    t.setBackgroundResource(R.drawable.tab_back_selected);
                    t.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

        });


        tabLayout.setSelected(true);
        // The listener is already attached, so these selection changes restyle the tabs. The pager
        // ends on position size-1, which by the reversed mapping shows categories.get(0).
        tabNew.select();
        viewPager.setCurrentItem(categories.size()-1);

    }

    private void onTabSelected(int position) {

    }




}
