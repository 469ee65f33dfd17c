/*
 * Supplies a grid of icon images, one per IconBean, and loads each from a URL built from the
 * bean's icon source, its selection state and the screen width. Each cell caches its ImageView in
 * a ViewHolder, and the image is rebound on every getView call.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.utils.Constant;

import java.util.List;

public class DeviceIconGridAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes to its beans, such as selection, show on
     * the next redraw.
     */
    private List<IconBean> mDatas;
    private LayoutInflater mInflater;
    Context mContext;
    private ImageHelper mImageHelper;

    public DeviceIconGridAdapter(List<IconBean> pDatas, Context pContext) {
        mDatas = pDatas;
        mContext = pContext;
        mInflater = LayoutInflater.from(pContext);
        mImageHelper = new ImageHelper(mContext);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.device_detail_type_icon_item, null);
            holder.mMenuIcon = (ImageView) convertView.findViewById(R.id.device_detail_item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image is reloaded on each bind because a recycled cell may still show another
        // position's icon.
        String vSrc = appendIconSrc(position);
        mImageHelper.loadImage(vSrc, holder.mMenuIcon);

        return convertView;
    }

    class ViewHolder {
        ImageView mMenuIcon;
    }

    /**
     * The URL is ICON_HOST, then iconSrc, then "_blue" if the bean is selected or "_gray" if not,
     * then "_3.png" above 720 screen width and "_2.png" otherwise. Example: a selected "truck" on
     * a 720-wide screen gives ICON_HOST + "truck_blue_2.png".
     */
    private String appendIconSrc(int position) {
        String vColor ;
        if (mDatas.get(position).isSelect()) {
            vColor = "_blue";
        } else {
            vColor = "_gray";
        }

        String s = GlobalData.mScreenWidth > 720 ? "_3.png" : "_2.png";
        StringBuffer vSrc = new StringBuffer(Constant.ICON_HOST);
        vSrc.append(mDatas.get(position).getIconSrc()).append(vColor).append(s);
        return vSrc.toString();
    }
}
