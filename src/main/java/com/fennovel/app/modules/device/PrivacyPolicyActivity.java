package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The privacy policy, opened from the about screen: its text from the language file.
 */
@ContentView(R.layout.device_privacy_policy_activity)
public class PrivacyPolicyActivity extends BaseActivity {

	@ViewInject(R.id.privacy_policy_content)
	TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContent.setText(mLanguageUtil.getString("privacy_policy_content"));
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("privacy_policy"));
	}
}
