/*
 * Shows a paged list of video reports for one reporter category at a time, with one tab per
 * category. onCreateView builds the list and its header, then loadCategories fetches categories
 * from the network, falling back to those stored in the database, and setupTabs builds the tabs
 * and loads page 1 for categories[0]. Choosing a tab, refreshing or retrying all go through
 * loadReportsForCategory, which cancels the running loadTask and restarts at page 1. The load-more
 * footer appends later pages through loadNextPage while currentPage is below pageCount. Tabs are
 * inserted in reverse, so tab position p maps to categories[size - 1 - p].
 */
package com.ixnolio.afaq.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.ReportersLoader;
import com.ixnolio.afaq.Utils.tasks.ReportsLoader;
import com.ixnolio.afaq.activities.VideoShowActivity;
import com.ixnolio.afaq.adapters.MediaAdapter;
import com.ixnolio.afaq.model.Category;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.PageResult;
import com.ixnolio.afaq.model.Video;
import com.ixnolio.afaq.views.TextViewBold;
import com.google.android.material.tabs.TabLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ReportsFragment extends Fragment {
	
	private EasyRecyclerView recyclerView;
	private MediaAdapter adapter;
	/**
	 * Backing list handed to the adapter in onCreateView.
	 */
	private List<Video> reports;
	private Listener listener;
	/**
	 * Null until loadCategories finishes; the refresh and retry listeners check for this.
	 */
	private List<Category> categories;
	private TabLayout tabLayout;
	private float density;
	private DatabaseHelper database;
	
	private View reporterView;
	private AppCompatImageView imageView;
	/**
	 * Header views captured in ReporterViewHolder.onBindView; they stay null until the header is
	 * bound.
	 */
	private TextViewBold nameView;
	
	/**
	 * pageCount comes from the first page of the current category; currentPage is the last page
	 * appended.
	 */
	private int pageCount = 1;
	private int currentPage = 1;
	private ReportsLoader loadTask;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * adds tabs on tabLayout
	 */
	private void setupTabs(final View view){
		// A category result that arrives after detach builds no tabs and starts no load.
		if(isDetached()) return;
		
		tabLayout = view.findViewById(R.id.tabs);
		// With no categories nothing is loaded, and the list keeps its initial state.
		if(categories.size() < 1) return;
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINNextLTArabic-Bold.ttf"));
		paint.setTextSize(16);
		// The padding of 16 dp counts toward each tab's estimated width.
		int padding = (int) (16 * density);
		//condition of scroll mode
		float tabWidth = 0;
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		
		for (Category category : categories) {
			TabLayout.Tab tab = tabLayout.newTab();
			TextViewBold tabView = new TextViewBold(getActivity());
			tabView.setText(category.getName());
			tabView.setTextSize(16);
			tabView.setLines(1);
			tabView.setTextColor(getResources().getColor(R.color.colorAccent));
			tabView.setGravity(Gravity.CENTER);
			tab.setCustomView(tabView);
			// Estimates the tab width in pixels; for example, a name measuring 50 at density 2
			// plus a padding of 32 gives 132, so four such tabs total 528, which reaches a 480 px
			// screen and switches to scroll mode.
			tabWidth += paint.measureText(category.getName()) * density + padding;
			// Each tab is inserted at index 0, so categories [A, B, C] become tabs C, B, A and the
			// first category ends up last.
			tabLayout.addTab(tab, 0);
		}
		if(tabWidth >= screenWidth){
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}
		
		// The last tab holds categories[0], the category loaded at the end of this method, so it
		// gets the selected style by hand.
		View lastTabView = tabLayout.getTabAt(tabLayout.getTabCount()-1).getCustomView();
		if(lastTabView != null){
			TextViewBold textView = (TextViewBold) lastTabView;
			textView.setBackgroundResource(R.drawable.tab_back_selected2);
			textView.setTextColor(getResources().getColor(R.color.colorPrimary));
		}
		
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if(tab.getCustomView() != null){
					TextViewBold textView = (TextViewBold) tab.getCustomView();
					textView.setBackgroundResource(0);
					textView.setTextColor(getResources().getColor(R.color.colorAccent));
				}
			}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Reverses the insertion order; with three categories, tab 0 maps to
				// categories[2].
				loadReportsForCategory(categories.get(categories.size() - tab.getPosition() - 1));
				if(tab.getCustomView() != null){
					TextViewBold textView = (TextViewBold) tab.getCustomView();
					textView.setBackgroundResource(R.drawable.tab_back_selected2);
					textView.setTextColor(getResources().getColor(R.color.colorPrimary));
				}
			}
		});
		tabLayout.setSelected(true);
		// Posted so that scrolling and selection run after layout, when the width is known;
		// scrolling to the full width brings the last tab, and with it categories[0], into view.
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				tabLayout.scrollTo(tabLayout.getWidth(), 0);
				if(tabLayout.getTabAt(tabLayout.getTabCount() - 1) != null)
					tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
			}
		});
		
		// loadReportsForCategory cancels any earlier loadTask, so a load already started by a tab
		// selection is replaced rather than duplicated.
		loadReportsForCategory(categories.get(0));
	}
	/**
	 * loads categories on background task
	 * and setup tabs after
	 */
	private void loadCategories(final View view) {
		ReportersLoader reportersLoader = new ReportersLoader(getActivity()){
			@Override
			protected void onPostExecute(List<Category> result) {
				super.onPostExecute(result);
				if(isDetached()) return;
				// On network failure or cancellation, the reporters stored in the database are
				// used; otherwise the fresh list replaces the stored one.
				if(result == null || isCancelled()){
					categories = database.getReportReporters();
				}else{
					database.replaceReportReporters(result);
					categories = result;
				}
				setupTabs(view);
			}
		};
		reportersLoader.execute();
	}
	
	private void loadNextPage(){
		// Without a network no request is made, and the footer stops loading.
		if(CommonUtils.isNetworkAvailable(getContext())){
			// Stored in loadTask so that switching category or onDetach cancels this page load.
			loadTask = new ReportsLoader(getActivity(), categories.get(categories.size()-1-tabLayout.getSelectedTabPosition()), currentPage+1){
				@Override
				protected void onPostExecute(PageResult result) {
					super.onPostExecute(result);
					if(result != null){
						adapter.addAll(result.getItems());
						adapter.notifyDataSetChanged();
						// currentPage advances only after a page arrives, so a failed page leaves
						// it unchanged.
						currentPage++;
					}
				}
			};
			loadTask.execute();
		}else{
			adapter.stopMore();
		}
	}
	
	public static ReportsFragment newInstance() {
		ReportsFragment fragment = new ReportsFragment();
		// Takes no parameters; the empty Bundle is set as the fragment's arguments.
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must implement Listener, otherwise attaching throws.
		if (listener == null) {
			if (context instanceof Listener) {
				listener = (Listener) context;
			} else {
				throw new RuntimeException(context.toString()
						+ " must implement OnReportClicked");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = DatabaseHelper.getInstance(getContext());
		density = getContext().getResources().getDisplayMetrics().density;
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}
	
	private void loadReportsForCategory(final Category category){
		if(loadTask != null) loadTask.cancel(true);
		// Resetting to page 1 here keeps loadNextPage from requesting a page beyond the new
		// category's range.
		currentPage = 1;
		loadTask = new ReportsLoader(getActivity(), category, 1) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clearing before progress is shown removes the previous category's items, and the
				// header falls back to the gray logo with an empty name.
				adapter.clear();
				adapter.notifyDataSetChanged();
				recyclerView.showProgress();
				if(imageView != null) imageView.setImageResource(R.drawable.logo_afaq_gray);
				if(nameView != null) nameView.setText("");
			}
			
			@Override
			protected void onPostExecute(PageResult result) {
				super.onPostExecute(result);
				if (result != null) {
					adapter.addAll(result.getItems());
					pageCount = result.getPageCount();
					adapter.notifyDataSetChanged();
					// A single page means there is nothing more to load, so the footer is stopped
					// at once.
					if(pageCount == 1){
						adapter.stopMore();
					}
					if(adapter.getCount() == 0){
						recyclerView.showEmpty();
					}
				} else {
					recyclerView.showError();
				}
				// The header shows the category's name and image whether or not its reports
				// loaded.
				nameView.setText(category.getName());
				imageLoader.displayImage(category.getImage(), imageView);
			}
		};
		loadTask.execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_articles, container, false);
		recyclerView = (EasyRecyclerView) view.findViewById(R.id.list);
		((TextViewBold)view.findViewById(R.id.cat_name)).setText("التقارير");
		reports = new ArrayList<>();
		adapter = new MediaAdapter(getActivity(), reports);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Categories are null until loadCategories finishes. Until then only the refresh
				// indicator is stopped, as it is when no categories were found.
				if(categories != null && !categories.isEmpty())
					loadReportsForCategory(categories.get(categories.size() - tabLayout.getSelectedTabPosition() - 1));
				else
					recyclerView.getSwipeToRefresh().setRefreshing(false);
			}
		});
		recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(categories != null && !categories.isEmpty())
					loadReportsForCategory(categories.get(categories.size() - tabLayout.getSelectedTabPosition() - 1));
				else
					recyclerView.getSwipeToRefresh().setRefreshing(false);
			}
		});
		
		// Registered before any data arrives, so the reporter header is present for every
		// category.
		adapter.addHeader(new ReporterViewHolder());
		
		adapter.setOnItemClickListener(new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				final Video video = adapter.getItem(position);
				if(video.getSlug() != null){
					Intent intent = new Intent(getContext(), VideoShowActivity.class);
					// A slug selects the in-app player with a URL built from it; otherwise a
					// non-empty description is handed to openYoutubeActivity.
					intent.putExtra("URL", "https://video.example//static/uploads/reports/" + video.getSlug());
					getActivity().startActivity(intent);
 					// A view count is sent only while isShowed() is false. setShowed(true) is set before the task
 					// starts.
 					if (adapter.getItem(position).isShowed()) return;
					adapter.getItem(position).setShowed(true);
					ViewCountTask viewCountTask = new ViewCountTask(getActivity(), adapter.getItem(position).getId(), "report") {
						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							// adapter becomes null in onDetach, so a late result is dropped.
							if (result == null || adapter == null) {
								return;
							} else {
								// video was captured before the task started, so the count reaches
								// the clicked item even if the list has changed since.
								video.setViewCount(result);
							}
						}
					};
					viewCountTask.execute();
				}else if(video.getDescription() != null && !video.getDescription().isEmpty()){
					CommonUtils.openYoutubeActivity(getContext(), video.getDescription());
					if (adapter.getItem(position).isShowed()) return;
					adapter.getItem(position).setShowed(true);
					// This branch also records the item with markShowed before requesting its
					// count.
					database.markShowed(video.getId(), 3);
					ViewCountTask viewCountTask = new ViewCountTask(getActivity(), adapter.getItem(position).getId(), "report") {
						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							if (result == null || adapter == null) {
								return;
							} else {
								video.setViewCount(result);
							}
						}
					};
					viewCountTask.execute();
				}else{
					// An item with neither a slug nor a description only shows a toast.
					Toast.makeText(getContext(), "لا يمكن تشغيل الفديو!", Toast.LENGTH_LONG).show();
				}
			}
		});
		adapter.setMore(R.layout.load_footer, new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// For example, with pageCount 3, pages 2 and 3 load in turn, and once currentPage
				// is 3 the footer is stopped.
				if(currentPage+1 <= pageCount){
					loadNextPage();
				} else {
					adapter.stopMore();
				}
			}
		});
		loadCategories(view);
		return view;
	}
	
	@Override
	public void onDetach() {
		// Nulled first, because the view-count callbacks test adapter to drop results that arrive
		// late.
		adapter = null;
		if(loadTask != null) loadTask.cancel(true);
		super.onDetach();
		listener = null;
	}
	
	/**
	 * Header item whose views are created and bound by the list and then stored into the
	 * fragment's fields for loadReportsForCategory to update.
	 */
	class ReporterViewHolder implements com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.ItemView {
		
		@Override
		public View onCreateView(ViewGroup parent) {
			reporterView = getLayoutInflater().inflate(R.layout.article_reporter, parent, false);
			return reporterView;
		}
		
		@Override
		public void onBindView(View itemView) {
			nameView = itemView.findViewById(R.id.name);
			imageView = itemView.findViewById(R.id.image);
		}

	}
}
