/*
 * Lets the user search games by keyword, showing hot search words until results arrive. Hot words
 * are shown first from a cached JSON copy and then from the network, which also rewrites the
 * cache. Tapping a hot word opens a link or a category or topic list, or runs a search. Typed text
 * waits on a 200 ms timer before a search runs on the UI thread, and each search is tagged with
 * this activity so a newer one can cancel pending ones. Results fill a paged list whose footer
 * loads the next page, and download-finish broadcasts, received only between onResume and onPause,
 * refresh the list rows.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.adapter.H5GameListAdapter;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.HotSearchWordBean;
import com.beldafen.mobile.client.beans.SearchResultBean;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.CacheManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.tools.volley.BaseGsonRequest;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.H5GameListType;
import com.beldafen.mobile.client.uis.widgets.SearchResultListFooter;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the pending delayed search. Each text change cancels it and non-blank text schedules a
	 * new one, so only the last edit within 200 ms starts a search.
	 */
	private Timer searchTimer;

	/**
	 * Shared queue from the application. Every request here goes into it, and cancelAll(this)
	 * drops the ones tagged with this activity.
	 */
	private static final RequestQueue requestQueue = FunApplication.requestQueue;
	private ListView resultList;

	private TextView cancelButton;
	private EditText searchInput;
	private ImageButton clearButton;
	private ViewGroup hotWordsContainer;
	private ViewGroup noResultView;

	private H5GameListAdapter adapter;
	private SearchResultListFooter footer;
	private ProgressBar loadingProgress;

	/**
	 * Pages are 1-based. A new keyword resets the page to 1, and each load-more increments it
	 * before the request is built and takes it back if the request fails.
	 */
	private int page = 1;
	private int pageSize = 10;
	private boolean isLoading;
	/**
	 * Running total of items received for the current keyword, compared with the server's count to
	 * decide whether the footer offers more. A new keyword resets it to 0.
	 */
	private int loadedCount;
	private BaseGsonRequest<SearchResultBean> searchRequest;

	/**
	 * Refreshes download states in the list when a BROADCAST_FINISH intent arrives. It is
	 * registered in onResume and unregistered in onPause, so it only acts while the screen is in
	 * front.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_FINISH")) {
				refreshDownloadState();
			}

		}
	};
	/**
	 * Last DownloadManager update value applied to the list, so refreshDownloadState ignores
	 * broadcasts that bring no newer update.
	 */
	private long lastDownloadUpdate;
	private List<HotSearchWordBean> hotWords;
	/**
	 * Keyword of the latest search. The footer's load-more reuses it rather than reading the input
	 * field.
	 */
	private String currentKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		findViews();
		// Starts with an empty list, which stays in place if the cached JSON fails to parse. This
		// must run before setupViews, because setupViews calls loadHotWords.
		hotWords = new ArrayList<HotSearchWordBean>();
		setupViews();
	}

	private void setupViews() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInput.setText("");
				searchInput.requestFocus();

				UITools.showSoftInput(SearchActivity.this, searchInput);
				// resetSearch cancels tagged requests and hides both the result list and the
				// no-result panel.
				resetSearch();
			}
		});

		bindSearchInput();

		adapter = new H5GameListAdapter(SearchActivity.this);
		adapter.setPage("search");
		adapter.setModId("list");
		resultList.setAdapter(adapter);

		footer = new SearchResultListFooter(this);
		footer.setOnLoadMoreClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing false makes search fetch the next page and append it rather than replace
				// the list.
				search(currentKeyword, false);
			}
		});
		resultList.addFooterView(footer);

		loadHotWords();
	}

	private void loadHotWords() {
		// The cached copy is shown at once so words appear while the network request runs. A parse
		// error is only logged, and the list set in onCreate is kept.
		String hotWordsJson = CacheManager.getCacheOfKey(this,
				"key_cache_hot_words_list");
		try {
			hotWords = Tools.getListFromArray(gson.fromJson(hotWordsJson,
					HotSearchWordBean[].class));

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		showHotWords();

		// On success the response replaces both the cache entry and the displayed words. No error
		// listener is set here, so a failed request leaves the cached words on screen.
		BaseGsonRequest<HotSearchWordBean[]> hotWordsRequest = HttpApi
				.getSearchHotWordsListRequest();

		hotWordsRequest
				.setSuccessListener(new Response.Listener<HotSearchWordBean[]>() {

					@Override
					public void onResponse(HotSearchWordBean[] response) {
						CacheManager.saveCacheOfKey(SearchActivity.this,
										"key_cache_hot_words_list",
										gson.toJson(response,HotSearchWordBean[].class));
						hotWords = Tools.getListFromArray(response);
						showHotWords();

					}

				});
		requestQueue.add(hotWordsRequest);
	}

	private void showHotWords() {
		// The views are rebuilt from scratch because this runs once for the cached list and again
		// for the network list.
		hotWordsContainer.removeAllViews();
		if (hotWords != null) {
			for (int i = 0; i < hotWords.size(); i++) {
				TextView tv = (TextView) LayoutInflater.from(this).inflate(
						R.layout.hot_word_item, hotWordsContainer, false);
				tv.setText(hotWords.get(i).key);
				tv.setOnClickListener(new HotWordClickListener(hotWords.get(i)));

				hotWordsContainer.addView(tv);
			}
		}

	}

	/**
	 * One listener per hot word. It holds the bean so a click can act on the word's type and link,
	 * not only on its visible text.
	 */
	class HotWordClickListener implements View.OnClickListener {
		private final HotSearchWordBean hotWord;

		HotWordClickListener(HotSearchWordBean bean) {
			this.hotWord = bean;
		}

		@Override
		public void onClick(View v) {
			// Types are checked in the order link, tag, theme. Any other type falls through to a
			// keyword search with the displayed text. Each branch records a click event under its
			// own type name.
			if (hotWord != null && v instanceof TextView) {
				if (hotWord.type.equals("link")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(hotWord.link));
					startActivity(intent);
					StatisticsTool.get().click(SearchActivity.this, "search", "hotword", "link", hotWord.link, null);
					return;
				}

				if (hotWord.type.equals("tag")) {
					// Tag and theme both pass link and content to CatalogDetailActivity and differ
					// only in list type: category or topic.
					CatalogDetailActivity.launch(SearchActivity.this,
							H5GameListType.LIST_TYPE_CATEGORY, hotWord.link,
							hotWord.content);
					StatisticsTool.get().click(SearchActivity.this, "search", "hotword", "tag", hotWord.link, null);
					return;
				}

				if (hotWord.type.equals("theme")) {
					CatalogDetailActivity.launch(SearchActivity.this,
							H5GameListType.LIST_TYPE_TOPIC, hotWord.link,
							hotWord.content);
					StatisticsTool.get().click(SearchActivity.this, "search", "hotword", "theme", hotWord.link, null);
					return;
				}

				// is search
				TextView tv = (TextView) v;
				// Cancels earlier requests first, so late results for an older keyword cannot
				// overwrite this search.
				requestQueue.cancelAll(SearchActivity.this);

				searchInput.setText(tv.getText());

				searchInput.setSelection(searchInput.getText().length());

				search(tv.getText().toString(), true);
				UITools.hideSoftInput(SearchActivity.this);
				StatisticsTool.get().click(SearchActivity.this, "search", "hotword", "search", hotWord.link, null);

			}

		}

	}

	private void bindSearchInput() {
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cancelling here and rescheduling in afterTextChanged keeps only the latest text.
				// Typing "abc" quickly cancels the timers for "a" and "ab", and only "abc" is
				// searched, 200 ms after the last key.
				if (searchTimer != null) {
					searchTimer.cancel();
				}
			}

			@Override
			public void afterTextChanged(final Editable s) {

				// Input made only of whitespace counts as empty: it cancels requests and hides
				// results instead of searching.
				if (s.toString().trim().equals("")) {
					resetSearch();
				} else {
					// A new Timer is created each time because a cancelled java.util.Timer cannot
					// schedule further tasks.
					searchTimer = new Timer();
					searchTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							// The task runs on the timer's own thread, so the search, which
							// touches views, is posted to the UI thread.
							requestQueue.cancelAll(SearchActivity.this);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									search(s.toString(), true);
								}
							});
						}
					}, 200);
				}
			}

		});
		
		// Any editor action, such as the keyboard's search key, only hides the keyboard; searching
		// is left to the text watcher. Returning true consumes the action.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				UITools.hideSoftInput(SearchActivity.this);
				return true;
			}
		});
	}

	private void resetSearch() {
		requestQueue.cancelAll(this);
		noResultView.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
	}

	/**
	 * Builds and queues one page request. isReset true starts again at page 1 and replaces the
	 * list; false fetches the next page and appends it. Example with pageSize 10 and a server
	 * count of 23: pages return 10, 10 and 3 items, loadedCount goes 10, 20, 23, and the footer
	 * shows loaded, loaded, then no-more.
	 */
	private void search(final String key, final boolean isReset) {

		if (isReset) {
			page = 1;
			loadedCount = 0;
		} else {
			page++;
		}
		this.currentKeyword = key;
		searchRequest = HttpApi.getSearchRequest(key, page, pageSize);
		searchRequest.setSuccessListener(new Response.Listener<SearchResultBean>() {

			@Override
			public void onResponse(SearchResultBean response) {
				isLoading = false;
				hideLoading();

				// A null or empty list shows the no-result panel and clears the adapter. On a
				// load-more it only marks the footer, keeping the results already shown.
				if (response.list == null || response.list.size() == 0) {
					if (!isReset) {
						footer.setNoMoreState();
						return;
					}
					// No result
					noResultView.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					showResults(null);
				} else {
					// Reaching or passing response.count means no more pages are offered.
					loadedCount += response.list.size();
					// set footer state
					if (loadedCount >= response.count) {
						footer.setNoMoreState();
					} else {
						footer.setLoadedState();
					}
					// show results
					if (isReset) {
						showResults(response.list);
					} else {
						appendResults(response.list);
					}
					noResultView.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
				}
			}

		});

		searchRequest.setErrorListener(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				hideLoading();
				// A failed load-more is asked for again by the next tap on the footer.
				if (!isReset) {
					page--;
					footer.setLoadedState();
				}
			}
		});

		// The activity tag lets cancelAll(this) in the text watcher, in hot-word clicks and in
		// resetSearch drop this request.
		searchRequest.setTag(this);
		showLoading();
		isLoading = true;
		// The footer stays in the loading state until the success or error listener sets its next
		// state.
		footer.setLoadingState();

		requestQueue.add(searchRequest);
	}

	private void hideLoading() {
		loadingProgress.setVisibility(View.INVISIBLE);
	}

	private void showLoading() {
		// runOnUiThread runs the task at once when already on the UI thread and queues it
		// otherwise.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingProgress.setVisibility(View.VISIBLE);
			}
		});

	}

	private void appendResults(List<H5GameBean> list) {
		if (adapter != null) {
			adapter.appendList(list);
		}
	}

	private void showResults(List<H5GameBean> list) {
		if (adapter != null) {
			adapter.setList(list);
		}
	}

	private void findViews() {
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		searchInput = (EditText) findViewById(R.id.search_input);
		clearButton = (ImageButton) findViewById(R.id.btn_clear);
		hotWordsContainer = (ViewGroup) findViewById(R.id.hot_words);
		resultList = (ListView) findViewById(R.id.search_result_list);
		noResultView = (ViewGroup) findViewById(R.id.no_result);
		loadingProgress = (ProgressBar) findViewById(R.id.loading);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Runs the same steps as a hot-word search: cancel pending requests, fill the input, search
	 * the view's text from page 1, and hide the keyboard. Only TextView sources are handled.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			requestQueue.cancelAll(this);
			searchInput.setText(tv.getText());
			searchInput.setSelection(searchInput.getText().length());
			search(tv.getText().toString(), true);
			UITools.hideSoftInput(this);
		}
	}

	private void registerDownloadReceiver()
	{
		if (this != null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("BROADCAST_FINISH");
			filter.addAction("BROADCAST_START");

			registerReceiver(downloadReceiver, filter);

		}
	}
	
	private void unregisterDownloadReceiver()
	{
		if (this != null)
		{
			unregisterReceiver(downloadReceiver);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		registerDownloadReceiver();
		StatisticsTool.get().access(this,"search");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterDownloadReceiver();
	}
	
	public void refreshDownloadState()
	{
		// Refreshes only when the download manager reports a newer update than the last one
		// applied and the list has items. The stored value is then advanced, so repeated
		// broadcasts with no change do nothing.
		if (DownloadManager.getInstance().getDownloadUpdata() > lastDownloadUpdate && adapter != null && adapter.getCount() > 0)
		{
			adapter.notifyShowItem(resultList);

			lastDownloadUpdate = DownloadManager.getInstance().getDownloadUpdata();
		}

	}
}
