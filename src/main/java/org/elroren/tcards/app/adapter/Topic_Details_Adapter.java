/*
 * Renders each Comment of a shared list into a recycled row showing avatar, nickname, time and
 * text. getView keeps the row's views in a ViewHolder under the R.id.viewHolder tag. It hides the
 * divider on the last row and shows a leading "@" token in blue before the rest of the text, which
 * is passed through FaceConversionUtil.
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
import org.elroren.tcards.app.bean.Comment;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;

public class Topic_Details_Adapter extends BaseAdapter {

	/**
	 * Held by reference, so getCount and the last-row check use its current size.
	 */
	private List<Comment> datas;

	LayoutInflater inflater;

	int mResourceID;
	
	Context mContext;
	
	int itemheight;

	public Topic_Details_Adapter(Context context, List<Comment> datas, int resourceId) {
		mContext = context;
		this.datas = datas;
		mResourceID = resourceId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Comment comment = (Comment) datas.get(position);
		ViewHolder viewHodler = null;
		// A recycled row is reused only if it carries a holder under R.id.viewHolder; otherwise a
		// new row is inflated.
		if (convertView == null || convertView.getTag(R.id.viewHolder) == null) {
			convertView = inflater.inflate(mResourceID, null);
			viewHodler = new ViewHolder();
			viewHodler.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			viewHodler.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHodler.time = (TextView) convertView.findViewById(R.id.time);
			viewHodler.content = (TextView) convertView.findViewById(R.id.content);
			viewHodler.line = convertView.findViewById(R.id.line);
			convertView.setTag(R.id.viewHolder, viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag(R.id.viewHolder);
		}
		// The divider is made invisible, not gone, so the row keeps its height; other rows set it
		// visible again because a recycled row may have been the last one.
		if(position==datas.size()-1){
			viewHodler.line.setVisibility(View.INVISIBLE);
		}else{
			viewHodler.line.setVisibility(View.VISIBLE);
		}
		viewHodler.nickname.setText(NormalUtil.processStr(comment.nickname));
		viewHodler.time.setText(NormalUtil.processStr(comment.time));
		String content=NormalUtil.processStr(comment.content);
		// The first space-separated token counts as a mention if it contains "@" anywhere; "@Ann
		// hi there" shows "@Ann" in blue followed by " hi there". Empty content splits to one
		// empty token and takes the plain path.
		String[] split = content.split(" ");
		// Cleared first because both branches append to whatever text the recycled row still
		// holds.
		viewHodler.content.setText("");
		if(split.length>0&&split[0].contains("@")){
			// The blue_color string resource must hold a color that Html font tags accept.
			String nickName= "<html><font color='"+mContext.getResources().getString(R.string.blue_color)+"'>"+split[0]+"</font></html>";
			// Only the leading token is removed; the space that followed it is kept.
			content=content.substring(split[0].length());
			viewHodler.content.setText(Html.fromHtml(nickName));
			viewHodler.content.append(FaceConversionUtil.getInstace().getExpressionString(mContext, content));
		}else{
			viewHodler.content.append(FaceConversionUtil.getInstace().getExpressionString(mContext, content));
		}
		ImageUtil.setItemRoundImageView(viewHodler.headImage, NormalUtil.processStr(comment.avatar),0, ImageScaleType.EXACTLY,180, true);
		return convertView;
	}

	class ViewHolder {
		public View line;
		//图片区域
		public ImageView headImage;
		//内容区域
		public TextView nickname;
		public TextView time;
		//评论区域
		public TextView content;
	}
	
}
