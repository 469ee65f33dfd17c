/*
 * Shows one page of a larger menu list in a GridView, one instance per page of a pager. Page
 * curIndex covers the entries from curIndex*pageSize through the next pageSize entries. Positions
 * from the grid are page-local, so getItem, getItemId and getView shift them by that offset. Each
 * cell is half the grid height minus a padding, so a page lays out as two rows. Entries need a
 * String under NAME and an Integer resource id under ICON.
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
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;

import java.util.HashMap;
import java.util.List;

public class HomeMenuViewPagerGridAdapter extends BaseAdapter
{
	public final static String ICON = "icon";
	public final static String NAME = "text";
	private List<HashMap<String, Object>> mDatas;
	private int pageSize, curIndex;
	private LayoutInflater mInflater;
	Context mContext;
	private GridView mGridView;

	public HomeMenuViewPagerGridAdapter(List<HashMap<String, Object>> datas, Context pContext,GridView gridView, int curIndex, int pageSize)
	{
		mDatas = datas;
		mContext = pContext;
		this.mGridView = gridView;
		this.curIndex = curIndex;
		this.pageSize = pageSize;
		mInflater = LayoutInflater.from(pContext);
	}

	@Override
	public int getCount()
	{    
	    // A full page reports pageSize and the last page reports the remainder. Example: with 10
	    // entries and pageSize 8, page 0 gives 8 and page 1 gives 10 - 8 = 2. With exactly 16
	    // entries, 16 > 16 is false, so page 1 gives 16 - 8 = 8.
	    return mDatas.size() > (curIndex + 1) * pageSize ? pageSize : (mDatas.size() - curIndex * pageSize);
	}

	@Override
	public Object getItem(int position)
	{
		return mDatas.get(curIndex * pageSize + position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the entry's index in the whole list, so ids stay distinct across pages.
		return curIndex * pageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
        // The result of Functions.px2dip for 5.0 is subtracted from half the grid height to get
        // each cell's height.
        int padding = Functions.px2dip(mContext, 5.0F);
		if (convertView == null)
		{
		    holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.main_home_foot_grid_item, null);
            holder.mMenuIcon = (ImageView) convertView
                    .findViewById(R.id.main_home_foot_item_img);
            holder.mMenuName = (TextView) convertView
                    .findViewById(R.id.main_home_foot_item_text);
            holder.mMenuName.setText(LanguageUtil.getInstance().getString("home_foot_alarm"));
            AbsListView.LayoutParams vLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mGridView.getHeight() / 2 - padding);
            convertView.setLayoutParams(vLp);
			convertView.setTag(holder);
		}
		else
		{
		    holder = (ViewHolder) convertView.getTag();
		    // The height is reapplied to recycled cells as well, so every cell follows the grid's
		    // current height.
		    AbsListView.LayoutParams vLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mGridView.getHeight() / 2 - padding);
            convertView.setLayoutParams(vLp);
		}
		
		// position within the whole menu list for this page
		int pos = position + curIndex * pageSize;
		
		holder.mMenuName.setText((String) mDatas.get(pos).get(NAME));
		holder.mMenuIcon.setImageResource((Integer) mDatas.get(pos).get(ICON));
		
		return convertView;
	}

	public void clear(){
	    // Empties the list passed to the constructor, which this adapter holds without copying.
	    mDatas.clear();
	}
	class ViewHolder
	{
		ImageView mMenuIcon;
		TextView mMenuName;
	}
}
