/*
 * Binds a list of conversations to rows that show avatar, nickname, time, the latest chat line and
 * an unread-count badge. getView reuses rows through a ViewHolder and sets every field on each
 * bind, so nothing from a recycled row's earlier item stays visible. There is no click handling or
 * network access here.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.bean.Conversation;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;

/**
 * 方法描述：我的友圈-聊天页面列表适配器 <br/>
 */
public class Main_ChatFragment_List_Adapter extends BaseAdapter {

    /**
     * Backing list from the caller, only read by this adapter.
     */
    private List<Conversation> datas;
    LayoutInflater inflater;
    int mResourceID;
    Context mContext;
    int itemheight;

    public Main_ChatFragment_List_Adapter(Context context,
                                          List<Conversation> datas, int Resource_id) {
        this.mContext = context;
        this.datas = datas;
        this.mResourceID = Resource_id;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the Conversation.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup listview) {
        final Conversation message = datas.get(position);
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
            viewHolder.unread_message_count = (TextView) convertView.findViewById(R.id.unread_message_count);
            viewHolder.line = convertView.findViewById(R.id.line);
            convertView.setTag(R.id.viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.viewHolder);
        }

        viewHolder.nickname.setText(message.getNickName());
        viewHolder.time.setText(NormalUtil.processStr(message.time));
        // The latest chat text is turned into a SpannableString by the face-conversion utility, so
        // the content view can render spans instead of raw text.
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                mContext, NormalUtil.processStr(message.latestChat));
        viewHolder.content.setText(spannableString);
        // The badge shows only for a count that is neither empty nor "0"; "3" shows 3 on the badge
        // background, while "0" clears both text and background.
        if (!"".equals(NormalUtil.processStr(message.messageCount))
                && !"0".equals(NormalUtil.processStr(message.messageCount))) {
            viewHolder.unread_message_count.setText(message.messageCount + "");
            viewHolder.unread_message_count.setBackgroundResource(R.drawable.unread_count_bg);
        } else {
            viewHolder.unread_message_count.setText("");
            // Resource id 0 removes the background, so a recycled row does not keep an old badge.
            viewHolder.unread_message_count.setBackgroundResource(0);
        }
        // The divider under the last row is hidden but keeps its space; with 4 items only position
        // 3 hides it.
        if (position == datas.size() - 1) {
            viewHolder.line.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        ImageUtil.setItemRoundImageView(viewHolder.headImage, message.getAvatar(), 0, ImageScaleType.EXACTLY, 180, true);
        return convertView;
    }

    class ViewHolder {
        public ImageView headImage;
        public TextView nickname;
        public TextView time;
        public TextView content;
        public TextView unread_message_count;
        public View line;
    }

}
