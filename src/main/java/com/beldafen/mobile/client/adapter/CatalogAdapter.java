/*
 * Lists catalog entries with a fixed recommend entry first, so row positions run one ahead of list
 * indices. Each row reuses its inflated views through a holder kept in the view's tag, and
 * bindItem fills the icon and title either from a CatalogBean or from the recommend resources.
 */
package com.beldafen.mobile.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.CatalogBean;

//分类列表adapter
public class CatalogAdapter extends BaseListAdapter {

	LayoutInflater inflater;
	CatalogViewHolder holder;

	public CatalogAdapter(Context mContext) {
		super(mContext);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 加入推荐选项视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row inflates and looks up its views; a recycled row takes the holder stored
		// in its tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.catalog_list_item, parent, false);
			holder = new CatalogViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (CatalogViewHolder) convertView.getTag();
		}
		bindItem(position, holder);
		return convertView;
	}

	private void bindItem(int position, CatalogViewHolder holder) {
		TextView tv = holder.title;
		ImageView iv = holder.icon;
		// Position 0 is the recommend entry and the others map back by one, so position 3 reads
		// list index 2.
		if(position > 0){
			CatalogBean bean = (CatalogBean) this.list.get(position-1);
			iv.setImageResource(bean.getImageResource());
			tv.setText(bean.getNameResource());
		}else{
			iv.setImageResource(R.drawable.ic_catalog_icon_recommend);
			tv.setText(mContext.getString(R.string.tab_recommend));
		}
	}

	@Override
	public int getCount() {
		// The list's items plus the recommend entry at position 0.
		return super.getCount() + 1;
	}

	class CatalogViewHolder {
		ImageView icon;
		TextView title;

		private CatalogViewHolder() {}
	}
}
