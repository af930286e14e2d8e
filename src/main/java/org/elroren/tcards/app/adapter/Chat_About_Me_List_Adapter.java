/*
 * Binds Message rows for a list of messages about the current user. Each row shows the sender's
 * nickname, the time, a round avatar and the content text. In the content, the phrases "互为好友" and
 * "回复了" are colored blue. A cover image is shown only for topic and activity messages. Views are
 * reused through a ViewHolder stored under the R.id.viewHolder tag key.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Message;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;

public class Chat_About_Me_List_Adapter extends BaseAdapter {

	private List<Message> datas;
	
	int mResourceID;
	LayoutInflater inflater;
	int itemheight;
	Context mContext;
	class ViewHolder{
		public ImageView headImage;
		public ImageView coverImage;
		public TextView nickname;
		public TextView time;
		public TextView content;
		public View line;
	}
	
	public Chat_About_Me_List_Adapter(Context mContext,List<Message> datas,
			int mResourceID) {
		this.mContext=mContext;
		this.datas=datas;
		this.mResourceID=mResourceID;
		inflater=LayoutInflater.from(mContext);
		

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the Message.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		
		final Message message=datas.get(position);
		
		// 初始化或重用convertView
		if (convertView == null||convertView.getTag(R.id.viewHolder)==null) {
			// A view is inflated only when there is nothing to recycle or the recycled view lacks
			// a holder under R.id.viewHolder.
			convertView = inflater.inflate(mResourceID, null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.line=convertView.findViewById(R.id.line);
			convertView.setTag(R.id.viewHolder, holder);
		} else
			holder = (ViewHolder) convertView.getTag(R.id.viewHolder);
		
		

		holder.nickname.setText(message.getNickname());
		holder.time.setText(NormalUtil.processStr(message.time));
		
		// Both phrases are wrapped in font tags that use the blue color string resource.
		String blueStr="<font color='"+mContext.getResources().getString(R.string.blue_color)+"'>"+"互为好友"+"</font>";
		String blueStr1="<font color='"+mContext.getResources().getString(R.string.blue_color)+"'>"+"回复了"+"</font>";
		
		// Each occurrence of either phrase is replaced before Html.fromHtml renders the text. For
		// example, "A 回复了 你" becomes "A <font color='…'>回复了</font> 你". Any other HTML in the
		// content is interpreted as markup too.
		holder.content.setText(Html.fromHtml(NormalUtil.processStr(message.content).replace("互为好友", blueStr).replace("回复了", blueStr1)));
		// Only the last row hides its divider; INVISIBLE keeps the row height, and reused rows are
		// set back to VISIBLE.
		if(position==datas.size()-1){
			holder.line.setVisibility(View.INVISIBLE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		
				
		// Only the types "话题", "个人活动" and "商业活动" show a cover image; any other type, including a
		// null type, hides it with GONE.
		if("话题".equals(NormalUtil.processStr(message.type))||"个人活动".equals(NormalUtil.processStr(message.type))||"商业活动".equals(NormalUtil.processStr(message.type))){
			ImageUtil.setItemImageView(holder.coverImage, NormalUtil.processStr(message.coverImage), 0,
					ImageScaleType.EXACTLY, true, null);
			holder.coverImage.setVisibility(View.VISIBLE);
		}else{
			holder.coverImage.setVisibility(View.GONE);
		}
		// The avatar target size is 40 times the scale, e.g. 80 at a scale of 2.
		holder.headImage.setTag(R.id.width,40*MyApplication.getInstance().getScale());
		holder.headImage.setTag(R.id.height,40*MyApplication.getInstance().getScale());
		ImageUtil.setItemRoundImageView(holder.headImage, message.getAvatar(), 0, ImageScaleType.EXACTLY, 20,true);
		return convertView;
	}
	
}
