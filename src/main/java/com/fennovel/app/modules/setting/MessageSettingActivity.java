/*
 * Shows and edits the user's message-notification settings. onCreate registers for EventBus and
 * requests "GetConfigure" through mSProxy. The reply arrives in onEventMainThread, which copies
 * the fields into mArgs, records them as the confirmed baseline and fills the checkboxes and
 * labels. Each checkbox click or tone pick edits one slot of mArgs and sends the whole array as
 * "SetConfigure". A rejected or failed reply resets the checkboxes to the baseline and reverts the
 * tone. The do-not-disturb row hands mArgs to DisturbWindow and takes the edited array back in
 * onActivityResult.
 */
package com.fennovel.app.modules.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmToneEntity;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DisturbWindow;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_msg_disturb)
    TextView mDisturbTV;
    @ViewInject(R.id.common_msg_disturb_layout)
    View mDisturbLayout;
    @ViewInject(R.id.common_msg_alarm_tone_layout)
    FrameLayout flAlarmToneLayout;
    @ViewInject(R.id.common_msg_alarm_cb)
    CheckBox mAlarmCB;
    @ViewInject(R.id.common_msg_noise_cb)
    CheckBox mSoundCB;
    @ViewInject(R.id.common_msg_shake_cb)
    CheckBox mShakeCB;
    @ViewInject(R.id.common_msg_alarm_tv)
    TextView tvAlarmShow;
    /**
     * Eleven-slot argument array sent whole with every SetConfigure: 1 message flag, 2 all-day
     * flag, 3 and 4 start and end times, 5 sound, 6 shock, 7 language, 8 timeZones, 9 isltAuto, 10
     * prompt tone value; slot 0 is never written here.
     */
    private String[] mArgs = new String[11];
    /**
     * Baseline of the last values the server confirmed; initCheckBox resets the boxes from these
     * after a failed SetConfigure. They start at "0", so the boxes read unchecked until the
     * configuration arrives.
     */
    private String origAlarmCB = "0", origSoundCB = "0", origShakeCB = "0";
    AlarmToneSettingAdapter adapter;
    ListView tonesList;
    @ViewInject(R.id.tv_no_disturb_hint)
    TextView tvNodisturbHint;
    @ViewInject(R.id.common_msg_disturb_tv)
    TextView tvNodisturb;
    @ViewInject(R.id.shake_settings_hint)
    TextView tvShakeHint;
    @ViewInject(R.id.common_msg_shake_tv)
    TextView tvShake;
    @ViewInject(R.id.setting_notice3)
    TextView tvNoticeHint;
    @ViewInject(R.id.common_msg_noise_tv)
    TextView tvVoice;

    @ViewInject(R.id.common_msg_notice_tv)
    TextView tvNotifiation;
    @ViewInject(R.id.common_msg_alarm_tone_tv)
    TextView tvAlarmToneHint;
    @ViewInject(R.id.current_alarm_tone)
    TextView tvAlarmTone;

    @ViewInject(R.id.tv_notify_settings)
    TextView tvNotifySettings;
    Dialog dialog;
    List<AlarmToneEntity> alarmTones;

    /**
     * Label and value of the tone shown before the latest pick; a null oldTone means there is no
     * pending tone change to revert.
     */
    String oldTone;
    String oldToneValue;

    /**
     * The tone preview currently playing, kept so that a new pick can stop it first.
     */
    Ringtone ringtone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_msg_setting_activity);
        super.onCreate(savedInstanceState);
        // Registered before the request is sent, so the GetConfigure reply cannot arrive unheard.
        EventBus.getDefault().register(this);
        mSProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());
        initview();
        // The adapter and tone list are built once here; setData fills the list from the tone
        // resource array, and every showToneDialog call reuses them.
        adapter = new AlarmToneSettingAdapter(this);
        alarmTones = new ArrayList<>();
        setData();
    }

    private void initview() {

        tvNodisturbHint.setText(mLanguageUtil.getString("setting_disturb"));
        tvNodisturb.setText(mLanguageUtil.getString("common_distub_text"));
        tvShakeHint.setText(mLanguageUtil.getString("common_msg_sound_vibration"));
        tvShake.setText(mLanguageUtil.getString("common_msg_shake_text"));
        tvNoticeHint.setText(mLanguageUtil.getString("setting_notice3"));
        tvVoice.setText(mLanguageUtil.getString("common_msg_noise_text"));
        tvAlarmShow.setText(mLanguageUtil.getString("common_msg_alarm_text"));
        tvNotifiation.setText(mLanguageUtil.getString("common_msg_notice_text"));
        tvNotifySettings.setText(mLanguageUtil.getString("setting_notice1"));
        tvAlarmToneHint.setText(mLanguageUtil.getString("common_msg_tone_text"));

        mAlarmCB.setOnClickListener(this);
        mSoundCB.setOnClickListener(this);
        mShakeCB.setOnClickListener(this);
        mDisturbTV.setOnClickListener(this);
        mDisturbLayout.setOnClickListener(this);
        flAlarmToneLayout.setOnClickListener(this);
    }

    /**
     * Three request families are matched by flag in independent if-chains, each with its own
     * success and failure flag.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            PackageModel<Configure> vPackageModel = pEventBusModel.getData();
            // A code of 0 means the server returned a configuration; any other code shows the
            // no-result view instead.
            if (vPackageModel.code == 0) {
                Configure vConfigure;
                // If the payload cannot be cast, an empty Configure is used, so its default field
                // values are copied into mArgs.
                try {
                    vConfigure = (Configure) pEventBusModel.getData().getData();
                } catch (Exception e) {
                    vConfigure = new Configure();
                }
                mArgs[1] = vConfigure.message;
                mArgs[2] = vConfigure.dayall;
                mArgs[3] = vConfigure.startTime;
                mArgs[4] = vConfigure.endTime;
                mArgs[5] = vConfigure.sound;
                mArgs[6] = vConfigure.shock;
                mArgs[7] = vConfigure.language;
                mArgs[8] = vConfigure.timeZones;
                mArgs[9] = vConfigure.isltAuto;
                mArgs[10]=vConfigure.promptTone;
                // Converts the stored tone value into its display name, using the same numbering
                // as setData.
                tvAlarmTone.setText(showTone(getResources().getStringArray(R.array.message_setting_emphasis_tones),vConfigure.promptTone));
                // initOrigCB has to run before initCheckBox, because the boxes are drawn from the
                // baseline it sets.
                initOrigCB();
                initCheckBox();
                setDisturbText();
                mLoadingView.setVisibility(View.GONE);
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetConfigure"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("SetConfigure"))) {
            mLoadingView.setVisibility(View.GONE);
            // The accepted values become the new baseline. Clearing oldTone keeps a later failure
            // from reverting a tone that was already saved.
            if (pEventBusModel.getCode() == 0) {
                initOrigCB();
                oldTone = null;
            } else {
                showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
                initCheckBox();
                restoreTone();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("SetConfigure"))) {
            mLoadingView.setVisibility(View.GONE);
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            initCheckBox();
            restoreTone();
        }

        // This branch only restores the label; unlike restoreTone it leaves mArgs[10] as it is.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("set_alarm_tone"))) {
            if (pEventBusModel.getData().code == 0) {
                showToast(mLanguageUtil.getString("common_setting_success"));
            } else {
                if (oldTone != null) {
                    tvAlarmTone.setText(oldTone);
                }
                showToast(mLanguageUtil.getString("common_setting_failed"));
            }

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("set_alarm_tone"))) {
            if (oldTone != null) {
                tvAlarmTone.setText(oldTone);
            }
            showToast(mLanguageUtil.getString("common_setting_failed"));

        }
    }

    /**
     * Copies the reply into the baseline and mirrors sound and vibration into SharedPre. Only "1"
     * counts as on there.
     */
    private void initOrigCB() {
        origAlarmCB = mArgs[1];
        origSoundCB = mArgs[5];
        origShakeCB = mArgs[6];
        if (origSoundCB.equals("1")){
            SharedPre.getInstance(MessageSettingActivity.this).saveNoise(true);
        } else {
            SharedPre.getInstance(MessageSettingActivity.this).saveNoise(false);
        }
        if (origShakeCB.equals("1")){
            SharedPre.getInstance(MessageSettingActivity.this).saveVibrate(true);
        } else {
            SharedPre.getInstance(MessageSettingActivity.this).saveVibrate(false);
        }
    }

    /**
     * Any value other than "0" shows as checked. For example, "2" checks the box, although
     * initOrigCB stores false in SharedPre for it.
     */
    private void initCheckBox() {
        mAlarmCB.setChecked(!origAlarmCB.equals("0"));
        mSoundCB.setChecked(!origSoundCB.equals("0"));
        mShakeCB.setChecked(!origShakeCB.equals("0"));

    }

    /**
     * Reverts a tone pick at most once; clearing oldTone turns repeated calls into no-ops.
     */
    private void restoreTone() {
        if (oldTone != null) {
            tvAlarmTone.setText(oldTone);
            mArgs[10] = oldToneValue;
            oldTone = null;
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_msg_setting_text"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_msg_alarm_layout:
                startActivity(AlarmReceiveSettingActivity.class );
                break;
            // The checkbox has already toggled when onClick runs, so isChecked gives the new
            // state.
            case R.id.common_msg_alarm_cb:
                mArgs[1] = mAlarmCB.isChecked() ? "1" : "0";
                mSProxy.Method("SetConfigure", mArgs);
                break;
            // There is no break here: the click falls through into the shake case, so mArgs[6] is
            // also refreshed and one SetConfigure carries both flags. The tone row is visible only
            // while sound is on.
            case R.id.common_msg_noise_cb:
                mArgs[5] = mSoundCB.isChecked() ? "1" : "0";
                flAlarmToneLayout.setVisibility(mSoundCB.isChecked()?View.VISIBLE:View.GONE);
            case R.id.common_msg_shake_cb:
                mArgs[6] = mShakeCB.isChecked() ? "1" : "0";
                mSProxy.Method("SetConfigure", mArgs);
                break;
            // DisturbWindow receives the current mArgs under "arg" with request code 1, and
            // onActivityResult reads back its edited copy.
            case R.id.common_msg_disturb:
            case R.id.common_msg_disturb_layout:
                Bundle vBundle = new Bundle();
                vBundle.putStringArray("arg", mArgs);
                startActivity(DisturbWindow.class, vBundle, 1);
                break;
            case  R.id.common_msg_alarm_tone_layout:
                // The current label is passed so that the dialog can pre-check the entry with the
                // same show name.
                showToneDialog(tvAlarmTone.getText().toString());

            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The whole array is replaced, so edits DisturbWindow makes to any slot are kept and
            // go out with the next SetConfigure.
            mArgs = data.getStringArrayExtra("arg");
            setDisturbText();
        }
    }

    /**
     * If mArgs[2] is "0", this shows the open label with the start and end hours, without a
     * leading zero. For example, "08:00" and "22:00" give "<open> 8-22". Any other value shows
     * only the close label.
     */
    @SuppressLint("SetTextI18n")
    private void setDisturbText() {
        String vStatu;
        if (mArgs[2].equals("0")) {
            vStatu = mLanguageUtil.getString("set_open");
        } else {
            vStatu = mLanguageUtil.getString("set_close");
        }
        String vStart = mArgs[3].split(":")[0];
        if (vStart.startsWith("0") && vStart.length() == 2) {
            vStart = vStart.substring(1, 2);
        }
        String vEnd = mArgs[4].split(":")[0];
        if (vEnd.startsWith("0") && vEnd.length() == 2) {
            vEnd = vEnd.substring(1, 2);
        }
        if (mArgs[2].equals("0")) {
            mDisturbTV.setText(vStatu + " " + vStart + "-" + vEnd);
        } else {
            mDisturbTV.setText(vStatu);
        }
    }

    /**
     * Raw sound for each list position, indexed like alarmTones. Position 0 plays the system
     * default notification sound instead, so emphasis[0] is never used.
     */
    int[] emphasis={R.raw.ordinary_1,R.raw.ordinary_1,R.raw.ordinary_3,R.raw.ordinary_4,R.raw.ordinary_5,R.raw.emphasis_default,R.raw.emphasis_1,R.raw.emphasis_3};
    public void showToneDialog(String toneName) {
        // Only entries whose show name equals the current label are checked; if none match, none
        // are checked.
        for (AlarmToneEntity promptToneEntity:alarmTones){
            promptToneEntity.setChecked(false);
            if (promptToneEntity.getPromptToneShowName().equals(toneName)){
                promptToneEntity.setChecked(true);
            }
        }
        adapter.setData(alarmTones);
        // A new dialog is built on every call and kept in the dialog field, so the cancel and item
        // handlers can dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.frame_share_dialog_activity_Style);
        @SuppressLint("InflateParams")
        View mInflate = LayoutInflater.from(this).inflate(
                R.layout.alarm_tone_setting_list, null);
        TextView toneCancel=(TextView)mInflate.findViewById(R.id.frame_tone_cancel);
        toneCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        tonesList = (ListView) mInflate.findViewById(R.id.prompt_tone_list);
        tonesList.setAdapter(adapter);
        tonesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri notification;
                if(position==0) {
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }else {
                    notification = Uri.parse("android.resource://" + getPackageName() + "/" + emphasis[position]);
                }
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }
                ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                ringtone.play();
                // The label and value are saved before being overwritten, so restoreTone can put
                // them back if SetConfigure fails.
                oldTone = tvAlarmTone.getText().toString();

                oldToneValue = mArgs[10];
                mArgs[10] = alarmTones.get(position).getPromptToneName();
                // Sends the whole array with the new tone, and updates the label before the reply
                // arrives.
                mSProxy.Method("SetConfigure",mArgs);
                tvAlarmTone.setText(alarmTones.get(position).getPromptToneShowName());
                showToast(alarmTones.get(position).getPromptToneName());
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog=builder.create();
        dialog.show();
        // The custom view is set after show() and replaces the builder's content; the window sits
        // at the bottom and is widened to the full display width.
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);

        window.setContentView(mInflate);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Builds one entry per tone value. Entry 0 gets the default name, and entry i gets the
     * tone-name string followed by i, e.g. index 3 gives "<tone name>3".
     */
    void setData(){
        String[] pormptToneArrays=getResources().getStringArray(R.array.message_setting_emphasis_tones);
        for (int i=0;i<pormptToneArrays.length;i++){
            AlarmToneEntity pt=new AlarmToneEntity();
            pt.setPromptToneName(pormptToneArrays[i]);
            if(i!=0) {
                pt.setPromptToneShowName(mLanguageUtil.getString("common_setting_tone_name")+i);
            }else {
                pt.setPromptToneShowName(mLanguageUtil.getString("common_setting_tone_default_name"));
            }
            alarmTones.add(pt);
        }
    }

    /**
     * Reverses the naming in setData: a value found at index i > 0 gives the tone name plus i.
     * Null, empty, unmatched or index-0 values all give the default name.
     */
    String showTone(String[] arrays,String tone){
        if(tone!=null&&!tone.equals("")) {
            for (int i = 0; i < arrays.length; i++) {
                if (tone.equals(arrays[i])) {
                    if (i!=0){
                        return mLanguageUtil.getString("common_setting_tone_name") + i;
                    }
                }
            }
        }
        return mLanguageUtil.getString("common_setting_tone_default_name");
    }
}
