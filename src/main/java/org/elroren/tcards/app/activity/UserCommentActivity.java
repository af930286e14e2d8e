/*
 * Screen for writing a comment or a reply on a topic, friend-circle post or activity and posting
 * it to the server. onCreate reads the target and the reply flag from the Intent and builds the
 * top bar. When a target id is present it also builds the input area. The input area's heights
 * come from a keyboard size cached by MyApplication, or one measured here on first open and stored
 * through CacheKeyBoardInfo. The send button leads through onClick to reviewDetailAction, which
 * posts the text with a share flag read from the msg_send view's tag. On success it returns a
 * locally completed Comment plus the caller's position to the previous screen, and isInvoking
 * blocks a second post while one is in flight.
 */
package org.elroren.tcards.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Comment;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.bean.KeyBoardInfo;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.cache.CacheKeyBoardInfo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.MediaUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TimeUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class UserCommentActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout top_topbar_containerLinearLayout;
    private Context mContext;
    private ScrollView mScrollView;
    private ImageView keyboard_face, face_btn;
    private View vFacePager, rl_bottom;
    private Comment mComment;
    private TextView isShareToFriendCircle;
    /**
     * True when the Intent's booleanVar extra is set; the parent comment's nickname then prefixes
     * both the hint and the sent content.
     */
    private boolean isReply;
    /**
     * Chooses the server method: true for a topic or friend-circle target, false for an activity.
     */
    private boolean isTopic;
    /**
     * Target id taken from the parcelled target; 0 leaves the screen with only a top bar.
     */
    private int id;
    /**
     * Set when a post starts and cleared on failure or on any parsed response, so a tap on send
     * during a request is ignored.
     */
    private boolean isInvoking = false;
    /**
     * Text as sent, kept so the Comment handed back to the caller shows the same content.
     */
    private String value;

    public ScrollView getScrollView() {
        if (mScrollView == null) {
            mScrollView = (ScrollView) findViewById(R.id.scrollView);
        }
        return mScrollView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MediaUtil.startActivityPushBottomAnimation(this);
        super.onCreate(savedInstanceState);
        // A cached keyboard size under 150 is treated as unknown, so the window pans instead of
        // resizing and keeps the keyboard hidden until initMainUI measures it and opens it.
        if (MyApplication.getmKeyboardSize() < 150)
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_comment_layout);
        mContext = this;
        isReply = getIntent().getBooleanExtra("booleanVar", false);
        if (isReply) {
            mComment = getIntent().getParcelableExtra("comment");
        }
        // Extras are checked in the order topic, friendcircle, then activities; a friend-circle
        // post sets isTopic, so it is sent with the topic method.
        if (getIntent().getParcelableExtra("topic") != null) {
            isTopic = true;
            Topic topic = getIntent().getParcelableExtra("topic");
            id = topic.id;
        } else if (getIntent().getParcelableExtra("friendcircle") != null) {
            isTopic = true;
            FriendCircle circle = getIntent().getParcelableExtra("friendcircle");
            id = circle.id;
        } else {
            isTopic = false;
            Activities activities = getIntent()
                    .getParcelableExtra("activities");
            id = activities.id;
        }
        initTopUI();
        // With an id of 0, the input, share toggle and face panel are never set up.
        if (id != 0)
            initMainUI();

    }

    /**
     * Posts the comment with a loading dialog shown and isInvoking set until a response arrives;
     * onClick calls it only when the processed input is non-empty.
     */
    public void reviewDetailAction() {
        getLoadingDialog().showDialog((Activity) mContext, "请稍候...", true);
        isInvoking = true;
        RequestParams params = new RequestParams();
        if (isTopic)
            params.put("method", "reviewDetailTopicAction");
        else
            params.put("method", "reviewDetailActivityAction");
        // For a reply, content is "@" plus the processed nickname, a space and the trimmed input,
        // so an input of " hi " is sent as "hi" after that prefix.
        if (isReply && mComment != null) {
            value = "@" + NormalUtil.processStr(mComment.nickname) + " "
                    + getMsgInput().getText().toString().trim();
            params.put("content", value);
        } else {
            // Without a reply the input goes out as typed, while value keeps the trimmed text for
            // the locally built Comment.
            value = getMsgInput().getText().toString().trim();
            params.put("content", getMsgInput().getText().toString());
        }
        params.put("id", id);
        // The share flag lives in msg_send's tag under R.id.isBoolean; initMainUI sets it to true
        // and its click listener flips it.
        if ((Boolean) isShareToFriendCircle.getTag(R.id.isBoolean)) {
            params.put("shareToFriendsCircle", "YES");
        } else {
            params.put("shareToFriendsCircle", "NO");
        }
        params.put("token", NormalUtil.getAccessToken());
        // The parameters are sent as a JSON body rather than as form fields.
        params.setUseJsonStreamer(true);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

            // HTTP or network failures go to the app-wide error listener; the dialog closes and
            // isInvoking is cleared so the user can send again.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                MyApplication.getInstance().dataInterfaceErrorListener
                        .httpStatus(statusCode, error);
                getLoadingDialog().hideDialog((Activity) mContext);
                isInvoking = false;

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                NormalUtil.processResponseData(responseBody,
                        new HttpUtil.ResponseDataListener() {

                            @Override
                            public void response(boolean isResponseSuccess,
                                                 JSONObject jsonObject) {
                                isInvoking = false;
                                getLoadingDialog().hideDialog(
                                        (Activity) mContext);
                                // Only a response the helper marks successful closes the screen;
                                // otherwise the dialog closes and the typed text stays in place.
                                if (isResponseSuccess) {
                                    // The server body supplies the comment, while avatar,
                                    // nickname, time and content are filled locally from the
                                    // current user, the clock and value, so the caller can show it
                                    // without reloading.
                                    Comment comment = NormalUtil.getBody(
                                            jsonObject, Comment.class);
                                    comment.avatar = NormalUtil
                                            .getCurrentUser().getUserAvatar();
                                    comment.nickname = NormalUtil
                                            .getCurrentUser().getNickname();
                                    comment.time = TimeUtil
                                            .castLastDate(System
                                                    .currentTimeMillis());
                                    comment.content = value;
                                    Intent intent = new Intent();
                                    intent.putExtra("comment", comment);
                                    // position is echoed from the launching Intent, or -1 when
                                    // absent, so the caller can tell which list item the comment
                                    // belongs to.
                                    intent.putExtra(
                                            "position",
                                            getIntent().getIntExtra("position",
                                                    -1));
                                    setResult(RESULT_OK, intent);
                                    MediaUtil
                                            .exitActivityPushBottomOutAnimation(UserCommentActivity.this);
                                    finish();

                                }
                            }
                        });

            }
        });

    }

    public void initTopUI() {
        // The top bar layout is chosen by theme_style: 803, 802 or any other value each select
        // their own layout, all titled the same.
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
                    R.id.layout_topbar_10, "写评论", true, true);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
                    R.id.layout_topbar_11, "写评论", true, true);
        } else {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
                    R.id.layout_topbar, "写评论", true, true);
        }

        // Each bar is a RelativeLayout whose child 0 is the back button and child 1 the send
        // button; the loop stops at the first bar that is not GONE, so only that bar gets
        // listeners.
        for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
            RelativeLayout topBar = (RelativeLayout) getTopBarCntainerLinearLayout()
                    .getChildAt(i);
            if (topBar.getVisibility() == View.GONE) {
                continue;
            } else {
                RelativeLayout back_btn = (RelativeLayout) topBar.getChildAt(0);
                View publish_dynamic_btn = topBar.getChildAt(1);
                TopViewUtil.processingGrandson(topBar, back_btn,
                        publish_dynamic_btn, "back_btn", "send_btn");
                back_btn.setOnClickListener(this);
                publish_dynamic_btn.setOnClickListener(this);
                break;
            }
        }

    }

    /**
     * Sets up the share toggle and the input and face widgets. It then sizes the input from the
     * cached keyboard height or, when none is cached, opens the keyboard and measures it.
     */
    public void initMainUI() {
        final int cardColor = getResources().getColor(R.color.blue);
        final int grayColor = getResources().getColor(R.color.gray);
        isShareToFriendCircle = (TextView) findViewById(R.id.msg_send);
        isShareToFriendCircle.setBackgroundResource(R.drawable.blue_round_30_corner);
        GradientDrawable myGrad = (GradientDrawable) isShareToFriendCircle.getBackground();
        myGrad.setColor(cardColor);
        // Sharing starts switched on: tag true with the blue fill.
        isShareToFriendCircle.setTag(R.id.isBoolean, true);
        isShareToFriendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isPressed = (Boolean) v.getTag(R.id.isBoolean);
                GradientDrawable myGrad = (GradientDrawable) v.getBackground();
                // Each tap flips both the tag and the fill: true becomes false with gray, and
                // false becomes true with blue.
                if (isPressed) {
                    myGrad.setColor(grayColor);
                    v.setTag(R.id.isBoolean, !isPressed ? true : false);
                } else {
                    myGrad.setColor(cardColor);
                    v.setTag(R.id.isBoolean, !isPressed ? true : false);
                }
            }
        });
        // Called for their side effects: binding the views, attaching click listeners, setting the
        // reply hint and sizing the face panel.
        getMsgInput();
        getFaceBtn();
        getKeyboardFaceBtn();
        getFacePager();
        // The input fills the screen less the keyboard, two control heights and the status bar;
        // for example 1920 − 800 − 2×96 − 72 gives 856.
        if (MyApplication.getmKeyboardSize() > 150) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getMsgInput()
                    .getLayoutParams();
            params.height = (int) (MyApplication.getInstance().getScreenHeight()
                    - MyApplication.getmKeyboardSize()
                    - getResources().getDimension(
                    R.dimen.general_control_hight)
                    * 2 - MyApplication.getInstance().getStatusBarHeight(this));
            getMsgInput().setLayoutParams(params);
        }
        if (MyApplication.getmKeyboardSize() < 150) {
            final RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.rootView);
            // Measure the soft keyboard once it opens and size the face panel to match
            myLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // The root view height minus the visible frame height is what covers
                            // the window; for example, a root of 1920 and a visible frame of 1000
                            // give 920.
                            Rect r = new Rect();
                            myLayout.getWindowVisibleDisplayFrame(r);
                            int screenHeight = myLayout.getRootView()
                                    .getHeight();
                            int heightDifference = screenHeight
                                    - (r.bottom - r.top);
                            Log.i("Keyboard Size", "Size:" + heightDifference);
                            // A difference under 150 is taken as the keyboard-closed baseline and
                            // cached as mKeyboardSize_init for the subtraction below.
                            if (heightDifference < 150) {
                                CacheKeyBoardInfo cacheKeyBoardInfo = new CacheKeyBoardInfo();
                                KeyBoardInfo mInfo = cacheKeyBoardInfo
                                        .getMyKeyBoardInfo();
                                mInfo.mKeyboardSize_init = heightDifference;
                                cacheKeyBoardInfo.setMyKeyBoardInfo(mInfo);
                            }
                            if (SoftKeyboard.isOpened(getMsgInput())) {
                                CacheKeyBoardInfo cacheKeyBoardInfo = new CacheKeyBoardInfo();
                                KeyBoardInfo mInfo = cacheKeyBoardInfo
                                        .getMyKeyBoardInfo();
                                // The keyboard height is the difference less that baseline; for
                                // example 920 − 48 gives 872.
                                mInfo.mKeyboardSize = heightDifference
                                        - mInfo.mKeyboardSize_init;
                                cacheKeyBoardInfo.setMyKeyBoardInfo(mInfo);
                                vFacePager = findViewById(R.id.chat_face_container);
                                rl_bottom = findViewById(R.id.rl_bottom);
                                // Only a result above 150 counts as a real keyboard; smaller
                                // values leave the listener attached for the next layout pass.
                                if (mInfo.mKeyboardSize > 150) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_bottom
                                            .getLayoutParams();
                                    // The bottom bar gets the keyboard height plus one control
                                    // height and two line heights, and the face panel gets exactly
                                    // the keyboard height, so the panel can stand where the
                                    // keyboard was.
                                    params.height = (int) (mInfo.mKeyboardSize
                                            + getResources().getDimension(
                                            R.dimen.general_control_hight)
                                            + getResources()
                                            .getDimension(
                                                    R.dimen.general_line_hight)
                                            * 2);
                                    rl_bottom.setLayoutParams(params);
                                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) vFacePager
                                            .getLayoutParams();
                                    lParams.height = mInfo.mKeyboardSize;
                                    vFacePager.setLayoutParams(lParams);
                                    params = (RelativeLayout.LayoutParams) getMsgInput()
                                            .getLayoutParams();
                                    // This input height uses MyApplication.getmKeyboardSize()
                                    // rather than the value just measured.
                                    params.height = (int) (MyApplication
                                            .getInstance().getScreenHeight()
                                            - MyApplication
                                            .getmKeyboardSize()
                                            - getResources()
                                            .getDimension(
                                                    R.dimen.general_control_hight)
                                            * 2 - MyApplication.getInstance()
                                            .getStatusBarHeight(
                                                    UserCommentActivity.this));
                                    getMsgInput().setLayoutParams(params);
                                    // After a second the view scrolls down; ScrollView clamps the
                                    // 3000 to its maximum scroll when the content is shorter.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            getScrollView().scrollTo(0, 3000);
                                        }
                                    }, 1000);

                                    // The listener removes itself after one usable measurement,
                                    // using the method available from API 16 or the older one
                                    // below it.
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        myLayout.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(
                                                        this);
                                    } else {
                                        myLayout.getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(
                                                        this);
                                    }
                                    // Once the size is known the window neither pans nor resizes
                                    // for the keyboard, since the bottom bar now reserves that
                                    // height.
                                    getWindow()
                                            .setSoftInputMode(
                                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                                }

                            }

                        }
                    });
            // Opening the keyboard a second after setup causes the layout pass that the listener
            // measures.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SoftKeyboard.show(getMsgInput());
                }

            }, 1000);
        }

    }

    /**
     * On first call, binds the face button and registers this activity as its click listener.
     */
    private ImageView getFaceBtn() {
        if (face_btn == null) {
            face_btn = (ImageView) findViewById(R.id.face_btn);
            face_btn.setOnClickListener(this);
        }
        return face_btn;
    }

    /**
     * On first call, binds the button that switches back to the keyboard and registers this
     * activity as its listener.
     */
    private ImageView getKeyboardFaceBtn() {
        if (keyboard_face == null) {
            keyboard_face = (ImageView) findViewById(R.id.keyboard_face);
            keyboard_face.setOnClickListener(this);
        }
        return keyboard_face;
    }

    /**
     * On first call, binds the face panel and the bottom bar and, if a cached keyboard size above
     * 150 exists, sizes them the same way the measuring listener does.
     */
    private View getFacePager() {
        if (vFacePager == null) {
            vFacePager = findViewById(R.id.chat_face_container);
            rl_bottom = findViewById(R.id.rl_bottom);
            if (MyApplication.getmKeyboardSize() > 150) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_bottom
                        .getLayoutParams();
                params.height = (int) (MyApplication.getmKeyboardSize()
                        + getResources().getDimension(
                        R.dimen.general_control_hight) + getResources()
                        .getDimension(R.dimen.general_line_hight) * 2);
                rl_bottom.setLayoutParams(params);
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) vFacePager
                        .getLayoutParams();
                lParams.height = MyApplication.getmKeyboardSize();
                vFacePager.setLayoutParams(lParams);
            }
        }
        return vFacePager;
    }

    private EditText msg_input;

    /**
     * On first call, binds the input and, for a reply, sets the hint to "@" plus the processed
     * nickname; mComment must be non-null whenever isReply is true.
     */
    private EditText getMsgInput() {
        if (msg_input == null) {
            msg_input = (EditText) findViewById(R.id.msg_input);
            if (isReply) {
                msg_input.setHint("@"
                        + NormalUtil.processStr(mComment.nickname));
            }
        }
        return msg_input;
    }

    private LinearLayout getTopBarCntainerLinearLayout() {
        if (top_topbar_containerLinearLayout == null) {
            top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        }
        return top_topbar_containerLinearLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                MediaUtil.exitActivityPushBottomOutAnimation(this);
                finish();
                break;
            case R.id.right_btn:
                // Sending is skipped while a post is in flight or when the processed input is
                // empty, so repeated taps do not post twice.
                if (!isInvoking
                        && !"".equals(NormalUtil.processStr(getMsgInput().getText()
                        .toString()))) {
                    reviewDetailAction();

                }
                break;
            case R.id.face_btn:
                // Switching to faces swaps in the keyboard icon and hides the soft keyboard,
                // leaving the face panel in the bottom bar that was sized to the keyboard.
                getScrollView().scrollTo(0, 3000);
                getKeyboardFaceBtn().setVisibility(View.VISIBLE);
                getFaceBtn().setVisibility(View.GONE);
                // msg_input is used directly here; getMsgInput bound it during initMainUI.
                SoftKeyboard.hide(msg_input);
                break;
            case R.id.keyboard_face:
                // The reverse switch restores the face icon and reopens the soft keyboard over the
                // input.
                getFaceBtn().setVisibility(View.VISIBLE);
                getKeyboardFaceBtn().setVisibility(View.GONE);
                getFacePager();
                getScrollView().scrollTo(0, 3000);
                SoftKeyboard.show(msg_input);
                break;
        }

    }
}
