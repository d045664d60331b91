/*
 * Shows a four-column grid in this order: category tiles one cell each, a full-width "hot topic"
 * title row, then topic covers two to a row. Each list is first filled from a JSON cache under its
 * own key. A network response then replaces it and rewrites that cache. Requests are tagged with
 * the fragment and cancelled in onStop. The adapter reads and writes the fragment's categories and
 * topics fields directly. The span lookup, binding and view-type logic all derive positions from
 * getCategoryCount and getTopicCount, so they must change together. Tapping a category or topic
 * opens CatalogDetailActivity.
 */
package com.beldafen.mobile.client.uis.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.adapter.CatalogAdapter;
import com.beldafen.mobile.client.beans.CategoryBean;
import com.beldafen.mobile.client.beans.TopicBean;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.CacheManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.tools.volley.BaseGsonRequest;
import com.beldafen.mobile.client.uis.BaseFragment;
import com.beldafen.mobile.client.uis.H5GameListType;
import com.beldafen.mobile.client.uis.activitys.CatalogDetailActivity;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.widgets.HeaderGridView;
import com.beldafen.mobile.client.uis.widgets.PublicLoadLayout;
import com.beldafen.mobile.client.uis.widgets.SpacesItemDecoration;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CatalogFragment extends BaseFragment {
	private RecyclerView recyclerView;
	private PublicLoadLayout loadLayout;
	private List<CategoryBean> categories;
	private SpacesItemDecoration spacesDecoration;
	private MainTabsActivity mainActivity;
	private List<TopicBean> topics;
	private CatalogAdapter catalogAdapter;
	private HeaderGridView headerGrid;
	private CatalogListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the instance, and so the loaded lists, across configuration changes, while
		// onCreateView still runs again for each new activity.
		setRetainInstance(true);
	}
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		loadLayout = UITools.createPage(getActivity(),
				R.layout.fragment_catalog);
		// A view that already has a parent cannot be returned for another container without an
		// IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) loadLayout.getParent();
		if (parent != null) {
			parent.removeView(loadLayout);
		}
		return loadLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        bindViews(view);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainTabsActivity, or this cast throws. setupRecyclerView has to run
		// before loading, because the cache and network steps call listAdapter.
		this.mainActivity = (MainTabsActivity) getActivity();
        setupRecyclerView();
        loadCachedAndRemoteLists();
    }

	private void loadCachedAndRemoteLists() {
		Gson gson = new Gson();
		// 从本地缓存中加载主题列表
		TopicBean[] caches = gson.fromJson(
				CacheManager.getCacheOfKey(mainActivity,
						"key_cache_topic_list"), TopicBean[].class);

		if (caches != null)
			listAdapter.setTopics(Tools.getListFromArray(caches));

        //加载最新的主题列表
		BaseGsonRequest<TopicBean[]> request = HttpApi.getTopicListRequest();
		// Only a success listener is set, so on a failed request the cached lists stay on screen.
		request.setSuccessListener(new Response.Listener<TopicBean[]>() {
			@Override
			public void onResponse(TopicBean[] response) {
				saveAndShowTopics(response);
			}

			public void saveAndShowTopics(TopicBean[] response) {
				CacheManager.saveCacheOfKey(mainActivity,
						"key_cache_topic_list", gson.toJson(response));
				listAdapter.setTopics(Tools.getListFromArray(response));
			}
		});
		// The tag lets onStop's cancelAll(this) drop these requests, and Volley does not deliver
		// responses for cancelled requests.
		request.setTag(this);
		FunApplication.requestQueue.add(request);

        // 从本地缓存中加载分类列表
		CategoryBean[] cate_cache = gson.fromJson(
				CacheManager.getCacheOfKey(mainActivity,
						"key_cache_category_list"), CategoryBean[].class);
		if (cate_cache != null)
			listAdapter.setCategories(Tools.getListFromArray(cate_cache));


		//加载最新的分类列表
		BaseGsonRequest<CategoryBean[]> cateListRequest = HttpApi.getCategoryListRequest();
		cateListRequest.setSuccessListener(new Response.Listener<CategoryBean[]>() {
			@Override
			public void onResponse(CategoryBean[] response) {
				saveAndShowCategories(response);
			}

			public void saveAndShowCategories(CategoryBean[] response) {
				CacheManager.saveCacheOfKey(mainActivity,
						"key_cache_category_list", gson.toJson(response));
				listAdapter.setCategories(Tools.getListFromArray(response));
			}
		});
		cateListRequest.setTag(this);
		FunApplication.requestQueue.add(cateListRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
        // 将此 Fragment 所有请求取消
		FunApplication.requestQueue.cancelAll(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records an access to "category" on every resume, including returns from the detail
		// screen.
		StatisticsTool.get().access(mainActivity, "category");
	}


	/**
	 * Null-safe so that positions can be computed before either list has arrived.
	 */
	private int getCategoryCount(){
        return categories == null ? 0 : categories.size();
    }

	private int getTopicCount(){
        return topics == null ? 0 : topics.size();
    }

	private void bindViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.cate_list);
	}

	private void setupRecyclerView() {
		// Four spans per row. getSpanSize decides how many of them each item takes.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, 4);

		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// With 5 categories and 3 topics: positions 0–4 take one span each, so four tiles
				// fill a row. Position 5 takes all four and sits alone as the title. Positions 6–8
				// take two spans each, so two covers share a row.
				int count = 1;
				if(position < getCategoryCount()){
					count = 1;
				}
				else {
					if(position == getCategoryCount()) {
						count = 4;
					}
					else if(position > getCategoryCount() && position < getCategoryCount() + getTopicCount() + 1){
						count = 2;
					}else {
						count = 1;
					}
				}
				return count;
			}
		});
		// 15 dp of spacing is converted to pixels for the current screen density.
		spacesDecoration = new SpacesItemDecoration(UITools.dipToPx(15));
		recyclerView.addItemDecoration(spacesDecoration);
		recyclerView.invalidateItemDecorations();
		recyclerView.setLayoutManager(gridLayoutManager);
		listAdapter = new CatalogListAdapter();
		recyclerView.setAdapter(listAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(headerGrid != null){
			headerGrid.setAdapter(null);
			headerGrid.removeAllViewsInLayout();
			headerGrid = null;
		}
		catalogAdapter = null;
	}

	class CatalogListAdapter extends RecyclerView.Adapter{

		/**
		 * These are constant variables, which lets the switch statements use them as case labels.
		 * getItemViewType produces only these three values.
		 */
		private final int typeTopic = 1;
		private final int typeTitle = 2;
		private final int typeCategory = 0;

		private CatalogListAdapter() {
		}

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			// create a new view
			RecyclerView.ViewHolder vh = null;
			View v = null;
			switch (viewType) {
			case typeCategory:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.cate_list_item, parent, false);
				vh = new CategoryViewHolder(v);
				break;
			case typeTopic:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.topic_list_item, parent, false);
				vh = new TopicViewHolder(v);
				break;
			case typeTitle:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.session_title, parent, false);
				vh = new TitleViewHolder(v);
				break;
			}
			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// The branches follow the same order as getItemViewType. A topic's index is position −
			// categoryCount − 1, so with 5 categories position 6 binds topic 0.
			if(position < getCategoryCount()){

				CategoryViewHolder vh = (CategoryViewHolder) holder;
				Picasso.with(mainActivity)
						.load(categories.get(position).imgUrl)
						.placeholder(R.drawable.default_icon).fit().centerInside()
						.into(vh.imageView);
				vh.titleView.setText(categories.get(position).title);
			}
			else if(position == getCategoryCount()){

				TitleViewHolder vh = (TitleViewHolder) holder;
				// The title row binds only a fixed string resource and has no image.
				vh.titleView.setText(R.string.hot_topic);
			}else if(position < getCategoryCount() + getTopicCount() + 1){

				TopicViewHolder vh = (TopicViewHolder) holder;
				Picasso.with(mainActivity)
						.load(topics.get(position - getCategoryCount() -1).cover_pic)
						.placeholder(R.drawable.topic_default).fit().centerInside()
						.into(vh.imageView);
			}

			// Each bind sets a fresh listener that captures the position at bind time. If items
			// shift without a rebind, that position can go stale.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleItemClick(v,position);
				}
			});
		}

		private void handleItemClick(View v, int position){
			// The title row falls through to default, so tapping it does nothing.
			switch (getItemViewType(position)){
				case typeCategory:
					CatalogDetailActivity.launch(mainActivity,H5GameListType.LIST_TYPE_CATEGORY,categories.get(position).id, categories.get(position).title);
					break;
				case typeTopic:
					CatalogDetailActivity.launch(mainActivity,H5GameListType.LIST_TYPE_TOPIC,topics.get(position - getCategoryCount() -1).id, topics.get(position - getCategoryCount() -1).name);
					break;
				default:

					break;
			}
		}

		@Override
		public int getItemViewType(int position) {
			int type;
			if(position < getCategoryCount()){
				type = typeCategory;
			}
			else if(position == getCategoryCount()){
				type = typeTitle;
			}else if(position < getTopicCount() + getCategoryCount() + 1){
				type = typeTopic;
			}else{
				// Only positions past the last topic reach this branch, and getItemCount never
				// produces them.
				throw new UnsupportedOperationException("不支持的ViewType");
			}
            return type;
        }

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			// With 5 categories and 3 topics this returns 9. The title row always sits at
			// position getCategoryCount(), so it is counted whichever lists have arrived.
			int total = 1;
			if (topics != null) {
				total += topics.size();
			}
			if (categories != null) {
				total += categories.size();
			}
			return total;
		}

		public void setTopics(List<TopicBean> data) {
			// Stores the list into the fragment's own field and redraws the whole grid. The title
			// row and every topic position depend on how many categories there are.
			topics = data;
			notifyDataSetChanged();
		}

		public void setCategories(List<CategoryBean> cate) {
			// Changing the category list shifts the title row and all topic positions, so a full
			// refresh is needed rather than a ranged one.
			categories = cate;
			notifyDataSetChanged();
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		class TopicViewHolder extends RecyclerView.ViewHolder {
			public ImageView imageView;
			public TopicViewHolder(View v) {
				super(v);
				imageView = (ImageView) v.findViewById(R.id.image);
			}
		}

		class CategoryViewHolder extends RecyclerView.ViewHolder {
			public ImageView imageView;
			public TextView titleView;

			public CategoryViewHolder(View v) {
				super(v);
				imageView = (ImageView) v.findViewById(R.id.image);
				titleView = (TextView) v.findViewById(R.id.title);
			}
		}

		class TitleViewHolder extends RecyclerView.ViewHolder {
			public TextView titleView;

			public TitleViewHolder(View v) {
				super(v);
				// The whole item view is cast, so the session_title layout's root must itself be a
				// TextView.
				titleView = (TextView) v;
			}
		}

	}
}
