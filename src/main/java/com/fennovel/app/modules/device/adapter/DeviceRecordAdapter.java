/*
 * Binds MessageEntity items into list rows of two layouts chosen by the entity's stype: stype 1
 * rows show a sent command with sending or failed markers, and other rows show a voice clip with
 * its duration, playback animation, an unplayed dot, a share icon and the record type. Click
 * handlers forward to the hosting DeviceRecordActivity. While select mode is on (setSelectStatus),
 * taps on a row's parts are routed to its checkbox instead. Binding also writes back into each
 * entity: it stores the row's holder and sets hasPlayed from whether the clip's file exists on
 * external storage.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.DeviceRecordActivity;

import java.io.File;

/**
 * Description:录音Adapter
 */
public class DeviceRecordAdapter extends BaseViewHolderAdapter<MessageEntity, DeviceRecordAdapter.ViewHoder> {

    /**
     * Select mode flag. Click listeners read it when the tap happens, so a change takes effect at
     * once on rows already bound. Checkbox visibility only follows it when rows are bound again.
     */
    private boolean isSelectStatus = false;

    /**
     * Only flips the flag. Nothing is refreshed here, so shown checkboxes change on the next bind.
     */
    public void setSelectStatus(boolean pSelectStatus) {
        isSelectStatus = pSelectStatus;
    }

    /**
     * Stays null unless the adapter was built with a DeviceRecordActivity as its context. The
     * fail, voice and checkbox-redirect handlers test for null before using it.
     */
    private DeviceRecordActivity mDeviceRecordActivity;

    public DeviceRecordAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
        if (ctx instanceof DeviceRecordActivity) {
            mDeviceRecordActivity = (DeviceRecordActivity) ctx;
        }
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        View vInflate;
        // Layout follows stype: 1 gives the command row (item1), and any other value gives the
        // voice row (item0).
        if (getItemViewType(position) == 1) {
            vInflate = inflater.inflate(R.layout.device_record_item1, null);
        } else {
            vInflate = inflater.inflate(R.layout.device_record_item0, null);
        }
        return vInflate;
    }

    @Override
    public ViewHoder createAndBindViewHolder(View view, final int position) {
        ViewHoder vViewHoder = new ViewHoder();
        vViewHoder.time = (TextView) view.findViewById(R.id.device_record_item_time);
        // Each row type looks up only its own views. loading and fail exist only for type 1, while
        // pb_loadsound, record_point, record_type and record_share exist only for the others.
        // bindDataToView branches on stype the same way, so it never touches a view the row lacks.
        if (getItemViewType(position) == 1) {
            vViewHoder.voice = (TextView) view.findViewById(R.id.device_record_item_command);
            // Placeholder text only: bindDataToView later replaces it with the entity's notes.
            vViewHoder.voice.setText(mLanguageUtil.getString("record_command_send_succ"));
            vViewHoder.fail = (ImageView) view.findViewById(R.id.device_record_item_fail);
            vViewHoder.loading = (ProgressBar) view.findViewById(R.id.device_record_item_sending);
        } else {
            vViewHoder.voice = (TextView) view.findViewById(R.id.device_record_item_voice);
            vViewHoder.pb_loadsound = (ProgressBar) view.findViewById(R.id.pb_loadsound);
            vViewHoder.record_point = (ImageView) view.findViewById(R.id.device_record_point);
            vViewHoder.record_type = (ImageView) view.findViewById(R.id.device_record_type);
            vViewHoder.record_share = (ImageView) view.findViewById(R.id.device_record_share);
        }
        vViewHoder.cb = (CheckBox) view.findViewById(R.id.device_record_item_cb);
        return vViewHoder;
    }

    @Override
    public void bindDataToView(final ViewHoder holder, MessageEntity messageEntity, final int position) {
        // Links the entity to the row that currently displays it.
        messageEntity.setHolder(holder);
        holder.time.setText(DateToStringUtils.timeStamp2Date(messageEntity.getTimestamps(), null));
        holder.voice.setText(messageEntity.getNotes());
        if (isSelectStatus) {
            holder.cb.setVisibility(View.VISIBLE);
        } else {
            holder.cb.setVisibility(View.GONE);
        }
        // A new listener is made on every bind, so it always reports the position of the item now
        // in this row.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                mDeviceRecordActivity.onCheckboxClick(cb, position);
            }
        });

        // Both the checked state and the background come from the entity, so a recycled row does
        // not keep the previous item's selection.
        holder.cb.setChecked(messageEntity.isChecked());
        if (messageEntity.isChecked()) {
            holder.cb.setBackgroundResource(R.drawable.delete_record_item_select);
        } else {
            holder.cb.setBackgroundResource(R.drawable.delete_record_item_normal);
        }

        // A status other than -1, 0 or 1 changes neither view, so they keep whatever a previous
        // binding set.
        if (messageEntity.getStype() == 1) {
            if (messageEntity.getStatus() == -1) {// 发送中
                holder.loading.setVisibility(View.VISIBLE);
                holder.fail.setVisibility(View.GONE);
            } else if (messageEntity.getStatus() == 0) {// 发送成功
                holder.loading.setVisibility(View.GONE);
                holder.fail.setVisibility(View.GONE);
            } else if (messageEntity.getStatus() == 1) {// 发送失败
                holder.loading.setVisibility(View.GONE);
                holder.fail.setVisibility(View.VISIBLE);
            }

            // performClick fires the checkbox listener above, so in select mode a tap here selects
            // the row through onCheckboxClick.
            holder.fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeviceRecordActivity != null) {
                        if (isSelectStatus) {
                            holder.cb.performClick();
                        } else {
                            mDeviceRecordActivity.onFailClick(position);
                        }
                    }
                }
            });

            holder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeviceRecordActivity != null && isSelectStatus) {
                        holder.cb.performClick();
                    }
                }
            });

        } else {

            // The pattern takes an optional minus sign, digits, an optional dot and optional
            // digits. "3.6" rounds to 4 and shows "4''", and "12." shows "12''". ".5", "abc", null
            // or empty all leave the text blank.
            if (messageEntity.getAvinfo() != null && !messageEntity.getAvinfo().equals("")) {
                Boolean strResult = messageEntity.getAvinfo().matches("-?[0-9]+\\.?[0-9]*");
                if (strResult) {
                    Double seconds = Double.valueOf(messageEntity.getAvinfo());
                    long roundedSeconds = Math.round(seconds);
                    holder.voice.setText(roundedSeconds + "''");
                } else {
                    holder.voice.setText("");
                }
            } else {
                holder.voice.setText("");
            }

            holder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeviceRecordActivity != null) {
                        if (isSelectStatus) {
                            holder.cb.performClick();
                        } else {
                            // playNext is set to the opposite of hasPlayed, which the binding
                            // below sets from the file's presence. A clip with no local file is
                            // therefore flagged before the activity handles it.
                            mDatas.get(position).setPlayNext(!mDatas.get(position).isHasPlayed());
                            mDeviceRecordActivity.onVoiceClick(holder, mDatas, position);
                        }
                    }
                }
            });

            // Index 0 is the left compound drawable, and it is null when the view has none. A
            // stopped clip is reset to frame 0 so a recycled row shows the idle frame rather than
            // a frozen mid-animation one.
            AnimationDrawable vAnimationDrawable = (AnimationDrawable) holder.getVoice().getCompoundDrawables()[0];
            if (messageEntity.isPlaying()) {
                if (vAnimationDrawable != null) {
                    vAnimationDrawable.start();
                }
            } else {
                if (vAnimationDrawable != null) {
                    vAnimationDrawable.stop();
                    vAnimationDrawable.selectDrawable(0);
                }
            }

            // 检查是否下载过,没下载过显示小红点
            String vnames = messageEntity.getFname();
            // 创建文件夹
            String vFilePath = Environment.getExternalStorageDirectory() + C.FILE_PATH;
            // The folder is created if absent. mkdir creates only the last path segment.
            File vFile = new File(vFilePath);
            if (!vFile.exists() && (!vFile.isDirectory())) {
                vFile.mkdir();
            }

            // The clip is looked up by its file name inside that folder. If present, the red dot
            // is hidden and hasPlayed becomes true, otherwise the dot shows and hasPlayed is
            // false. Because this runs on every bind, hasPlayed tracks what is on disk.
            String vPath = Environment.getExternalStorageDirectory() + C.FILE_PATH + vnames;
            File vVideoFile = new File(vPath);
            if (vVideoFile.exists()) {
                holder.record_point.setVisibility(View.GONE);
                messageEntity.setHasPlayed(true);
            } else {
                holder.record_point.setVisibility(View.VISIBLE);
                messageEntity.setHasPlayed(false);
            }

            if (messageEntity.isShowShareIcon) {
                holder.record_share.setVisibility(View.VISIBLE);
            } else {
                holder.record_share.setVisibility(View.GONE);
            }

            holder.record_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeviceRecordActivity.onShareIconClick(holder, mDatas, position);
                }
            });


            // Visibility is reset first so a recycled row that was hidden earlier can show again.
            // "1" selects the manual icon, "2" the automatic icon, and null or any other value
            // hides it.
            holder.record_type.setVisibility(View.VISIBLE);
            if(messageEntity.getRecordType()==null){
                holder.record_type.setVisibility(View.GONE);
            }else{
                if ("1".equalsIgnoreCase(messageEntity.getRecordType())) {
                    holder.record_type.setBackgroundResource(R.drawable.record_manual);
                } else if ("2".equalsIgnoreCase(messageEntity.getRecordType())) {
                    holder.record_type.setBackgroundResource(R.drawable.record_automatic);
                } else {
                    holder.record_type.setVisibility(View.GONE);
                }
            }


        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getStype();
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching stype values 0 and 1 as returned by getItemViewType.
        return 2;
    }

    // 这里封装每个item的view
    public class ViewHoder {
        /**
         * Fields a row's type does not use stay null: cb, time and voice are set for both types,
         * and the others for only one.
         */
        CheckBox cb;
        TextView time;
        TextView voice;
        ProgressBar loading;
        ImageView fail, record_share;
        ProgressBar pb_loadsound;
        ImageView record_point;
        ImageView record_type;

        public CheckBox getCb() {
            return cb;
        }

        public TextView getTime() {
            return time;
        }

        public TextView getVoice() {
            return voice;
        }

        public ImageView getFail() {
            return fail;
        }

        public ProgressBar getLoading() {
            return loading;
        }

        public ProgressBar getLoadSound() {
            return pb_loadsound;
        }

        public ImageView getPointSound() {
            return record_point;
        }

    }

}
