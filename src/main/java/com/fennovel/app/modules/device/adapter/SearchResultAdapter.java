/*
 * Shows place search results, one LocationResult per row, with its keywords and address in two
 * TextViews that xUtils injects into a ViewHolder.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.map.LocationResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchResultAdapter extends BaseViewHolderAdapter<LocationResult, SearchResultAdapter.ViewHolder> {

	public SearchResultAdapter(Context context, ImageHelper helper) {
		super(context, helper);
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		// Inflates each row without a parent, so the root layout params of the row are not applied
		// from a parent.
		return inflater.inflate(R.layout.device_search_foot_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position) {
		ViewHolder vViewHolder = new ViewHolder();
		// Fills the @ViewInject-annotated fields of the holder from this row view.
		ViewUtils.inject(vViewHolder, view);
		return vViewHolder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, LocationResult location, int position) {
		holder.keywords.setText(location.keywords);
		// Any address containing the substring "null" is shown blank. For example, "null null"
		// gives an empty line, and so would any real address that contains that substring.
		if (location.address.contains("null")) {
			holder.address.setText("");
		} else {
			holder.address.setText(location.address);
		}

	}

	static class ViewHolder {

		@ViewInject(R.id.device_fence_search_key)
		public TextView keywords;

		@ViewInject(R.id.device_fence_search_addr)
		public TextView address;

	}

}
