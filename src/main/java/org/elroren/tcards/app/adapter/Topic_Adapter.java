/*
 * Renders each Topic from a shared list into a recycled list row and handles taps on that row.
 * Child views are cached in a ViewHolder stored under the R.id.viewHolder tag. getView binds the
 * text and counts, a praise icon showing whether the user already likes the topic, up to three tag
 * chips colored by the topic's card, and either up to three thumbnails or one cover image. Click
 * listeners read the row position back from view tags and start screens through the hosting
 * TopicActivity. A like goes through likeDetailTopicAction, which updates the Topic in place and
 * repaints the row only if the row still shows that position.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.FriendCircleByTagActivity;
import org.elroren.tcards.app.activity.TopicActivity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserCommentActivity;
import org.elroren.tcards.app.activity.ZhuanFa_Members_List_Activity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.json.JSONObject;

public class Topic_Adapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount, getView and every click handler see changes made
	 * by the activity or by likeDetailTopicAction.
	 */
	private List<Topic> datas;

	LayoutInflater inflater;

	/**
	 * Layout inflated for each new row; it must contain every id looked up in getView, or the
	 * setup calls on the found views throw.
	 */
	int mResourceID;
	
	Context mContext;
	
	int itemheight;
	
	/**
	 * Fetched once at construction and keyed by the topic's processed card name; a topic whose
	 * name has no entry gets no card color, distance text, card icon or tag chips.
	 */
	private Map<String, Card> cardsMap;
	
	/**
	 * Same object as mContext, cast once; used to start screens for a result and to show and hide
	 * the loading dialog.
	 */
	private TopicActivity mTopicActivity;

	public Topic_Adapter(Context context, List<Topic> datas, int resourceId) {
		mContext = context;
		// Throws ClassCastException if the adapter is built with any context that is not a
		// TopicActivity.
		mTopicActivity=(TopicActivity)context;
		this.datas = datas;
		mResourceID = resourceId;
		inflater = LayoutInflater.from(context);
		cardsMap=NormalUtil.getCardsMap();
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
		final Topic topic = (Topic) datas.get(position);
		ViewHolder viewHodler = null;
		// A recycled row is reused only when it carries a holder under R.id.viewHolder; otherwise
		// a fresh row is inflated and the one-time setup below runs.
		if (convertView == null || convertView.getTag(R.id.viewHolder) == null) {
			convertView = inflater.inflate(mResourceID, null);
			viewHodler = new ViewHolder();

			viewHodler.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
			// The cover image is made square, with side equal to the screen width minus 38 scaled
			// units; with width 1080 and scale 3 that is 1080 - 114 = 966 pixels. Its parent must
			// be a RelativeLayout for this cast to hold.
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) viewHodler.coverImage.getLayoutParams();
			lParams.width=(int)(MyApplication.getInstance().getScreenWidth()-38*MyApplication.getInstance().getScale());
			lParams.height=(int)(MyApplication.getInstance().getScreenWidth()-38*MyApplication.getInstance().getScale());
			viewHodler.coverImage.setLayoutParams(lParams);
			
			viewHodler.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHodler.time = (TextView) convertView.findViewById(R.id.time);
			
			viewHodler.content = (TextView) convertView.findViewById(R.id.content);
			
			viewHodler.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			viewHodler.comment_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
			
			// setBounds is needed because setCompoundDrawables draws at the drawable's current
			// bounds; each action label gets a 20-unit icon on its left with 5-unit padding.
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_comment);
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
					(int)(20*MyApplication.getInstance().getScale()));
			viewHodler.comment_count.setCompoundDrawables(drawable,null,null,null);
			
			viewHodler.praise_count = (TextView) convertView.findViewById(R.id.praise_count);
			viewHodler.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
			drawable= mContext.getResources().getDrawable(R.drawable.icon_list_praise_normal);
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
					(int)(20*MyApplication.getInstance().getScale()));
			viewHodler.praise_count.setCompoundDrawables(drawable,null,null,null);
			
			viewHodler.zhuanfa = (TextView) convertView.findViewById(R.id.zhuanfa);
			viewHodler.zhuanfa.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
			drawable= mContext.getResources().getDrawable(R.drawable.icon_zhuanfa);
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
					(int)(20*MyApplication.getInstance().getScale()));
			viewHodler.zhuanfa.setCompoundDrawables(drawable,null,null,null);
			
			viewHodler.share = (TextView) convertView.findViewById(R.id.share);
			viewHodler.share.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
			drawable= mContext.getResources().getDrawable(R.drawable.icon_share);
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
					(int)(20*MyApplication.getInstance().getScale()));
			viewHodler.share.setCompoundDrawables(drawable,null,null,null);
			
			viewHodler.distance = (FontIconView) convertView.findViewById(R.id.distance);
			viewHodler.tagList = (LinearLayout) convertView.findViewById(R.id.tagList);
			
			viewHodler.content_container = convertView.findViewById(R.id.content_container);
			viewHodler.headImage = (ImageView) convertView.findViewById(R.id.headImage);//头像图片
			viewHodler.card_icon_bg=(FontIconView)convertView.findViewById(R.id.card_icon_bg);//名片背景图标
			viewHodler.card_icon=(ImageView)convertView.findViewById(R.id.card_icon);//名片图标
			viewHodler.images=(LinearLayout)convertView.findViewById(R.id.images);//多张图片列表
			convertView.setTag(R.id.viewHolder, viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag(R.id.viewHolder);
		}

		// Set on every bind because a recycled row may come from a topic with the other like
		// state.
		if(NormalUtil.processStr(topic.IlikeOr).equals("YES")){
			viewHodler.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_praise_checked);
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
					(int)(20*MyApplication.getInstance().getScale()));
			viewHodler.praise_count.setCompoundDrawables(drawable,null,null,null);
		}else{
			viewHodler.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_list_praise_normal);
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
					(int)(20*MyApplication.getInstance().getScale()));
			viewHodler.praise_count.setCompoundDrawables(drawable,null,null,null);
		}
		viewHodler.nickname.setText(NormalUtil.processStr(topic.publishName));
		viewHodler.time.setText(NormalUtil.processStr(topic.createTime));
		viewHodler.content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, NormalUtil.processStr(topic.content)));
		
		// The int count is turned into a String first; setText with a bare int would be read as a
		// resource id.
		viewHodler.comment_count.setText(NormalUtil.processStr(topic.reviewsCount+""));
		// Each bind stores the current position on the view, and the listener reads it at click
		// time, so a recycled row opens the topic it now shows.
		viewHodler.comment_count.setTag(R.id.position, position);
		viewHodler.comment_count.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position=(Integer)v.getTag(R.id.position);
				Intent intent=new Intent(mContext,UserCommentActivity.class);
				intent.putExtra("topic", datas.get(position));
				intent.putExtra("position", position);
				// Request code 6 is kept apart from the code 7 used when a thumbnail is tapped;
				// the topic and its position travel as extras.
				mTopicActivity.startActivityForResult(intent,6);
			}
		});
			
		viewHodler.praise_count.setText(NormalUtil.processStr(topic.praisesCount+""));
		if(NormalUtil.processStr(topic.IlikeOr).equals("YES")){
			viewHodler.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_praise_checked);
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
					(int)(20*MyApplication.getInstance().getScale()));
			viewHodler.praise_count.setCompoundDrawables(drawable,null,null,null);
		}else{
			viewHodler.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_list_praise_normal);
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
					(int)(20*MyApplication.getInstance().getScale()));
			viewHodler.praise_count.setCompoundDrawables(drawable,null,null,null);
		}
		viewHodler.praise_count.setTag(R.id.position, position);
		// The row itself is kept on the button so the like callback can find this row's
		// praise_count once the server answers.
		viewHodler.praise_count.setTag(R.id.convertView, convertView);
		viewHodler.praise_count.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position=(Integer)v.getTag(R.id.position);
				Topic topic=datas.get(position);
				// A topic already liked only shows a toast; no request is sent.
				if(NormalUtil.processStr(topic.IlikeOr).equals("YES")){
					NormalUtil.showToast(mContext, "你已有趣TA啦!");
				}else{
					likeDetailTopicAction(position,(View)v.getTag(R.id.convertView));
				}
			}
		});
		
		viewHodler.zhuanfa.setTag(R.id.position, position);
		viewHodler.zhuanfa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position=(Integer)v.getTag(R.id.position);
				Intent intent=new Intent(mContext,ZhuanFa_Members_List_Activity.class);
				intent.putExtra("parcelable", datas.get(position));
				mTopicActivity.startActivity(intent);
			}
		});
		viewHodler.share.setTag(R.id.position, position);
		viewHodler.share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position=(Integer)v.getTag(R.id.position);
				// The topic id is sent as a String together with the label shown by the share
				// popup.
				String sourceID=datas.get(position).id+"";
				MyApplication.getInstance().showSocializeSharingPopupWindow(mTopicActivity, sourceID, "话题");
			}
		});
		
		
		// Chips are rebuilt on each bind; clearing first stops chips from the row's earlier topic
		// from piling up.
		viewHodler.tagList.removeAllViews();//移除之前的
		//根据卡片名称赋值
		Card classCard=cardsMap.get(NormalUtil.processStr(topic.cardName));
		if(classCard!=null){
			// The card color must be a string Color.parseColor accepts, such as "#RRGGBB", or it
			// throws IllegalArgumentException.
			viewHodler.card_icon_bg.setTextColor(Color.parseColor(classCard.getColor()));
			
			// The distance line is a location glyph from resources, tinted with the card color
			// through an HTML font tag, followed by the distance text.
			viewHodler.distance.setText(Html.fromHtml("<font color='"+classCard.getColor()+"'>"
					+mContext.getResources().getString(R.string.address_icon)+"</font>"+NormalUtil.processStr(topic.distance)));
			
			ImageUtil.setItemRoundImageView(viewHodler.card_icon,classCard.getUrl(),0, ImageScaleType.EXACTLY,180, true);
			
			//设置标签
			for(int i=0;i<topic.tags.size()&&i<3;i++){
				String tag = topic.tags.get(i);
				TextView tagView=new TextView(mContext);
				LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the chip at the list's last index skips the margin; with five tags, all
				// three shown chips get one.
				if(i!=topic.tags.size()-1){
					lParams.rightMargin=(int) (5 * MyApplication.getInstance().getScale());
				}
				// The card name rides on the chip; a tap opens the tag search with that name, the
				// type "topic", and the chip's own text as the search string.
				tagView.setTag(R.id.mCardName,topic.cardName);
				tagView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent=new Intent(mContext,FriendCircleByTagActivity.class);
						intent.putExtra("cardName", ((TextView)v).getTag(R.id.mCardName).toString());
						intent.putExtra("type", "topic");
						intent.putExtra("searchString",((TextView)v).getText().toString());
						mContext.startActivity(intent);
					}
				});
				tagView.setLayoutParams(lParams);
				tagView.setText(NormalUtil.processStr(tag));
				tagView.setTextColor(mContext.getResources().getColor(R.color.white));
				// setTextSize takes scaled units by default, so the pixel dimension is divided by
				// the scale; 42 pixels at scale 3 gives 14.
				tagView.setTextSize(mContext.getResources().getDimension(R.dimen.general_textsize_middle)/MyApplication.getInstance().getScale());
				tagView.setBackgroundResource(R.drawable.green_round_30_corner);
				// mutate gives this chip its own drawable state, so setColor does not recolor
				// other views sharing the same background resource.
				GradientDrawable mGrad = (GradientDrawable) tagView.getBackground().mutate();  
		        mGrad.setColor(Color.parseColor(classCard.getColor()));  
		        tagView.setGravity(Gravity.CENTER);
		        tagView.setSingleLine();
		        int padding_12=(int) (8 * MyApplication.getInstance().getScale());
		        int padding_5=(int) (3 * MyApplication.getInstance().getScale());
				tagView.setPadding(padding_12, padding_5, padding_12, padding_5);
				viewHodler.tagList.addView(tagView);
			}
		}
		//设置用户图片头像
		viewHodler.headImage.setTag(R.id.width, (float)(60 * MyApplication.getInstance().getScale()));
		viewHodler.headImage.setTag(R.id.height, (float)(60 * MyApplication.getInstance().getScale()));
		ImageUtil.setItemRoundImageView(viewHodler.headImage, NormalUtil.processStr(topic.publishAvatar),0, ImageScaleType.EXACTLY,20, true);
	//设置图片列表
		if(topic.images!=null&&topic.images.size()>0){
			viewHodler.coverImage.setVisibility(View.GONE);
			viewHodler.images.removeAllViews();
			// Thumbnail side is a third of the screen width minus 48 scaled units; at width 1080
			// and scale 3 that is (1080 - 144) / 3 = 312 pixels, each with a 6-unit right margin.
			final int w=(int)((MyApplication.getInstance().getScreenWidth()-48*MyApplication.getInstance().getScale())/3);
			final int color = mContext.getResources().getColor(R.color.user_bg);
			ArrayList<Photo> photos=new ArrayList<Photo>();
			for (int i = 0; i < topic.images.size()&&i<3; i++) {
				ImageView imageView=new ImageView(mContext);
				// The position is stored as the plain tag and parsed back on click, which opens
				// the detail screen with request code 7.
				imageView.setTag(position);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int position= Integer.parseInt(v.getTag().toString());
						Topic topic = (Topic) datas.get(position);
						Intent intent=new Intent(mContext,TopicDetailsActivity.class);
						intent.putExtra("topic", topic);
						intent.putExtra("position", position);
						mTopicActivity.startActivityForResult(intent,7);
					}
				});
				imageView.setBackgroundColor(color);
				
				String mUrl=NormalUtil.processStr(topic.images.get(i));
				ImageUtil.setItemImageView(imageView,mUrl,0,ImageScaleType.EXACTLY, false,null);
				LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(w,w);
				lParams.rightMargin=(int) (6 * MyApplication.getInstance().getScale());
				viewHodler.images.addView(imageView,lParams);
				
				Photo photo=new Photo();
				photo.imageURL=mUrl;
				photos.add(photo);
			}
			
		}else if(!"".equals(NormalUtil.processStr(topic.image))){
			viewHodler.images.removeAllViews();
			viewHodler.coverImage.setVisibility(View.VISIBLE);
			
			// The cover keeps the square size set when the row was inflated.
			ImageUtil.setItemImageView(viewHodler.coverImage,NormalUtil.processStr(topic.image),0,ImageScaleType.EXACTLY, true,null);
		}else{
			viewHodler.images.removeAllViews();
			viewHodler.coverImage.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Shows a blocking loading dialog, then posts the method name, topic id and access token to
	 * Constants.BASEURL. On HTTP failure it reports the status and hides the dialog. On HTTP
	 * success the body goes to processResponseData, and the dialog is hidden in that callback.
	 * datas.get(position) is read again when the reply arrives, so position must still index the
	 * same topic then.
	 */
	public void likeDetailTopicAction(final int position, final View convertView){
		mTopicActivity.getLoadingDialog().showDialog(mTopicActivity, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method","likeDetailTopicAction");
		params.put("id",datas.get(position).id);
		params.put("token", NormalUtil.getAccessToken());
		// Sends the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				mTopicActivity.getLoadingDialog().hideDialog(mTopicActivity);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener(){
					public void response(boolean isSuccess, JSONObject responseJSON) {
						mTopicActivity.getLoadingDialog().hideDialog(mTopicActivity);
						if(isSuccess){
							Topic topic=datas.get(position);
							// convertView is the row saved under R.id.convertView on the praise
							// button when the like was tapped.
							TextView praise_count=(TextView)convertView.findViewById(R.id.praise_count);
							// The row may have been recycled for another topic; then only the model
							// is updated and getView draws this topic when it is shown again.
							boolean sameRow=Integer.valueOf(position).equals(praise_count.getTag(R.id.position));
							if(sameRow){
								praise_count.setCompoundDrawablePadding((int) (2 * MyApplication.getInstance().getScale()));
								Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_praise_checked);
								drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),   
										(int)(20*MyApplication.getInstance().getScale()));
								praise_count.setCompoundDrawables(drawable,null,null,null);
							}
							// The model changes even when the row shows another topic, so the next
							// bind draws the liked icon and the new count; 4 becomes 5.
							topic.IlikeOr="YES";
							topic.praisesCount++;
							if(sameRow){
								praise_count.setText(topic.praisesCount+"");
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Holds one row's child views so getView looks them up only when the row is inflated.
	 */
	class ViewHolder {
		public View content_container;
		//图片区域
		public ImageView headImage;
		public FontIconView card_icon_bg;//名片图标背景
		public ImageView card_icon;//名片头像
		
		//内容区域
		public TextView nickname;
		public TextView time;
		public TextView age;
		public FontIconView distance;
		public LinearLayout tagList;
		public TextView content;
		//评论区域
		public TextView comment_count;//评论数
		public TextView praise_count;//点赞数
		public TextView zhuanfa;//转发
		public TextView share;//分享
		public ImageView coverImage;//封面图片
		
		public View temp_inflate_nearby_top_layout;
		
		public LinearLayout images;//多张图片列表
		
	}
	
}
