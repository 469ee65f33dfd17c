/*
 * Hosts the instruction log screen: a search field, plus two radio buttons that switch between an
 * online and an offline command fragment in one frame layout. The online fragment is added at
 * start. The offline one is created at start but added only on the first switch to it, which
 * isFrist tracks; after that, switching only hides one fragment and shows the other. Both
 * fragments are first looked up by tag, so ones the FragmentManager restored are reused instead of
 * being added again. Searching, from the keyboard action or the search button, opens
 * CommandSearchResultActivity with the trimmed text.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 功能：指令日志
 */
@ContentView(R.layout.command_log_activity)
public class CommandLogActivity extends BaseActivity {
    @ViewInject(R.id.common_search_text) EditText    mSearch;
    @ViewInject(R.id.device_command_log_btn) private RadioButton mOnlineLog;
    @ViewInject(R.id.device_command_off_btn) private RadioButton mOfflineLog;
    private MineCommandFragmentOnline mFragmentOnline;
    private MineCommandFragmentOffline mFragmentOffline;

    /**
     * True while the offline fragment has not yet been added to the manager. It is cleared when
     * the fragment is added on the first tap, or at start when it was found restored by tag.
     */
    private boolean isFrist = true;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; initView must run after this because it uses them.
        ViewUtils.inject(this);

        initView();
    }

    @Override
    public void initNavigationBar () {
    }

    private void initView () {
        mSearch.setHint(mLanguageUtil.getString("common_input_imei"));

        //左右切换的
        mOnlineLog.setChecked(true);
        mOnlineLog.setText(mLanguageUtil.getString("device_command_log_text"));
        mOfflineLog.setText(mLanguageUtil.getString("device_command_off_text"));

        //加上默认的
        FragmentManager vManager = getSupportFragmentManager();
        mFragmentOnline = (MineCommandFragmentOnline) vManager.findFragmentByTag("online");
        mFragmentOffline = (MineCommandFragmentOffline) vManager.findFragmentByTag("offline");
        // A restored offline fragment is already in the manager, so isFrist is cleared to stop the
        // tab handler from adding it a second time.
        if (mFragmentOffline == null) {
            mFragmentOffline = new MineCommandFragmentOffline();
        } else {
            isFrist = false;
        }
        // The online tab is checked by default, so its fragment is added right away unless one was
        // restored under the "online" tag.
        if (mFragmentOnline == null) {
            mFragmentOnline = new MineCommandFragmentOnline();
            FragmentTransaction vTransaction = vManager.beginTransaction();
            vTransaction.add(R.id.command_frame_layout, mFragmentOnline, "online");
            vTransaction.commit();
        }

        mOnlineLog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                FragmentManager vManager = getSupportFragmentManager();
                FragmentTransaction vTransaction = vManager.beginTransaction();
                vTransaction.hide(mFragmentOffline);
                vTransaction.show(mFragmentOnline);
                vTransaction.commit();
            }
        });
        mOfflineLog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                FragmentManager vManager2 = getSupportFragmentManager();
                FragmentTransaction vTransaction2 = vManager2.beginTransaction();
                vTransaction2.hide(mFragmentOnline);
                // The add must happen only once per fragment instance, because adding an already
                // added fragment throws IllegalStateException.
                if(isFrist) {
                    vTransaction2.add(R.id.command_frame_layout, mFragmentOffline, "offline");
                    isFrist = false;
                }
                vTransaction2.show(mFragmentOffline);
                vTransaction2.commit();
            }
        });

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //关闭键盘方法
                    search();
                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // still runs after search().
                return false;
            }
        });
    }

    @OnClick({ R.id.common_search_back, R.id.common_search_button })
    public void onClick (View pView) {
        switch(pView.getId()) {
        case R.id.common_search_back:
            finish();
            break;
        case R.id.common_search_button:
            search();
            break;
        default:
            break;
        }
    }

    private void search () {
        KeyBoardUtils.closeKeybord(mSearch, this);
        String vSearchContent = mSearch.getText().toString().trim();
        // An empty or all-space field still opens the search screen, with an empty keyword.
        Intent vIntent = new Intent(this, CommandSearchResultActivity.class);
        vIntent.putExtra("keyword", vSearchContent);
        startActivity(vIntent);

    }
}
