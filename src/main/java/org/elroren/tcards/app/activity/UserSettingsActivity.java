/*
 * Shows the settings screen under a titled top bar that has only a back button, and sends each of
 * three rows to its own action: the password editor, the about screen, or logging out. The top bar
 * is built as on the profile edit screen, choosing a layout by theme_style and wiring only the
 * first visible bar.
 */
package org.elroren.tcards.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;

/**
 * Settings: change password, about the app, and log out.
 */
public class UserSettingsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout top_topbar_containerLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_settings);
		initTopUI();
		// All three rows share this activity as listener, and onClick tells them apart by view id;
		// ids not listed there are ignored.
		findViewById(R.id.settings_change_password).setOnClickListener(this);
		findViewById(R.id.settings_about).setOnClickListener(this);
		findViewById(R.id.settings_logout).setOnClickListener(this);
	}

	public void initTopUI() {
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "设置", true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "设置", true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "设置", true, false);
		}
		// Stops at the first bar that is not GONE, so only that bar's back button gets wired.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (layout.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout leftView = (RelativeLayout) layout.getChildAt(0);
			// none_btn for the second child: this bar has no action button, so only the left view
			// gets a click listener.
			TopViewUtil.processingGrandson(layout, leftView, layout.getChildAt(1), "back_btn", "none_btn");
			leftView.setOnClickListener(this);
			break;
		}
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.settings_change_password:
			// Opens the password editor on top; this screen stays in the back stack underneath.
			startActivity(new Intent(this, UserEditPasswordActivity.class));
			break;
		case R.id.settings_about:
			// Without a url the agreement screen shows the app description.
			Intent intent = new Intent(this, UseAgreementActivity.class);
			intent.putExtra("title", "关于我们");
			startActivity(intent);
			break;
		case R.id.settings_logout:
			// Clears the login flag and cached user, pauses push and returns to the login screen.
			NormalUtil.exit();
			break;
		default:
			break;
		}
	}
}
