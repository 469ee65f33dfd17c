package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The share panel, shown as soon as it is made: a grid of targets (each item a HashMap with
 * "ItemImage" and "ItemText", the text its callers compare), a QR code and a cancel button.
 */
public class ShareDialog extends Dialog {

	private final GridView mGrid;

	public ShareDialog(Context context) {
		super(context);
		setContentView(R.layout.views_share_dialog);
		LanguageUtil vLanguage = LanguageUtil.getInstance();
		int[] vImages = {R.drawable.share_wechat, R.drawable.share_friend, R.drawable.share_qq,
				R.drawable.share_qzone, R.drawable.share_weibo, R.drawable.share_copy};
		String[] vTexts = {vLanguage.getString("wechat"), vLanguage.getString("friend"), "QQ",
				vLanguage.getString("qzone"), vLanguage.getString("weibo"), vLanguage.getString("copy")};
		ArrayList<HashMap<String, Object>> vItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < vImages.length; i++) {
			HashMap<String, Object> vItem = new HashMap<String, Object>();
			vItem.put("ItemImage", vImages[i]);
			vItem.put("ItemText", vTexts[i]);
			vItems.add(vItem);
		}
		mGrid = (GridView) findViewById(R.id.share_gridview);
		mGrid.setAdapter(new SimpleAdapter(context, vItems, R.layout.views_share_item,
				new String[] {"ItemImage", "ItemText"}, new int[] {R.id.share_item_image, R.id.share_item_text}));
		((TextView) findViewById(R.id.share_cancel)).setText(vLanguage.getString("common_cancel_text"));
		show();
	}

	public void setQRcodeGone(boolean gone) {
		findViewById(R.id.share_qrcode).setVisibility(gone ? View.GONE : View.VISIBLE);
	}

	public void setCancelButtonOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.share_cancel).setOnClickListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGrid.setOnItemClickListener(listener);
	}
}
