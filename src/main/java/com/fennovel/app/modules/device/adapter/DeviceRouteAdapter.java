/*
 * Renders Segment trips as rows showing start and end time, start and end address, distance and
 * score. A stored address is shown directly. An empty one is cleared, and when the network state
 * is not 0 it is reverse-geocoded from the segment's coordinates after gpsConversion. The isOBD
 * flag, fixed at construction, picks whether the score view is made visible and whether distance
 * comes from mileage or from distance.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

/**
 * Description:行程历史
 */
public class DeviceRouteAdapter extends BaseViewHolderAdapter<Segment, DeviceRouteAdapter.ViewHoder> {

    private boolean isOBD;

    public DeviceRouteAdapter(Context ctx,boolean isOBD, ImageHelper imgloader) {
        super(ctx, imgloader);
        this.isOBD = isOBD;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.device_route_item_new, null);
    }

    @Override
    public ViewHoder createAndBindViewHolder(View view, int position) {
        ViewHoder vTrackHistoryViewHoder = new ViewHoder();
        vTrackHistoryViewHoder.start_text_time = (TextView) view.findViewById(R.id.start_text_time);
        vTrackHistoryViewHoder.start_address = (TextView) view.findViewById(R.id.start_address);
        vTrackHistoryViewHoder.end_text_time = (TextView) view.findViewById(R.id.end_text_time);
        vTrackHistoryViewHoder.end_address = (TextView) view.findViewById(R.id.end_address);
        vTrackHistoryViewHoder.distance_text = (TextView) view.findViewById(R.id.distance_text);
        vTrackHistoryViewHoder.pingfen_text = (TextView) view.findViewById(R.id.route_pingfen);
        // Only made visible for OBD; otherwise the layout's own visibility is kept, though a score
        // is still written in bind.
        if (isOBD) {
            vTrackHistoryViewHoder.pingfen_text.setVisibility(View.VISIBLE);
        }
        return vTrackHistoryViewHoder;
    }

    @Override
    public void bindDataToView(final ViewHoder holder, Segment model, int position) {
        holder.start_text_time.setText(String.format(LanguageUtil.getInstance().getString("item_start_time_text"), model.startTime));
        holder.end_text_time.setText(String.format(LanguageUtil.getInstance().getString("item_end_time_text"), model.endTime));
        // The tag marks which segment this holder currently shows. Both address callbacks compare
        // it by reference to detect a rebound row.
        holder.start_address.setTag(model);
        final Segment boundModel = model;
        // 通过坐标点查地址
        if (!"".equals(model.startAddr)) {
            holder.start_address.setText(model.startAddr);
        } else {
            // Coordinates are parsed from strings, so a null or non-numeric value throws here. The
            // converted point, not the raw one, is sent to the lookup.
            MyLatLng startLatLng = new MyLatLng(Double.parseDouble(model.startLat), Double.parseDouble(model.startLng));
            MyLatLng rectifyStartLatLng = startLatLng.gpsConversion(startLatLng);
            // With network state 0 no lookup happens, and the view stays empty. A callback that
            // arrives after this holder has been rebound to another segment is ignored.
            holder.start_address.setText("");
            if (Functions.getNetworkState(mCtx) != 0) {
                Map.getAddress(mCtx, rectifyStartLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        if (holder.start_address.getTag() != boundModel) {
                            return;
                        }
                        holder.start_address.setText(pAddress);
                    }
                });
            }

        }

        if (!"".equals(model.endAddr)) {
            holder.end_address.setText(model.endAddr);
        } else {
            MyLatLng endLatLng = new MyLatLng(Double.parseDouble(model.endLat), Double.parseDouble(model.endLng));
            MyLatLng rectifyEndLatLng = endLatLng.gpsConversion(endLatLng);
            // Clearing first keeps a recycled row from showing the previous segment's end address
            // while a lookup is pending or offline.
            holder.end_address.setText("");
            if (Functions.getNetworkState(mCtx) != 0) {
                Map.getAddress(mCtx, rectifyEndLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        // Only start_address carries the tag, so the end callback checks it too,
                        // as both views belong to the same holder.
                        if (holder.start_address.getTag() != boundModel) {
                            return;
                        }
                        holder.end_address.setText(pAddress);
                    }
                });
            }
        }
        // distance is divided by 1000, so 12345 becomes 12.345 for the item_distance_all pattern.
        // OBD rows show mileage with a "km" suffix instead, so 12.3 shows "12.3km".
        Float dis = (float) (model.distance / 1000.0);
        String result = String.format(LanguageUtil.getInstance().getString("item_distance_all"), dis);
        if (isOBD) {
            holder.distance_text.setText(model.mileage + "km");
        } else {
            holder.distance_text.setText(result);
        }

        // Written for every row, with the localized suffix appended, even when the score view is
        // not visible.
        holder.pingfen_text.setText(model.score + LanguageUtil.getInstance().getString("device_route_score"));

    }

    class ViewHoder {
        TextView start_text_time;
        TextView start_address;
        TextView end_text_time;
        TextView end_address;
        TextView distance_text;
        TextView pingfen_text;

    }

}
