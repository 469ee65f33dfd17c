/*
 * Collects feedback text, an optional phone number and up to four local images, then submits them
 * through mSProxy. Tapping an empty slot opens the image picker, whose results are appended to
 * dataList, and setImage redraws all four slots from that list. On submit with images, an upload
 * token is requested first, and its EventBus reply starts one background upload per image. Each
 * finished upload adds its server URL to upimg_key_list, and once that count matches dataList,
 * mHandler runs doCommit on the UI thread. doCommit joins the URLs and sends "AddUserFeedback",
 * whose success reply closes the screen.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.GlideImageLoad;
import com.fennovel.app.utils.GlideRoundTransform;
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
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 意见反馈
 */
@ContentView(R.layout.acticity_feed_back)
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Feedback text: an empty value stops submission in onClick, and doCommit further requires 10
     * to 200 characters.
     */
    @ViewInject(R.id.etContent)
    EditText etContent;
    /**
     * Optional contact number, sent to AddUserFeedback exactly as typed with no check.
     */
    @ViewInject(R.id.etPhoneNum)
    EditText etPhoneNum;
    /**
     * Shows the image count as "n/4张", rewritten at the end of every setImage call.
     */
    @ViewInject(R.id.tvCurrentImageNum)
    TextView tvCurrentImageNum;

    /**
     * The four image slots: filled slots show selected images, the slot right after the last image
     * shows the add icon, and tapping any slot opens the picker while fewer than four images are
     * selected.
     */
    @ViewInject(R.id.ivAddImage1)
    ImageView ivAddImage1;
    @ViewInject(R.id.ivAddImage2)
    ImageView ivAddImage2;
    @ViewInject(R.id.ivAddImage3)
    ImageView ivAddImage3;
    @ViewInject(R.id.ivAddImage4)
    ImageView ivAddImage4;

    /**
     * Delete buttons are visible only over filled slots; ivDeleteN removes dataList index N-1.
     */
    @ViewInject(R.id.ivDelete1)
    ImageView ivDelete1;
    @ViewInject(R.id.ivDelete2)
    ImageView ivDelete2;
    @ViewInject(R.id.ivDelete3)
    ImageView ivDelete3;
    @ViewInject(R.id.ivDelete4)
    ImageView ivDelete4;
    /**
     * Category id passed in the launching intent under "typeId" and forwarded unchanged as the
     * first AddUserFeedback argument.
     */
    private String typeId;
    /**
     * Comma-joined server URLs, rebuilt from empty on every doCommit, so it stays "" when nothing
     * was uploaded.
     */
    private String fullImageUrl="";


    /**
     * The navigation bar's right button simply closes this screen.
     */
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

    /**
     * Local file paths of the selected images in slot order, so index k is drawn in slot k+1; the
     * picker limit keeps the size between 0 and 4.
     */
    private ArrayList<String>dataList = new ArrayList<>();
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private static final int IMAGE_PICKER = 200;
    /**
     * URL prefix from the token reply; each server image URL is this prefix followed by the upload
     * key.
     */
    private String mUpUrl;
    /**
     * Upload token from the token reply, given to every UploadManager.put call in the same round.
     */
    private String mUptoken;
    private ImagePicker imagePicker;
    /**
     * Registers with EventBus before any request is made so that every reply reaches
     * onEventMainThread, then draws the empty slot state.
     */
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
     * Enables the camera button and a rectangular 800x800 crop frame saved as 1000x1000 output;
     * the initial limit of 4 is replaced before each launch in onClick.
     */
    private void initImagePick() {
        imagePicker.setImageLoader(new GlideImageLoad());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                           //允许裁剪
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(4);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    /**
     * 获取上传凭证及提交反馈的回调
     *
     * @param mAppMessage
     */
    public void onEventMainThread(final EventBusModel mAppMessage) {
        // Token reply: on code 0 the token and prefix are stored before uploads start, because
        // every upload thread reads both fields.
        if (mAppMessage.flag.equals(C.message.getSuccessFlag("GetQinNiuToken"))) {
            PackageModel<QiNiuToken> vPackageModel = (PackageModel<QiNiuToken>) mAppMessage.getData();
            if (mAppMessage.getCode() == 0){
                mUptoken = vPackageModel.getData().getToken();
                mUpUrl = vPackageModel.getData().getBucketnameUrl();
                // Each image gets its own thread, so uploads run side by side and URLs enter
                // upimg_key_list in completion order rather than selection order.
                for (int a=0;a<dataList.size();a++){
                    doUploadImage(dataList.get(a),a);
                }
            }else {
                // Non-zero code: no upload starts, and the dialog opened on submit is closed
                // before the server message is shown.
                closeProgressDialog();
                showToast(((PackageModel) mAppMessage.getData()).msg);
            }
        } else if (mAppMessage.flag.equals(C.message.getFailureFlag("GetQinNiuToken"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, mAppMessage.getCode()));
        } else if (mAppMessage.flag.equals(C.message.getSuccessFlag("AddUserFeedback"))) {
            closeProgressDialog();
            PackageModel vPackageModel = (PackageModel) mAppMessage.getData();
            if (mAppMessage.getCode() == 0){
                showToast(vPackageModel.msg);
                finish();
            }else {
                showToast(((PackageModel) mAppMessage.getData()).msg);
            }
        } else if (mAppMessage.flag.equals(C.message.getFailureFlag("AddUserFeedback"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, mAppMessage.getCode()));
        }
    }

    /**
     * Unregisters in pairing with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created on the UI thread, so handleMessage runs there no matter which thread sends the
     * message; upload callbacks report through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 819:
                    // Closes the dialog opened for the token and uploads; doCommit opens its own
                    // dialog if the text length passes.
                    closeProgressDialog();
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
    @OnClick({R.id.ivAddImage1, R.id.ivAddImage2, R.id.ivAddImage3,R.id.ivAddImage4, R.id.ivDelete1, R.id.ivDelete2, R.id.ivDelete3, R.id.ivDelete4, R.id.btSubmit})
    public void onClick(View view) {
        // Any of the four slots opens the picker with the remaining capacity as its limit, e.g.
        // one selected image gives a limit of 3; with four images the tap does nothing.
        if (view.getId() == R.id.ivAddImage1||view.getId() == R.id.ivAddImage2||view.getId() == R.id.ivAddImage3||view.getId() == R.id.ivAddImage4) {
            if (dataList.size()<4){
                imagePicker.setSelectLimit(4-dataList.size());
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);
            }
        }else if (view.getId() == R.id.ivDelete1) {
            // Removing an index shifts later paths down, and setImage redraws from the list.
            // Example: with three images, deleting slot 2 moves the former third image into slot
            // 2.
            dataList.remove(0);
            setImage();
        } else if (view.getId() == R.id.ivDelete2) {
            dataList.remove(1);
            setImage();
        } else if (view.getId() == R.id.ivDelete3) {
            dataList.remove(2);
            setImage();
        } else if (view.getId() == R.id.ivDelete4) {
            dataList.remove(3);
            setImage();
        } else if (view.getId() == R.id.btSubmit) {
            // Only emptiness is checked here; when images are attached, the 10 to 200 length rule
            // in doCommit runs only after every upload has finished.
            if (etContent.getText().toString().length()==0){
                showToast("请输入反馈的内容");
            }else {
                //这里进行图片全部上传成功后的提交
                if (dataList.size()>0){//有图片
                    // Clears URLs from any earlier round so the count comparison in the upload
                    // callback starts at zero.
                    upimg_key_list.clear();
                    showProgressDialog("请稍后");
                    mSProxy.Method("GetQinNiuToken");
                }else {
                    // Without images the commit is sent directly with an empty URL string.
                    doCommit();
                }
            }
        }
    }

    /**
     * Checks the length, then joins the URLs with commas and no trailing comma: ["u1","u2"]
     * becomes "u1,u2", ["u1"] becomes "u1", and an empty list becomes "".
     */
    private void doCommit() {
        if (etContent.getText().toString().length()<10||etContent.getText().toString().length()>200){
            showToast("请填写10 - 200 字的问题描述");
        }else {
            showProgressDialog("请稍后");
            fullImageUrl="";
            for (int i = 0; i < upimg_key_list.size(); i++) {
                if (i==upimg_key_list.size()-1){
                    fullImageUrl +=upimg_key_list.get(i);
                }else {
                    fullImageUrl +=upimg_key_list.get(i)+",";
                }
            }
            // Arguments go in this order: category id, feedback text, phone number, joined image
            // URLs.
            mSProxy.Method("AddUserFeedback", typeId,etContent.getText().toString(),etPhoneNum.getText().toString(), fullImageUrl);
        }
    }
    /**
     * Accepts only the picker's RESULT_CODE_ITEMS result for IMAGE_PICKER, and appends the
     * returned paths after those already selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                for (int a = 0;a<images.size();a++){
                    dataList .add(images.get(a).path);
                }
                setImage();
            }
        }
    }

    /**
     * Uploads one file on a new thread under a key made of a random UUID, "_", the image index and
     * the file's extension including its dot. Example: "/sdcard/pic.jpg" at index 2 gives
     * "<uuid>_2.jpg".
     */
    public  void doUploadImage(final String imagePath,final int i) {
        new Thread(){
            @Override
            public void run() {
                int y = imagePath.lastIndexOf(".");
                String localImgPath = UUID.randomUUID().toString()+"_"+i+imagePath.substring(y,imagePath.length());
                UploadManager uploadManager = new UploadManager();
                final String finalKey = localImgPath;
                uploadManager.put(imagePath,finalKey,mUptoken,new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // Builds the server URL from the key given to the callback and the prefix
                        // stored from the token reply.
                        final String serverImagePath = mUpUrl+key;
                        Log.i("qiniu", "全路径：" + mUpUrl + key);
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        //res包含hash、key等信息，具体字段取决于上传策略的设置。
                            try {
                                // A null response is reported as a failed upload through message
                                // 820.
                                if (res == null) {
                                    mHandler.sendEmptyMessage(820);
                                    return;
                                }
                                res.getString("key");
                                upimg_key_list.add(serverImagePath);
                                Log.i("qiniu","响应：size1"+upimg_key_list.size()+"=size2=="+dataList.size());
                                // Each completed upload adds one URL, and the commit message is
                                // sent only when the URL count equals the number of selected
                                // images. If the response has no "key", getString throws and the
                                // upload is reported as failed.
                                if (upimg_key_list.size()==dataList.size()){
                                    // Message what 819 starts the final feedback submission.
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
     * Server URLs of the uploads finished in the current round, cleared on each submit and
     * compared against dataList's size to detect completion.
     */
    private ArrayList<String> upimg_key_list = new ArrayList<>();
    /**
     * 设置图片
     */
    void setImage() {
        if (dataList.size()==0){
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage1.setImageResource(R.drawable.ic_feed_back);
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage2.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);
            ivDelete1.setVisibility(View.GONE);
            ivDelete2.setVisibility(View.GONE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);
        }else if (dataList.size()==1){
            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage2.setImageResource(R.drawable.ic_feed_back);
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage1.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);
            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.GONE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);

            displayImage(ivAddImage1, null, null ,null);
        }else if (dataList.size()==2){
            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage3.setImageResource(R.drawable.ic_feed_back);
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage1.setImageDrawable(null);
            ivAddImage2.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);
            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.VISIBLE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);

            displayImage(ivAddImage1, ivAddImage2, null ,null);
        }else if (dataList.size()==3){
            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setImageResource(R.drawable.ic_feed_back);
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage1.setImageDrawable(null);
            ivAddImage2.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);
            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.VISIBLE);
            ivDelete3.setVisibility(View.VISIBLE);
            ivDelete4.setVisibility(View.GONE);
            displayImage(ivAddImage1, ivAddImage2, ivAddImage3 ,null);
        }else if (dataList.size()==4){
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

            displayImage(ivAddImage1, ivAddImage2, ivAddImage3 ,ivAddImage4);
        }
        // Example: two selected images show "2/4张".
        tvCurrentImageNum.setText(dataList.size()+"/4张");
    }
    /**
     * 使用glide 加载图片
     *
     * @param iv1 ImageView 对象
     * @param iv2 ImageView 对象
     * @param iv3 ImageView 对象
     * @param iv4 ImageView 对象
     */
    void displayImage(final ImageView iv1, final ImageView iv2, final ImageView iv3, final ImageView iv4) {
        if (iv1 != null) {
            Glide.with(activity)                             //配置上下文
                    .load(Uri.fromFile(new File(dataList.get(0))))      //设置图片路径
                    .transform(new CenterCrop(this), new GlideRoundTransform(this, 10))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存全尺寸
                    .error(R.drawable.frame_load_error_image)       // 设置错误图片
                    .placeholder(R.drawable.frame_default_load_image) // 设置占位图片
                    .into(iv1);
        }

        if (iv2 != null) {
            Glide.with(activity)                             //配置上下文
                    .load(Uri.fromFile(new File(dataList.get(1))))      //设置图片路径
                    .transform(new CenterCrop(this), new GlideRoundTransform(this, 10))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存全尺寸
                    .error(R.drawable.frame_load_error_image)       // 设置错误图片
                    .placeholder(R.drawable.frame_default_load_image) // 设置占位图片
                    .into(iv2);
        }

        if (iv3 != null) {
            Glide.with(activity)                             //配置上下文
                    .load(Uri.fromFile(new File(dataList.get(2))))      //设置图片路径
                    .transform(new CenterCrop(this), new GlideRoundTransform(this, 10))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存全尺寸
                    .error(R.drawable.frame_load_error_image)       // 设置错误图片
                    .placeholder(R.drawable.frame_default_load_image) // 设置占位图片
                    .into(iv3);
        }

        if (iv4 != null) {
            Glide.with(activity)                             //配置上下文
                    .load(Uri.fromFile(new File(dataList.get(3))))      //设置图片路径
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存全尺寸
                    .transform(new CenterCrop(this), new GlideRoundTransform(this, 10))
                    .error(R.drawable.frame_load_error_image)       // 设置错误图片
                    .placeholder(R.drawable.frame_default_load_image) // 设置占位图片
                    .into(iv4);
        }
    }


}
