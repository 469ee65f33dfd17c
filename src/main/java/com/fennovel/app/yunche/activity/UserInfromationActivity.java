/*
 * Lets the user pick an avatar image from the camera or the gallery and crop it to a square.
 * changeNickNamePop shows a bottom popup and also prepares two file targets: photoUri for the
 * camera shot and outputUri for the crop result. onActivityResult then chains either source into
 * Crop, reading photoUri and outputUri. Those fields must therefore be set by the popup before a
 * camera, album or crop result arrives. darkenBackground dims the window while the popup is open
 * and restores it when the popup is dismissed.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Functions;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class UserInfromationActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 男
     */
    public static final String MAN = "1";
    /**
     * 女
     */
    public static final String WOMAN = "0";

    public static final int UPDATA_ICON_URL = 6;


    public static final int REQUEST_SETTING = 100;
    /**
     * Update type codes run 1 to 5, with UPDATA_ICON_URL at 6, so each kind of profile change has
     * its own value.
     */
    public static final int UPDATA_NICKNAMEW_TYPE = 1;
    public static final int UPDATA_SEX_TYPE = 2;
    public static final int UPDATA_HEIGHT_TYPE = 3;
    public static final int UPDATA_WEIGHT_TYPE = 4;
    public static final int UPDATA_BIRTHDAY_TYPE = 5;
    /**
     * These two codes, REQUEST_SETTING (100) and Crop.REQUEST_CROP are the cases of
     * onActivityResult's switch, so a new request code must not reuse any of them.
     */
    public static final int REQUEST_CODE_ALUMB = 1;
    public static final int REQUEST_CODE_CAMERA = 0;

    public String mBirthday = "2018-08-08";
    public String currentHeight = "";
    public String currentWeight = "";
    public String currentSex = "";
    /**
     * The camera's output target. After an album pick it is replaced by the chosen file, and in
     * both cases it is the source image for cropping.
     */
    private Uri photoUri;
    @ViewInject(R.id.ivLogo)
    ImageView ivLogo;

    /**
     * Crop destination, an empty file created in the app cache directory.
     */
    private Uri outputUri;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head_image_layout);
    }


    @Override
    public void initNavigationBar() {

    }


    /**
     * 选择头像图片的Pop
     */
    private void changeNickNamePop(View v) {

        // The final true makes the popup focusable; the transparent background together with
        // outside touch lets a tap outside the popup dismiss it.
        View popView = View.inflate(this, R.layout.select_pic_popwindow, null);
        final PopupWindow popWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(true);

        // 设置popWindow弹出窗体的位置
        popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The window is dimmed to half alpha while the popup shows, and the dismiss listener puts
        // it back to 1.
        darkenBackground(0.5f);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });

        // mkdirs creates any missing parent directories of the photos folder as well.
        File uploadImage = new File(Environment.getExternalStorageDirectory().toString() + "/smarthome/photos");

        if (!uploadImage.exists()) {
            uploadImage.mkdirs();
        }
        // One timestamp names both files, so a time of 1000 gives 1000.jpeg for the photo and
        // 1000_crop.jpeg for the crop.
        long time = System.currentTimeMillis();
        uploadImage = new File(uploadImage, time + ".jpeg");
        photoUri = Uri.fromFile(uploadImage);
        File cropImg = new File(getCacheDir(), time + "_crop.jpeg");
        if (!cropImg.exists()) {
            try {
                // A failure here is only printed; outputUri is still built from the path below.
                cropImg.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        outputUri = Uri.fromFile(cropImg);

        TextView tvPopFirstame = (TextView) popView.findViewById(R.id.tvPopFirstame);
        tvPopFirstame.setText(getResources().getString(R.string.take_photo));
        tvPopFirstame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                startTakePhotoActivity();
            }
        });

        TextView tvPopSecondName = (TextView) popView.findViewById(R.id.tvPopSecondName);
        tvPopSecondName.setText(getResources().getString(R.string.select_from_album));
        tvPopSecondName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(
                        innerIntent, null);
                startActivityForResult(wrapperIntent, REQUEST_CODE_ALUMB);
            }
        });


        popView.findViewById(R.id.select_pop_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popWindow.dismiss();
            }
        });

    }

    private void startTakePhotoActivity() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        // With EXTRA_OUTPUT the camera writes the full image to photoUri, so the camera branch of
        // onActivityResult reads the file from photoUri instead of from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }


    /**
     * 调暗或恢复窗口背景
     */
    private void darkenBackground(Float bgcolor) {
        // Sets the whole window's alpha and adds FLAG_DIM_BEHIND on every call; 0.5 dims it and 1
        // restores full opacity.
        WindowManager.LayoutParams lp = UserInfromationActivity.this.getWindow().getAttributes();
        lp.alpha = bgcolor;
        UserInfromationActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        UserInfromationActivity.this.getWindow().setAttributes(lp);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // asSquare makes the crop 1:1, and the cropped image is written to outputUri.
                    Crop.of(photoUri, outputUri).asSquare().start(UserInfromationActivity.this);

                }
                break;

            case REQUEST_CODE_ALUMB:
                if (resultCode == RESULT_OK && null != data && null != data.getData()) {
                    // Converts the content Uri to a file path so the chosen image can replace
                    // photoUri as the crop source.
                    String imgPath = Functions.uri2PathNew(this, data.getData());
                    photoUri = Uri.fromFile(new File(imgPath));
                    Crop.of(photoUri, outputUri).asSquare().start(UserInfromationActivity.this);
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    if (outputUri != null) {
                        outputUri.getPath();
                    }
                }
                break;
            case REQUEST_SETTING:
                // Returning from REQUEST_SETTING reopens the camera whatever resultCode is.
                startTakePhotoActivity();
                break;

        }
    }

    private void loadHeadIconUrl(String headIconUrl) {
    }

    @Override
    @OnClick({R.id.relativeLayoutSelectIcon})
    public void onClick(View v) {
        // The icon row case falls through into default, so both cases end at the same break.
        switch (v.getId()) {

            case R.id.relativeLayoutSelectIcon:


            default:
                break;
        }
    }


}
