/*
 * Update prompt dialog that shows an UpdateInfo's notes, date and version, then switches itself
 * into a download progress view. newInstance stores the UpdateInfo in the arguments;
 * onActivityCreated reads it back and fills the views found in onViewCreated, so the texts appear
 * only after both have run. Pressing update hands control to the OnUpdateEventListener, and the
 * caller then drives the bar through startUpdate and updateProgress.
 */
package com.fennovel.app.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.UpdateInfo;

public class DownloadDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "DownloadDialog";
    private TextView mTvContent;
    private ProgressBar mLoadProgress;
    private Button mBtUpdate;
    private Button mBtCancel;
    /**
     * Optional; every call on it is null-checked.
     */
    private OnUpdateEventListener mOnUpdateEventListener;
    private TextView mTvTime;
    private TextView mTvVersion;
    private TextView mTvPercent;
    private View mViewBg;

    public void setOnUpdateEventListener(OnUpdateEventListener onUpdateEventListener) {
        mOnUpdateEventListener = onUpdateEventListener;
    }

    public interface OnUpdateEventListener {
        void onUpdateSure();

        void onUpdateCancel();
    }

    /**
     * Use this factory so the UpdateInfo is kept in the fragment arguments under "updateInfo", the
     * key onActivityCreated reads.
     */
    public static DownloadDialog newInstance(UpdateInfo updateInfo) {
        DownloadDialog fragment = new DownloadDialog();
        Bundle args = new Bundle();
        args.putParcelable("updateInfo", updateInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.version_download_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mTvVersion = (TextView) view.findViewById(R.id.tv_version);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mLoadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
        mTvPercent = (TextView) view.findViewById(R.id.load_percent);
        mBtUpdate = (Button) view.findViewById(R.id.bt_update);
        mBtCancel = (Button) view.findViewById(R.id.bt_cancel);
        mViewBg = view.findViewById(R.id.view_bg);
        mBtUpdate.setOnClickListener(this);
        mBtCancel.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back presses and outside taps cannot cancel the dialog, so it closes only through its
        // buttons.
        getDialog().setCancelable(false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            UpdateInfo updateInfo = arguments.getParcelable("updateInfo");
            if (updateInfo != null) {
                setDialogStyle(updateInfo);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.version_update_dialog_Style);
    }

    private void setDialogStyle(UpdateInfo updateInfo) {
        // Release notes are rendered as HTML.
        mTvContent.setText(Html.fromHtml(updateInfo.getNewContent()));
        mTvTime.setText(String.format(getString((R.string.create_date)), updateInfo.getCreationDate()));
        mTvVersion.setText(String.format(getString(R.string.version_code), updateInfo.getVersionNo()));
        int upgradeIdentity = updateInfo.getUpgradeIdentity();
        // When upgradeIdentity is 1, the cancel button and view_bg are hidden, leaving update as
        // the only choice.
        if (upgradeIdentity == 1) {
            mBtCancel.setVisibility(View.GONE);
            mViewBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_update:
                // Swaps notes, version and date for the progress bar and percent text.
                mTvContent.setVisibility(View.GONE);
                mLoadProgress.setVisibility(View.VISIBLE);
                mTvPercent.setVisibility(View.VISIBLE);
                mTvVersion.setVisibility(View.GONE);
                mTvTime.setVisibility(View.GONE);
                // After this rename the cancel button no longer shows the ignore_update text, so
                // later taps only dismiss without calling onUpdateCancel.
                mBtCancel.setText(getString(R.string.update_hidden));
                if (mOnUpdateEventListener != null) {
                    mOnUpdateEventListener.onUpdateSure();
                }
                // Disabled so the download cannot be started twice.
                mBtUpdate.setEnabled(false);
                break;
            case R.id.bt_cancel:
                // Always dismisses. The listener hears onUpdateCancel only while the button text
                // equals the ignore_update string, which no longer holds once update has been
                // pressed.
                dismiss();
                if (TextUtils.equals(getString(R.string.ignore_update), mBtCancel.getText().toString())) {
                    if (mOnUpdateEventListener != null) {
                        mOnUpdateEventListener.onUpdateCancel();
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateProgress(int max, int progress, int percent) {
        mLoadProgress.setMax(max);
        mLoadProgress.setProgress(progress);
        mTvPercent.setText(percent + "%");
    }

    /**
     * Sets the new maximum and resets the bar to zero; the percent text is left unchanged.
     */
    public void startUpdate(int maxProgress) {
        mLoadProgress.setMax(maxProgress);
        mLoadProgress.setProgress(0);
    }
}
