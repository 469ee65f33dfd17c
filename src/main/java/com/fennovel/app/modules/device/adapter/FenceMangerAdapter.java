/*
 * Binds each geofence record into a list row showing its name, its radius in metres, an address
 * and an alarm label chosen from the alarm status. The address starts as a placeholder text, and
 * an asynchronous reverse-geocode lookup on the fence's coordinates replaces it. createItemView
 * inflates the row, createAndBindViewHolder finds its views, and bindDataToView fills them for one
 * record. Tapping the delete area opens a confirmation dialog. Only its OK button hands the record
 * to the FenceCallBack given at construction, which performs the removal.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.GEOBeanNew;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

public class FenceMangerAdapter extends BaseViewHolderAdapter<GEOBeanNew, FenceMangerAdapter.ViewHolder> {
	
	/**
	 * Receives the fence the user confirmed for deletion. It may be null, and then confirming only
	 * closes the dialog.
	 */
	private FenceCallBack fenceCallBack;
	private ServiceProcessProxy mSProxy;
	
	public FenceMangerAdapter(Context ctx, ImageHelper imgloader,ServiceProcessProxy pSProxy, FenceCallBack fenceCallBack) {
		super(ctx, imgloader);
		// Used for the address lookup and for building the delete dialog. The dialog casts it to
		// Activity, so callers must pass an Activity here.
		this.mCtx = ctx;
		mSProxy = pSProxy;
		this.fenceCallBack = fenceCallBack;
	}
	
	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		// Inflated with no parent, so the layout params on the XML root are not applied to the
		// row.
		return inflater.inflate(R.layout.device_fence_add_item, null);
	}
	
	@Override
	public ViewHolder createAndBindViewHolder(View view, int position) {
		// 功能1：初始化holder
		ViewHolder vHolder = new ViewHolder();
		// 功能1.1：绑定xml中的控建
		vHolder.tvFenceName = (TextView) view.findViewById(R.id.tvFenceName);
		vHolder.tvRadius = (TextView) view.findViewById(R.id.tvRadius);
		vHolder.tvLocation = (TextView) view.findViewById(R.id.tvLocation);
		vHolder.tvAlarmType = (TextView) view.findViewById(R.id.tvAlarmType);
		vHolder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
		vHolder.viewDelete = view.findViewById(R.id.viewDelete);
		return vHolder;
	}

	@Override
	public void bindDataToView(final ViewHolder holder, final GEOBeanNew pGEOBeanNew, int position) {
		holder.tvFenceName.setText(pGEOBeanNew.getGeozoneName());
		holder.tvRadius.setText("半径"+pGEOBeanNew.getRadius()+"米");
		// The placeholder stays until the lookup below returns a non-empty address. An empty
		// result leaves it in place.
		holder.tvLocation.setText("未获取到地址信息");
		MyLatLng vMyLatLng = new MyLatLng(pGEOBeanNew.getLatitude(),pGEOBeanNew.getLongitude());
		// The lookup is keyed by the fence centre. Its callback writes into the holder captured by
		// this call, possibly after this method has returned.
		Map.getAddress(mCtx, vMyLatLng, new OnGetAddressCallback() {
			
			@Override
			public void onGetAddress(String pAddress) {
				if (!pAddress.isEmpty()) {
					holder.tvLocation.setText(pAddress);
				}
			}
		});
		// The status strings "in", "out" and "all" select the enter, leave and enter-or-leave
		// alarm labels.
		if ("in".equals(pGEOBeanNew.getAlarmStatus())) {
			holder.tvAlarmType.setText("进入报警");
		}else if ("out".equals(pGEOBeanNew.getAlarmStatus())) {
			holder.tvAlarmType.setText("离开报警");
		}else if("all".equals(pGEOBeanNew.getAlarmStatus())) {
			holder.tvAlarmType.setText("进入/离开报警");
		}
		holder.viewDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog vAlertDialog = new AlertDialog((Activity) mCtx);
				vAlertDialog.createDialog();
				vAlertDialog.setMsg("确认删除 " + pGEOBeanNew.getGeozoneName() + "?");
				vAlertDialog.setWarnIconVisibity(true);
				// The OK button closes the dialog first and then passes the captured record to the
				// callback. Cancelling never reaches the callback.
				vAlertDialog.setOkOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						vAlertDialog.dismiss();
						if (null != fenceCallBack) {
							fenceCallBack.doDelete(pGEOBeanNew);
						}
					}
				});
				vAlertDialog.show();
			}
		});
	}

	class ViewHolder{
		TextView tvFenceName;
		TextView tvRadius;
		TextView tvLocation;
		TextView tvAlarmType;
	    ImageView ivDelete;
	    View viewDelete;
	}
	
	/**
	 * 电子围栏回调接口
	 */
	public interface FenceCallBack {
		/**
		 * Called with the fence whose deletion the user has just confirmed.
		 */
		void doDelete(GEOBeanNew pGEOBeanNew);
	}
}
