/*
 * Lets the user pick one friend and open a chat with them. getData posts a friends-list request,
 * flattens the grouped reply into userList, and only then calls initMainUI. initMainUI tags each
 * contact with a sort letter, sorts the list, binds the adapter, and attaches the side-bar, search
 * and row listeners. Tapping a row sets currentCheckedUser. The right top-bar button passes that
 * contact's name to UserSingleChatActivity.
 */
package org.elroren.tcards.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.ZhuanFa_SortAdapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.ContactUser;
import org.elroren.tcards.app.bean.ContactUsers;
import org.elroren.tcards.app.bean.MyUsers;
import org.elroren.tcards.app.sort.CharacterParser;
import org.elroren.tcards.app.sort.ClearEditText;
import org.elroren.tcards.app.sort.PinyinComparator;
import org.elroren.tcards.app.sort.SideBar;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * 从好友列表中选择一位好友发起聊天
 */
public class Create_Chat_Members_List_Activity extends BaseActivity implements View.OnClickListener {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Null until the first successful load, because initMainUI creates it; the side-bar and search
	 * listeners that use it are attached in that same method.
	 */
	private ZhuanFa_SortAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	protected Context mContext;

	/**
	 * The full, unfiltered contact list that the filter reads. A successful load replaces its
	 * contents; initMainUI sorts it in place.
	 */
	List<ContactUser> userList = new ArrayList<ContactUser>();
	ArrayList<ContactUser> checkedMyUserr = new ArrayList<ContactUser>();

	/**
	 * Cached by getTopBarCntainerLinearLayout so the view lookup happens once.
	 */
	private LinearLayout top_topbar_containerLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list_sort);
		mContext = this;
		// The top bar is wired before the request starts, so the back button works while the
		// loading dialog is up.
		initTopUI();
		getData();

	}

	/**
	 * Shows a loading dialog and posts method fetchFriendsList with the access token. Both
	 * callbacks hide the dialog; only a parsed, non-null body changes the list or builds the UI.
	 */
	public void getData() {
		getLoadingDialog().showDialog(this, "加载中...", true);

		RequestParams params = new RequestParams();
		params.put("method", "fetchFriendsList");
		params.put("token", NormalUtil.getAccessToken());
		// loopj then sends the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getLoadingDialog().hideDialog(Create_Chat_Members_List_Activity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean success, JSONObject dataJson) {
						// Hidden before the success check, so a reply that fails processing still
						// clears the dialog.
						getLoadingDialog().hideDialog(Create_Chat_Members_List_Activity.this);
						if (success) {
							// If the body cannot be read as ContactUsers, nothing changes and the
							// list view gets no adapter.
							ContactUsers users = NormalUtil.getBody(dataJson, ContactUsers.class);
							if (users != null) {
								List<ContactUser> myUser_s = new ArrayList<ContactUser>();
								// Flattens the groups in order: a group of 2 contacts followed by
								// a group of 3 yields 5 entries.
								for (MyUsers user_s : users.friedsArray) {
									for (ContactUser user : user_s.contentArray) {
										myUser_s.add(user);
									}
								}
								// Clearing first makes a repeated load replace the contacts
								// instead of appending to them.
								userList.clear();
								userList.addAll(myUser_s);
								// Runs only after data arrives, so the parser, comparator and
								// adapter exist before any listener can call filterData or the
								// side-bar handler.
								initMainUI();
							}
						}
					}

				});
			}
		});
	}

	/**
	 * Picks one of three top-bar layouts by the value of theme_style, falling back to
	 * layout_topbar, with the title "发起聊天".
	 */
	public void initTopUI() {
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "发起聊天", true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "发起聊天", true, true);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "发起聊天", true, true);
		}
		// Only the first visible bar gets the listeners; the break stops the loop there. Each
		// child must be a RelativeLayout, and its first child too, or the casts throw.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout topView = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (topView.getVisibility() == View.GONE) {
				continue;
			} else {
				RelativeLayout left_top_viewRelativeLayout = (RelativeLayout) topView.getChildAt(0);
				View right_top_viewRelativeLayout = topView.getChildAt(1);
				TopViewUtil.processingGrandson(topView, left_top_viewRelativeLayout, right_top_viewRelativeLayout,
						"back_btn", "sure_btn");
				left_top_viewRelativeLayout.setOnClickListener(this);
				right_top_viewRelativeLayout.setOnClickListener(this);
				break;
			}
		}

	}

	private LinearLayout getTopBarCntainerLinearLayout() {

		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	private void initMainUI() {
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(onItemClickListener);

		// filledData edits the users in place and returns the same list, so this assignment keeps
		// the same object.
		userList = filledData(userList);

		// 根据a-z进行排序源数据
		Collections.sort(userList, pinyinComparator);
		// The adapter is given the userList reference itself.
		adapter = new ZhuanFa_SortAdapter(this, userList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(textWatcher);

	}

	/**
	 * 为ListView数据设置拼音首字母
	 * 
	 * @param data
	 * @return
	 */
	private List<ContactUser> filledData(List<ContactUser> data) {
		// Each user gets exactly one sort letter, A to Z or "#".
		for (int i = 0; i < data.size(); i++) {
			ContactUser user = data.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(user.getName());
			// Takes the first pinyin character in upper case. For example, a name whose pinyin is
			// "wang" gets "W", and a name starting with "3" gets "#". An empty pinyin is sorted
			// under "#".
			String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				user.setSortLetters(sortString.toUpperCase());
			} else {
				user.setSortLetters("#");
			}
		}
		return data;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty filter shows the whole list. Otherwise a user matches when the typed text
		// appears anywhere in the name or starts its pinyin. For example, "wa" matches any name
		// whose pinyin begins "wa". Both tests are case-sensitive.
		List<ContactUser> filterDateList = new ArrayList<ContactUser>();
		if (TextUtils.isEmpty(filterStr)) {
			// This shares userList itself, so the sort below reorders the master list rather than
			// a copy.
			filterDateList = userList;
		} else {
			filterDateList.clear();
			for (ContactUser user : userList) {
				String name = user.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(user);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter shows the filtered and sorted list from then on; row positions in the click
		// listener refer to it.
		adapter.updateListView(filterDateList);
	}

	SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
			}

		}
	};
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The list is filtered again on every change, including deleting back to empty.
			filterData(s.toString());// 根据输入框输入值的改变来过滤搜索
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	protected int preCheckedPosition = -1;
	/**
	 * Holds the contact object, not a row, so the choice survives filtering even when its row is
	 * hidden.
	 */
	protected ContactUser currentCheckedUser = null;
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			// Only one user is checked at a time: the previous one is cleared before the new one
			// is marked. Tapping the already checked row again does nothing, so it cannot be
			// unchecked. The position is a row of the list shown, which a search may have filtered.
			if (currentCheckedUser != adapter.getItem(position)) {
				if (currentCheckedUser != null) {
					// Clears the old flag so only one contact ever shows as checked.
					currentCheckedUser.isChecked = false;
				}
				currentCheckedUser = (ContactUser) adapter.getItem(position);
				currentCheckedUser.isChecked = true;
				preCheckedPosition = position;
				// Redraws the rows so the old and new check marks update together.
				adapter.notifyDataSetChanged();
			}
		}
	};

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.left_btn:
				// Left top-bar button: closes the picker.
				finish();
			break;
			case R.id.right_btn:
				// The confirm button does nothing until a contact has been chosen.
				if(currentCheckedUser!=null){
					Intent intent = new Intent(Create_Chat_Members_List_Activity.this, UserSingleChatActivity.class);
					// Only the display name is passed, under the key "otherNickname".
					intent.putExtra("otherNickname", currentCheckedUser.getName());
					startActivity(intent);
				}
			break;
			default:
			break;
		}
	}
}
