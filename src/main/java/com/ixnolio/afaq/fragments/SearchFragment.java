/*
 * Shows a heading built from the search text and a four-page ViewPager of result lists, each page
 * created with that same text. onCreate reads the text from the arguments and the screen density.
 * onCreateView then inflates the layout, sets the heading and assigns viewPager before calling
 * setupTabs, which dereferences it. setupTabs builds the pager adapter, attaches the TabLayout,
 * gives each tab a bold text view, estimates the total title width to choose scrollable mode, and
 * restyles tabs as selection changes, opening on the last page.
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
import androidx.viewpager.widget.ViewPager;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.views.TextViewBold;
import com.google.android.material.tabs.TabLayout;

/**
 * fragment which shows search results
 */
public class SearchFragment extends Fragment {
    private String searchText;
    private float density;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * setup tabs for view pager
     * @param view
     */

    private void setupTabs(View view) {
        // When isDetached() is true nothing is set up and tabLayout stays unassigned.
        if (isDetached())
            return;

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // A limit of 4 with only 4 pages means every page, once created, stays alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 3 map to the four list fragments; default returns null but is
                // never reached, because getCount() returns 4.
                switch (position) {
                    case 0:
                        return NewsListFragment.newInstance(searchText);
                    case 1:
                        return VideoReportFragment.newInstance(searchText);
                    case 2:
                        return NewsFragment2.newInstance(searchText);
                    case 3:
                        return MainNewsFragment.newInstance(searchText);
                    default:
                        return null;

                }

            }
        });
        // Set before setupWithViewPager so the tab strip starts on position 3, the
        // MainNewsFragment page.
        viewPager.setCurrentItem(3);
        tabLayout.setupWithViewPager(viewPager);
        Paint p = new Paint();
        p.setTextAlign(Paint.Align.CENTER);
        p.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINNextLTArabic-Bold.ttf"));
        p.setTextSize(16);
        // 16 dp converted to pixels, for example 32 px at density 2.
        int padding = (int) (16 * density);
        float totalWidth = 0;
        // The full screen width in pixels is used, not the TabLayout's own width.
        int displayedWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        String titles[] = new String[]{"المرئيات", "التقارير", "المقالات", "الاخبار"};
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            TextView tv = new TextViewBold(getActivity());
            tv.setText(titles[i]);
            tv.setTextSize(16);
            // measureText gives the width at text size 16 in unscaled units, so it is multiplied
            // by density and padded. For example, a title measuring 50 at density 2 adds 50*2+32 =
            // 132 px.
            totalWidth += p.measureText(titles[i]) * density + padding;
            tv.setTextColor(getResources().getColor(R.color.colorAccent));
            tv.setGravity(Gravity.CENTER);
            tabAt.setCustomView(tv);
        }
        // Otherwise the tab mode stays whatever the layout defines.
        if (totalWidth>=displayedWidth)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        // The listener below is added after setupWithViewPager has already selected tab 3, so its
        // onTabSelected never runs for that first selection and the last tab is styled here
        // instead. The cast holds because every custom view set above is a TextViewBold.
        View v = tabLayout.getTabAt(tabLayout.getTabCount() - 1).getCustomView();
        if (v != null) {
            TextViewBold tv = (TextViewBold) v;
            tv.setBackgroundResource(R.drawable.tab_back_selected2);
            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // onTabUnselected() resets a tab to the accent colour with no background, and onTabSelected() applies the selected
        // drawable with the primary colour. Both skip tabs without a custom view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextViewBold tv = (TextViewBold) tab.getCustomView();
                    tv.setBackgroundResource(0);
                    tv.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextViewBold tv = (TextViewBold) tab.getCustomView();
                    tv.setBackgroundResource(R.drawable.tab_back_selected2);
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });
        tabLayout.setSelected(true);
        // Posted so it runs after layout, when getWidth() is set. It scrolls to the far end, then
        // calls select() on tab 3 if it exists.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.scrollTo(tabLayout.getWidth(), 0);
                if (tabLayout.getTabAt(3)!=null)
                    tabLayout.getTabAt(3).select();
            }
        });
    }


    /**
     * The text is stored under "TEXT", the key onCreate reads back into searchText.
     */
    public static SearchFragment newInstance(String param1) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("TEXT", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(getClass().getSimpleName());
        if (getArguments() != null) {
            searchText = getArguments().getString("TEXT");
        }
        // Needed only for the tab width estimate in setupTabs.
        density = getContext().getResources().getDisplayMetrics().density;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ((TextViewBold) view.findViewById(R.id.cat_name)).setText("بحث \"" + searchText + "\"");
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        setupTabs(view);
        return view;
    }


}
