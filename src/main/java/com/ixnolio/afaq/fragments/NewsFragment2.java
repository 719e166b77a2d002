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
		loadTask = new FetchArticlesTask(i(), 1, text){
			@Override
			protected void onPostExecute(PageResult result) {
				super.onPostExecute(result);
				// Results are dropped when Y() is true, before the adapter or view is touched.
				if(Y()) return;
				if (result != null) {
					adapter.B(result.a());
					pageCount = result.b();
					adapter.j();
					if(pageCount == 1) adapter.R();
					if(adapter.G() == 0) recyclerView.g();
				} else {
					//showing error
					recyclerView.h();
				}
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
	
	private void loadMoreNews(){
		// currentPage advances only when a page arrives, so a failed page is retried on the next
		// footer trigger.
		if(currentPage + 1 <= pageCount){
			loadTask = new FetchArticlesTask(i(), currentPage+1, text) {
				@Override
				protected void onPostExecute(PageResult result) {
					super.onPostExecute(result);
					if(Y()) return;
					if (result != null) {
						adapter.B(result.a());
						adapter.j();
						currentPage++;
					}
				}
			};
			loadTask.execute();
		} else {
			adapter.R();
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
		// Read back under the same key in o0.
		args.putString("TEXT", text);
		fragment.w1(args);
		return fragment;
	}
	
	/**
	 * notifies the listener that an article is clicked
	 * @param id of the clicked article
	 */
	private void notifyArticleClicked(int id) {
		if (listener != null) {
			listener.onSizeChanged(id);
		}
	}
	
	@Override
	public void F1(boolean isVisibleToUser) {
		super.F1(isVisibleToUser);
		if(isVisibleToUser){
			// Loads only on the first visible call, while loadTask is still null. Refresh and
			// retry call loadNews directly.
			if(loadTask == null) loadNews();
		}
	}
	
	@Override
	public void l0(Context context) {
		super.l0(context);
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
	public void o0(Bundle savedInstanceState) {
		super.o0(savedInstanceState);
		CommonUtils.logMessage(getClass().getSimpleName());
		if (o() != null) // Get text if exist
		{
			// text stays null when no arguments were set.
			text = o().getString("TEXT");
		}
		database = DatabaseHelper.getInstance(q());
		density = q().getResources().getDisplayMetrics().density;
		
	}
	
	@Override
	public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_news, container, false);
		recyclerView = view.findViewById(R.id.list);
		adapter = new ArticleAdapter(i(), new ArrayList<Article>());
		recyclerView.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(q());
		recyclerView.setLayoutManager(layoutManager);
		
		RecyclerView.o decorator = new RecyclerView.o() {
			@Override
			public void e(Rect outRect, View view, RecyclerView parent, RecyclerView.b0 state) {
				super.e(outRect, view, parent, state);
				// Adds a 4dp gap above every item. At density 2.0 that is 8px.
				outRect.top = (int) (4 * density);
			}
		};
		recyclerView.a(decorator);
		
		adapter.T(new com.jude.easyrecyclerview.f.e_2.f() {
			@Override
			public void a(int position) {
				notifyArticleClicked(adapter.K(position).e());
				// The article id is always forwarded on click. The view count is sent only while
				// a() is false, with b(true) set before the task starts.
				if (adapter.K(position).a()) return;
				adapter.K(position).b(true);
				database.markShowed(adapter.K(position).e(), 1);
				ViewCountTask viewCountTask = new ViewCountTask(i(), adapter.K(position).e(), "article") {
					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						// The count is dropped when Y() is true.
						if (result == null || Y()) {
							return;
						} else {
							adapter.K(position).p(result);
						}
					}
				};
				viewCountTask.execute();
			}
		});
		adapter.S(R.layout.load_footer, new com.jude.easyrecyclerview.f.e_2.h() {
			@Override
			public void a() {
				loadMoreNews();
			}
		});
		recyclerView.setRefreshListener(new SwipeRefreshLayout.j() {
			@Override
			public void a() {
				loadNews();
			}
		});
		recyclerView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNews();
			}
		});
		return view;
	}
	
	@Override
	public void w0() {
		listener = null;
		// Cancelling keeps a running page task from updating the adapter after this call.
		if(loadTask != null) loadTask.cancel(true);
		super.w0();
	}
}
