/*
 * Lets the user change their sex setting and saves it to the server. onCreate marks the choice
 * passed in "mSex" ("1" or "2"). Tapping view1 or view2 calls setImage, which moves the check icon
 * and sets mSex. Submitting sends EditSystemUserInfo with the name, birthday and head image from
 * the "mineInfo" extra plus mSex, and onEventMainThread closes the screen when the server answers
 * with code 0.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.acticity_select_sex)
public class SexSelectActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.iv1)
    ImageView iv1;
    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.btSubmit)
    Button btSubmit;
    /**
     * Holds "1" or "2" once the user picks. onCreate replaces the initial "0" with the extra,
     * which may be null.
     */
    private String mSex = "0";
    private MineInfo mineInfo;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("修改性别");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mSex = getIntent().getStringExtra("mSex");
        mineInfo = ((MineInfo)getIntent().getSerializableExtra("mineInfo"));
        // Any other value, null included, leaves both icons empty and keeps mSex as received.
        if ("1".equals(mSex)) {
            setImage(0);
        } else if ("2".equals(mSex)) {
            setImage(1);
        }
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Both outcomes close the progress dialog. Only a success flag with code 0 finishes the
     * screen, so after a failure the user can pick and submit again.
     */
    public void onEventMainThread(EventBusModel vEventBusModel) {
        if (vEventBusModel.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            if (vEventBusModel.getCode() == 0) {
                showToast(vEventBusModel.getData().msg);
                finish();
            } else {
                showToast(vEventBusModel.getData().msg);
            }
        } else if (vEventBusModel.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            showToast(vEventBusModel.getData().msg);
        }
    }

    @Override
    @OnClick({R.id.view1, R.id.btSubmit, R.id.view2})
    public void onClick(View pV) {
        switch (pV.getId()){
            case R.id.view1:
                setImage(0);
                break;
            case R.id.view2:
                setImage(1);
                break;
            case R.id.btSubmit:
                // Sends the current mSex. If nothing was picked and the extra was missing, that
                // value is null. Without the "mineInfo" extra nothing is sent.
                if (mineInfo == null) {
                    break;
                }
                mSProxy.Method("EditSystemUserInfo", mineInfo.getUserName(), mSex, mineInfo.getBirthDay(), mineInfo.getHeadImage());
                break;
        }
    }

    /**
     * Clears both icons, then checks the chosen one: 0 marks iv1 and sets mSex to "1", and 1 marks
     * iv2 and sets "2". Any other i leaves both icons cleared and mSex unchanged.
     */
    private void setImage(int i){
        iv1.setImageDrawable(null);
        iv2.setImageDrawable(null);
        if(i == 0){
            mSex = "1";
            iv1.setImageResource(R.drawable.password_choose_icon);
            iv2.setImageDrawable(null);
        }else if(i == 1){
            iv1.setImageDrawable(null);
            iv2.setImageResource(R.drawable.password_choose_icon);
            mSex = "2";
        }
    }


}
