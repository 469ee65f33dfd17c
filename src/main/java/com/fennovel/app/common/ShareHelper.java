/*
 * Builds two share interfaces and hands the user's choices back through listeners. showShareWindow
 * shows a full-screen popup with a duration picker, an agreement checkbox and a confirm button.
 * contorlShareStyle, run after that popup is shown, either asks for agreement or passes control to
 * ShareConfirmListener.onSystemShare. openShareWindow sets up a ShareDialog whose items copy the
 * title and URL to the clipboard or send a webpage share through ShareSDK, with results relayed to
 * SharePlatformActionListener. The popup, checkbox, duration label and menu list are fields filled
 * by showShareWindow, so the methods that read them need that call first.
 */
package com.fennovel.app.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.R;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareHelper {
    /**
     * Callbacks to the caller: onConfirmShare runs when the popup's confirm button is tapped, and
     * onSystemShare runs from contorlShareStyle once the checkbox is ticked and the build
     * configuration matches.
     */
    public interface ShareConfirmListener{
        public void onConfirmShare();
        public void onSystemShare();
    }

    /**
     * Mirrors ShareSDK's PlatformActionListener so callers need no SDK listener type; it must be
     * set before a platform item is tapped, because the relay in openShareWindow calls it
     * directly.
     */
    public interface SharePlatformActionListener{
        public void onComplete(Platform platform, int action, HashMap<String, Object> res);
        public void onError(Platform platform, int i, Throwable throwable);
        public void onCancel(Platform platform, int i);
    }

    /**
     * Replaced on each showShareWindow call; dismiss and isShow treat a null value as not showing.
     */
    private PopupWindow mPopupWindow;
    protected LanguageUtil mLanguageUtil;
    protected Context mContext;
    protected SharePlatformActionListener mPlatformActionListener;
    private ShareDialog shareDialog;
    protected ShareConfirmListener mShareListener;

    private CheckBox mCheckBox;
    private TextView mShareConfirm;
    private LinearLayout mCancleShare;
    private TextView mSpener;
    /**
     * Localized duration labels in picker order; setSelectTiem indexes into this list.
     */
    private ArrayList<String> meunList;


    /**
     * Unless the context's class is named MainActivity, it must be an Activity, because the picker
     * casts it to start the menu screen.
     */
    public ShareHelper(Context context) {
        mLanguageUtil = LanguageUtil.getInstance();
        mContext = context;
    }

    public void stopSDK(){
        // Pairs with init; ShareSDK is started and stopped against the same stored context.
        ShareSDK.stopSDK(mContext);
    }

    public void init(){
        ShareSDK.initSDK(mContext);
    }

    /**
     * Any exception while building or showing the popup is caught and printed, so a failure leaves
     * no popup and the fields set so far stay partly filled.
     */
    @SuppressLint("NewApi")
    public void showShareWindow(final HomeFragment homeFragment, View v){
        try {
            View vView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_confirm, null);
            TextView textShareTime = (TextView) vView.findViewById(R.id.tv_share_time);
            textShareTime.setText(mLanguageUtil.getString("common_share_time_text"));
            // Both dimensions are MATCH_PARENT, so the popup covers the whole window and the
            // layout places its own panel.
            mPopupWindow = new PopupWindow(vView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mCheckBox = (CheckBox) vView.findViewById(R.id.checkbox);
            mCheckBox.setText(mLanguageUtil.getString("device_share_protocol_text_left"));
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            TextView vAgreement = (TextView) vView.findViewById(R.id.id_xieyi);
            mShareConfirm = (TextView) vView.findViewById(R.id.share_confirm);
            mShareConfirm.setText(mLanguageUtil.getString("comfirm_share"));
            mCancleShare = (LinearLayout) vView.findViewById(R.id.ll_share);
            mSpener = (TextView) vView.findViewById(R.id.sp_time);
            mSpener.setText(mLanguageUtil.getString("one_hour"));
            // Six entries, with position 0 being the same "one_hour" label shown initially, so a
            // picker result of 0 keeps the default text.
            meunList = new ArrayList<>();
            meunList.add(mLanguageUtil.getString("one_hour"));
            meunList.add(mLanguageUtil.getString("three_hour"));
            meunList.add(mLanguageUtil.getString("six_hour"));
            meunList.add(mLanguageUtil.getString("twelve_hour"));
            meunList.add(mLanguageUtil.getString("common_one_day"));
            meunList.add(mLanguageUtil.getString("common_one_month"));
            // The arrow and the label open the same bottom menu with request code 2; the component
            // that started it receives the result and must route it back, for example into
            // setSelectTiem.
            vView.findViewById(R.id.spinner_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, ActivityDialogInBottom.class);
                    i.putStringArrayListExtra("menulist", meunList);
                    // From MainActivity the start goes through the fragment, so the fragment's
                    // onActivityResult gets request code 2, not the activity's.
                    if (mContext.getClass().getSimpleName().equals("MainActivity")) {
                        homeFragment.startActivityForResult(i, 2);
                    } else {
                        ((Activity) mContext).startActivityForResult(i, 2);
                    }
                }
            });
            mSpener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, ActivityDialogInBottom.class);
                    i.putStringArrayListExtra("menulist", meunList);
                    if (mContext.getClass().getSimpleName().equals("MainActivity")) {
                        homeFragment.startActivityForResult(i, 2);
                    } else {
                        ((Activity) mContext).startActivityForResult(i, 2);
                    }
                }
            });
            // The checkbox only restyles the confirm button, white text when ticked and gray
            // otherwise; taps stay enabled, and contorlShareStyle reads isChecked again to enforce
            // agreement.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                		boolean isChecked) {
                	Drawable vDrawable ;
                	if(isChecked){
                		vDrawable = mContext.getResources().getDrawable(R.drawable.device_share_agree_shape_clickble);
                		mShareConfirm.setTextColor(mContext.getApplicationContext().getResources().getColor(R.color.common_white));
                	}else{
                		vDrawable = mContext.getResources().getDrawable(R.drawable.device_share_agree_shape_unclicke);
                		mShareConfirm.setTextColor(mContext.getApplicationContext().getResources().getColor(R.color.common_item_gray_text));
                	}
                	mShareConfirm.setBackground(vDrawable);
                }
                
            });
            mCancleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            // Fires whether or not the box is ticked, so mShareListener must be set before the
            // popup is used.
            mShareConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareListener.onConfirmShare();

                }
            });
            // The whole localized string becomes one link span plus a blue color span from 0 to
            // its length; LinkMovementMethod is needed for taps on the span to open the link.
            String vStr = mLanguageUtil.getString("agreement_and_private_policy");
            SpannableString sp = new SpannableString(vStr);
            sp.setSpan(new URLSpanNoUnderline("http://app.share-host.example/api/share?ver=2&method=traceAgreement"), 0, vStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(0xFF3E99FF), 0, vStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            vAgreement.setText(sp);
            vAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            mPopupWindow.setOutsideTouchable(true);
            // The color has a zero alpha byte, so the drawable is transparent; a non-null
            // background lets outside touches dismiss the popup on older Android releases.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x888888));
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Package names compared with mContext.getPackageName() in contorlShareStyle; matching builds
     * take the system-share path.
     */
    private final String QQT_PACKAGENAME = "com.fennovel.schoolCare.qtt";
    private final String BJX_PACKAGENAME = "com.fennovel.schoolCare.beijixing";
    private final String WUKONG_PACKAGENAME = "com.fennovel.schoolCare.wukong";
    private final String PACKAGENAME_TIANYAN = "com.fennovel.schoolCare.tianyan";
    private final String PACKAGENAME_QIULONG = "com.fennovel.schoolCare.qiulong";
    private final String PACKAGENAME_ZHAOCHEBANG = "com.fennovel.schoolCare.zhaochebang";
    private final String PACKAGENAME_CHELIUZAIXIAN = "com.fennovel.schoolCare.cheliuzaixian";

    /**
     * When the box is ticked, the popup closes, and onSystemShare runs if MAP_TYPE equals "google"
     * or "baidu" ignoring case, or the package is one of the seven listed. For example, MAP_TYPE
     * "Baidu" with an unlisted package fails the first test and passes the second. Any other
     * pairing only closes the popup. When the box is unticked, a toast asks for agreement and the
     * popup stays open.
     */
    public void contorlShareStyle(String shareUrl){
            if(mCheckBox.isChecked()){
                mPopupWindow.dismiss();
                if(Constant.MAP_TYPE.equalsIgnoreCase("google")|| QQT_PACKAGENAME.equals(mContext.getPackageName())
                        || BJX_PACKAGENAME.equals(mContext.getPackageName())|| WUKONG_PACKAGENAME.equals(mContext.getPackageName())
                        || PACKAGENAME_QIULONG.equals(mContext.getPackageName())
                        || PACKAGENAME_TIANYAN.equals(mContext.getPackageName())
                        || PACKAGENAME_CHELIUZAIXIAN.equals(mContext.getPackageName())
                         || PACKAGENAME_ZHAOCHEBANG.equals(mContext.getPackageName())
                        ){
                    mShareListener.onSystemShare();
                }else if(Constant.MAP_TYPE.equalsIgnoreCase("baidu")){
                    mShareListener.onSystemShare();
                }
            }else{
                ToastUtil.showToast(mContext, mLanguageUtil.getString("agree_agreement"));
            }
    }

    public void openShareWindow(final String shareUrl, final String shareTitle, final String shareContent){
        // A new dialog is built on each call, so listeners from earlier calls are not reused.
        shareDialog = new ShareDialog(mContext);
        
        shareDialog.setQRcodeGone(true);
		shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped row is a HashMap whose "ItemText" is compared with LanguageUtil strings,
            // so row labels must come from the same localized keys; "QQ" is the only literal
            // label.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// Shared parameters for every platform: a webpage share using the URL as both link
				// and title link, and the icon file found by Functions.getIconPath.
				Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(shareTitle);
                sp.setText(shareContent);
                sp.setUrl(shareUrl);
                sp.setTitleUrl(shareUrl);
                String vPath = Functions.getIconPath(mContext, "shareIcon.png");
                sp.setImagePath(vPath);
                sp.setShareType(Platform.SHARE_WEBPAGE);

                if(item.get("ItemText").equals(mLanguageUtil.getString("copy"))) {
                    // Title and URL are joined with no separator, so title "Trip" and URL "u" give
                    // the clipboard text "Tripu".
                    String string = shareTitle + shareUrl;
                    ClipboardManager cm = (ClipboardManager)mContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData vClipData = ClipData.newPlainText("text", string);
                    cm.setPrimaryClip(vClipData);
                    ToastUtil.showToast(mContext, mLanguageUtil.getString("copy_succ"));
                }
                else {
                    Platform vPlatform = null;
                    // A label that matches none of the branches leaves vPlatform null before the
                    // listener is set.
                    if (item.get("ItemText").equals(mLanguageUtil.getString("wechat")))
                        vPlatform = ShareSDK.getPlatform(Wechat.NAME);
                    else if (item.get("ItemText").equals(mLanguageUtil.getString("friend")))
                        vPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                    else if (item.get("ItemText").equals("QQ"))
                        vPlatform = ShareSDK.getPlatform(QQ.NAME);
                    else if (item.get("ItemText").equals(mLanguageUtil.getString("qzone")))
                        vPlatform = ShareSDK.getPlatform(QZone.NAME);
                    else if (item.get("ItemText").equals(mLanguageUtil.getString("weibo"))) {
                        // For Weibo the body text is replaced by title plus URL, so the link
                        // appears inside the post text.
                        vPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        String vS = shareTitle + shareUrl;
                        sp.setText(vS);
                    }

                    // A fresh wrapper is attached on every tap and forwards each SDK callback
                    // unchanged to mPlatformActionListener.
                    vPlatform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            mPlatformActionListener.onComplete(platform, i, hashMap);
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            mPlatformActionListener.onError(platform, i, throwable);
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            mPlatformActionListener.onCancel(platform, i);
                        }
                    });
                    vPlatform.share(sp);
                }

                // After any item, including copy, both the share dialog and the confirm popup are
                // closed.
                shareDialog.dismiss();
                dismiss();
            }
		});
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * The position must be 0 to 5, as an index into meunList; 2 shows the "six_hour" label. Any
     * other value throws IndexOutOfBoundsException, and calling this before showShareWindow fails
     * on the null fields.
     */
    public void setSelectTiem(int position) {
        mSpener.setText(meunList.get(position));
    }

    public void setSharePlatformActionListener(SharePlatformActionListener pListener){
        mPlatformActionListener = pListener;
    }

    public void setShareConfirmListener(ShareConfirmListener pListener){
        mShareListener = pListener;
    }
    
}
