/*
 * Base for pages inside MediaVideoDetailsActivity that delete a device file behind a wait dialog.
 * onAttach binds the host activity and registers the page on EventBus, and onDetach unregisters
 * it. deleteUserFile keeps the file key and sends the delete request through ServiceProcessProxy.
 * The reply arrives in onEventMainThread, which on success posts an "entity" event carrying the
 * key and a "fragment" event carrying this page.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.WaitProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class MediaBaseFragment extends Fragment {

    public static final String ACTION_SHARE_FILE = "SHARE_FILE";
    public final static String ACTION_SAVE_FILE = "SAVE_FILE";

    /**
     * Consecutive codes from 1 to 4: save complete, save failed, source file got, source file
     * failed.
     */
    public static final int ON_FILE_SAVE_COMPLETE = 1;
    public static final int ON_FILE_SAVE_FAILED = ON_FILE_SAVE_COMPLETE + 1;
    public static final int ON_SOURCE_FILE_GET_SUCCESSFUL = ON_FILE_SAVE_FAILED + 1;
    public static final int ON_SOURCE_FILE_GET_FAILED = ON_SOURCE_FILE_GET_SUCCESSFUL + 1;

    public boolean mIsshow = true;
    public static String SHARE_FILE_FLAG = "share_";

    /**
     * Public DCIM directory path, read once when the class is loaded.
     */
    public static final String TARGET_FILE_PARENT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();


    /**
     * Key of the delete in progress; a non-null value marks this page as the one that started it.
     */
    private String mKey;
    private MediaVideoDetailsActivity mMediaVideoDetailsActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity throws ClassCastException. The reply handler reads and
        // clears isClickToCel on this host.
        mMediaVideoDetailsActivity = (MediaVideoDetailsActivity) context;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onEvent(String msg){}

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract void delete();

    protected WaitProgressDialog mProgressDialog = null;

    /**
     * Shows a cancelable dialog, then sends the request. If sending throws, the key is cleared,
     * the dialog closed and the failure toast shown at once, so no reply is awaited.
     */
    protected void deleteUserFile(String imei, String key, int pIndex) {
        showProgressDialog("删除中~");
        mKey = key;
        try {
            Log.e("yzy", "deleteUserFile: 81------------------");
            ServiceProcessProxy.getInstance().Method("delete_Device_FIle_By_FileId", imei, key);
        } catch (Exception pE) {
            pE.printStackTrace();
            mKey = null;
            closeProgressDialog();
            ToastUtil.showToast(getActivity(), "删除失败");
        }

    }

    public void onEventMainThread(EventBusModel<PackageModel<List<PhotoVieoData>>> pEventBusModel) {
        // Every attached page receives this reply. Only the page that started the delete, holding
        // its key, handles a success, and clearing isClickToCel lets it do so once.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("delete_Device_FIle_By_FileId")) && mMediaVideoDetailsActivity.isClickToCel && mKey != null) {
            closeProgressDialog();
            Log.e("yzy", "onEventMainThread:响应92 ");
            mMediaVideoDetailsActivity.isClickToCel = false;
            // On code 0 the deleted key and this page are announced on the bus; on any other code
            // the failure toast is shown. The key is cleared in both cases.
            if (pEventBusModel.getCode() == 0) {
                ToastUtil.showToast(getActivity(), "删除成功!");
                EventBus.getDefault().post(new EventBusModel<>("entity", mKey));
                EventBus.getDefault().post(new EventBusModel<Fragment>("fragment", this));
            } else {
                ToastUtil.showToast(getActivity(), "删除失败");
            }
            mKey = null;
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("delete_Device_FIle_By_FileId"))) {
            // A failure reply is not checked against the key or the flag, so every attached page
            // clears its key, closes its dialog and shows the failure toast.
            mKey = null;
            closeProgressDialog();
            ToastUtil.showToast(getActivity(), "删除失败");
        }
    }

    /**
     * 显示一个等待进度条框
     *
     * @param pMsg 文字提示
     */
    public void showProgressDialog(String pMsg, boolean isCancelable) {
        // Any dialog already shown is dismissed first, so mProgressDialog refers to the only open
        // dialog.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(getActivity(), pMsg, isCancelable);
    }

    /**
     * 显示一个等待进度条框
     *
     * @param pMsg 文字提示
     */
    public void showProgressDialog(String pMsg) {
        showProgressDialog(pMsg, true);
    }

    /**
     * 显示一个等待进度条框
     *
     * @param pResId 文字提示
     */
    public void showProgressDialog(int pResId) {
        // getString needs the fragment to be attached to a context.
        String vMsg = getString(pResId);
        showProgressDialog(vMsg, true);
    }

    /**
     * 显示一个等待进度条框
     *
     * @param pResId 文字提示
     */
    public void showProgressDialog(int pResId, boolean isCancelable) {
        String vMsg = getString(pResId);
        showProgressDialog(vMsg, isCancelable);
    }

    /**
     * 关闭进度条框
     */
    public void closeProgressDialog() {
        // Does nothing before a dialog is created. The field still holds the dialog after it is
        // dismissed.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
