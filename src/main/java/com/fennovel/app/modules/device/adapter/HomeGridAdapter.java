/*
 * Adapts a list of menu-entry maps for a GridView, showing each entry's icon and label. Each cell
 * is half as tall as the grid, so two rows fill its height. Every map needs a String under NAME
 * and an Integer drawable resource id under ICON, or the casts in getView fail. Cells are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

import java.util.HashMap;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter
{
	/**
	 * Map keys that getView reads for each entry's icon resource and label.
	 */
	public final static String ICON = "icon";
	public final static String NAME = "text";
	/**
	 * This is the caller's own list, not a copy, so clear() empties it for the caller as well.
	 */
	private List<HashMap<String, Object>> mDatas;
	private LayoutInflater mInflater;
	Context mContext;
	private GridView mGridView;
	public HomeGridAdapter(List<HashMap<String, Object>> datas, Context pContext,GridView gridView)
	{
		mDatas = datas;
		mContext = pContext;
		this.mGridView = gridView;
		mInflater = LayoutInflater.from(pContext);
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    // Read on every call but applied only when a new cell is inflated. If the grid has not
	    // been laid out yet this is 0, and the cell gets height 0. Recycled cells keep the height
	    // they were created with.
	    int deviceListHeight = mGridView.getHeight();
	    ViewHolder holder;
		
		if (convertView == null)
		{
		    holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.main_home_foot_grid_item, null);
            holder.mMenuIcon = (ImageView) convertView
                    .findViewById(R.id.main_home_foot_item_img);
            holder.mMenuName = (TextView) convertView
                    .findViewById(R.id.main_home_foot_item_text);
            holder.mMenuName.setText(LanguageUtil.getInstance().getString("home_foot_alarm"));
            AbsListView.LayoutParams vLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, deviceListHeight/2);
            convertView.setLayoutParams(vLp);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for both new and recycled cells, replacing the text set during inflation.
		holder.mMenuName.setText((String) mDatas.get(position).get(NAME));
		holder.mMenuIcon.setImageResource((Integer) mDatas.get(position).get(ICON));
		return convertView;
	}

	public void clear(){
	    mDatas.clear();
	}
	class ViewHolder
	{
		ImageView mMenuIcon;
		TextView mMenuName;
	}
}
