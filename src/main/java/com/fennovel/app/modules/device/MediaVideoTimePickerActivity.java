/*
 * Lets the user pick a recording duration and a camera side, then returns both to the caller as an
 * activity result. onCreate reads the isphoto, canSwitchCamera and pickType extras, hides sections
 * for certain pick types, and wires the listeners. Tapping the time field opens a drop-down
 * PopupWindow of durations. Choosing one updates mTvTime and mVideoTime, then dismisses the popup,
 * whose dismiss listener restores the field's closed look. OK packs pickType, camera_type and
 * video_time into a RESULT_OK intent, while Cancel finishes without setting a result.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.BaseActivity;

public class MediaVideoTimePickerActivity extends BaseActivity{
   private TextView mTvTime;
   private PopupWindow mPopupWindow;
   private ImageButton mTimeDroupView;
   private View mLlVideoTimePicker;
   private int mPadding;
   private RadioButton mRbIN;
   private RadioButton mRbOUT;
   private TextView mTitle;
   private View mTopContentView;
   private  View mLine;
   private LinearLayout mLcam;
   /**
    * Sent back as camera_type, and stays "out" unless the radio group reports the inner button as
    * checked.
    */
   private  String mDirection="out";//摄像头类型 默认外摄像头
   /**
    * Sent back as video_time. It holds the part of the chosen list entry before its first "s", so
    * an entry such as "10s" yields "10".
    */
   private  String mVideoTime="3";// 默认是3s
   private  int      mPickType;// 获取请求类型
   private  boolean  mIsPht=false;//默认为video 录像
   /**
    * From the canSwitchCamera extra. When true, OK refuses to finish until a camera button is
    * checked. When false with pick type 37, the camera row is hidden.
    */
   private  boolean   mCameraflag=false;

    @Override
    public void initNavigationBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity_video_time_picker_test);
        mIsPht=getIntent().getBooleanExtra("isphoto",false);
        mCameraflag=getIntent().getBooleanExtra("canSwitchCamera",false);
        mPickType=getIntent().getIntExtra("pickType",-1);
        mPadding = Functions.dip2px(this,10.0F);
        // A single PopupWindow reused for every opening, since showVideoTimePopupWindow
        // reconfigures it each time. Cancel and OK dismiss it if it is still showing.
        mPopupWindow = new PopupWindow();
        mTimeDroupView=(ImageButton)findViewById(R.id.time_drop_image);
        mTitle=(TextView)findViewById(R.id.frame_tv_title);
        mLine=findViewById(R.id.frame_v_line);
        mLlVideoTimePicker = findViewById(R.id.fl_time_select);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTopContentView=findViewById(R.id.ll_top_content);
        mRbIN=(RadioButton)findViewById(R.id.frame_rg_rb_in);
        mRbOUT=(RadioButton)findViewById(R.id.frame_rg_rb_out);
        mLcam=(LinearLayout)findViewById(R.id.frame_ll_cam);
        // Pick type 36 removes the whole top section and hides the divider.
        if (mPickType==36){
            mTopContentView.setVisibility(View.GONE);
            mLine.setVisibility(View.INVISIBLE);
        }
        // Pick type 37 without camera switching removes the camera row from layout.
        if (mPickType==37&&!mCameraflag){
            mLcam.setVisibility(View.GONE);
            mLine.setVisibility(View.INVISIBLE);
        }
        mLlVideoTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The isShowing guard stops a second tap from rebuilding an open drop-down. The
               // field's background and icon switch to the open state before and after showing it.
               if (!mPopupWindow.isShowing()){
                   mLlVideoTimePicker.setBackgroundResource(R.drawable.frame_top_corner_stroke_shape);
                   showVideoTimePopupWindow(mLlVideoTimePicker);
                   mTimeDroupView.setImageResource(R.drawable.frame_time_pick_dialog_drop_icon);
                   // Turns the removed camera row from GONE to INVISIBLE while the popup is open,
                   // so it takes up space again. The dismiss listener sets it back to GONE.
                   if (mPickType==37&&!mCameraflag){
                       mLcam.setVisibility(View.INVISIBLE);
                   }
               }
            }
        });
        TextView cancel=(TextView)findViewById(R.id.frame_tv_cancle);
        TextView ok=(TextView)findViewById(R.id.frame_tv_ok);
        RadioGroup radioGroup=(RadioGroup)findViewById(R.id.frame_rg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(checkedId==R.id.frame_rg_rb_in){//内部摄像头
                    mDirection="in";
                }else if(checkedId==R.id.frame_rg_rb_out){
                    mDirection="out";
                }
            }
        });
        // 取消监听
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             if (mPopupWindow.isShowing()){
                 mPopupWindow.dismiss();
             }
                finish();
            }
        });
        //确定监听
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vId = radioGroup.getCheckedRadioButtonId();
                 // Blocks only when camera switching is allowed and no button is checked (-1).
                 // Without switching, mDirection keeps its default.
                 if (vId==-1&&mCameraflag){//用户请选择 摄像头
                     showToast("请选择摄像头!");
                 }else {
                     // Dismissed before finishing so the popup does not outlive the activity's
                     // window.
                     if (mPopupWindow.isShowing()){
                         mPopupWindow.dismiss();
                     }
                     Intent vIntent=new Intent();
                     vIntent.putExtra("pickType",mPickType);
                     vIntent.putExtra("camera_type",mDirection);
                     vIntent.putExtra("video_time",mVideoTime);
                     setResult(RESULT_OK,vIntent);
                     finish();
                 }
            }
        });
    }
    private void showVideoTimePopupWindow(View pDropView){
        // The popup takes the anchor's measured width so it lines up with the time field, plus a
        // fixed 150dp height. The anchor must already be measured or the width is 0.
        int width = pDropView.getMeasuredWidth();
        View contentView = getLayout(R.layout.frame_video_time_item_layout);
        int height = Functions.dip2px(this,150.0F);
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setContentView(contentView);
        //必须将以下两个设置进行设置以后，才能让popupwindow在外面有响应
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Replaced on every call. It puts back the closed background and arrow icon and, for pick
        // type 37 without switching, removes the camera row again.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              mLlVideoTimePicker.setBackgroundResource(R.drawable.frame_common_white_corner_stroke_shape);
                mTimeDroupView.setImageResource(R.drawable.frame_time_pick_left_arrow_icon);
                if (mPickType==37&&!mCameraflag){
                    mLcam.setVisibility(View.GONE);
                }
            }
        });
        final RadioGroup radioGroup=(RadioGroup)contentView.findViewById(R.id.rg_select_flag);
        final  String[] dateString = getResources().getStringArray(R.array.frame_video_time_array);
        ListView listView = (ListView) contentView.findViewById(R.id.picker_list);
        // Each duration string is shown in the tv_hour view of the item layout.
        ArrayAdapter<String> vAdapter = new ArrayAdapter<String>(this,R.layout.frame_video_time_list_item_layout,R.id.tv_hour,dateString);
        listView.setAdapter(vAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTvTime.setText(dateString[position]);
                String s = dateString[position];
                // The split keeps the text before the first "s": with an entry such as "5s", split
                // gives ["5"] and mVideoTime becomes "5".
                mVideoTime=s.split("s")[0];
                // Expects the popup's radio group to have one child per list row in the same
                // order. The child at the tapped position is the one checked.
                RadioButton vRadioButton = (RadioButton) radioGroup.getChildAt(position);
                vRadioButton.setChecked(true);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAsDropDown(pDropView);
    }
}
