/*
 * Renders a single chat conversation as list rows, using the right-hand layout for the user's own
 * messages and the left-hand one for the other party's. Each row shows text with emoji, a tappable
 * image, or a forwarded topic or activity card, plus the send time and a tappable avatar.
 * Long-pressing a text bubble opens one shared copy/delete popup. Delete plays a slide-out
 * animation, then shrinks the row's height to zero and removes the message from the same list the
 * caller passed in. The context must be a UserSingleChatActivity, because nicknames and avatars
 * for the other party are read from its fields.
 */
package org.elroren.tcards.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ActivitiesDetailsActivity;
import org.elroren.tcards.app.activity.LargeViewPictureActivity;
import org.elroren.tcards.app.activity.Nearby_User_Transfer_Activity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserSingleChatActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Chat;
import org.elroren.tcards.app.bean.Chats;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Chat_Adapter extends BaseAdapter {

    int itemheight;
    Context mContext;
    LayoutInflater inflater;
    UserSingleChatActivity userSingleChatActivity;
    /**
     * The caller's list itself is kept, not a copy, so deleting a row here also removes the
     * message from the caller's list.
     */
    private List<Chat> mdatas = null;
    /**
     * Duration in milliseconds of the height collapse in performDismiss.
     */
    protected long mAnimationTime = 150;

    /**
     * The cast of the context throws ClassCastException for any other activity type. The popup is
     * built last because initPopWindow needs the inflater assigned on the line before it.
     */
    public User_Chat_Adapter(Context context, List<Chat> datas, Chats chatsList) {
        mContext = context;
        mdatas = datas;
        this.userSingleChatActivity = (UserSingleChatActivity) mContext;
        inflater = LayoutInflater.from(context);
        initPopWindow();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from mdatas inside getView, so this never returns the Chat
        // itself.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows cannot be selected or clicked as whole list items; only the listeners set on the
        // avatar, image, card and text views react to touches.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Holds one row's child views for the current getView call only; it is never stored on the
     * view with setTag, so it is created anew for every row.
     */
    class ViewHolder {
        public FontIconView founderMember;
        public ImageView headImage;
        public TextView time;
        public View line;
        public ImageView contentImage;
        public TextView content;

        public View temp_inflate_zhuanfa_layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so the left or right layout
        // always matches this message's fromSelf flag.
        final Chat mChat = mdatas.get(position);
        View view = null;
        if (NormalUtil.isYes(mChat.fromSelf)) {
            view = inflater.inflate(R.layout.activities_discussionarea_list_item_channel_right, null);
        } else {
            view = inflater.inflate(R.layout.activities_discussionarea_list_item_channel_left, null);
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.headImage = (ImageView) view.findViewById(R.id.headImage);
        viewHolder.contentImage = (ImageView) view.findViewById(R.id.contentImage);
        viewHolder.content = (TextView) view.findViewById(R.id.content);
        viewHolder.time = (TextView) view.findViewById(R.id.time);
        viewHolder.temp_inflate_zhuanfa_layout = view.findViewById(R.id.temp_inflate_zhuanfa_layout);


        // The avatar opens the user screen for whoever sent the message: the current user's
        // nickname for own messages, otherwise the other party's nickname taken from the activity.
        if (NormalUtil.isYes(mChat.fromSelf)) {
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, Nearby_User_Transfer_Activity.class);
                    intent.putExtra("nickname", NormalUtil.getCurrentUser().getNickname());
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, Nearby_User_Transfer_Activity.class);
                    intent.putExtra("nickname", userSingleChatActivity.otherNickName);
                    mContext.startActivity(intent);
                }
            });
        }

        // A message with null contents gets no content filled in; only its time and avatar are set
        // below.
        if (mChat.contents != null) {
            if ("ContentTypeText".equals(NormalUtil.processStr(mChat.contentType))) {
                SpannableString text = FaceConversionUtil.getInstace().getExpressionString(mContext, mChat.contents.toString());
                viewHolder.content.setText(text);
                viewHolder.contentImage.setVisibility(View.GONE);
                viewHolder.temp_inflate_zhuanfa_layout.setVisibility(View.GONE);
                viewHolder.content.setVisibility(View.VISIBLE);
            } else if ("ContentTypeImage".equals(NormalUtil.processStr(mChat.contentType))) {

                View contentContainer = view.findViewById(R.id.content_container);
                // Gives image bubbles a slim frame of 2 times the application's scale, truncated
                // to int; a scale of 1.5 gives 3 px on every side.
                int padding_in_dp = (int) (2 * MyApplication.getInstance().getScale());
                contentContainer.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);
                if (NormalUtil.isYes(mChat.fromSelf)) {
                    contentContainer.setBackgroundResource(R.drawable.blue_round_corner);
                } else {
                    contentContainer.setBackgroundResource(R.drawable.gray_round_corner);
                }

                viewHolder.contentImage.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.temp_inflate_zhuanfa_layout.setVisibility(View.GONE);
                ImageUtil.setItemRoundImageView(viewHolder.contentImage, mChat.contents.toString(), 0, ImageScaleType.EXACTLY, 20, false);
                // The URL is stored on the view so the click listener reads it from the tapped
                // view rather than from a captured variable.
                viewHolder.contentImage.setTag(mChat.contents.toString());
                viewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, LargeViewPictureActivity.class);
                        Photo photo = new Photo();
                        photo.imageURL = v.getTag().toString();
                        ArrayList<Photo> photos = new ArrayList<>();
                        photos.add(photo);
                        // The large-picture screen receives a one-item list holding only this
                        // image's URL.
                        intent.putExtra("photos", photos);
                        mContext.startActivity(intent);
                    }
                });
            } else if ("ContentTypeZhuanfa".equals(NormalUtil.processStr(mChat.contentType))) {
                try {
                    // contents is a map string like "{key=value, ...}"; rebuild it as JSON
                    String tempContentType = NormalUtil.processStr(mChat.contents.toString());
                    tempContentType = tempContentType.replace("{", "");
                    tempContentType = tempContentType.replace("}", "");
                    String[] temp0 = tempContentType.split(",");
                    StringBuilder temp = new StringBuilder();
                    temp.append("{");
                    for (String s : temp0) {
                        String[] childArray = s.split("=");
                        // A part with no "=" is skipped, and only the text before a second "=" is
                        // kept as the value. The format therefore depends on keys and values
                        // containing no commas or equals signs.
                        if (childArray.length > 1) {
                            temp.append("\"").append(NormalUtil.processStr(childArray[0])).append("\"").append(":").append("\"").append(NormalUtil.processStr(childArray[1])).append("\"").append(",");
                        }
                    }
                    // This removes the trailing comma. When no pair was added the builder holds
                    // only "{", so nothing is removed, the result is "{}", and getString("title")
                    // below throws JSONException.
                    if (temp.length() > 1) {
                        temp.deleteCharAt(temp.length() - 1);
                    }
                    temp.append("}");
                    // Example: contents {title=Hi, contentImage=a.jpg, contentText=Body} becomes
                    // {"title":"Hi","contentImage":"a.jpg","contentText":"Body"}. Each key and
                    // value passes through processStr first.
                    JSONObject jsonObject = new JSONObject(temp.toString());
                    String title = jsonObject.getString("title");
                    String contentImage = jsonObject.getString("contentImage");
                    String contentText = jsonObject.getString("contentText");


                    viewHolder.contentImage.setVisibility(View.GONE);
                    viewHolder.content.setVisibility(View.GONE);
                    viewHolder.temp_inflate_zhuanfa_layout.setVisibility(View.VISIBLE);
                    // The brace-stripped key=value string is stored on the card, so the tap
                    // handler can re-parse it for the navigation fields.
                    viewHolder.temp_inflate_zhuanfa_layout.setTag(tempContentType);
                    viewHolder.temp_inflate_zhuanfa_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                // The tag has no braces, so this splits it directly, using the
                                // same comma and equals rules as above.
                                String[] temp0 = arg0.getTag().toString().split(",");
                                StringBuilder temp = new StringBuilder();
                                temp.append("{");
                                for (String s : temp0) {
                                    String[] childArray = s.split("=");
                                    if (childArray.length > 1) {
                                        temp.append("\"").append(NormalUtil.processStr(childArray[0])).append("\"").append(":").append("\"").append(NormalUtil.processStr(childArray[1])).append("\"").append(",");
                                    }
                                }
                                if (temp.length() > 1) {
                                    temp.deleteCharAt(temp.length() - 1);
                                }
                                temp.append("}");

                                JSONObject jsonObject = new JSONObject(temp.toString());
                                // All three keys must be present. A missing one throws
                                // JSONException, which is caught below, and nothing is opened.
                                String contentID = jsonObject.getString("contentID");
                                String type = jsonObject.getString("type");
                                String currentCardName = jsonObject.getString("currentCardName");
                                // The type string selects the target screen: one literal opens
                                // topic details, the other opens activity details, and any other
                                // value does nothing.
                                if ("话题".equals(NormalUtil.processStr(type))) {
                                    Intent intent = new Intent(mContext, TopicDetailsActivity.class);
                                    Topic topic = new Topic();
                                    // Parsing through BigDecimal accepts ids such as "12" or
                                    // "12.0", and both give 12.
                                    topic.id = new BigDecimal(contentID).intValue();
                                    topic.cardName = currentCardName;
                                    intent.putExtra("topic", topic);
                                    mContext.startActivity(intent);
                                } else if ("活动".equals(NormalUtil.processStr(type))) {
                                    Intent intent = new Intent(mContext, ActivitiesDetailsActivity.class);
                                    Activities mActivities = new Activities();
                                    mActivities.id = new BigDecimal(contentID).intValue();
                                    mActivities.cardName = currentCardName;
                                    intent.putExtra("activities", mActivities);
                                    mContext.startActivity(intent);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ImageView zhuanfa_contentImage = (ImageView) viewHolder.temp_inflate_zhuanfa_layout.findViewById(R.id.zhuanfa_contentImage);
                    TextView zhuanfa_title = (TextView) viewHolder.temp_inflate_zhuanfa_layout.findViewById(R.id.zhuanfa_title);
                    TextView zhuanfa_contentText = (TextView) viewHolder.temp_inflate_zhuanfa_layout.findViewById(R.id.zhuanfa_contentText);

                    ImageUtil.setItemRoundImageView(zhuanfa_contentImage, NormalUtil.processStr(contentImage), 0, ImageScaleType.EXACTLY, 20, false);
                    zhuanfa_title.setText(NormalUtil.processStr(title));
                    zhuanfa_contentText.setText(NormalUtil.processStr(contentText));
                } catch (JSONException e) {
                    e.printStackTrace();
                    SpannableString text = new SpannableString("转发类型");
                    viewHolder.content.setText(text);
                }
            } else {
                // Any content type other than text, image or forwarded gets a fixed placeholder
                // label.
                SpannableString text = new SpannableString("其他类型");
                viewHolder.content.setText(text);
            }
        }

        viewHolder.time.setText(NormalUtil.processStr(mChat.sendTime));

        if (NormalUtil.isYes(mChat.fromSelf)) {
            ImageUtil.setItemRoundImageView(viewHolder.headImage, NormalUtil.getCurrentUser().getUserAvatar(), 0, ImageScaleType.EXACTLY, 180, false);
        } else {
            if (userSingleChatActivity.chatsList != null) {
                ImageUtil.setItemRoundImageView(viewHolder.headImage, userSingleChatActivity.chatsList.getOtherAvatar(), 0, ImageScaleType.EXACTLY, 180, false);
            } else {
                ImageUtil.setItemRoundImageView(viewHolder.headImage, "drawable://2130837826", 0, ImageScaleType.EXACTLY, 180, false);
            }

        }

        // Only the text view gets the copy/delete menu. fromOrTo is 1 for the user's own messages
        // and 0 for the other party's, and it picks the slide direction when a row is deleted.
        viewHolder.content.setOnLongClickListener(new popAction(view, position, NormalUtil.isYes(mChat.fromSelf) ? 1 : 0));

        return view;
    }

    /**
     * Long-press listener that remembers the row view, its position and its side, and passes them
     * to showPop along with the pressed view's screen position.
     */
    public class popAction implements View.OnLongClickListener {
        int position;
        View view;
        int fromOrTo;

        public popAction(View view, int position, int fromOrTo) {
            this.position = position;
            this.view = view;
            this.fromOrTo = fromOrTo;
        }

        @Override
        public boolean onLongClick(View v) {
            int[] location = new int[2];
            // The popup is anchored at the top-left corner of the pressed view in screen
            // coordinates, for example (40, 620).
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            showPop(v, x, y, view, position, fromOrTo);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    private PopupWindow popupWindow;
    private TextView copy;
    private TextView delete;

    /**
     * Builds the single popup that every row shares; showPop only repositions it and rebinds its
     * two buttons.
     */
    private void initPopWindow() {
        View popView = inflater.inflate(R.layout.chat_item_copy_delete_menu, null);
        copy = (TextView) popView.findViewById(R.id.chat_copy_menu);
        delete = (TextView) popView.findViewById(R.id.chat_delete_menu);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a transparent background, which PopupWindow needs so that taps outside
        // it can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The copy and delete listeners are replaced on every call, so they always act on the row that
     * was long-pressed most recently.
     */
    public void showPop(View parent, int x, int y, final View view, final int position, final int fromOrTo) {
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        //添加按键事件监听
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the message's contents as plain text; nothing is copied when contents is
                // null.
                if (mdatas.get(position).contents != null)
                    cm.setText(mdatas.get(position).contents.toString());
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                // Other people's messages (0) slide out with the from-side animation, and the
                // user's own (1) with the to-side one.
                if (fromOrTo == 0) {
                    leftRemoveAnimation(view, position);
                } else if (fromOrTo == 1) {
                    rightRemoveAnimation(view, position);
                }
            }
        });
        popupWindow.update();
        popupWindow.isShowing();
    }


    private void rightRemoveAnimation(final View view, final int position) {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.chatto_remove_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tween animation does not change the view's own alpha, so alpha is set to 0
                // here to keep the row hidden while its height collapses.
                view.setAlpha(0);
                performDismiss(view, position);
                animation.cancel();
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Mirrors rightRemoveAnimation, using the animation for the other party's side.
     */
    private void leftRemoveAnimation(final View view, final int position) {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.chatfrom_remove_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setAlpha(0);
                performDismiss(view, position);
                animation.cancel();
            }
        });
        view.startAnimation(anim);

    }


    /**
     * Collapses the row from its measured height to 0 over mAnimationTime, writing each animated
     * value into the layout height. Only after that does it remove the message, so the list closes
     * the gap smoothly.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(mAnimationTime);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The message is removed at the position captured when the menu was opened, and
                // then the list is redrawn from mdatas.
                mdatas.remove(dismissPosition);
                User_Chat_Adapter.this.notifyDataSetChanged();
                // Restores alpha, translation and the original height on the view, so it is not
                // left collapsed or invisible after the removal.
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
}
