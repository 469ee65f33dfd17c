/*
 * Feeds an expandable list where each group is an Organize and its children are the OrganizeDetail
 * entries stored in a map under that Organize's id. setGroupData and setChildData copy the
 * caller's collections into the adapter's own list and map. Counts, items and child views all find
 * children through mOrganizes.get(group).id, so a group whose id has no map entry shows no
 * children. Group rows show a name, a bracketed count and an arrow for the expanded state. Child
 * rows show a device name, an IMEI and an icon loaded from a URL built by getPngName.
 */
package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExAdapter extends BaseExpandableListAdapter {

	private Activity mActivity;
	private List<Organize> mOrganizes = new ArrayList<Organize>();
	/**
	 * Children keyed by Organize id; a key must equal the group's id for getChildrenCount,
	 * getChild and getChildView to reach its list.
	 */
	private Map<String, List<OrganizeDetail>> mMapChild = new HashMap<String, List<OrganizeDetail>>();
	/**
	 * Holder for the child row being bound; kept as a field, it is reset at the start of each
	 * getChildView call that binds.
	 */
	private ChildHolder mChildHolder;
	private final ImageHelper mImageHelper;


	public ExAdapter(final Activity pActivity) {
		this.mActivity = pActivity;
		mImageHelper = new ImageHelper(this.mActivity);
	}


	/**
	 * Copies the entries into the adapter's own list, so changes the caller later makes to
	 * pOrganizes are not seen until this is called again.
	 */
	public void setGroupData(final List<Organize> pOrganizes) {
		mOrganizes.clear();
		mOrganizes.addAll(pOrganizes);
	}


	public void setChildData(final Map<String, List<OrganizeDetail>> pMapChild) {
		mMapChild.clear();
		mMapChild.putAll(pMapChild);
	}


	@Override
	public int getGroupCount() {
		return mOrganizes.size();
	}


	@Override
	public int getChildrenCount(final int pGroupPosition) {
		// Gives 0 when the map is empty or has no entry for this group's id; otherwise the size of
		// that id's list, e.g. a list of 4 details gives 4.
		return ((mMapChild.size() > 0) && (mMapChild.containsKey(mOrganizes.get(pGroupPosition).id))) ? mMapChild.get(mOrganizes.get(pGroupPosition).id).size() : 0;
	}


	@Override
	public Object getGroup(final int pGroupPosition) {
		return mOrganizes.get(pGroupPosition);
	}


	@Override
	public Object getChild(final int pGroupPosition, final int pChildPosition) {
		return mMapChild.get(mOrganizes.get(pGroupPosition).id).get(pChildPosition);
	}


	@Override
	public long getGroupId(final int pGroupPosition) {
		// Ids are plain positions and hasStableIds returns false, so an id names a position, not a
		// particular Organize or detail.
		return pGroupPosition;
	}


	@Override
	public long getChildId(final int pGroupPosition, final int pChildPosition) {
		return pChildPosition;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public View getGroupView(final int pGroupPosition, final boolean pIsExpanded, View pConvertView, final ViewGroup pParent) {
		GroupHolder vGroupHolder;
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(mActivity).inflate(R.layout.misc_ui_devicegroup_bomb_parent_item, null);
			vGroupHolder = new GroupHolder();

			vGroupHolder.mGtoupAddImg = (ImageView) pConvertView.findViewById(R.id.iv_groupaddimg);
			vGroupHolder.groupName = (TextView) pConvertView.findViewById(R.id.tv_groupname);
			vGroupHolder.groupName.setTextColor(Color.argb(255, 48, 48, 48));
			vGroupHolder.mTotal = (TextView) pConvertView.findViewById(R.id.tv_total);

			vGroupHolder.progressBar = (ProgressBar) pConvertView.findViewById(R.id.progress);
			pConvertView.setTag(vGroupHolder);
		} else {
			vGroupHolder = (GroupHolder) pConvertView.getTag();
		}

		// The arrow is set on every bind because a recycled row may come from a group in the other
		// state.
		if (pIsExpanded) {
			vGroupHolder.mGtoupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
		} else {
			vGroupHolder.mGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
		}

		// The count is the total string when present; when total is null and devList has items,
		// the devList size; otherwise 0. E.g. total null with 3 devices gives "(3)", and total ""
		// gives "(0)" even if devList has items.
		String vTotal = mOrganizes.get(pGroupPosition).total;
		if ((vTotal == null) && (mOrganizes.get(pGroupPosition).devList != null && (mOrganizes.get(pGroupPosition).devList.size() > 0))) {
			vTotal = mOrganizes.get(pGroupPosition).devList.size() + "";
		} else if ((vTotal == null) || vTotal.equalsIgnoreCase("")) {
			vTotal = "0";
		}

		// A group whose name equals this fixed literal shows the localized default_group text
		// instead of its stored name; the count is shown the same way in both branches.
		if ("\u9ed8\u8ba4\u7ec4".equals(mOrganizes.get(pGroupPosition).organizeName)) {
			vGroupHolder.groupName.setText(LanguageUtil.getInstance().getString("default_group"));
			vGroupHolder.mTotal.setText("(" + vTotal + ")");
		} else {
			vGroupHolder.groupName.setText(mOrganizes.get(pGroupPosition).organizeName);
			vGroupHolder.mTotal.setText("(" + vTotal + ")");
		}
		return pConvertView;
	}


	@Override
	public View getChildView(final int pGroupPosition, final int pChildPosition, final boolean pIsLastChild, View pConvertView, final ViewGroup pParent) {
		// Binding happens only when the group's id has a child entry; otherwise pConvertView is
		// returned exactly as it was passed in.
		if ((mMapChild.size() > 0) && (mMapChild.containsKey(mOrganizes.get(pGroupPosition).id))) {
			mChildHolder = null;
			// A new row is inflated when nothing is recycled or the recycled view has no tag; a
			// tagged view reuses the ChildHolder stored on it.
			if ((pConvertView == null) || (pConvertView.getTag() == null)) {
				pConvertView = LayoutInflater.from(mActivity).inflate(R.layout.device_route_added_item, null);
				mChildHolder = new ChildHolder();

				mChildHolder.childIcon = (ImageView) pConvertView.findViewById(R.id.device_list_item_car_img);
				mChildHolder.childName = (TextView) pConvertView.findViewById(R.id.device_list_item_car_name);
				mChildHolder.childImei = (TextView) pConvertView.findViewById(R.id.device_list_item_car_imei);
				mChildHolder.childSelect = (CheckBox) pConvertView.findViewById(R.id.common_list_item_checked_iv);
			} else {
				mChildHolder = (ChildHolder) pConvertView.getTag();
			}

			// The checkbox in this row layout is hidden on every bind, so child rows show no
			// selection box.
			mChildHolder.childSelect.setVisibility(View.GONE);

			final OrganizeDetail vOrganizeDetail = mMapChild.get(mOrganizes.get(pGroupPosition).id).get(pChildPosition);
			mChildHolder.childName.setText(vOrganizeDetail.deviceName);
			mChildHolder.childImei.setText(vOrganizeDetail.imei);
			final String vUrl = getPngName(vOrganizeDetail.vehicleIcon);
			mImageHelper.loadImage(vUrl, mChildHolder.childIcon);
		}

		return pConvertView;
	}


	@Override
	public boolean isChildSelectable(final int pGroupPosition, final int pChildPosition) {
		return true;
	}


	/**
	 * Builds ICON_HOST + "list_" + icon name, or "list_other" when the name is null or empty, then
	 * adds "_3.png" when the screen is wider than 720 and "_2.png" otherwise. E.g. icon "car" at
	 * width 1080 gives ICON_HOST + "list_car_3.png"; no icon at width 720 gives ICON_HOST +
	 * "list_other_2.png".
	 */
	private String getPngName(final String pDeviceIcon) {
		final StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST).append(TextUtils.isEmpty(pDeviceIcon) ? "list_other" : "list_" + pDeviceIcon);
		if (GlobalData.mScreenWidth > 720) {
			vUrl.append("_3.png");
		} else {
			vUrl.append("_2.png");
		}
		return vUrl.toString();
	}
}
