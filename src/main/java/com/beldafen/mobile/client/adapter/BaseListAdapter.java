/*
 * Holds the row data shared by list adapters: subclasses read the protected list in getView, and
 * setList or appendList replace or extend it and then trigger a redraw. Page and module tags
 * travel with the adapter for click statistics.
 */
package com.beldafen.mobile.client.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有列表的基类.
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected List<?> list;
	protected Context mContext;
	private String page;
	private String modId;

	public BaseListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With no list set, this returns Integer 0 instead of throwing.
		return list == null ? Integer.valueOf(0) : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<?> getList() {
		return list;
	}

	public void setList(List<?> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * A null argument leaves the data unchanged and skips the redraw.
	 */
	public void appendList(List list) {
		if (this.list == null) {
			this.list = new ArrayList<>();
		}
		if (list != null) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	public String getPage() {
		// An adapter with no page set reports unknown, and one with no module set reports list.
		return page != null ? page : "unknown";
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getModId() {
		return modId != null ? modId : "list";
	}

	public void setModId(String modId) {
		this.modId = modId;
	}


}
