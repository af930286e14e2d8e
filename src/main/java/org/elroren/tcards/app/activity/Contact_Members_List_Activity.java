/*
 * Shows the user's friends as a list sorted by the pinyin of their names, with a letter side bar
 * for jumping and a text box for filtering. onCreate sets up the themed top bar and posts the
 * fetchFriendsList request. On a successful response the grouped friends are flattened into
 * userList, and only then does initMainUI bind the views, give each user a sort letter, sort the
 * list and attach the adapter. Filtering and side-bar jumps work on that adapter and on userList,
 * so they only run after the data has arrived. Tapping a row opens a user page for that name.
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
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.ContactUser;
import org.elroren.tcards.app.bean.ContactUsers;
import org.elroren.tcards.app.bean.MyUsers;
import org.elroren.tcards.app.sort.CharacterParser;
import org.elroren.tcards.app.sort.ClearEditText;
import org.elroren.tcards.app.sort.PinyinComparator;
import org.elroren.tcards.app.sort.SideBar;
import org.elroren.tcards.app.sort.SortAdapter;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class Contact_Members_List_Activity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list_sort);
		this.mContext = this;
		initTopUI();
		getData();
	}

	protected Context mContext;

	/**
	 * Refilled on each successful fetch. initMainUI sorts it in place, and an empty filter shows
	 * it as it is.
	 */
	List<ContactUser> userList = new ArrayList<ContactUser>();

	public void getData() {
		RequestParams params = new RequestParams();
		params.put("method", "fetchFriendsList");
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean sucess, JSONObject obj) {
						// Failed or empty responses leave the screen untouched and initMainUI
						// isn't run, so the list, side bar and filter stay unwired.
						if (!sucess) {
							return;
						}
						ContactUsers contactUsers = NormalUtil.getBody(obj, ContactUsers.class);
						if (contactUsers == null) {
							return;
						}
						// flatten the grouped friends into one list
						List<ContactUser> list = new ArrayList<>();
						// Each group's contentArray is appended in group order, so groups of 2 and
						// 3 users give one list of 5 before sorting.
						for (MyUsers  contactUsersw:contactUsers.friedsArray) {
							for(ContactUser cu :contactUsersw.contentArray){
								list.add(cu);
							}
						}

						// Cleared and refilled rather than reassigned, before initMainUI reads it.
						userList.clear();
						userList.addAll(list);
						// Runs on every successful response and builds a new adapter each time.
						initMainUI();

					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
			}
		});
	}

	/**
	 * 显示当前字母
	 */
	private TextView dialog;
	/**
	 * 侧边栏
	 */
	private SideBar sideBar;
	private ListView sortListView;
	private ClearEditText mClearEditText;
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * 联系人列表适配器
	 */
	private SortAdapter adapter;
	/**
	 * 汉字转化为拼音类
	 */
	private CharacterParser characterParser;
	/**
	 * 拼音比较
	 */
	private PinyinComparator pinyinComparator;


	/**
	 * theme_style picks which top bar layout id TopViewUtil prepares; any value other than the two
	 * checked falls back to the default bar.
	 */
	public void initTopUI() {
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "通讯录", true, false);

		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "通讯录", true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "通讯录", true, false);
		}

		// Only the first visible bar is wired, with child 0 as the back button and child 1 as the
		// right button, then the loop ends.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (relativeLayout.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout backBtn = (RelativeLayout) relativeLayout.getChildAt(0);
			View rightBtn = relativeLayout.getChildAt(1);
			TopViewUtil.processingGrandson(relativeLayout, backBtn, rightBtn, "back_btn", "none_btn");
			backBtn.setOnClickListener(this);
			break;
		}
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	private void initMainUI() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// These listeners are set only here, so the side bar and the filter stay inert until the
		// first successful fetch.
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(onItemClickListener);

		// Sort letters are set on each user before sorting and before the adapter is built.
		userList = filledData(userList);

		// 根据a-z进行排序源数据
		Collections.sort(userList, pinyinComparator);
		adapter = new SortAdapter(this, userList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(textWatcher);

	}

	/**
	 * 为ListView填充数据
	 */
	private List<ContactUser> filledData(List<ContactUser> date) {
		// Updates each user in place and returns the same list, so the assignment in initMainUI
		// keeps the same instance.
		for (int i = 0; i < date.size(); i++) {
			ContactUser myUser = date.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(myUser.getName());
			// An empty pinyin is sorted under "#". For example, pinyin "zhang" gives
			// "Z", and a name starting with a digit gets "#".
			String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				myUser.setSortLetters(sortString.toUpperCase());
			} else {
				myUser.setSortLetters("#");
			}
		}
		return date;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<ContactUser> filterDateList = new ArrayList<ContactUser>();

		// Empty text shows userList itself, not a copy, so the sort below reorders it in place.
		// Otherwise a user matches when the name contains the text or when its pinyin starts with
		// it; for example "zh" matches a name whose pinyin is "zhangsan".
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = userList;
		} else {
			filterDateList.clear();
			for (ContactUser sortModel : userList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter shows the filtered list while userList keeps every user, ready for the next
		// change of text.
		adapter.updateListView(filterDateList);
	}

	/**
	 * 右侧栏目
	 */
	SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			// -1 means no user has that letter, so the list stays where it is.
			if (position != -1) {
				sortListView.setSelection(position);
			}

		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the adapter's current list, which may be filtered; the name is
			// passed as the "nickname" extra to the user page.
			ContactUser myUser = (ContactUser) adapter.getItem(position);

			Intent intent = new Intent(mContext, UserPersonalMainPageActivity.class);
			intent.putExtra("nickname", myUser.getName());
			startActivity(intent);

		}
	};
	ArrayList<ContactUser> checkedMyUserr = new ArrayList<ContactUser>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only left_btn is handled, and it closes the screen.
		case R.id.left_btn:
			this.finish();
			break;

		}
	}
}
