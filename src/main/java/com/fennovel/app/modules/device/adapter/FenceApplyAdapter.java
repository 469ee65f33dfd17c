package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.FenceApplyActivity;
import com.fennovel.app.views.FenceCheckBox;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists a device's fences with an entry and an exit alarm switch each. A switch changed sends the
 * fence's new alarm type ("in", "out", "all", or "" for none) through FenceApplyActivity.doEdit; a
 * not activated ("0") or expired ("0") device changes nothing.
 */
public class FenceApplyAdapter extends BaseViewHolderAdapter<GEOBean, FenceApplyAdapter.ViewHolder> {
	private final String mImei;
	private final String mExpireFlag;
	private final String mActivationFlag;
	/**
	 * The alarm type each fence last had confirmed, by fence id: put at its first change, updated
	 * when a change is accepted, taken back when one is refused.
	 */
	private final Map<String, String> mBeforeEdit = new HashMap<>();

	public FenceApplyAdapter(Context ctx, ImageHelper imgloader, String imei, String expireFlag,
			String activationFlag) {
		super(ctx, imgloader);
		mImei = imei;
		mExpireFlag = expireFlag;
		mActivationFlag = activationFlag;
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		return inflater.inflate(R.layout.fence_apply_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position) {
		ViewHolder vHolder = new ViewHolder();
		vHolder.tvName = (TextView) view.findViewById(R.id.tvFenceName);
		vHolder.tvRadius = (TextView) view.findViewById(R.id.tvRadius);
		vHolder.cbIn = (FenceCheckBox) view.findViewById(R.id.cbFenceIn);
		vHolder.cbOut = (FenceCheckBox) view.findViewById(R.id.cbFenceOut);
		return vHolder;
	}

	@Override
	public void bindDataToView(final ViewHolder holder, final GEOBean item, int position) {
		holder.tvName.setText(item.geoname);
		holder.tvRadius.setText("半径" + item.radius + "米");
		holder.cbIn.setText("进");
		holder.cbOut.setText("出");
		holder.cbIn.setOnCheckedChangeListener(null);
		holder.cbOut.setOnCheckedChangeListener(null);
		String vType = item.alertType == null ? "" : item.alertType;
		holder.cbIn.setChecked("in".equals(vType) || "all".equals(vType));
		holder.cbOut.setChecked("out".equals(vType) || "all".equals(vType));
		CompoundButton.OnCheckedChangeListener vListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if ("0".equals(mActivationFlag) || "0".equals(mExpireFlag)) {
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(!isChecked);
					buttonView.setOnCheckedChangeListener(this);
					((FenceApplyActivity) mCtx).showToast(mLanguageUtil.getString(
							"0".equals(mActivationFlag) ? "main_device_status_unactivated" : "device_expire"));
					return;
				}
				boolean vIn = holder.cbIn.isChecked();
				boolean vOut = holder.cbOut.isChecked();
				String vAlertType = vIn && vOut ? "all" : vIn ? "in" : vOut ? "out" : "";
				if (!mBeforeEdit.containsKey(item.geonId)) {
					mBeforeEdit.put(item.geonId, item.alertType);
				}
				item.alertType = vAlertType;
				((FenceApplyActivity) mCtx).doEdit(item, item.geonId, vAlertType, vOut, vIn);
			}
		};
		holder.cbIn.setOnCheckedChangeListener(vListener);
		holder.cbOut.setOnCheckedChangeListener(vListener);
	}

	/**
	 * A change the server refused: the fence gets back the alarm type it had before.
	 */
	public void onFailReturnCB(String geoid, String alertType, boolean isOutChecked, boolean isInchecked) {
		if (!mBeforeEdit.containsKey(geoid)) {
			return;
		}
		String vBefore = mBeforeEdit.remove(geoid);
		for (GEOBean vBean : mDatas) {
			if (geoid != null && geoid.equals(vBean.geonId)) {
				vBean.alertType = vBefore;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * A change the server accepted: its alarm type is the one a later refused change goes back to.
	 */
	public void onSuccReturnCB(String geoid, String alertType) {
		mBeforeEdit.put(geoid, alertType);
	}

	class ViewHolder {
		TextView tvName;
		TextView tvRadius;
		FenceCheckBox cbIn;
		FenceCheckBox cbOut;
	}
}
