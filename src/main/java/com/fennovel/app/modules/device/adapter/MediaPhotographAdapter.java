/*
 * Shows device media grouped by day, each row holding a date header, an optional day-wide checkbox
 * and a grid of that day's files. Each grid is backed by a MediaPhotographItemAdapter kept in
 * mAdapters under the day's date string and reused when the row is bound again. A long press on
 * any grid item turns on selection mode, which shows checkboxes on headers and items, and header
 * checkbox clicks are passed to OnAllDayPickedListener. The constructor registers with EventBus,
 * so "entity" events remove matching files and drop days left empty. dimss(true) releases the
 * child adapters and undoes that registration.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.MediaPhotographActivity;
import com.fennovel.app.views.PhotographView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaPhotographAdapter extends BaseViewHolderAdapter<PhotoVieoData, MediaPhotographAdapter.PhotographHolder> implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    /*是否在网络下下载*/
    public static boolean mNetDownloadEnabled = false;

    /*是否显示子Item全选标签*/
    public boolean isShowChildItemMark = false;
    /**
     * Keyed by file date, so two rows with the same date would share one item adapter; addData
     * merges a repeated date into one group to keep that from happening. dimss(true) sets this to
     * null.
     */
    public Map<String, MediaPhotographItemAdapter> mAdapters;
    private final MediaPhotographActivity mActivity;
    private OnAllDayPickedListener mOnAllDayPickedListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public MediaPhotographAdapter(Context ctx) {
        super(ctx, null);
        EventBus.getDefault().register(this);
        // The cast throws ClassCastException unless the context is a MediaPhotographActivity,
        // whose getItemMarks set is filled while binding.
        mActivity = (MediaPhotographActivity) ctx;
        mAdapters = new HashMap<>();
    }

    /**
     * createAndBindViewHolder copies mOnItemClickListener into each grid as it is built, so grids
     * that already exist keep the old listener after a later call.
     */
    public void setOnItemOperationListener(AdapterView.OnItemClickListener onItemClickListener, OnAllDayPickedListener onAllDayPickedListener) {
        this.mOnItemClickListener = onItemClickListener;
        this.mOnAllDayPickedListener = onAllDayPickedListener;
    }

    @Override
    public void addData(List<PhotoVieoData> photoVieoDatas) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // Merges across page boundaries: if the last stored group and the first incoming group
        // have the same date D, say 3 and 2 files, the stored group grows to 5 files and the
        // incoming group is dropped before the rest are appended.
        if (mDatas.size() > 0 && photoVieoDatas.size() > 0 && mDatas.get(mDatas.size() - 1).getFileDate().equals(photoVieoDatas.get(0).getFileDate())) {
            mDatas.get(mDatas.size() - 1).getDeviceFile().addAll(photoVieoDatas.get(0).getDeviceFile());
            // This removes the element from the caller's list, so the caller sees its list shrink
            // by one.
            photoVieoDatas.remove(0);
        }
        mDatas.addAll(photoVieoDatas);
        notifyDataSetChanged();
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        View view = inflater.inflate(R.layout.frame_photograph_item, null);
        return view;
    }

    @Override
    public PhotographHolder createAndBindViewHolder(View view, int position) {
        PhotographHolder vHolder = new PhotographHolder();
        vHolder.time = (TextView) view.findViewById(R.id.frame_tv_time);
        vHolder.photographView = (PhotographView) view.findViewById(R.id.frame_phv);
        vHolder.mCheckedTextView = (AppCompatCheckedTextView) view.findViewById(R.id.ck_day_pick);
        // Long presses on grid items come to this adapter's onItemLongClick, and header checkbox
        // clicks come to onClick.
        vHolder.photographView.setOnItemLongClickListener(this);
        vHolder.mCheckedTextView.setOnClickListener(this);
        vHolder.photographView.setOnItemClickListener(mOnItemClickListener);
        return vHolder;
    }

    @Override
    public void bindDataToView(PhotographHolder holder, PhotoVieoData photoVieoData, int position) {
        holder.time.setText(photoVieoData.getFileDate());
        //是否需要展示子Item多选
        if (isShowChildItemMark) {
            holder.mCheckedTextView.setVisibility(View.VISIBLE);
            if (photoVieoData.isAllSelected) {
                holder.mCheckedTextView.setChecked(true);
                // A day marked all-selected pushes all its files into the activity's mark set, so
                // its items then draw as checked. Binding the row again adds them again, and the
                // set keeps one copy of each.
                mActivity.getItemMarks().addAll(photoVieoData.getDeviceFile());
            } else {
                holder.mCheckedTextView.setChecked(false);
            }
        } else {
            holder.mCheckedTextView.setVisibility(View.GONE);
            // Leaving selection mode clears any stale day-wide flag, so the header is not checked
            // the next time selection mode starts.
            if (photoVieoData.isAllSelected) {
                photoVieoData.isAllSelected = false;
            }
        }

        // True when the day has at least one video whose task exists and has a status other than
        // 2. It decides whether the item adapter listens for download broadcasts, and it uses the
        // same test the item adapter uses to fill mEntitys.
        boolean isRegister = false;
        for (UserFileEntity entity : photoVieoData.getDeviceFile()) {
            if (entity.getFileType().equals("VIDEO") && entity.getTask() != null && entity.getTask().getStatus() != 2) {
                isRegister = true;
                break;
            }
        }


        MediaPhotographItemAdapter adapter;
        if (mAdapters.get(photoVieoData.getFileDate()) == null) {
            adapter = new MediaPhotographItemAdapter(mCtx, photoVieoData.getFileDate(), isRegister);
            mAdapters.put(photoVieoData.getFileDate(), adapter);
        } else {
            adapter = mAdapters.get(photoVieoData.getFileDate());
            // Registers or unregisters the reused adapter's receiver to match the day's current
            // downloads.
            adapter.setRegister(isRegister);
        }
        adapter.isShowItemMark = isShowChildItemMark;
        // setData rebuilds the item adapter's mEntitys index from this day's list.
        adapter.setData(photoVieoData.getDeviceFile());
        holder.mAdapter = adapter;
        holder.position = position;
        holder.mPhotographAdapter = this;
        holder.mPhotoVieoData = photoVieoData;
        // Both views carry the holder so that onClick and the grid callbacks can find the row's
        // data and its item adapter.
        holder.mCheckedTextView.setTag(holder);
        holder.photographView.setTag(holder);
        holder.photographView.setAdapter(adapter);
    }

    /**
     * EventBus calls this on the main thread. For an "entity" event, every file whose key equals
     * the event string is removed from every day, and days left with no files are removed.
     * Removing through the iterators keeps the nested loops from throwing
     * ConcurrentModificationException.
     */
    public void onEventMainThread(EventBusModel model) {
        if ("entity".equals(model.tag)) {
            String key = (String) model.event;
            Iterator<PhotoVieoData> dIter = getList().iterator();
            Iterator<UserFileEntity> stuIter;
            UserFileEntity entity;
            PhotoVieoData data;
            while (dIter.hasNext()) {
                data = dIter.next();
                stuIter = data.getDeviceFile().iterator();
                while (stuIter.hasNext()) {
                    entity = stuIter.next();
                    if (entity.getKey().equals(key)) {
                        stuIter.remove();
                    }
                }
                if (data.getDeviceFile() == null || data.getDeviceFile().size() <= 0) {
                    dIter.remove();
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Forwards to every child adapter. With true, it also empties mAdapters, sets it to null and
     * unregisters from EventBus. bindDataToView dereferences mAdapters, so no row may be bound
     * after dimss(true).
     */
    public void dimss(boolean unReceiver) {
        if (mAdapters != null && mAdapters.size() >= 0) {
            for (Map.Entry<String, MediaPhotographItemAdapter> entry : mAdapters.entrySet()) {
                entry.getValue().dimss(unReceiver);
            }
        }
        if (unReceiver) {
            if (mAdapters != null) {
                mAdapters.clear();
                mAdapters = null;
            }
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Any long press switches the whole list into selection mode and rebinds it. Returning
        // true consumes the long press.
        isShowChildItemMark = true;
        if (mOnAllDayPickedListener != null)
            mOnAllDayPickedListener.onDeviceFileDeleteRequired();
        notifyDataSetChanged();
        return true;
    }

    /**
     * 清除所有头部的全选标记
     */
    public void clearAllSelectFlag() {
        // Only resets the flags and does not notify, so headers keep their checked look until the
        // list is rebound.
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).isAllSelected = false;
        }
    }


    /**
     * Returns the live backing list, so changes made by the caller affect what the adapter shows.
     */
    public List<PhotoVieoData> getDate() {
        return mDatas;
    }


    @Override
    public void onClick(View v) {
        AppCompatCheckedTextView t = (AppCompatCheckedTextView) v;
        // The checkbox is toggled before the listener runs, so isChecked() passes the new state.
        t.toggle();
        PhotographHolder holder = (PhotographHolder) t.getTag();
        if (mOnAllDayPickedListener != null)
            mOnAllDayPickedListener.onAllDayPicked(t.isChecked(), holder, this);
    }

    public interface OnAllDayPickedListener {
        /**
         * 头部全选完成
         */
        void onAllDayPicked(boolean isChecked, PhotographHolder holder, MediaPhotographAdapter adapter);

        //标记删除资源 状态返回
        void onDeviceFileDeleteRequired();
    }

    /**
     * Carries the row's position, day data and adapters, so that an OnAllDayPickedListener
     * receiving it can apply a day-wide selection.
     */
    public class PhotographHolder {

        public TextView time;
        public PhotographView photographView;
        public AppCompatCheckedTextView mCheckedTextView;
        public MediaPhotographItemAdapter mAdapter;
        public int position;
        public MediaPhotographAdapter mPhotographAdapter;
        public PhotoVieoData mPhotoVieoData;
    }
}
