/*
 * Registration step in which the user picks interest cards and then submits the whole sign-up to
 * the server. onCreate builds the top bar and avatar, then getData posts a card-list request; on
 * success the cards are cached and handed to displayCards, which lays them out in a four-column
 * grid. Each grid click toggles a card in checkedCrads and flips its isChecked flag, with at most
 * six selected. The finish button copies the selection into the current user, caches that user and
 * calls register, which posts the profile, card names and avatar file. isInvoking blocks a second
 * submission while that request is pending, and a successful reply stores the returned token and
 * opens MainTabActivity.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Cards_List_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SystemInfo;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class RegisterCheckCardsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set to this in onCreate; the network callbacks cast it back to Activity to show and hide the
     * loading dialog.
     */
    private Context mContext;
    private LinearLayout top_topbar_containerLinearLayout;
    private Cards_List_Adapter cards_List_Adapter;
    /**
     * Current card selection, never more than six entries; membership is decided by cardName after
     * processStr, not by object identity.
     */
    private ArrayList<Card> checkedCrads = new ArrayList<Card>();
    /**
     * True from just before the registration request is posted until its failure or response
     * callback runs; onClick ignores the finish button while it is true.
     */
    protected boolean isInvoking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // The layout must be set before initTopUI and initMainUI, because both look up views by
        // id; getData runs last so the grid exists when its callback fills it.
        setContentView(R.layout.activity_register_checkcards);

        initTopUI();

        initMainUI();

        getData();
    }

    /**
     * Posts the fetchCardInfoListAction method with the access token as a JSON body. The loading
     * dialog is hidden on HTTP failure and on every parsed response. Only a successful response
     * with a non-null Cards body caches the cards and fills the grid; otherwise the grid stays
     * empty.
     */
    public void getData() {
        getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
        RequestParams params = new RequestParams();
        params.put("method", "fetchCardInfoListAction");
        String token = NormalUtil.getAccessToken();
        params.put("token", token);
        params.setUseJsonStreamer(true);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statuscode, Header[] headers, byte[] data,
                    Throwable e) {

                MyApplication.getInstance().dataInterfaceErrorListener
                        .httpStatus(statuscode, e);

                getLoadingDialog().hideDialog((Activity) mContext);
            }

            @Override
            public void onSuccess(int status, Header[] headers, byte[] response) {
                NormalUtil.processResponseData(response, new HttpUtil.ResponseDataListener() {

                    @Override
                    public void response(boolean success,
                            JSONObject resultObject) {
                        getLoadingDialog().hideDialog((Activity) mContext);

                        if (success) {
                            Cards cards = NormalUtil.getBody(resultObject,
                                    Cards.class);
                            if (null != cards) {
                                new CacheCardsInfo().setMyCards(cards);
                                displayCards(cards.cards);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Wires the finish button (login_btn) and the round avatar image to this activity's onClick.
     */
    private void initMainUI() {
        Button finishBtn = (Button) findViewById(R.id.login_btn);
        finishBtn.setOnClickListener(this);
        ImageView head = (ImageView) findViewById(R.id.head_image);

        // Removes any cached copy of the current avatar image before loading it again below.
        ImageUtil.deleteCacheImage(NormalUtil.processStr(NormalUtil
                .getCurrentUser().userAvatar));

        // Stores the target size on the view's tags before the load call: 90 times the app's
        // display scale, e.g. 180 at scale 2.
        head.setTag(R.id.width, 90 * MyApplication.getInstance().getScale());
        head.setTag(R.id.height, 90 * MyApplication.getInstance().getScale());
        ImageUtil.setItemRoundImageView(head, NormalUtil.getCurrentUser()
                .getUserAvatar(), 0, ImageScaleType.EXACTLY, 20, false);
        head.setOnClickListener(this);

    }

    /**
     * Row count is the card count divided by four, rounded up: 10 cards gives 10 % 4 = 2, so 10 /
     * 4 + 1 = 3 rows; 8 cards gives exactly 2; 0 cards gives 0. The grid's height is then set by
     * hand to rows × 92 × scale, e.g. 3 × 92 × 2 = 552 pixels.
     */
    private void displayCards(final List<Card> cards) {
        int oneRowCount = 4;
        int rowCount = cards.size() % oneRowCount == 0 ? cards.size()
                / oneRowCount : cards.size() / oneRowCount + 1;
        GridView gridView = (GridView) findViewById(R.id.cards_list);

        // A transparent selector shows no press highlight; the checked look comes from the adapter
        // redrawing after isChecked changes.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        int mVerticalSpacing = (int) (5 * MyApplication.getInstance()
                .getScale());
        gridView.setVerticalSpacing(mVerticalSpacing);

        cards_List_Adapter = new Cards_List_Adapter(mContext, cards);
        gridView.setAdapter(cards_List_Adapter);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView
                .getLayoutParams();
        layoutParams.height = (int) (rowCount * 92 * MyApplication
                .getInstance().getScale());
        gridView.setLayoutParams(layoutParams);

        // A click toggles the card at that position: it is removed from the selection if a card
        // with the same name is already there, otherwise added, unless six are already selected.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> gridview, View view,
                    int position, long id) {
                int index = position;

                Card card = cards.get(index);
                // First pass only tests whether the clicked card's name is already selected;
                // removal happens in a second pass below.
                boolean isHas = false;
                for (int i = 0; i < checkedCrads.size(); i++) {
                    if (NormalUtil.processStr(checkedCrads.get(i).cardName)
                            .equals(NormalUtil.processStr(card.cardName))) {
                        isHas = true;
                        break;
                    }
                }

                // With six already selected, only deselecting is allowed; a seventh new card shows
                // a toast and returns before any state or display changes.
                if (checkedCrads.size() == 6 && !isHas) {
                    NormalUtil.showToast(mContext,
                            "哇，你的兴趣好广泛，可是不可以贪心哦，6张妥妥哒！");
                    return;
                }

                if (isHas) {
                    // Removes just the first selected entry whose name matches, then stops.
                    for (int i = 0; i < checkedCrads.size(); i++) {
                        if (NormalUtil.processStr(checkedCrads.get(i).cardName)
                                .equals(NormalUtil.processStr(card.cardName))) {
                            checkedCrads.remove(i);
                            break;
                        }
                    }
                } else {
                    checkedCrads.add(card);
                }

                // The flag is flipped on the object from the adapter's own list, so
                // notifyDataSetChanged redraws that cell in its new state.
                card.isChecked = !card.isChecked;
                cards_List_Adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks the container up once and keeps it in the field for later calls.
     */
    private LinearLayout getTopBarCntainerLinearLayout() {
        if (this.top_topbar_containerLinearLayout == null) {
            this.top_topbar_containerLinearLayout = (LinearLayout) this
                    .findViewById(R.id.top_topbar_containerlinearlayout);
        }
        return this.top_topbar_containerLinearLayout;
    }

    public void initTopUI() {
        LinearLayout top_topbar_containerLinearLayout = this
                .getTopBarCntainerLinearLayout();

        // 设置顶部呈现样式的方式
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout,
                    R.id.layout_topbar_10, "个人信息", true, false);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout,
                    R.id.layout_topbar_11, "个人信息", true, false);
        } else {
            TopViewUtil.processingView(top_topbar_containerLinearLayout,
                    R.id.layout_topbar, "个人信息", true, false);
        }

        // 设置父topbar呈现样式
        RelativeLayout loginActivityTopbarrelativeLayout = null;
        RelativeLayout topleftRelativeLayout = null;
        View toprightView = null;

        // Only the first child that is not GONE gets configured: child 0 of it is taken as the
        // left area and child 1 as the right view. The break after wiring means any later bars are
        // left untouched.
        for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
            loginActivityTopbarrelativeLayout = (RelativeLayout) top_topbar_containerLinearLayout
                    .getChildAt(i);
            if (loginActivityTopbarrelativeLayout.getVisibility() == View.GONE) {
                continue;
            }

            // 设置左侧RelativeLayout
            topleftRelativeLayout = (RelativeLayout) loginActivityTopbarrelativeLayout
                    .getChildAt(0);
            toprightView = loginActivityTopbarrelativeLayout.getChildAt(1);

            TopViewUtil.processingGrandson(loginActivityTopbarrelativeLayout,
                    topleftRelativeLayout, toprightView,
                    "back_btn", "none_btn");

            // The left area acts as a back button and simply closes this screen.
            topleftRelativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            break;
        }
    }

    /**
     * Builds the registration request from the current user and posts registerAction1_4_0. If
     * turning the avatar URI into a file throws FileNotFoundException, nothing is sent: isInvoking
     * is reset, the dialog is hidden and a toast asks for a new avatar.
     */
    private void register() {
        RequestParams params;
        try {
            getLoadingDialog().showDialog((Activity) mContext, "请稍候...",
                    true);
            params = new RequestParams();
            params.put("method", "registerAction1_4_0");
            params.put("nickname", NormalUtil.getCurrentUser().getNickname());
            params.put("birthday", NormalUtil.getCurrentUser().birthday);
            params.put("gender", NormalUtil.getCurrentUser().gender);
            params.put("localPlace", NormalUtil.getCurrentUser().place);
            params.put("deviceToken", SystemInfo.getDeviceId());
            params.put("latitude", NormalUtil.getCurrentUser().latitude);
            params.put("longitude", NormalUtil.getCurrentUser().longitude);

            // A registerType of "sina" or "weixin" sends uid and type with an empty password hash
            // and phone number. Any other type sends the MD5 of the password and uses userName as
            // the phone number.
            if (NormalUtil.processStr(NormalUtil.getCurrentUser().registerType)
                    .equals("sina")
                    || NormalUtil.processStr(
                            NormalUtil.getCurrentUser().registerType).equals(
                            "weixin")) {
                params.put("uid", NormalUtil.getCurrentUser().uid);
                params.put("type", NormalUtil.processStr(NormalUtil
                        .getCurrentUser().registerType));
                params.put("passwordMD5", "");
                params.put("phoneNumber", "");
            } else {
                params.put("passwordMD5",
                        MD5Util.EncoderByMd5(NormalUtil.getCurrentUser().password));
                params.put("phoneNumber", NormalUtil.getCurrentUser().userName);
            }

            // Non-empty card names are joined with "||||" and the trailing separator is cut off by
            // removing the last four characters: names A and B give "A||||B||||", then "A||||B".
            // With no names the value is an empty string.
            StringBuilder cards = new StringBuilder();
            // Reads the list that onClick filled from checkedCrads just before calling this
            // method.
            ArrayList<Card> cardsArray = NormalUtil.getCurrentUser().cardsArray;
            for (int i = 0; i < cardsArray.size(); i++) {
                String key = cardsArray.get(i).cardName;
                if (!"".equals(NormalUtil.processStr(key))) {
                    cards.append(key + "||||");
                }
            }
            if (cards.length() > 0) {
                cards.deleteCharAt(cards.length() - 1);
                cards.deleteCharAt(cards.length() - 1);
                cards.deleteCharAt(cards.length() - 1);
                cards.deleteCharAt(cards.length() - 1);
            }

            params.put("cardsArray", cards.toString());
            params.put("regId", MyApplication.getInstance().mRegId);
            // Parses the stored avatar string as a URI and converts it to a file; this is the step
            // whose FileNotFoundException is caught below.
            params.put("avatar", FileUtils.uri2File(Uri.parse(NormalUtil
                    .getCurrentUser().userAvatar)));

            Log.i(MyApplication.getInstance().getMyPackageName(),
                    "registerAction1_4_0");
        } catch (FileNotFoundException e) {
            isInvoking = false;
            getLoadingDialog().hideDialog((Activity) mContext);
            NormalUtil.showToast(mContext, "头像文件不存在，请重新选择头像");

            e.printStackTrace();

            return;
        }

        // Set only after every parameter was built, so the missing-avatar path above returns with
        // isInvoking still false.
        isInvoking = true;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statuscode, Header[] headers, byte[] data,
                    Throwable e) {

                MyApplication.getInstance().dataInterfaceErrorListener
                        .httpStatus(statuscode, e);

                isInvoking = false;
                getLoadingDialog().hideDialog((Activity) mContext);
            }

            @Override
            public void onSuccess(int status, Header[] headers, byte[] response) {
                NormalUtil.processResponseData(response, new HttpUtil.ResponseDataListener() {

                    @Override
                    public void response(boolean success,
                            JSONObject resultObject) {
                        // Cleared before success is checked, so a rejected reply lets the user
                        // press finish again.
                        isInvoking = false;
                        getLoadingDialog().hideDialog((Activity) mContext);

                        if (success) {
                            // Copies the token, avatar and registerType from the reply onto the
                            // current user and caches it. It then sets the isloginsuccess
                            // preference, shows a toast, opens MainTabActivity and closes this
                            // screen. An unsuccessful reply leaves the user here.
                            MyUser resultUser = NormalUtil.getBody(
                                    resultObject, MyUser.class);
                            MyUser user = NormalUtil.getCurrentUser();
                            user.token = resultUser.token;
                            user.userAvatar = resultUser.userAvatar;
                            user.registerType = resultUser.registerType;

                            new CacheUserInfo().setUser(user);

                            MyApplication.getInstance().getDefaultEditer()
                                    .putBoolean("isloginsuccess", true).commit();

                            NormalUtil.showToastWithImage(mContext, "注册成功", 0);

                            Intent intent = new Intent(mContext,
                                    MainTabActivity.class);
                            startActivity(intent);

                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only login_btn is handled; clicks from any other view, such as the avatar, fall to
        // default and do nothing.
        switch (v.getId()) {
        case R.id.login_btn:
            if (isInvoking) {
                return;
            }
            // At least one card must be selected before submitting.
            if (checkedCrads.size() == 0) {
                NormalUtil.showToast(mContext, "选择6张卡片可以看到更多相同兴趣的好友哦，快选满吧！");
                return;
            }

            MyUser user = NormalUtil.getCurrentUser();
            // Replaces the user's card list with the current selection, clearing each card's
            // isChecked flag, and caches the user before register builds the request from that
            // list.
            user.cardsArray.clear();
            for (Card checkedCrad : checkedCrads) {
                checkedCrad.isChecked = false;
                user.cardsArray.add(checkedCrad);
            }
            new CacheUserInfo().setUser(user);

            register();

            break;
        default:
            break;
        }
    }
}
