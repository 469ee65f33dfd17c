/*
 * Shows one user file's image on a detail page and lets the user delete, save or share it.
 * newInstance packs the index, action and UserFileEntity into arguments that onAttach reads back.
 * onViewCreated loads the image with Glide from Constant.IMG_HOST plus the entity key and shows
 * the tool bar once it loads. Save and share both start a download through the DownLoadManager
 * singleton, whose observer is registered in onCreateView and removed in onDestroyView. The
 * isSaving flag links the click handler, that observer and mHandler.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileUtils;
import com.fennovel.app.utils.yzydownloads.DataObserver;
import com.fennovel.app.utils.yzydownloads.DownLoadEntity;
import com.fennovel.app.utils.yzydownloads.DownLoadManager;
import com.fennovel.app.views.CommonDialog;
import com.fennovel.app.views.NavigationView;

import java.io.File;

public class MediaPhotoDetailFragment extends MediaBaseFragment implements View.OnClickListener {
    private int mIndex;
    private String mAction;
    private UserFileEntity mEntity;
    private ImageView mImg;
    private NavigationView mNv;
    private View mToolParent;
    private ImageButton saveButton;
    private ImageButton shareButton;
    /**
     * Shared by save and share, so only one download runs at a time. It is cleared on completion,
     * failure or cancel, on any handler message and on detach.
     */
    private boolean isSaving = false;
    private String mTargetFileParentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private DownLoadEntity mDownLoadEntity;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message code clears isSaving and, except code 3, shows a toast: 1 for save
            // success, 2 for save failure, 4 for share failure. Unknown codes leave the flag
            // untouched.
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(getContext(), "文件保存成功!");
                    isSaving = false;
                    break;

                case 2:
                    ToastUtil.showToast(getContext(), "文件保存失败!");
                    isSaving = false;
                    break;
                case 3:
                    // Code 3 carries a File in msg.obj, but only the flag reset acts on it here.
                    File file = (File) msg.obj;
                    isSaving = false;
                    break;
                case 4:
                    ToastUtil.showToast(getContext(), "文件分享失败");
                    isSaving = false;
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * The download manager reports every download to this observer, so it acts only on completion,
     * failure or cancel of the entity this fragment started.
     */
    private DataObserver mObserver = new DataObserver() {
        @Override
        public void notifyUpdate(DownLoadEntity pEntity) {
            // Completion renames the file at C.MEDIA_PATH + pEntity.name, joined by plain string
            // concatenation with no separator added, to the entity's fname. onClick later checks
            // that fname to decide whether the image is already saved.
            if (pEntity != null && mDownLoadEntity != null
                    && pEntity.equals(mDownLoadEntity)
                    && pEntity.status == DownLoadEntity.DownLoadStatus.complete) {
                ToastUtil.showToast(getContext(), "文件下载完成!");
                FileUtils.rename(C.MEDIA_PATH + pEntity.name, mEntity.getFname());
                isSaving = false;
            } else if (pEntity != null && pEntity.equals(mDownLoadEntity)
                    && (pEntity.status == DownLoadEntity.DownLoadStatus.error
                    || pEntity.status == DownLoadEntity.DownLoadStatus.cancelled)) {
                isSaving = false;
            }
        }
    };

    /**
     * These argument keys must match the ones onAttach reads, or the fragment falls back to its
     * defaults.
     */
    public static MediaPhotoDetailFragment newInstance(int index, String action, UserFileEntity entity) {
        MediaPhotoDetailFragment f = new MediaPhotoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("action", action);
        bundle.putParcelable("userfile", entity);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void delete() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.createDialog();
        dialog.setTextTitle("是否要删除该图片");
        dialog.setTextCancel("取消");
        dialog.setTextOk("删除");
        dialog.setOnDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                deleteUserFile(mEntity.getDeviceId(), mEntity.getKey(), mIndex);
                dialog.closeDialog();
            }

            @Override
            public void onNegativeButtonClick() {
                dialog.closeDialog();
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, mIndex defaults to 1, mAction to "-1" and mEntity to null.
        mIndex = getArguments() != null ? getArguments().getInt("index") : 1;
        mAction = getArguments() != null ? getArguments().getString("action") : "-1";
        mEntity = getArguments() != null ? (UserFileEntity) getArguments().getParcelable("userfile") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here pairs with the removal in onDestroyView, so the observer is live only
        // while the view exists.
        DownLoadManager.getInstance(getContext()).addObserver(mObserver);
        // Passing a null parent means the layout root's own layout params are not applied.
        return inflater.inflate(R.layout.frame_photo_detail_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mImg = (ImageView) view.findViewById(R.id.frame_photo_image);
        // The host must be a MediaVideoDetailsActivity, or this cast throws. The title bar is
        // shared with that activity rather than owned by this fragment.
        mNv = ((MediaVideoDetailsActivity) getActivity()).mNv;
        mToolParent = view.findViewById(R.id.tool_parent);
        saveButton = (ImageButton) view.findViewById(R.id.save_image);
        shareButton = (ImageButton) view.findViewById(R.id.share_image);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        Log.e("yzy", "图片url: "  + Constant.IMG_HOST + mEntity.getKey());
        Glide.with(getActivity())
                .load(Constant.IMG_HOST + mEntity.getKey())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.frame_load_error_image)
                .placeholder(R.drawable.frame_default_load_image)
                .into(new GlideDrawableImageViewTarget(mImg) {

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // The tool bar is made visible only here, after a successful load, so save
                        // and share are not offered for an image that failed to load.
                        showShareBar();
                    }
                });
    }


    private void showShareBar() {
        mToolParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // mNv is null until onViewCreated sets it, and this hint can arrive before that.
            if (mNv != null) {
                mNv.setNavTitle("照片");
            }
        }

    }

    @Override
    public void onDestroyView() {
        DownLoadManager.getInstance(getContext()).deleteObserver(mObserver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.save_image) {
            // A second tap while a download is running only shows a toast, so at most one
            // DownLoadEntity is tracked.
            if (isSaving) {
                ToastUtil.showToast(getContext(), "文件下载中!");
                return;
            }
            // An existing file under C.MEDIA_PATH with the entity's fname counts as already saved,
            // and no download starts.
            File targetFile = new File(C.MEDIA_PATH, mEntity.getFname());
            if (targetFile.exists()) {
                ToastUtil.showToast(getContext(), "文件已保存!");
                return;
            }
            String url = Constant.IMG_HOST + mEntity.getKey();
            Log.e("yzy", "onClick: " + url);
            isSaving = true;
            // A fresh entity replaces mDownLoadEntity, so the observer matches only the latest
            // download.
            mDownLoadEntity = new DownLoadEntity(url, C.MEDIA_PATH);
            DownLoadManager.getInstance(getContext()).downLoad(mDownLoadEntity);
        } else if (vId == R.id.share_image) {
            if (isSaving) {
                ToastUtil.showToast(getContext(), "文件下载中!");
                return;
            }
            File targetFile = new File(C.MEDIA_PATH, mEntity.getFname());
            // The chooser opens only when the saved file already exists. Otherwise this branch
            // starts the same download as save, and the user must tap share again once it
            // finishes.
            if (targetFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.fromFile(targetFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "share"));
            } else {
                String url = Constant.IMG_HOST + mEntity.getKey();
                Log.e("yzy", "onClick: " + url);
                isSaving = true;
                mDownLoadEntity = new DownLoadEntity(url, C.MEDIA_PATH);
                DownLoadManager.getInstance(getContext()).downLoad(mDownLoadEntity);
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping pending messages stops handleMessage from calling getContext() after the
        // fragment is detached.
        mHandler.removeCallbacksAndMessages(null);
        isSaving = false;
        // Any file named "share_" plus the entity's fname under C.MEDIA_PATH is removed when the
        // fragment detaches.
        File tempFile = new File(C.MEDIA_PATH, "share_"+ mEntity.getFname());
        if (tempFile.exists()) tempFile.delete();
    }
}
