/*
 * Feedback form that sends text, an optional phone number and up to four picked images. Picked
 * file paths go into dataList, which setImage mirrors into four thumbnail slots. On submit with
 * images an upload token is requested; when it arrives in onEventMainThread, getUpimg uploads each
 * path on its own thread through the Qiniu UploadManager, collecting the returned keys in
 * upimg_key_list. When the key count equals the path count the handler runs doCommit, which joins
 * the keys with commas and sends AddUserFeedback; without images doCommit runs at once with an
 * empty key string.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.GlideImageLoad;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.acticity_feed_back)
public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.etPhoneNum)
    EditText etPhoneNum;
    @ViewInject(R.id.etContent)
    EditText etContent;

    private ImagePicker imagePicker;                                      //图片选择对象

    /**
     * Request code used to match the picker's result in onActivityResult.
     */
    private static final int IMAGE_PICKER = 200;

    /**
     * Upload token from the GetQinNiuToken reply; every upload thread reads it, so it must be set
     * before getUpimg runs.
     */
    private String mUptoken;
    private String mUpUrl;
    /**
     * Comma-joined upload keys, rebuilt from scratch by each doCommit call.
     */
    private String fullImageUrl = "";
    /**
     * Feedback type from the intent extra "typeId", passed unchanged as the first AddUserFeedback
     * argument.
     */
    private String typeId;

    @ViewInject(R.id.ivAddImage1)
    ImageView ivAddImage1;
    @ViewInject(R.id.ivAddImage2)
    ImageView ivAddImage2;

    @ViewInject(R.id.ivAddImage3)
    ImageView ivAddImage3;

    @ViewInject(R.id.ivAddImage4)
    ImageView ivAddImage4;
    @ViewInject(R.id.ivDelete1)
    ImageView ivDelete1;
    @ViewInject(R.id.ivDelete2)
    ImageView ivDelete2;
    @ViewInject(R.id.ivDelete3)
    ImageView ivDelete3;

    @ViewInject(R.id.ivDelete4)
    ImageView ivDelete4;

    @ViewInject(R.id.tvCurrentImageNum)
    TextView tvCurrentImageNum;


    /**
     * Local paths of the picked images in pick order; index i is shown in slot i+1, and the list
     * size decides how many uploads must finish before commit.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Keys returned by finished uploads, in completion order rather than pick order; cleared at
     * each image submit so keys from an earlier attempt do not count toward the next one.
     */
    private ArrayList<String> upimg_key_list = new ArrayList<>();

    /**
     * Built on the main thread, so messages sent from upload callbacks are handled on the UI
     * thread, where doCommit and the toasts can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 819: // all selected images uploaded
                    doCommit();
                    break;
                case 820: // an image upload failed
                    closeProgressDialog();
                    showToast("图片上传失败，请重试");
                    break;
                default:
                    break;
            }
        }
    };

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
        EventBus.getDefault().register(this);
        typeId = getIntent().getStringExtra("typeId");
        imagePicker = ImagePicker.getInstance();
        initImagePick();
        setImage();

    }

    /**
     * The picker is a shared singleton, so these settings stay in place after this screen; the
     * select limit set here is overwritten before each pick.
     */
    private void initImagePick() {      //初始化选择对象
        imagePicker.setImageLoader(new GlideImageLoad());   //设置图片加载器
        imagePicker.setShowCamera(true);                  //显示拍照按钮
        imagePicker.setCrop(true);                        //允许裁剪
        imagePicker.setSaveRectangle(true);               //是否按矩形区域保存
        imagePicker.setSelectLimit(4);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);                  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);                     //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetQinNiuToken"))) {

            closeProgressDialog();
            PackageModel<QiNiuToken> vPackageModel = pEventBusModel.getData();
            // A token reply with code 0 stores the token and starts one upload per picked path at
            // once, so they can finish in any order; the progress dialog is already closed here,
            // so uploads run without it.
            if (pEventBusModel.getCode() == 0) {
                mUptoken = vPackageModel.getData().getToken();
                mUpUrl = vPackageModel.getData().getBucketnameUrl();

                for (int i = 0; i < dataList.size(); i++) {
                    getUpimg(dataList.get(i));
                }
            } else {
                showToast(pEventBusModel.getData().msg);
            }

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetQinNiuToken"))) {

            // Failure flags map the code to a message through RetCode, while success replies with
            // a nonzero code show the server's own msg.
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));

        } else if (pEventBusModel.flag.equals(C.message.getSuccessFlag("AddUserFeedback"))) {

            closeProgressDialog();
            PackageModel vPackageModel = pEventBusModel.getData();
            // Feedback accepted: show the server message and close the screen.
            if (pEventBusModel.getCode() == 0) {
                showToast(vPackageModel.msg);
                finish();
            } else {
                showToast(pEventBusModel.getData().msg);
            }

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("AddUserFeedback"))) {

            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.ivAddImage1, R.id.btSubmit, R.id.ivAddImage2, R.id.ivAddImage3, R.id.ivAddImage4, R.id.ivDelete1, R.id.ivDelete2, R.id.ivDelete3, R.id.ivDelete4})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Whichever add slot is tapped, new paths are appended; the limit is the remaining
            // room, so with one image picked the picker allows three more and the total never
            // passes four.
            case R.id.ivAddImage1:
            case R.id.ivAddImage2:
            case R.id.ivAddImage3:
            case R.id.ivAddImage4:
                if (dataList.size() < 4) {
                    imagePicker.setSelectLimit(4 - dataList.size());
                    Intent intent = new Intent(this, ImageGridActivity.class);
                    startActivityForResult(intent, IMAGE_PICKER);
                }
                break;
            // Each delete icon removes the path at its slot's index, and setImage then shifts the
            // remaining thumbnails left; delete icons are only visible on filled slots, so the
            // index exists.
            case R.id.ivDelete1:
                dataList.remove(0);
                setImage();
                break;
            case R.id.ivDelete2:
                dataList.remove(1);

                setImage();

                break;
            case R.id.ivDelete3:
                dataList.remove(2);
                setImage();
                break;
            case R.id.ivDelete4:
                dataList.remove(3);
                setImage();
                break;
            case R.id.btSubmit:
                // Content is required; the phone number is sent as typed, even when empty.
                if (etContent.getText().toString().length() == 0) {
                    showToast("请输入反馈的内容");
                } else {

                    if (dataList.size() > 0) {
                        // The rest of an image submit continues in onEventMainThread once the
                        // token reply arrives.
                        upimg_key_list.clear();
                        showProgressDialog("请稍后");
                        mSProxy.Method("GetQinNiuToken");

                    } else {
                        showProgressDialog("请稍后");
                        doCommit();
                    }
                }
                break;
        }
    }

    /**
     * Joins keys with commas and no trailing comma, e.g. keys a, b, c give "a,b,c" and an empty
     * list gives ""; then sends type, content, phone and keys in that order.
     */
    private void doCommit() {
        fullImageUrl = "";
        for (int i = 0; i < upimg_key_list.size(); i++) {

            if (i == upimg_key_list.size() - 1) {
                fullImageUrl += upimg_key_list.get(i);
            } else {
                fullImageUrl += upimg_key_list.get(i) + ",";
            }
        }
        mSProxy.Method("AddUserFeedback", typeId, etContent.getText().toString(), etPhoneNum.getText().toString(), fullImageUrl);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's item result for this request code is taken; cancelling leaves dataList
        // unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == IMAGE_PICKER) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Appends rather than replaces, so earlier picks stay.
            for (int i = 0; i < images.size(); i++) {
                dataList.add(images.get(i).path);
            }
            setImage();


        }
    }


    /**
     * Uploads one local file on a new thread with no key given, so the stored key is read from the
     * response; the outcome reaches the UI only through mHandler.
     */
    public void getUpimg(final String imagePath) {
        new Thread() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(imagePath, null, mUptoken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                                try {
                                    // No response, or one without "key", is reported as a
                                    // failed upload (820) instead of adding a key.
                                    if (res == null) {
                                        mHandler.sendEmptyMessage(820);
                                        return;
                                    }
                                    String upimg = res.getString("key");

                                    // Each success adds one key, and commit (819) is sent only
                                    // when the key count equals the number of picked paths; after
                                    // any failure that count is not reached in this attempt, so
                                    // nothing is committed until the user submits again, which
                                    // clears the list.
                                    upimg_key_list.add(upimg);
                                    if (upimg_key_list.size() == dataList.size()) {
                                        mHandler.sendEmptyMessage(819);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(820);
                                }

                            }
                        }, null);
            }
        }.start();
    }

    /**
     * Redraws the four slots from dataList's size n: slots 1 to n are set to white and get
     * thumbnails with delete icons, slot n+1 shows the add icon and its background, and later
     * slots are blank white. For n = 2, slots 1 and 2 show images, slot 3 is the add button and
     * slot 4 is empty; with four images no add icon is shown.
     */
    void setImage() {

        if (dataList.size() == 0) {

            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage1.setImageResource(R.drawable.ic_feed_back);
            ivAddImage1.setBackgroundResource(R.drawable.item_feed_back_type);
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage2.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);

            ivDelete1.setVisibility(View.GONE);
            ivDelete2.setVisibility(View.GONE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);

        } else if (dataList.size() == 1) {

            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage2.setImageResource(R.drawable.ic_feed_back);
            ivAddImage2.setBackgroundResource(R.drawable.item_feed_back_type);
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage1.setImageDrawable(null);

            ivAddImage4.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);

            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.GONE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);
            displayImage(ivAddImage1, null, null, null);

        } else if (dataList.size() == 2) {

            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage3.setImageResource(R.drawable.ic_feed_back);
            ivAddImage3.setBackgroundResource(R.drawable.item_feed_back_type);
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage1.setImageDrawable(null);
            ivAddImage2.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);
            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.VISIBLE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);
            displayImage(ivAddImage1, ivAddImage2, null, null);


        } else if (dataList.size() == 3) {

            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setImageResource(R.drawable.ic_feed_back);
            ivAddImage4.setBackgroundResource(R.drawable.item_feed_back_type);
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage1.setImageDrawable(null);
            ivAddImage2.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);
            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.VISIBLE);
            ivDelete3.setVisibility(View.VISIBLE);
            ivDelete4.setVisibility(View.GONE);
            displayImage(ivAddImage1, ivAddImage2, ivAddImage3, null);


        } else if (dataList.size() == 4) {
            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage1.setImageDrawable(null);
            ivAddImage2.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);
            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.VISIBLE);
            ivDelete3.setVisibility(View.VISIBLE);
            ivDelete4.setVisibility(View.VISIBLE);
            displayImage(ivAddImage1, ivAddImage2, ivAddImage3, ivAddImage4);
        }
        // Counter text, e.g. three images gives "3/4张".
        tvCurrentImageNum.setText(dataList.size() + "/4张");
    }

    /**
     * Each non-null view loads dataList at a fixed index (iv1 to 0, up to iv4 to 3), so callers
     * pass views only for indices that exist; a null skips that slot.
     */
    void displayImage(ImageView iv1, ImageView iv2, ImageView iv3, ImageView iv4) {
        if (iv1 != null) {
            // Loads the local file by URI, caching the source data on disk, with a placeholder
            // while loading and an error image if the load fails.
            Glide.with(activity)
                    .load(Uri.fromFile(new File(dataList.get(0))))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.frame_load_error_image)
                    .placeholder(R.drawable.frame_default_load_image)
                    .into(iv1);
        }

        if (iv2 != null) {
            Glide.with(activity)
                    .load(Uri.fromFile(new File(dataList.get(1))))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.frame_load_error_image)
                    .placeholder(R.drawable.frame_default_load_image)
                    .into(iv2);
        }
        if (iv3 != null) {
            Glide.with(activity)
                    .load(Uri.fromFile(new File(dataList.get(2))))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.frame_load_error_image)
                    .placeholder(R.drawable.frame_default_load_image)
                    .into(iv3);
        }
        if (iv4 != null) {
            Glide.with(activity)
                    .load(Uri.fromFile(new File(dataList.get(3))))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.frame_load_error_image)
                    .placeholder(R.drawable.frame_default_load_image)
                    .into(iv4);
        }
    }
}
