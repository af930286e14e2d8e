/*
 * Lets the user pick one friend to forward a topic or an activity to; the content arrives as a
 * Parcelable extra. onCreate decides which kind of content it is, builds the top bar and fetches
 * the friend list. The response is flattened into userList, and initMainUI then tags each user
 * with a first letter, sorts the list and hands it to ZhuanFa_SortAdapter, wiring up the side
 * letter bar, the search box and row clicks. Row clicks keep a single checked user, and the top
 * bar's confirm control posts the forward request for that user, guarded by isInvoking. A
 * successful send opens the single chat with that user and closes this screen.
 */
package org.elroren.tcards.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.ContactUser;
import org.elroren.tcards.app.bean.ContactUsers;
import org.elroren.tcards.app.bean.MyUsers;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.sort.CharacterParser;
import org.elroren.tcards.app.sort.ClearEditText;
import org.elroren.tcards.app.sort.PinyinComparator;
import org.elroren.tcards.app.sort.SideBar;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class ZhuanFa_Members_List_Activity extends BaseActivity implements View.OnClickListener {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private ZhuanFa_SortAdapter adapter;
    private ClearEditText mClearEditText;

    /**
     * Holds the flattened friend list. getData replaces its contents in place on each successful
     * fetch, and filterData hands this same list object to the adapter when the search box is
     * empty.
     */
    List<ContactUser> userList = new ArrayList<ContactUser>();

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list_sort);
        mContext = this;

        parcelable = getIntent().getParcelableExtra("parcelable");
        // An extra that is missing, or is neither a Topic nor an Activities, leaves only the bare
        // layout: no top bar handlers, no fetch and no list.
        if (parcelable != null) {

            if (parcelable instanceof Topic) {
                mTopic = (Topic) parcelable;
                isTopic = true;
            } else if (parcelable instanceof Activities) {
                mActivities = (Activities) parcelable;
                isTopic = false;
            } else {
                return;
            }

            initTopUI();
            getData();

        }


    }

    public void getData() {
        // 添加参数
        RequestParams params = new RequestParams();
        // The token is read when the request is built, so the friend list reflects whichever
        // access token NormalUtil holds at that moment.
        params.put("method", "fetchFriendsList");
        params.put("token", NormalUtil.getAccessToken());
        params.setUseJsonStreamer(true);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(Constants.BASEURL, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // 构造response返回参数
                        NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
                            @Override
                            public void response(boolean isSuccess, JSONObject jsonData) {
                                // 如果请求执行成功，jsonData有值则更新数据，否则不修改
                                if (isSuccess) {

                                    ContactUsers usersList = NormalUtil.getBody(jsonData, ContactUsers.class);

                                    // Every contentArray of every friedsArray entry is appended in
                                    // order to a temporary list, which then replaces userList's
                                    // contents. A reported failure or a null body leaves the
                                    // previous list untouched.
                                    if (usersList != null) {
                                        List<ContactUser> userList2 = new ArrayList<ContactUser>();
                                        for (MyUsers myUsers : usersList.friedsArray) {
                                            for (ContactUser user : myUsers.contentArray) {
                                                userList2.add(user);
                                            }
                                        }
                                        userList.clear();
                                        userList.addAll(userList2);
                                        // initMainUI runs only after data arrives, because it
                                        // sorts and binds userList; until then the list view has
                                        // no adapter.
                                        initMainUI();
                                    }
                                }
                            }
                        });
                    }
                }
        );
    }

    private LinearLayout top_topbar_containerLinearLayout;

    public void initTopUI() {

        // theme_style only selects which top bar layout id TopViewUtil prepares; all three
        // branches pass the same title and flags.
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "转发", true, true);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "转发", true, true);
        } else {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "转发", true, true);
        }

        // Only the first visible child of the container is wired: its child 0 becomes the back
        // control, child 1 becomes the confirm control, and the loop stops there. The casts
        // require every child to be a RelativeLayout whose first child is also a RelativeLayout.
        for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
            RelativeLayout childOfTop = ((RelativeLayout) getTopBarCntainerLinearLayout()
                    .getChildAt(i));
            if (childOfTop.getVisibility() == View.GONE) {
                continue;
            }

            RelativeLayout left = (RelativeLayout) childOfTop.getChildAt(0);
            View right = childOfTop.getChildAt(1);

            TopViewUtil.processingGrandson(childOfTop, left, right, "back_btn", "sure_btn");
            left.setOnClickListener(this);
            right.setOnClickListener(this);
            break;
        }

    }

    private LinearLayout getTopBarCntainerLinearLayout() {

        // Looks the container up once and caches it, since initTopUI calls this getter repeatedly
        // inside its loop.
        if (top_topbar_containerLinearLayout == null) {
            top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        }
        return top_topbar_containerLinearLayout;
    }


    private void initMainUI() {

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(onItemClickListener);

        //根据a-z进行排序源数据
        userList = filledData(userList);
        Collections.sort(userList, pinyinComparator);

        adapter = new ZhuanFa_SortAdapter(this, userList);
        sortListView.setAdapter(adapter);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(textWatcher);


    }


    SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            //该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                sortListView.setSelection(position);
            }

        }
    };


    /**
     * 为每个用户设置排序用的首字母
     */
    private List<ContactUser> filledData(List<ContactUser> date) {

        for (int i = 0; i < date.size(); i++) {
            ContactUser user = date.get(i);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(user.getName());
            // Example: a pinyin of "li" gives "L". An empty pinyin gives "#", as does any first
            // character that is not A to Z after uppercasing, such as a digit.
            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                user.setSortLetters(sortString.toUpperCase());
            } else {
                user.setSortLetters("#");
            }
        }
        return date;

    }

    TextWatcher textWatcher = new TextWatcher() {


        // Runs on every keystroke, rebuilding and re-sorting the shown list each time.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
            filterData(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<ContactUser> filterDateList = new ArrayList<ContactUser>();

        // An empty query reuses userList itself, so the sort below reorders the full list in
        // place. Otherwise a user matches if the query occurs anywhere in the name, or if the
        // name's pinyin starts with it. For example, "zh" matches a name whose pinyin begins with
        // "zh" even though the name text does not contain those letters.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = userList;
        } else {
            filterDateList.clear();
            for (ContactUser myUser : userList) {
                if (myUser.getName().indexOf(filterStr.toString()) != -1 || characterParser.getSelling(myUser.getName()).startsWith(filterStr.toString())) {
                    filterDateList.add(myUser);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    /**
     * Position of the last checked row, counted in the list the adapter showed when it was tapped
     * rather than in userList.
     */
    protected int preCheckedPosition = -1;
    /**
     * The checked state lives on the ContactUser object, so it survives filtering. Both the
     * confirm guard in onClick and the send request read this user.
     */
    protected ContactUser currentCheckedUser = null;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Only one user is checked at a time, and tapping the already checked row changes
            // nothing. The row is read from the list the adapter shows, which a search filters.
            ContactUser user = (ContactUser) adapter.getItem(position);
            if (user != currentCheckedUser) {
                if (currentCheckedUser != null)
                    currentCheckedUser.isChecked = false;
                currentCheckedUser = user;
                currentCheckedUser.isChecked = true;
                preCheckedPosition = position;
                adapter.notifyDataSetChanged();
            }

        }
    };

    private void sendZhuanFaMessage() {

        getLoadingDialog().showDialog(this, "转发中...", true);
        // Set before posting and cleared in both the failure and success callbacks, so onClick
        // ignores the confirm control while a request is pending.
        isInvoking = true;

        // 添加参数
        RequestParams params = new RequestParams();
        params.put("method", "sendChatAction");
        params.put("contentType", "ContentTypeZhuanfa");
        params.put("otherNickname", currentCheckedUser.getName());
        // isTopic decides whether every content field comes from mTopic or from mActivities. The
        // id is sent as is, while image, text, title and card name go through
        // NormalUtil.processStr.
        params.put("contentID", isTopic ? mTopic.id : mActivities.id);
        params.put("contentImage", isTopic ? NormalUtil.processStr(mTopic.image) : NormalUtil.processStr(mActivities.image));
        params.put("contentText", isTopic ? NormalUtil.processStr(mTopic.content) : NormalUtil.processStr(mActivities.content));
        params.put("title", isTopic ? NormalUtil.processStr(mTopic.title) : NormalUtil.processStr(mActivities.title));
        params.put("currentCardName", isTopic ? NormalUtil.processStr(mTopic.cardName) : NormalUtil.processStr(mActivities.cardName));
        params.put("type", isTopic ? "话题" : "活动");
        // 在加入token之前记录日志，避免token写入日志
        Log.i(MyApplication.getInstance().getMyPackageName(), params.toString());
        params.put("token", NormalUtil.getAccessToken());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
                        isInvoking = false;
                        getLoadingDialog().hideDialog(ZhuanFa_Members_List_Activity.this);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // 构造response返回参数
                        NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
                            @Override
                            public void response(boolean isSuccess, JSONObject jsonData) {
                                // The dialog and the flag are reset whatever isSuccess is. On a
                                // reported failure the user stays here with the same selection and
                                // can press confirm again.
                                getLoadingDialog().hideDialog(ZhuanFa_Members_List_Activity.this);
                                isInvoking = false;
                                // 转发成功后打开与该用户的单聊界面
                                if (isSuccess && currentCheckedUser != null) {
                                    Intent intent = new Intent(mContext, UserSingleChatActivity.class);
                                    intent.putExtra("otherNickname", currentCheckedUser.getName());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }
                }
        );
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // Without a checked user, sendZhuanFaMessage would dereference a null
                // currentCheckedUser. Without the isInvoking check, a second tap during a pending
                // request would post the forward again.
                if (!isInvoking && currentCheckedUser != null) {
                    sendZhuanFaMessage();
                }
                break;
            default:
                break;
        }
    }


    private Parcelable parcelable;
    private Topic mTopic;
    private Activities mActivities;
    /**
     * Only meaningful once onCreate has set mTopic or mActivities. The top bar listeners are
     * attached only in that case, so a send started from them finds the matching field set.
     */
    private boolean isTopic = false;
    private boolean isInvoking = false;
    protected Context mContext;

}
