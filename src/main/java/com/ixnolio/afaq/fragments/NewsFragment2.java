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
import com.ixnolio.afaq.Utils.ViewCountTask;
import com.ixnolio.afaq.Utils.tasks.FetchArticlesTask;
import com.ixnolio.afaq.adapters.ArticleAdapter;
import com.ixnolio.afaq.model.Article;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.PageResult;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

/**
 * Paged article list for the text passed to newInstance. The first load happens when the fragment
 * becomes visible.
 */
public class NewsFragment2 extends Fragment {
	
	private EasyRecyclerView recyclerView;
	private Listener listener;
	private int pageCount = 1;
	private int currentPage = 1;
	private String text;
	private float density;
	private DatabaseHelper database;
	private FetchArticlesTask loadTask;
	private ArticleAdapter adapter;
	
	/**
	 * task that fetches articles from web and add them to the adapter
	 */
	private void loadNews(){
		// A fresh load always restarts at page 1. pageCount is taken from the result.
		currentPage = 1;
		// A next page still loading must not append to the list this load restarts.
		if(loadTask != null) loadTask.cancel(true);
		loadTask = new FetchArticlesTask(getActivity(), 1, text){
			@Override
			protected void onPostExecute(PageResult result) {
				super.onPostExecute(result);
				// Results are dropped when isDetached() is true, before the adapter or view is touched.
				if(isDetached() || isCancelled()) return;
				if (result != null) {
					adapter.addAll(result.getItems());
					pageCount = result.getPageCount();
					adapter.notifyDataSetChanged();
					if(pageCount == 1) adapter.stopMore();
					if(adapter.getCount() == 0) recyclerView.showEmpty();
				} else {
					//showing error
					recyclerView.showError();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				adapter.clear();
				adapter.notifyDataSetChanged();
				recyclerView.showProgress();
			}
		};
		loadTask.execute();
	}
	
	private void loadMoreNews(){
		// currentPage advances only when a page arrives; a failed page stops the footer's loading
		// until a refresh.
		if(currentPage + 1 <= pageCount){
			loadTask = new FetchArticlesTask(getActivity(), currentPage+1, text) {
				@Override
				protected void onPostExecute(PageResult result) {
					super.onPostExecute(result);
					if(isDetached()) return;
					if (result != null) {
						adapter.addAll(result.getItems());
						adapter.notifyDataSetChanged();
						currentPage++;
					}
					if (result == null && !isCancelled()) adapter.stopMore();
				}
			};
			loadTask.execute();
		} else {
			adapter.stopMore();
		}
	}
	
	/**
	 * creates new instance
	 * @param text passed to create fragment to load it's news
	 * @return new object of this class
	 */
	public static NewsFragment2 newInstance(String text) {
		NewsFragment2 fragment = new NewsFragment2();
		Bundle args = new Bundle();
		// Read back under the same key in onCreate.
		args.putString("TEXT", text);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * notifies the listener that an article is clicked
	 * @param id of the clicked article
	 */
	private void notifyArticleClicked(int id) {
		if (listener != null) {
			listener.openArticle(id);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// Loads only on the first visible call, while loadTask is still null. Refresh and
			// retry call loadNews directly.
			// Before the view exists, onCreateView loads instead.
			if(loadTask == null && adapter != null) loadNews();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (listener == null) {
			if (context instanceof Listener) {
				listener = (Listener) context;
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
		if (getArguments() != null) // Get text if exist
		{
			// text stays null when no arguments were set.
			text = getArguments().getString("TEXT");
		}
		database = DatabaseHelper.getInstance(getContext());
		density = getContext().getResources().getDisplayMetrics().density;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_news, container, false);
		recyclerView = view.findViewById(R.id.list);
		adapter = new ArticleAdapter(getActivity(), new ArrayList<Article>());
		recyclerView.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		
		RecyclerView.ItemDecoration decorator = new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Adds a 4dp gap above every item. At density 2.0 that is 8px.
				outRect.top = (int) (4 * density);
			}
		};
		recyclerView.addItemDecoration(decorator);
		
		adapter.setOnItemClickListener(new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				notifyArticleClicked(adapter.getItem(position).getId());
				// The article id is always forwarded on click. The view count is sent only while
				// isShowed() is false, with setShowed(true) set before the task starts.
				if (adapter.getItem(position).isShowed()) return;
				adapter.getItem(position).setShowed(true);
				database.markShowed(adapter.getItem(position).getId(), 1);
				// A refresh may clear the list before the count returns, so the item is kept.
				final Article clicked = adapter.getItem(position);
				ViewCountTask viewCountTask = new ViewCountTask(getActivity(), adapter.getItem(position).getId(), "article") {
					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						// The count is dropped when isDetached() is true.
						if (result == null || isDetached()) {
							return;
						} else {
							clicked.setViews(result);
						}
					}
				};
				viewCountTask.execute();
			}
		});
		adapter.setMore(R.layout.load_footer, new com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreNews();
			}
		});
		recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadNews();
			}
		});
		recyclerView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNews();
			}
		});
		if(getUserVisibleHint() && loadTask == null) loadNews();
		return view;
	}
	
	@Override
	public void onDetach() {
		listener = null;
		// Cancelling keeps a running page task from updating the adapter after this call.
		if(loadTask != null) loadTask.cancel(true);
		super.onDetach();
	}
}
