/*
 * Lets the user rewrite one text field of their profile: the title extra picks a field key, the
 * cached user's value for that field fills the EditText, and the save button posts the trimmed
 * text to the server. The key in modifyType drives getField, setField and the request, so all
 * three switch on the same six strings and fall back to email for anything else. Only after the
 * server reports success is the cached user changed and the screen closed with RESULT_OK. An HTTP
 * failure or an unsuccessful reply just hides the loading dialog and leaves the screen open.
 */
package org.elroren.tcards.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * Edits one profile text field, named by the extra "title" (职业, 公司, 学校, 家乡, 个性签名 or 邮箱).
 * Saving sends modifyInfoAction with the matching MyUser field name; on success the cached user
 * is updated and RESULT_OK is returned with the new text in "value".
 */
public class UserEditPersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout top_topbar_containerLinearLayout;
	private EditText editText;
	private String title;
	/**
	 * Server field key derived from title; set once in onCreate and then read by getField,
	 * setField and modifyInfoAction.
	 */
	private String modifyType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_personal_info);
		// title is also the text shown in the top bar by initTopUI.
		title = NormalUtil.processStr(getIntent().getStringExtra("title"));
		modifyType = getModifyType(title);
		initTopUI();
		editText = (EditText) findViewById(R.id.edit_info_text);
		// Prefills the editor with the stored value of the chosen field, so the user edits rather
		// than retypes.
		editText.setText(NormalUtil.processStr(getField(NormalUtil.getCurrentUser())));
		// Moves the cursor after the last character; for the text "abc" the selection index is 3.
		editText.setSelection(editText.length());
	}

	/**
	 * Any title other than the first five maps to email, including an empty one; for example 学校
	 * gives school.
	 */
	private static String getModifyType(String title) {
		switch (title) {
		case "职业":
			return "job";
		case "公司":
			return "company";
		case "学校":
			return "school";
		case "家乡":
			return "homeTown";
		case "个性签名":
			return "personalityNote";
		default:
			return "email";
		}
	}

	/**
	 * Reads the MyUser field named by modifyType; its cases must stay in step with getModifyType
	 * and setField.
	 */
	private String getField(MyUser user) {
		switch (modifyType) {
		case "job":
			return user.job;
		case "company":
			return user.company;
		case "school":
			return user.school;
		case "homeTown":
			return user.homeTown;
		case "personalityNote":
			return user.personalityNote;
		default:
			return user.email;
		}
	}

	/**
	 * Writes the MyUser field named by modifyType, using the same cases and email fallback as
	 * getField.
	 */
	private void setField(MyUser user, String value) {
		switch (modifyType) {
		case "job":
			user.job = value;
			break;
		case "company":
			user.company = value;
			break;
		case "school":
			user.school = value;
			break;
		case "homeTown":
			user.homeTown = value;
			break;
		case "personalityNote":
			user.personalityNote = value;
			break;
		default:
			user.email = value;
			break;
		}
	}

	public void modifyInfoAction(final String value) {
		// Shown before the request goes out; both the failure path and the parsed reply hide it
		// again.
		getLoadingDialog().showDialog(this, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "modifyInfoAction");
		params.put("modifyType", modifyType);
		params.put("value", value);
		params.put("token", NormalUtil.getAccessToken());
		// Sends the params as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		Log.i(ProjectConfig.tag, "modifyInfoAction " + modifyType);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Passes the status and error to the app-wide listener; the screen stays open so
				// the user can save again.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getLoadingDialog().hideDialog(UserEditPersonalInfoActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// processResponseData decides success from the body; when isSuccess is false the
				// cached user is not touched and the screen stays open.
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean isSuccess, JSONObject data) {
						getLoadingDialog().hideDialog(UserEditPersonalInfoActivity.this);
						if (isSuccess) {
							NormalUtil.showToast(UserEditPersonalInfoActivity.this, "修改成功");
							// The caller redraws its rows from the cached user.
							MyUser myUser = NormalUtil.getCurrentUser();
							// Uses the value captured when save was pressed, not whatever the
							// EditText holds now.
							setField(myUser, value);
							// Stores the changed user before setResult and finish, so it is in
							// place when the caller handles RESULT_OK.
							new CacheUserInfo().setUser(myUser);
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
		});
	}

	public void initTopUI() {
		// theme_style picks one of three top bar layouts; all three get the same title and
		// back/save setup.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, title, true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, title, true, true);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, title, true, true);
		}
		// Wires only the first bar that is not GONE and then breaks: its first child becomes the
		// back button and its second the save button.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (layout.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout leftView = (RelativeLayout) layout.getChildAt(0);
			View rightView = layout.getChildAt(1);
			TopViewUtil.processingGrandson(layout, leftView, rightView, "back_btn", "save_btn");
			leftView.setOnClickListener(this);
			rightView.setOnClickListener(this);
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
		// left_btn closes without saving; right_btn is the save button wired in initTopUI.
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Hides the keyboard first; surrounding spaces are trimmed, so "  Beijing " is sent as
			// "Beijing".
			SoftKeyboard.hide(this);
			modifyInfoAction(editText.getText().toString().trim());
			break;
		default:
			break;
		}
	}
}
