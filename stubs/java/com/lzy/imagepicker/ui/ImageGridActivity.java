package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Stand-in for the lzy image picker's gallery screen. There is no gallery here: it returns the
 * images handed to ImagePicker.addSelectedImageItem, at most the select limit, with
 * RESULT_CODE_ITEMS, and closes; with none it closes cancelled.
 */
public class ImageGridActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker picker = ImagePicker.getInstance();
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (ImageItem item : picker.getSelectedImages()) {
            if (picked.size() < picker.getSelectLimit()) {
                picked.add(item);
            }
        }
        picker.getSelectedImages().clear();
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked);
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        }
        finish();
    }
}
