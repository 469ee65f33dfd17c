/*
 * Shows the feedback categories and opens the feedback form for the one tapped. onCreate binds an
 * empty list to the adapter and requests "GetUserFeedbackType" through mSProxy. The EventBus reply
 * fills that list and refreshes the view, and a row tap passes that row's id to FeedBackActivity
 * as "typeId".
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.FeedBackTypeAdapter;
import com.fennovel.app.yunche.entity.FeedBackType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:意见反馈
 */
@ContentView(R.layout.acticity_feed_back_type)
public class FeedBackTypeActivity extends BaseActivity {
    private String mImei;
    private FeedBackTypeAdapter mFeedBackTypeAdapter; //适配器
    /**
     * The same list object is given to the adapter, then filled in place with addAll before
     * notifyDataSetChanged.
     */
    private List<FeedBackType> mFeedBackTypes;
    @ViewInject(R.id.listView)
    ListView listView;
    private FeedBackType mFeedBackType;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("意见反馈");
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

        // Registration comes before getInfo so the reply to its request can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mFeedBackTypes=new ArrayList<>();
        mFeedBackTypeAdapter = new FeedBackTypeAdapter(mFeedBackTypes, this, 0);
        listView.setAdapter(mFeedBackTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FeedBackTypeActivity.this, FeedBackActivity.class);
                // The id is turned into a string, which FeedBackActivity reads back with
                // getStringExtra("typeId").
                intent.putExtra("typeId",""+mFeedBackTypes.get(position).getId());
                startActivity(intent);
            }
        });
        // Requested once per creation; the reply appends to the list rather than replacing it.
        getInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getInfo(){
        mSProxy.Method("GetUserFeedbackType");
    }

    private void JumpFinish(){
        EventBusModel<FeedBackType> eventBusModel = new EventBusModel<>();
        eventBusModel.flag = "updateFeedBackType";
        eventBusModel.caller = "updateFeedBackType";
        eventBusModel.data = mFeedBackType;
        EventBus.getDefault().post(eventBusModel);
        finish();
    }

    /**
     * 获取反馈类型的回调
     *
     * @param mAppMessage
     */
    public void onEventMainThread(final EventBusModel mAppMessage) {
        // Success flag with code 0 appends the returned categories; any other code shows the
        // server's message instead.
        if (mAppMessage.flag.equals(C.message.getSuccessFlag("GetUserFeedbackType"))) {
            closeProgressDialog();
            PackageModel vPackageModel = ((PackageModel<List<FeedBackType>>) mAppMessage.getData());
            if (mAppMessage.getCode()==0){
                mFeedBackTypes.addAll((List<FeedBackType>) vPackageModel.getData());
                mFeedBackTypeAdapter.notifyDataSetChanged();
            }else {
                showToast(((PackageModel) mAppMessage.getData()).msg);
            }
        } else if (mAppMessage.flag.equals(C.message.getFailureFlag("GetUserFeedbackType"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, mAppMessage.getCode()));
        }
    }
}
