/*
 * Shows a list of incoming friend requests, one row per Message, and lets the user accept each
 * one. getView binds a recycled or newly inflated row and stores its row view, position and
 * nickname as tags on the accept button. A click passes that button to dealAddFriendsAction, which
 * posts the acceptance to the server. On a complete response the accepted message is found again
 * in the shared list and removed. The row slides out through leftRemoveAnimation and
 * performDismiss when the button's position tag still matches, and is removed at once otherwise.
 * The isInvoking flag lets only one request run at a time across all rows.
 */
package org.elroren.tcards.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ChaAddedFriendActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Message;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.json.JSONObject;

/**
 * 方法描述：已添加联系人-适配器 <br/>
 */
public class Chat_Added_Friends_List_Adapter extends BaseAdapter {

    /**
     * Backing list held by reference, not copied; accepted requests are removed from it in place,
     * so the caller's list shrinks too.
     */
    private List<Message> datas;
    LayoutInflater inflater;
    int mResourceID;
    Context mContext;
    int itemheight;
    /**
     * The same object as mContext cast to the activity type, used to show and hide its loading
     * dialog.
     */
    private ChaAddedFriendActivity mChaAddedFriendActivity;

    /**
     * 是否正在请求
     */
    protected boolean isInvoking = false;

    public Chat_Added_Friends_List_Adapter(Context context, List<Message> datas,
                                           int Resource_id) {
        this.mContext = context;
        this.datas = datas;
        this.mResourceID = Resource_id;
        this.inflater = LayoutInflater.from(context);
        // The context must be a ChaAddedFriendActivity; any other context makes this cast throw
        // ClassCastException.
        mChaAddedFriendActivity = (ChaAddedFriendActivity) this.mContext;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the Message at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup listview) {
        final Message message = datas.get(position);
        ViewHolder viewHolder = null;
        // A view is reused only if it carries a holder under R.id.viewHolder; any other view is
        // replaced by a freshly inflated row.
        if (convertView == null
                || convertView.getTag(R.id.viewHolder) == null) {

            convertView = inflater.inflate(mResourceID, null);

            viewHolder = new ViewHolder();
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.ok_btn = (Button) convertView.findViewById(R.id.ok_btn);
            convertView.setTag(R.id.viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.viewHolder);
        }

        viewHolder.nickname.setText(message.getNickname());
        viewHolder.time.setText(NormalUtil.processStr(message.time));
        // Every row shows the same fixed request text; only the nickname, time and avatar come
        // from the message.
        viewHolder.content.setText("请求添加你为好友");

        // The divider under the last row is hidden but keeps its space, since INVISIBLE still
        // takes part in layout; with 5 items only position 4 hides it.
        if (position == datas.size() - 1) {
            viewHolder.line.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        ImageUtil.setItemRoundImageView(viewHolder.headImage, message.getAvatar(), 0, ImageScaleType.EXACTLY, 180, true);

        // Tags are rewritten on every bind, so a recycled button points at its current row view,
        // position and nickname, which dealAddFriendsAction reads back.
        viewHolder.ok_btn.setTag(R.id.mConvertView, convertView);
        viewHolder.ok_btn.setTag(R.id.position, position);
        //用于给后台传值
        viewHolder.ok_btn.setTag(R.id.mNickName, message.getNickname());

        // A new listener replaces the old one on each bind; it reads the nickname from the tag
        // rather than from the captured message.
        viewHolder.ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks on any row are dropped while a request from this adapter is in flight.
                if (!isInvoking) {
                    String otherNickName = (String) v.getTag(R.id.mNickName);
                    dealAddFriendsAction(otherNickName, v);
                }
            }
        });

        return convertView;
    }

    /**
     * 左边删除
     */
    private void leftRemoveAnimation(final View view, final int position) {
        // Plays the slide-out animation from R.anim.chatfrom_remove_anim on the row, then hands
        // off to performDismiss to collapse and remove it.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.chatfrom_remove_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animSetXY) {
                // Alpha 0 keeps the row hidden between the end of the slide and the collapse;
                // performDismiss sets it back to 1 afterwards.
                view.setAlpha(0);
                performDismiss(view, position);
                animation.cancel();
            }
        });
        view.startAnimation(animation);

    }

    /**
     * Shrinks the row's height from its current value to 0 over 150 ms, rewriting the layout
     * params on each frame. Only when that ends does it remove the item at dismissPosition and
     * refresh the list.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(150);

        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for the collapse to end, so dismissPosition must still be the
                // message's index at that moment.
                datas.remove(dismissPosition);
                Chat_Added_Friends_List_Adapter.this.notifyDataSetChanged();

                // After notifyDataSetChanged the view may be reused for another row, so its alpha,
                // horizontal offset and height are restored; a 120 px row that shrank to 0 is set
                // back to 120.
                ViewHelper.setAlpha(dismissView, 1f);
                ViewHelper.setTranslationX(dismissView, 0);
                ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
                lp.height = originalHeight;
                dismissView.setLayoutParams(lp);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
    }

    /**
     * 处理添加好友事件
     *
     * @param otherNickName 对方昵称
     */
    public void dealAddFriendsAction(String otherNickName, final View onClickView) {
        //显示加载进度
        mChaAddedFriendActivity.getLoadingDialog().showDialog((Activity) mContext, "请稍候...", true);
        // The Message is taken now from the position tag, so it is the item the row showed at
        // click time, before the list can change.
        final Message target = datas.get(Integer.parseInt(onClickView.getTag(R.id.position).toString()));
        // Set before the request and cleared in the failure handler and in the response listener,
        // together with hiding the loading dialog.
        isInvoking = true;
        RequestParams params = new RequestParams();
        params.put("method", "dealAddFriendsAction");
        params.put("otherNickname", otherNickName);
        // A fixed status value is sent to accept the request; otherNickname identifies whose
        // request it is.
        params.put("status", "通过");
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
                mChaAddedFriendActivity.getLoadingDialog().hideDialog(mChaAddedFriendActivity);
            }

            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {
                    @Override
                    public void response(boolean complete, JSONObject responseData) {
                        // The flag and dialog are reset whatever complete says; only a complete
                        // response removes the row.
                        isInvoking = false;
                        mChaAddedFriendActivity.getLoadingDialog().hideDialog(mChaAddedFriendActivity);
                        if (complete) {
                            NormalUtil.showToastWithImage(mContext, "添加成功");

                            // The message chosen at click time is looked up again, and the row is
                            // animated only if it still shows that message.
                            int index = datas.indexOf(target);
                            // A negative index means the message is no longer in the list, so
                            // nothing is removed.
                            if (index >= 0) {
                                // Compared as an Integer against the tag. A row clicked at 3 that
                                // is still at 3 slides out; if an earlier item was removed
                                // meanwhile and it now sits at 2, it is removed at once without
                                // animation.
                                if (Integer.valueOf(index).equals(onClickView.getTag(R.id.position))) {
                                    leftRemoveAnimation((View) onClickView.getTag(R.id.mConvertView), index);
                                } else {
                                    datas.remove(index);
                                    Chat_Added_Friends_List_Adapter.this.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        public ImageView headImage;
        public TextView nickname;
        public TextView time;
        public TextView content;
        public View line;
        public Button ok_btn;
    }

}
