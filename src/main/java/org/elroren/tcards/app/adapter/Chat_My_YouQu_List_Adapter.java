/*
 * Lists messages from the user's friend circle: avatar, nickname, time and text, an add-friend
 * button, and a cover image for topic and activity types. getView hides the button when the
 * message is marked as already added or its nickname is in addedNickNames. Otherwise it tags the
 * button with its row view, position and nickname. A click calls addFriendAction, which posts the
 * request and, on a complete response, records the nickname and collapses the button. isInvoking
 * lets only one request run at a time across all rows.
 */
package org.elroren.tcards.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ChatMyYouQUActivity;
import org.elroren.tcards.app.animation.ExpandCollapseAnimation;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Message;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.json.JSONObject;

/**
 * 方法描述：我的友圈-聊天适配器 <br/>
 */
public class Chat_My_YouQu_List_Adapter extends BaseAdapter {

    /**
     * Backing list from the caller; this adapter only reads it and never removes items.
     */
    private List<Message> datas;
    LayoutInflater inflater;
    int mResourceID;
    Context mContext;
    int itemheight;

    /**
     * 是否正在请求
     */
    private boolean isInvoking = false;

    /**
     * 已添加成功的昵称
     */
    private final Set<String> addedNickNames = new HashSet<String>();

    /**
     * The context cast to the activity, used to show and hide its loading dialog; the constructor
     * throws ClassCastException for any other context.
     */
    private ChatMyYouQUActivity mChatMyYouQUActivity;

    public Chat_My_YouQu_List_Adapter(Context context, List<Message> datas,
                                      int Resource_id) {
        this.mContext = context;
        this.datas = datas;
        this.mResourceID = Resource_id;
        this.inflater = LayoutInflater.from(context);
        mChatMyYouQUActivity = (ChatMyYouQUActivity) this.mContext;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the Message.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup listview) {
        final Message message = datas.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null
                || convertView.getTag(R.id.viewHolder) == null) {

            convertView = inflater.inflate(mResourceID, null);

            viewHolder = new ViewHolder();
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.ok_btn = (TextView) convertView.findViewById(R.id.ok_btn);
            convertView.setTag(R.id.viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.viewHolder);
        }

        viewHolder.nickname.setText(message.getNickname());
        viewHolder.time.setText(NormalUtil.processStr(message.time));
        viewHolder.content.setText(NormalUtil.processStr(message.content));

        if (position == datas.size() - 1) {
            viewHolder.line.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // addedNickNames covers nicknames added in this session whose message still reports
        // otherwise, so a rebound or recycled row does not show the button again.
        if (NormalUtil.isYes(message.hasBeingAdd) || addedNickNames.contains(message.getNickname())) {
            viewHolder.ok_btn.setVisibility(View.GONE);
        } else {
            //显示添加按钮
            viewHolder.ok_btn.setVisibility(View.VISIBLE);
            // Tags and the listener are set only in this branch; a hidden button keeps those from
            // an earlier bind but cannot be clicked while GONE.
            viewHolder.ok_btn.setTag(R.id.mConvertView, convertView);
            viewHolder.ok_btn.setTag(R.id.position, position);
            //用于给后台传值
            viewHolder.ok_btn.setTag(R.id.mNickName, message.getNickname());
            viewHolder.ok_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any request in flight blocks clicks on every row's button.
                    if (!isInvoking) {
                        String otherNickName = (String) v.getTag(R.id.mNickName);
                        addFriendAction(otherNickName, v);
                    }
                }
            });
        }

        // Only these two type values show a cover image; every other type hides the cover view, so
        // a recycled row does not keep an old one.
        if ("话题".equals(NormalUtil.processStr(message.type))
                || "活动".equals(NormalUtil.processStr(message.type))) {
            ImageUtil.setItemImageView(viewHolder.coverImage, NormalUtil.processStr(message.imageURL), 0, ImageScaleType.EXACTLY,
                    true, null);
            viewHolder.coverImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.coverImage.setVisibility(View.GONE);
        }

        // The avatar view gets width and height tags of 40 times the application's scale; a scale
        // of 2.0 gives 80.0 for both.
        viewHolder.headImage.setTag(R.id.width, 40.f * MyApplication
                .getInstance().getScale());
        viewHolder.headImage.setTag(R.id.height, 40.f * MyApplication
                .getInstance().getScale());
        ImageUtil.setItemRoundImageView(viewHolder.headImage, message.getAvatar(), 0, ImageScaleType.EXACTLY, 20, true);

        return convertView;
    }

    /**
     * 添加好友事件
     *
     * @param otherNickName 对方昵称
     */
    public void addFriendAction(final String otherNickName, final View onClickView) {
        //显示加载进度
        mChatMyYouQUActivity.getLoadingDialog().showDialog((Activity) mContext, "请稍候...", true);
        // Set here and cleared both in the failure handler and in the response listener, along
        // with hiding the loading dialog.
        isInvoking = true;
        RequestParams params = new RequestParams();
        params.put("method", "addFriendAction");
        params.put("otherNickname", otherNickName);
        params.put("token", NormalUtil.getAccessToken());
        params.setUseJsonStreamer(true);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int errorCode, Header[] headers, byte[] data,
                                  Throwable error) {
                // HTTP failures are reported to the application-wide error listener with the
                // status code and the cause.
                MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(errorCode, error); // 返回http状态

                isInvoking = false;
                mChatMyYouQUActivity.getLoadingDialog().hideDialog(mChatMyYouQUActivity);
            }

            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {
                    @Override
                    public void response(boolean complete, JSONObject responseData) {
                        isInvoking = false;
                        mChatMyYouQUActivity.getLoadingDialog().hideDialog(mChatMyYouQUActivity);
                        if (complete) {
                            // The nickname is recorded first, so later binds hide the button on
                            // every message from this sender.
                            addedNickNames.add(otherNickName);
                            NormalUtil.showToastWithImage(mContext, "添加成功");

                            // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives
                            // the button's natural height, which is where the collapse starts.
                            onClickView.measure(0, 0);
                            onClickView.startAnimation(new ExpandCollapseAnimation(
                                    onClickView, onClickView.getMeasuredHeight(), 0, 150));
                            // The Handler posts to the looper of the thread running this callback.
                            // After 150 ms, the same length as the collapse, the button is set
                            // GONE so it takes no space once the animation ends.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    onClickView.setVisibility(View.GONE);
                                }

                            }, 150);
                        }
                    }
                });
            }
        });
    }

    /**
     * Caches the row's child views; here ok_btn is a TextView, not a Button.
     */
    class ViewHolder {
        public ImageView headImage;
        public ImageView coverImage;
        public TextView nickname;
        public TextView time;
        public TextView content;
        public View line;
        public TextView ok_btn;
    }

}
