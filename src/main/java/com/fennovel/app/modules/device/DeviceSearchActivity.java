/*
 * Keeps a per-user search history and starts device searches from it. Keywords come from the
 * keyboard search action, the search button or a tapped history row, and all of them pass through
 * search(). search() trims the keyword, skips duplicates and caps the list at ten entries. It then
 * writes the list with Java serialization to a cache file named by the user ID and opens
 * DeviceSearchResultActivity with the keyword. onResume reloads the list from that file into the
 * adapter, and the footer row clears both the file and the list. initView creates the file
 * reference, adapter and footer that onResume relies on, so it runs first, from onCreate.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HistroyAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

@ContentView(R.layout.device_search_activity)
public class DeviceSearchActivity extends BaseActivity {
    private EditText mEditText;
    private ListView mListView;
    /**
     * History in insertion order, with the oldest keyword at index 0. onResume replaces it with
     * the list read from disk.
     */
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * Cache file named by the current user ID, so each user gets a separate history file.
     */
    private File mHistoryFile;
    private View mFooterView;
    private HistroyAdapter mAdapter;

    @Override
    public void initNavigationBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addListActivitys(this);
        initView();
    }

    /**
     * 初始化界面
     */
    public void initView() {
        mListView = (ListView) findViewById(R.id.device_search_listview);
        mEditText = (EditText) findViewById(R.id.common_search_text);
        mEditText.setHint(mLanguageUtil.getString( "common_input_imei_five_or_name"));
        mHistoryFile = new File(getCacheDir(), SharedPre.getInstance(MainApplication.getInstance()).getUserID());
        mAdapter = new HistroyAdapter(this);
        mListView.setAdapter(mAdapter);
        /**
         * 键盘点击搜索按钮事件
         */
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search. Returning false means the event is
                // not reported as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mEditText.getText().toString().trim());
                }
                return false;
            }
        });
        /**
         * ListView FooterView
         */
        mFooterView = View.inflate(this, R.layout.clean_history_tv, null);
        TextView textClearHistory = (TextView) mFooterView.findViewById(R.id.tv_clear_history);
        textClearHistory.setText(mLanguageUtil.getString("clean_history_recorder"));
        mListView.addFooterView(mFooterView);
        mListView.setFooterDividersEnabled(false);
        // A click anywhere on the footer row clears the history.
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        /**
         * ListView Item 点击事件
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are mapped in reverse, so position 0 picks the last, most recently added
                // keyword. With entries [a, b, c], position 0 gives c and position 2 gives a.
                search(mList.get(mList.size() - 1 - position));
            }
        });

    }

    @OnClick({R.id.common_search_back, R.id.common_delete_icon, R.id.common_search_button})
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.common_search_back:
                finish();
                break;
            case R.id.common_search_button:
                // The text is passed untrimmed here because search() trims it itself.
                search(mEditText.getText().toString());
                break;
            case R.id.common_delete_icon:
                mEditText.setText("");
                break;
        }
    }

    /**
     * Activity   onResume 调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        // readObj returns null when the file is missing or unreadable, and the footer is then
        // hidden. Otherwise the stored list replaces mList, and the footer is shown when the list
        // has entries.
        if (readObj(mHistoryFile) != null) {
            mList = (ArrayList<String>) readObj(mHistoryFile);
            if (mList.size() > 0) {
                mFooterView.setVisibility(View.VISIBLE);
            }
        } else {
            mFooterView.setVisibility(View.GONE);
        }
        mAdapter.setData(mList);
    }

    /**
     * @param pKeyWord 输入的关键字
     */
    public void search(String pKeyWord) {
        KeyBoardUtils.closeKeybord(mEditText, DeviceSearchActivity.this);
        String s = pKeyWord.toString().trim();
        // Blank or whitespace-only input only shows a toast. It is neither saved nor searched.
        if (s.length() == 0) {
            showToast(mLanguageUtil.getString("please_enter_search_content"));
        } else {
            boolean exist = false;
            // A keyword already in the list stays at its old position and is not moved to the end.
            for (String vString : mList) {
                if (s.equals(vString)) {
                    exist = true;
                }
            }
            if (!exist) {
                mList.add(s);
            }
            // Caps the history at ten by dropping the oldest entry. With ten stored keywords, a
            // new one makes the size 11 and index 0 is removed, leaving ten. Each call adds at
            // most one entry, so one removal is enough.
            if (mList.size() > 10) {
                mList.remove(0);
            }
            // The whole list is rewritten before the result screen opens, so the next onResume
            // reloads it with this keyword included.
            writeObj(mList, mHistoryFile);
            Bundle vBundle = new Bundle();
            // DeviceSearchResultActivity reads the keyword back under this same key.
            vBundle.putString("KeyWord", s);
            startActivity(DeviceSearchResultActivity.class, vBundle);
        }
    }

    /**
     * @param pFile 需要保存历史记录的文件
     * @return Object类型集合对象
     */
    public ArrayList readObj(File pFile) {
        // Returns the deserialized ArrayList. It returns null if the file is missing, can't be
        // read or deserialized, or holds another type. Errors are printed and never thrown.
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(pFile));
            Object obj = ois.readObject();
            if (obj instanceof ArrayList) {
                return (ArrayList) obj;
            }
        } catch (IOException pE) {
            pE.printStackTrace();
        } catch (ClassNotFoundException pE) {
            pE.printStackTrace();
        } finally {
            // The stream is null when opening failed, so only an opened stream is closed.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException pE) {
                    pE.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 将对象写入文件
     * @param pList 历史记录集合
     * @param pFile 需要保存历史记录的文件
     */
    public void writeObj(ArrayList pList, File pFile) {
        ObjectOutputStream oos = null;
        try {
            // FileOutputStream truncates the file, so each write fully replaces the previous
            // history. Write failures are only printed.
            oos = new ObjectOutputStream(new FileOutputStream(pFile));
            oos.writeObject(pList);
            oos.flush();
        } catch (IOException pE) {
            pE.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException pE) {
                    pE.printStackTrace();
                }
            }
        }

    }

    /**
     * 清空历史记录方法
     */
    public void clearHistory() {
        // Once the file is deleted, the next readObj returns null and onResume keeps the footer
        // hidden.
        if (mHistoryFile.exists()) {
            mHistoryFile.delete();
        }
        mList.clear();
        mFooterView.setVisibility(View.GONE);
        mAdapter.setData(new ArrayList<String>());
        showToast(mLanguageUtil.getString("clean_history_succ"));
    }

}
