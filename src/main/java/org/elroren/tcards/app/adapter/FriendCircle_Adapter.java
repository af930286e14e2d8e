/*
 * Binds a list of friend-circle feed entries to list rows and picks one of four row layouts from
 * each entry's contentType string. Each row gets text, images, a card color and icon, and
 * clickable tag chips. Each layout keeps its view holder under its own tag key, so a recycled row
 * built for another layout is inflated again rather than reused. Card colors and icon URLs come
 * from a map keyed by the entry's card name, and an entry with no matching card gets no tags or
 * card coloring. Topic rows wire comment, like, forward, share and thumbnail clicks that start
 * other activities, reading the row's current position from view tags. A like goes through
 * likeDetailTopicAction, which posts to the server and on success updates the shared bean and, if
 * it still shows that entry, the row.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import org.elroren.tcards.app.activity.BaseActivity;
import org.elroren.tcards.app.activity.FriendCircleByTagActivity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserCommentActivity;
import org.elroren.tcards.app.activity.ZhuanFa_Members_List_Activity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.json.JSONObject;

/**
 * Only getCount, getItem, getItemId and getView are overridden, so BaseAdapter's single view type
 * applies and the list may hand a row of any layout to any position; getView handles that by
 * checking for its own holder tag before reusing.
 */
public class FriendCircle_Adapter extends BaseAdapter {
  	
	/**
	 * Built from the constructor's context and used to inflate all four row layouts.
	 */
	LayoutInflater inflater;
	/**
	 * Layout inflated only for creatTopicType rows; the other content types use fixed layout
	 * resources named in getView.
	 */
	int mResourceID;
	Context mContext;
	/**
	 * Fetched once in the constructor and looked up in every branch of getView by the processed
	 * cardName; a hit supplies the color string used for icon tint, tag chips and distance text,
	 * plus the card icon URL.
	 */
	private Map<String ,Card> cardsMap;
	/**
	 * Same object as mContext, cast once so the loading dialog and startActivityForResult are
	 * reachable; a context that is not a BaseActivity makes the constructor throw
	 * ClassCastException.
	 */
	private BaseActivity mFriendCircleActivity;
	int itemheight;
	
	/**
	 * The adapter keeps the list it is given, not a copy, so entries that click handlers and
	 * likeDetailTopicAction change in place are the caller's own objects.
	 */
	public FriendCircle_Adapter(Context c, List<FriendCircle> datas,final int resourceID) {
		this.mContext = c;
		this.mFriendCircleActivity=(BaseActivity) c;
		this.datas = datas;
		mResourceID = resourceID;
		inflater = LayoutInflater.from(c);
		cardsMap = NormalUtil.getCardsMap();
		
	}
	 @Override
	 public int getCount() {
		  // One row per entry in datas.
		  return datas.size();
	 }
	 @Override
	 public Object getItem(int position) {
		  // Returns the position index itself, not the FriendCircle; code that needs the entry has
		  // to read datas directly.
		  return position;
	 }
	 @Override
	 public long getItemId(int position) {
		  return position;
	 }
	 /**
	  * Shared by getView, every click handler and likeDetailTopicAction, all of which index it by
	  * the position stored on a view.
	  */
	 private List<FriendCircle> datas;
	 
	 @Override
	 public View getView(final int position, View convertView,final ViewGroup parent) {
		 // The entry for this row; its processed contentType picks the branch below, and any value
		 // that matches none of the named types falls through to the last branch.
		 FriendCircle bean = datas.get(position);
			// creatTopicType rows are the only ones with comment, like, forward, share and
			// thumbnail click handlers.
			if (NormalUtil.processStr(bean.contentType).equals("creatTopicType")) {
				ViewHolder viewHolder;
				// 如果缓存convertView为空，则需要创建View
				if (convertView == null || convertView.getTag(R.id.viewHolder) == null) {
					  // Inflated with a null parent, so the layout's root layout_* attributes are
					  // not applied and the list supplies the row's params.
					  convertView = inflater.inflate(mResourceID, null);
					  viewHolder = new ViewHolder();
					  viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
					  viewHolder.coverImage.setVisibility(View.VISIBLE);
					  // The cover is made square and nearly full width once, at inflation: with a
					  // screen width of 1080 and a scale of 3.0, both sides become 1080 − 38 × 3 =
					  // 966 pixels.
					  RelativeLayout.LayoutParams lParams=(LayoutParams) viewHolder.coverImage.getLayoutParams();
					  lParams.width=lParams.height=(int)(MyApplication.getInstance().getScreenWidth()-38*MyApplication.getInstance().getScale());
					  viewHolder.coverImage.setLayoutParams(lParams);
					  viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
					  viewHolder.time = (TextView) convertView.findViewById(R.id.time);
					  viewHolder.content = (TextView) convertView.findViewById(R.id.content);
					  viewHolder.comment_count=(TextView) convertView.findViewById(R.id.comment_count);
					  // setCompoundDrawables draws a drawable at its current bounds, so each icon
					  // gets setBounds first; at scale 2.0 the icon is 40 × 40 pixels with a 10
					  // pixel gap to the text.
					  viewHolder.comment_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));  
				      Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_comment);   
				      drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
				      viewHolder.comment_count.setCompoundDrawables(drawable, null, null, null);
				      viewHolder.praise_count=(TextView) convertView.findViewById(R.id.praise_count);
					  viewHolder.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));  
				      drawable = mContext.getResources().getDrawable(R.drawable.icon_list_praise_normal);   
				      drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
				      viewHolder.praise_count.setCompoundDrawables(drawable, null, null, null);
				      
				      viewHolder.zhuanfa=(TextView) convertView.findViewById(R.id.zhuanfa);
				      viewHolder.zhuanfa.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));  
				      drawable = mContext.getResources().getDrawable(R.drawable.icon_zhuanfa);   
				      drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
				      viewHolder.zhuanfa.setCompoundDrawables(drawable, null, null, null);
				      
				      viewHolder.share=(TextView) convertView.findViewById(R.id.share);
				      viewHolder.share.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));  
				      drawable = mContext.getResources().getDrawable(R.drawable.icon_share);   
				      drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
				      viewHolder.share.setCompoundDrawables(drawable, null, null, null);
				      
				      viewHolder.distance=(TextView) convertView.findViewById(R.id.distance);
				      viewHolder.tagList=(LinearLayout) convertView.findViewById(R.id.tagList);
				      viewHolder.content_container=convertView.findViewById(R.id.content_container);
				      viewHolder.card_icon_bg=(FontIconView) convertView.findViewById(R.id.card_icon_bg);
				      viewHolder.card_icon=(ImageView) convertView.findViewById(R.id.card_icon);
				      
				      viewHolder.headImage=(ImageView) convertView.findViewById(R.id.headImage);
					  viewHolder.images=(LinearLayout) convertView.findViewById(R.id.images);
					  convertView.setTag(R.id.viewHolder,viewHolder);
				} else {
					  // Reuse keeps every view lookup from the first inflation, so only per-entry
					  // values are set below.
					  viewHolder = (ViewHolder) convertView.getTag(R.id.viewHolder);
				}
				// Both branches set the icon because a recycled row may still show the checked
				// icon from the entry it showed before.
				if (NormalUtil.processStr(bean.IlikeOr).equals("YES")) {
					 viewHolder.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale())); 
			    	 Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_praise_checked);   
			    	 drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
			    	 viewHolder.praise_count.setCompoundDrawables(drawable, null, null, null);
			    	 
			     } else {
			    	 viewHolder.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale())); 
			    	 Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_list_praise_normal);   
				     drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
				     viewHolder.praise_count.setCompoundDrawables(drawable, null, null, null);
			     }
				  // Each text passes through NormalUtil.processStr before display, as does every
				  // value compared against a fixed string in this method.
				  viewHolder.nickname.setText(NormalUtil.processStr(bean.publishName));
				  viewHolder.time.setText(NormalUtil.processStr(bean.createTime));	  
				  // Content passes through FaceConversionUtil before it is shown.
				  viewHolder.content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext,NormalUtil.processStr(bean.content)));
				  // Plain distance text; when the entry's card is found it is replaced below with
				  // a version whose leading address icon is colored with the card color.
				  viewHolder.distance.setText(NormalUtil.processStr(bean.distance));
				  viewHolder.comment_count.setText(NormalUtil.processStr(bean.reviewsCount+""));
				  // The position is stored on the view so the click handler reads whatever
				  // position the row shows at click time, not a value fixed when the handler was
				  // made.
				  viewHolder.comment_count.setTag(R.id.position, position);
				  viewHolder.comment_count.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							  final int position=(Integer) v.getTag(R.id.position);
			                  Intent intent=new Intent(mContext,UserCommentActivity.class);
			                  // The entry is put into the intent as a Parcelable, so FriendCircle
			                  // must implement Parcelable or this cast throws ClassCastException
			                  // on click.
			                  intent.putExtra("friendcircle", (Parcelable) datas.get(position));
			                  intent.putExtra("position", position);
			                  // Started for a result with the comment request code, and the
			                  // position is passed so it travels with the entry.
			                  mFriendCircleActivity.startActivityForResult(intent, Constants.RC_SELECT_FROM_COMMENT_ACTIVITY2);
						}
				  });
				  viewHolder.praise_count.setText(NormalUtil.processStr(bean.praisesCount+""));
				  if (NormalUtil.processStr(bean.IlikeOr).equals("YES")) {
					 viewHolder.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale())); 
			    	 Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_praise_checked);   
			    	 drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
			    	 viewHolder.praise_count.setCompoundDrawables(drawable, null, null, null);
			    	 
			     } else {
			    	 viewHolder.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale())); 
			    	 Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_list_praise_normal);   
				     drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
				     viewHolder.praise_count.setCompoundDrawables(drawable, null, null, null);
			     }
				  // The row view is stored next to the position so the like request can later
				  // reach this row's praise_count view.
				  viewHolder.praise_count.setTag(R.id.position, position);
				  viewHolder.praise_count.setTag(R.id.convertView, convertView);
				  viewHolder.praise_count.setOnClickListener(new OnClickListener() {
					  
					  @Override
					  public void onClick(View v) {
			              final int position=(Integer) v.getTag(R.id.position);
			              FriendCircle friendcircle=datas.get(position);
					      // An entry already marked YES shows a toast and sends nothing, so one
					      // entry is liked at most once from this row.
					      if ( NormalUtil.processStr(friendcircle.IlikeOr).equals("YES")) {
					    	  	NormalUtil.showToast(mContext, "你已有趣TA啦!");
					      } else {
					    	  // The row view is read from the tag set at bind time, not from the
					    	  // clicked view's parent.
					    	  likeDetailTopicAction(position,(View) v.getTag(R.id.convertView));
					      }
					  }
				});	 
				  viewHolder.zhuanfa.setTag(R.id.position, position);
				  viewHolder.zhuanfa.setOnClickListener(new OnClickListener() {
					  
					  @Override
					  public void onClick(View v) {
						  // Only id, image, content, title and cardName are copied into the Topic;
						  // the forward screen receives nothing else from the entry.
						  final int position=(Integer) v.getTag(R.id.position);				      
						  Intent intent=new Intent(mContext, ZhuanFa_Members_List_Activity.class);
		        		  FriendCircle friendcircle =datas.get(position);
		        		  Topic topic=new Topic();
		        		  topic.id=friendcircle.id;
		        		  topic.image=friendcircle.image;
		        		  topic.content=friendcircle.content;
		        		  topic.title=friendcircle.title;
		        		  topic.cardName=friendcircle.cardName;
		        		  intent.putExtra("parcelable", topic);
		        		  mFriendCircleActivity.startActivity(intent);
					  }
				});
				viewHolder.share.setTag(R.id.position, position);
				viewHolder.share.setOnClickListener(new OnClickListener() {
					  
					  @Override
					  public void onClick(View v) {
						  final int position=(Integer) v.getTag(R.id.position);
						  // Sharing uses the entry id as a string plus a fixed label.
						  MyApplication.getInstance().showSocializeSharingPopupWindow(mFriendCircleActivity,datas.get(position).id+"","话题");
					  }
				});	  	
				// Tag chips from the previous entry shown in a recycled row are removed before new
				// ones are added.
				viewHolder.tagList.removeAllViews();
				// A miss, including an empty card name, leaves the card icon, its tint and the tag
				// chips unset for this row.
				Card bean1 = cardsMap.get(NormalUtil.processStr(bean.cardName));
				if (bean1!=null) {
					// Color.parseColor throws IllegalArgumentException for a color string it
					// cannot parse, which fails the whole row bind.
					viewHolder.card_icon_bg.setTextColor(Color.parseColor(bean1.getColor()));
					// The address icon string is wrapped in a font tag with the card color and the
					// distance follows uncolored.
					viewHolder.distance.setText(Html.fromHtml("<font color='"+bean1.getColor()+"'>"+mContext.getResources().getString(R.string.address_icon)+"</font>"+NormalUtil.processStr(bean.distance)));
					 ImageUtil.setItemRoundImageView(viewHolder.card_icon, bean1.getUrl(), 0, ImageScaleType.EXACTLY,180,true);
					// At most three chips are shown; the margin test compares with the full tag
					// count, so with five tags chips 0, 1 and 2 all get a right margin, while with
					// two tags only chip 0 does.
					for (int i = 0; i < bean.tags.size()&&i<3; i++) {
						String tag=bean.tags.get(i);
						TextView tagView = new TextView(mContext);
						// The card name rides on the chip so the click handler needs no reference
						// to the entry.
						tagView.setTag(R.id.mCardName, bean.cardName);
						tagView.setOnClickListener(new OnClickListener() {
														
							@Override
							public void onClick(View v) {
			                       Intent intent=new Intent(mContext,FriendCircleByTagActivity.class);
			                       // The tag screen receives the card name, the content type
			                       // "topic" and the chip's own text as the search string.
			                       intent.putExtra("cardName", v.getTag(R.id.mCardName).toString());
			                       intent.putExtra("type", "topic");
			                       intent.putExtra("searchString", ((TextView)v).getText().toString());
			                       mContext.startActivity(intent);
							}
						});
						// LinearLayout params are needed because the chips go into a LinearLayout.
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					    if (i!= bean.tags.size()-1) {
					    	lParams.rightMargin = (int) (5 * MyApplication.getInstance().getScale());
						}					
						tagView.setLayoutParams(lParams);
						tagView.setText(NormalUtil.processStr(tag));
						tagView.setTextColor(mContext.getResources().getColor(R.color.white));
						// getDimension returns pixels and setTextSize(float) takes sp, so the
						// pixel size is divided by the scale: 28 pixels at scale 2.0 gives 14.
						tagView.setTextSize(mContext.getResources().getDimension(R.dimen.general_textsize_middle)/MyApplication.getInstance().getScale());
						tagView.setBackgroundResource(R.drawable.green_round_30_corner);
						// mutate gives this chip its own drawable state, so setting its color does
						// not recolor other views that use the same background resource.
						GradientDrawable mGrad = (GradientDrawable) tagView.getBackground().mutate();
						mGrad.setColor(Color.parseColor(bean1.getColor()));
						tagView.setGravity(Gravity.CENTER);
						tagView.setSingleLine();
						int paddingH =  (int) (8 * MyApplication.getInstance().getScale());
						int paddingV =  (int) (3 * MyApplication.getInstance().getScale());
						tagView.setPadding(paddingH, paddingV, paddingH, paddingV);	
						viewHolder.tagList.addView(tagView);
					}	
				}
				// The intended head image size, 60 times the scale, is stored on the view as two
				// tags before the image load starts.
				viewHolder.headImage.setTag(R.id.width, 60*MyApplication.getInstance().getScale());
				viewHolder.headImage.setTag(R.id.height, 60*MyApplication.getInstance().getScale());
				ImageUtil.setItemRoundImageView(viewHolder.headImage, NormalUtil.processStr(bean.publishAvatar), 0, ImageScaleType.EXACTLY,20,true);
				// Thumbnails from a previously shown entry are cleared on every bind.
				viewHolder.images.removeAllViews();
				if (bean.images!=null && bean.images.size()>0) {
					// Thumbnails were removed above, before new ones are added.
					viewHolder.coverImage.setVisibility(View.GONE);
					// Three thumbnails share the width: with a screen width of 1080 and a scale of
					// 3.0, each side is (1080 − 144) / 3 = 312 pixels, and with 18 pixel right
					// margins the three take 990 pixels.
					int f = (int) ((MyApplication.getInstance().getScreenWidth()-48*MyApplication.getInstance().getScale())/3);
					int color=mContext.getResources().getColor(R.color.user_bg);
					ArrayList<Photo> photos=new ArrayList<Photo>();
					for (int j=0; j<bean.images.size() &&j<3; j++) {					
						ImageView imageView = new ImageView(mContext);	
						// Stored with the single-argument setTag, unlike the keyed tags on other
						// views, and read back by parsing its string form.
						imageView.setTag(position);
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Each thumbnail of an entry opens the same detail screen; which
								// image was tapped is not passed on.
								int position = Integer.parseInt(v.getTag().toString());	
								FriendCircle friendCircle=datas.get(position);
								Topic topic=new Topic();
								topic.id=friendCircle.id;
								topic.reviewsCount=friendCircle.reviewsCount;
								topic.praisesCount=friendCircle.praisesCount;
								Intent intent=new Intent(mContext, TopicDetailsActivity.class);
								intent.putExtra("topic", topic);
								intent.putExtra("position", position);
								// Only id, review count and like count go into the Topic, and the
								// screen is started for a result with request code 7.
								mFriendCircleActivity.startActivityForResult(intent, 7);
							}
						});				
						imageView.setBackgroundColor(color);			
						final String mUrl=NormalUtil.processStr(bean.images.get(j));
						// The user_bg color set just above is what shows until the image arrives.
						ImageUtil.setItemImageView(imageView,mUrl, 0,ImageScaleType.EXACTLY,false,null);
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(f,f);
						// Every thumbnail, including the last, gets the 6 × scale right margin.
						lParams.rightMargin = (int) (6 * MyApplication.getInstance().getScale());
						viewHolder.images.addView(imageView, lParams);
						Photo photo=new Photo();
						photo.imageURL=mUrl;
						photos.add(photo);
					}
				} else {
					// With no thumbnails, the cover is shown only when the processed image URL is
					// non-empty; both cases set visibility because a recycled row may carry either
					// state.
					if (!"".equals(NormalUtil.processStr(bean.image))) {
						viewHolder.coverImage.setVisibility(View.VISIBLE);
						ImageUtil.setItemImageView(viewHolder.coverImage,NormalUtil.processStr(bean.image), 0,ImageScaleType.EXACTLY,true,null);
					} else {
						viewHolder.coverImage.setVisibility(View.GONE);
					}		
				}	
			}else if (NormalUtil.processStr(bean.contentType).equals("creatActivityType")) {
				   ViewHolder2 viewHolder2;
				   // Tested under its own key R.id.viewHolder2, so a row built for another content
				   // type is inflated again rather than reused.
				   if (convertView == null || convertView.getTag(R.id.viewHolder2) == null) {
					   convertView = inflater.inflate(R.layout.friendcircle_createactivity_list_item_channel, null);
					   viewHolder2 = new ViewHolder2();
					   viewHolder2.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
					   viewHolder2.headImage=(ImageView) convertView.findViewById(R.id.headImage);
					   viewHolder2.content = (TextView) convertView.findViewById(R.id.content);
					   viewHolder2.title = (TextView) convertView.findViewById(R.id.title);
					   viewHolder2.nickname = (TextView) convertView.findViewById(R.id.nickname);
					   viewHolder2.time = (TextView) convertView.findViewById(R.id.time);
					   viewHolder2.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
					   viewHolder2.comment_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));  
					   Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_comment);   
				       drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
				       viewHolder2.comment_count.setCompoundDrawables(drawable, null, null, null);
				       viewHolder2.praise_count = (TextView) convertView.findViewById(R.id.praise_count);
					   viewHolder2.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));  
					   drawable = mContext.getResources().getDrawable(R.drawable.icon_list_praise_normal);   
					   drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
					   viewHolder2.praise_count.setCompoundDrawables(drawable, null, null, null);
					   viewHolder2.zhuanfa=(TextView) convertView.findViewById(R.id.zhuanfa);
					   // The forward slot is relabeled and given a different icon once, at
					   // inflation; this branch attaches no click listeners to the comment, like,
					   // sign-up or share views.
					   viewHolder2.zhuanfa.setText("报名");
					   viewHolder2.zhuanfa.setCompoundDrawablePadding((int)(5*MyApplication.getInstance().getScale()));
					   drawable=mContext.getResources().getDrawable(R.drawable.icon_book_activities);
					   drawable.setBounds(0, 0, (int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
					   viewHolder2.zhuanfa.setCompoundDrawables(drawable, null, null, null);
					   viewHolder2.share=(TextView) convertView.findViewById(R.id.share);
					   viewHolder2.share.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));  
					   drawable = mContext.getResources().getDrawable(R.drawable.icon_share);   
					   drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
					   viewHolder2.share.setCompoundDrawables(drawable, null, null, null);
				       viewHolder2.distance=(TextView) convertView.findViewById(R.id.distance);
					   viewHolder2.film_time=(TextView) convertView.findViewById(R.id.film_time);
					   // Activity detail icons are smaller than the action icons: 11 × scale
					   // square with a 7 × scale gap, so 33 and 21 pixels at scale 3.0.
					   viewHolder2.film_time.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));  
					   drawable = mContext.getResources().getDrawable(R.drawable.icon_time_clock_normal);  
					   drawable.setBounds(0, 0,(int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
					   viewHolder2.film_time.setCompoundDrawables(drawable, null, null, null);
					   viewHolder2.film_address=(TextView) convertView.findViewById(R.id.film_address);
					   viewHolder2.film_address.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale())); 
					   drawable = mContext.getResources().getDrawable(R.drawable.icon_lbs_film);  
					   drawable.setBounds(0, 0,(int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
					   viewHolder2.film_address.setCompoundDrawables(drawable, null, null, null);
				       viewHolder2.people_count=(TextView) convertView.findViewById(R.id.people_count);
				       viewHolder2.people_count.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));  
					   drawable = mContext.getResources().getDrawable(R.drawable.icon_people_count);  
					   drawable.setBounds(0, 0,(int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
					   viewHolder2.people_count.setCompoundDrawables(drawable, null, null, null);
				       viewHolder2.card_icon_bg=(FontIconView) convertView.findViewById(R.id.card_icon_bg);
				       viewHolder2.card_icon=(ImageView) convertView.findViewById(R.id.card_icon);
				       viewHolder2.content_container=convertView.findViewById(R.id.content_container);
				       viewHolder2.tagList=(LinearLayout) convertView.findViewById(R.id.tagList);
				       convertView.setTag(R.id.viewHolder2, viewHolder2);
				   } else {
					   viewHolder2 = (ViewHolder2) convertView.getTag(R.id.viewHolder2);
				   }
				   // Activity rows use publishTime for the time, while topic rows use createTime.
				   viewHolder2.nickname.setText(NormalUtil.processStr(bean.publishName));
				   viewHolder2.title.setText(NormalUtil.processStr(bean.title));
				   // The title background is set again on every bind, so a title recolored for an
				   // earlier entry returns to the resource's color when this entry has no card.
				   viewHolder2.title.setBackgroundResource(R.drawable.green_round_30_corner);
				   viewHolder2.time.setText(NormalUtil.processStr(bean.publishTime));
				   viewHolder2.film_time.setText(NormalUtil.processStr(bean.startTime));
				   viewHolder2.content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext,NormalUtil.processStr(bean.content)));
				   viewHolder2.distance.setText(NormalUtil.processStr(bean.distance));
				   viewHolder2.film_time.setText(NormalUtil.processStr(bean.startTime));
				   viewHolder2.film_address.setText(NormalUtil.processStr(bean.place));
				   // Shown with a fixed prefix and suffix around joinCountMax, unlike
				   // join-activity rows, which show the processed value alone.
				   viewHolder2.people_count.setText("人数："+bean.joinCountMax+"人");
				   viewHolder2.comment_count.setText(NormalUtil.processStr(bean.reviewsCount+""));
				   // The like icon here is set only at inflation and does not follow IlikeOr.
				   viewHolder2.praise_count.setText(NormalUtil.processStr(bean.praisesCount+""));
				   // Cleared before the card lookup, so an entry with no card or no tags ends with
				   // an empty tag list.
				   viewHolder2.tagList.removeAllViews();
				   Card bean1 = cardsMap.get(NormalUtil.processStr(bean.cardName));
				   if (bean1!=null) {
					   viewHolder2.card_icon_bg.setTextColor(Color.parseColor(bean1.getColor()));
					   viewHolder2.distance.setText(Html.fromHtml("<font color='"+bean1.getColor()+"'>"+mContext.getResources().getString(R.string.address_icon)+"</font>"+NormalUtil.processStr(bean.distance)));
					   ImageUtil.setItemRoundImageView(viewHolder2.card_icon, bean1.getUrl(), 0, ImageScaleType.EXACTLY,180,true);
					   // Colored through a mutated copy so only this row's title changes color.
					   GradientDrawable mGrad = (GradientDrawable) viewHolder2.title.getBackground().mutate();
					   mGrad.setColor(Color.parseColor(bean1.getColor()));
				   }
			       ImageUtil.setItemRoundImageView(viewHolder2.headImage, NormalUtil.processStr(bean.publishAvatar), 0, ImageScaleType.EXACTLY,20,true);
			       // The cover is loaded on every bind whatever the image value; its visibility is
			       // not changed in this branch.
			       ImageUtil.setItemImageView(viewHolder2.coverImage, NormalUtil.processStr(bean.image), 0,ImageScaleType.EXACTLY,true,null);
			       // In activity rows, tags replace the title. With at least one tag and a known
			       // card the title is hidden, and otherwise the title is shown. Unlike other row
			       // types, all tags are added here, with no cap of three.
			       if (bean.tags!=null && bean1!=null) {
			    	   // The title is hidden only when there is at least one tag, so a known card
			    	   // with an empty tag list still shows the title.
			    	   if (bean.tags.size()>0) {
			    		  viewHolder2.title.setVisibility(View.GONE); 
			    		  for (int i = 0; i < bean.tags.size(); i++) {     				
					    			TextView tagView = new TextView(mContext);
					    			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 				    // With no cap, only the last chip lacks a right margin: for
				 				    // three tags, chips 0 and 1 get 5 × scale.
				 				    if (i!= bean.tags.size()-1) {
				 				    	lParams.rightMargin = (int) (5 * MyApplication.getInstance().getScale());
				 					}					
				 					tagView.setLayoutParams(lParams);
				 					tagView.setTag(R.id.mCardName, bean.cardName);
				 					tagView.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
						                       Intent intent=new Intent(mContext,FriendCircleByTagActivity.class);
						                       intent.putExtra("cardName", v.getTag(R.id.mCardName).toString());
						                       // Activity chips open the tag screen with type
						                       // "activity" instead of "topic".
						                       intent.putExtra("type", "activity");
						                       intent.putExtra("searchString", ((TextView)v).getText().toString());
						                       mContext.startActivity(intent);
										}
									});
				 					tagView.setText(NormalUtil.processStr(bean.tags.get(i)));
				 					tagView.setTextColor(mContext.getResources().getColor(R.color.white));
				 					tagView.setTextSize(mContext.getResources().getDimension(R.dimen.general_textsize_middle)/MyApplication.getInstance().getScale());
				 					// This branch starts from a different rounded background, then
				 					// recolors it with the card color as the others do.
				 					tagView.setBackgroundResource(R.drawable.blue_round_30_corner);
				 				    GradientDrawable mGrad = (GradientDrawable) tagView.getBackground().mutate();
				 				    mGrad.setColor(Color.parseColor(bean1.getColor()));
				 					tagView.setGravity(Gravity.CENTER);
				 					// Long chip text is cut at the end with an ellipsis on a
				 					// single line, which only this branch's chips do.
				 					tagView.setEllipsize(TextUtils.TruncateAt.END);		
				 					tagView.setSingleLine();		
				 					int paddingH =  (int) (8 * MyApplication.getInstance().getScale());
				 					int paddingV =  (int) (3 * MyApplication.getInstance().getScale());
				 					tagView.setPadding(paddingH, paddingV, paddingH, paddingV);	
				 					viewHolder2.tagList.addView(tagView);		
			 			}
			    	   } else {
			    		   // A known card with an empty tag list shows the title again, since a
			    		   // recycled row may have hidden it.
			    		   viewHolder2.title.setVisibility(View.VISIBLE); 
			    	   }	   
			       } else {
			    	   // No tag list or no matching card also shows the title, so an earlier hide
			    	   // does not carry over.
			    	   viewHolder2.title.setVisibility(View.VISIBLE); 
			       }	
			} else if (NormalUtil.processStr(bean.contentType).equals("reviewTopicType")
					|| NormalUtil.processStr(bean.contentType).equals("reviewActivityType")) { 
						// Both review types share one layout and holder; the last branch uses the
						// same holder and key, so rows move freely between these and any unknown
						// type.
						ViewHolder3 viewHolder3;
						if (convertView == null || convertView.getTag(R.id.viewHolder3) == null) {
							convertView = inflater.inflate(R.layout.friendcircle_pinglunle_list_item_channel, null);
							viewHolder3 = new ViewHolder3();
							viewHolder3.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
							viewHolder3.card_icon_bg=(FontIconView) convertView.findViewById(R.id.card_icon_bg);
						    viewHolder3.card_icon=(ImageView) convertView.findViewById(R.id.card_icon);
						    viewHolder3.content = (TextView) convertView.findViewById(R.id.content);
							viewHolder3.title = (TextView) convertView.findViewById(R.id.title);
							viewHolder3.time = (TextView) convertView.findViewById(R.id.time);
							viewHolder3.tagList=(LinearLayout) convertView.findViewById(R.id.tagList);
							convertView.setTag(R.id.viewHolder3, viewHolder3);
						} else {
							viewHolder3 = (ViewHolder3) convertView.getTag(R.id.viewHolder3);
						}
						// The nickname is wrapped in a black font tag and followed by two spaces
						// and the processed systemTitle; getNickname is not passed through
						// processStr.
						viewHolder3.title.setText(Html.fromHtml("<font color='#000000'>"+bean.getNickname()+"</font>  "+NormalUtil.processStr(bean.systemTitle)));
						viewHolder3.time.setText(NormalUtil.processStr(bean.time));
						viewHolder3.content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext,NormalUtil.processStr(bean.content)));
						viewHolder3.tagList.removeAllViews();
						Card  bean1 = cardsMap.get(NormalUtil.processStr(bean.cardName));
						if (bean1!=null) {
							viewHolder3.card_icon_bg.setTextColor(Color.parseColor(bean1.getColor()));
						    ImageUtil.setItemRoundImageView(viewHolder3.card_icon, bean1.getUrl(), 0, ImageScaleType.EXACTLY,180,true);
						    // Up to three chips, as in topic rows.
						    for (int i = 0; i < bean.tags.size()&&i<3; i++) {
						    	String tag=bean.tags.get(i);
						    	TextView tagView = new TextView(mContext);
						    	// Only reviewTopicType chips get a click handler;
						    	// reviewActivityType chips display but open nothing from here.
						    	if (NormalUtil.processStr(bean.contentType).equals("reviewTopicType")) {
						    		tagView.setTag(R.id.mCardName, bean.cardName);
						    		tagView.setOnClickListener(new OnClickListener() {
						    			
							    		@Override
							    		public void onClick(View v) {
							    			Intent intent=new Intent(mContext,FriendCircleByTagActivity.class);
							    			intent.putExtra("cardName", v.getTag(R.id.mCardName).toString());
							    			intent.putExtra("type", "topic");
							    			intent.putExtra("searchString", ((TextView)v).getText().toString());
							    			mContext.startActivity(intent);
							    		}
						    		});
						    	}

						    	// The margin rule uses the full tag count, so a third chip of four
						    	// or more keeps its right margin.
						    	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);				
						    	if (i!= bean.tags.size()-1) {
						    		lParams.rightMargin = (int) (5 * MyApplication.getInstance().getScale());
								}				
								tagView.setLayoutParams(lParams);					
								tagView.setText(NormalUtil.processStr(tag));					
								tagView.setTextColor(mContext.getResources().getColor(R.color.white));				
								tagView.setTextSize(mContext.getResources().getDimension(R.dimen.general_textsize_middle)/MyApplication.getInstance().getScale());				
								tagView.setBackgroundResource(R.drawable.green_round_30_corner);
								GradientDrawable mGrad = (GradientDrawable) tagView.getBackground().mutate();
								mGrad.setColor(Color.parseColor(bean1.getColor()));				
								tagView.setGravity(Gravity.CENTER);
								tagView.setSingleLine();				
								int paddingH = (int) (8 * MyApplication.getInstance().getScale());
								int paddingV = (int) (3 * MyApplication.getInstance().getScale());
								tagView.setPadding(paddingH, paddingV, paddingH, paddingV);				
								viewHolder3.tagList.addView(tagView);
						    }
						}  
						// The cover is loaded on every bind; its visibility is never changed in
						// this branch.
						ImageUtil.setItemImageView(viewHolder3.coverImage, NormalUtil.processStr(bean.image), 0,ImageScaleType.EXACTLY,true,null);	
			} else if (NormalUtil.processStr(bean.contentType).equals("joinActivityType")) {
				  ViewHolder4 viewHolder4;
				  // A join row reuses a recycled view only if it carries the R.id.viewHolder4 tag.
				  if (convertView == null || convertView.getTag(R.id.viewHolder4) == null) {
					    convertView = inflater.inflate(R.layout.friendcircle_join_activities_list_item_channel, null);
						viewHolder4 = new ViewHolder4();
						viewHolder4.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
						viewHolder4.card_icon_bg=(FontIconView) convertView.findViewById(R.id.card_icon_bg);
						viewHolder4.card_icon=(ImageView) convertView.findViewById(R.id.card_icon);
						viewHolder4.title = (TextView) convertView.findViewById(R.id.title);
						viewHolder4.time = (TextView) convertView.findViewById(R.id.time);
						viewHolder4.time_start = (TextView) convertView.findViewById(R.id.startTime);
						viewHolder4.time_start.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));  
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_time_clock_normal);   
				        drawable.setBounds(0, 0,(int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
					    viewHolder4.time_start.setCompoundDrawables(drawable, null, null, null);
					    viewHolder4.film_address=(TextView) convertView.findViewById(R.id.film_address);
					    viewHolder4.film_address.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale())); 
					    drawable = mContext.getResources().getDrawable(R.drawable.icon_lbs_film);  
						drawable.setBounds(0, 0,(int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
					    viewHolder4.film_address.setCompoundDrawables(drawable, null, null, null);
					    viewHolder4.people_count=(TextView) convertView.findViewById(R.id.people_count);
					    viewHolder4.people_count.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));  
						drawable = mContext.getResources().getDrawable(R.drawable.icon_people_count);  
						drawable.setBounds(0, 0,(int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
					    viewHolder4.people_count.setCompoundDrawables(drawable, null, null, null);
					    viewHolder4.tagList=(LinearLayout) convertView.findViewById(R.id.tagList);
						convertView.setTag(R.id.viewHolder4, viewHolder4);
				    } else {
						  viewHolder4 = (ViewHolder4) convertView.getTag(R.id.viewHolder4);
				   }
				   // Same black nickname and systemTitle title as review rows.
				   viewHolder4.title.setText(Html.fromHtml("<font color='#000000'>"+bean.getNickname()+"</font>  "+NormalUtil.processStr(bean.systemTitle)));
				   viewHolder4.time.setText(NormalUtil.processStr(bean.createTime));
				   // The start-time field shows the entry's time value, and the row time shows
				   // createTime.
				   viewHolder4.time_start.setText(NormalUtil.processStr(bean.time));
				   viewHolder4.film_address.setText(NormalUtil.processStr(bean.place));
				   // Unlike creatActivityType rows, the count is shown without any prefix or
				   // suffix.
				   viewHolder4.people_count.setText(NormalUtil.processStr(bean.joinCountMax));
				   viewHolder4.tagList.removeAllViews();
				   Card bean1 = cardsMap.get(NormalUtil.processStr(bean.cardName));
				   if (bean1!=null) {
					   viewHolder4.card_icon_bg.setTextColor(Color.parseColor(bean1.getColor()));
				       ImageUtil.setItemRoundImageView(viewHolder4.card_icon, bean1.getUrl(), 0, ImageScaleType.EXACTLY,180,true);
				       // Join-activity chips are capped at three and get no click handler.
				       for (int i = 0; i < bean.tags.size()&&i<3; i++) {
					       String tag=bean.tags.get(i);
					       TextView tagView = new TextView(mContext);
					       LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						   if (i!= bean.tags.size()-1) {
						    	lParams.rightMargin = (int) (5 * MyApplication.getInstance().getScale());
							}					
							tagView.setLayoutParams(lParams);
							tagView.setText(NormalUtil.processStr(tag));
							tagView.setTextColor(mContext.getResources().getColor(R.color.white));
							tagView.setTextSize(mContext.getResources().getDimension(R.dimen.general_textsize_middle)/MyApplication.getInstance().getScale());
							tagView.setBackgroundResource(R.drawable.green_round_30_corner);
							GradientDrawable mGrad = (GradientDrawable) tagView.getBackground().mutate();
							mGrad.setColor(Color.parseColor(bean1.getColor()));
							tagView.setGravity(Gravity.CENTER);
							tagView.setSingleLine();
							int paddingH =  (int) (8 * MyApplication.getInstance().getScale());
							int paddingV =  (int) (3 * MyApplication.getInstance().getScale());
							tagView.setPadding(paddingH, paddingV, paddingH, paddingV);	
							viewHolder4.tagList.addView(tagView);
					   }	
				   }
				   // Cover loaded on every bind, as in review rows.
				   ImageUtil.setItemImageView(viewHolder4.coverImage, NormalUtil.processStr(bean.image), 0,ImageScaleType.EXACTLY,true,null);
		    } else {
						// Fallback for any other contentType value, which is shown with the review
						// layout.
						ViewHolder3 viewHolder3;
						if (convertView == null || convertView.getTag(R.id.viewHolder3) == null) {
							convertView = inflater.inflate(R.layout.friendcircle_pinglunle_list_item_channel, null);
							viewHolder3 = new ViewHolder3();
							viewHolder3.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
							viewHolder3.card_icon_bg=(FontIconView) convertView.findViewById(R.id.card_icon_bg);
						    viewHolder3.card_icon=(ImageView) convertView.findViewById(R.id.card_icon);
						    viewHolder3.content = (TextView) convertView.findViewById(R.id.content);
							viewHolder3.title = (TextView) convertView.findViewById(R.id.title);
							viewHolder3.time = (TextView) convertView.findViewById(R.id.time);
							viewHolder3.tagList=(LinearLayout) convertView.findViewById(R.id.tagList);
							convertView.setTag(R.id.viewHolder3, viewHolder3);
						} else {
							viewHolder3 = (ViewHolder3) convertView.getTag(R.id.viewHolder3);
						}
						// Differs from the review branch in the nickname color, which comes from
						// the blue_color string resource instead of black.
						viewHolder3.title.setText(Html.fromHtml("<font color='"+mContext.getString(R.string.blue_color)+"'>"+bean.getNickname()+"</font>  "+NormalUtil.processStr(bean.systemTitle)));
						viewHolder3.time.setText(NormalUtil.processStr(bean.time));
						viewHolder3.content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext,NormalUtil.processStr(bean.content)));
						viewHolder3.tagList.removeAllViews();
						Card  bean1 = cardsMap.get(NormalUtil.processStr(bean.cardName));
						if (bean1!=null) {
							viewHolder3.card_icon_bg.setTextColor(Color.parseColor(bean1.getColor()));
						    ImageUtil.setItemRoundImageView(viewHolder3.card_icon, bean1.getUrl(), 0, ImageScaleType.EXACTLY,180,true);
						    for (int i = 0; i < bean.tags.size()&&i<3; i++) {
						    	String tag=bean.tags.get(i);
						    	TextView tagView = new TextView(mContext);
						    	// Every chip here is clickable and searches with type "topic",
						    	// whatever the entry's content type.
						    	tagView.setTag(R.id.mCardName, bean.cardName);
						    	tagView.setOnClickListener(new OnClickListener() {
						    		
						    		@Override
						    		public void onClick(View v) {
						    			Intent intent=new Intent(mContext,FriendCircleByTagActivity.class);
						    			intent.putExtra("cardName", v.getTag(R.id.mCardName).toString());
						    			intent.putExtra("type", "topic");
						    			intent.putExtra("searchString", ((TextView)v).getText().toString());
						    			mContext.startActivity(intent);
						    		}
						    	});
						    	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);				
						    	if (i!= bean.tags.size()-1) {
						    		lParams.rightMargin = (int) (5 * MyApplication.getInstance().getScale());
								}				
								tagView.setLayoutParams(lParams);					
								tagView.setText(NormalUtil.processStr(tag));					
								tagView.setTextColor(mContext.getResources().getColor(R.color.white));				
								tagView.setTextSize(mContext.getResources().getDimension(R.dimen.general_textsize_middle)/MyApplication.getInstance().getScale());				
								tagView.setBackgroundResource(R.drawable.green_round_30_corner);
								GradientDrawable mGrad = (GradientDrawable) tagView.getBackground().mutate();
								mGrad.setColor(Color.parseColor(bean1.getColor()));				
								tagView.setGravity(Gravity.CENTER);
								tagView.setSingleLine();				
								int paddingH = (int) (8 * MyApplication.getInstance().getScale());
								int paddingV = (int) (3 * MyApplication.getInstance().getScale());
								tagView.setPadding(paddingH, paddingV, paddingH, paddingV);				
								viewHolder3.tagList.addView(tagView);
						    }
						}  
						// Cover loaded on every bind with the processed image URL.
						ImageUtil.setItemImageView(viewHolder3.coverImage, NormalUtil.processStr(bean.image), 0,ImageScaleType.EXACTLY,true,null);	
		    }
			// Either the recycled view or the one inflated in the chosen branch; the branches
			// above handle every content type.
			return convertView;
	}
	/**
	 * Cached views of a creatTopicType row, stored under the R.id.viewHolder tag key.
	 */
	class ViewHolder { 
	 	public  ImageView coverImage; 
	 	public  TextView comment_count; 
	 	public  TextView share; 	
	 	public  TextView zhuanfa; 	
	 	public  TextView praise_count; 
	 	public  TextView nickname; 
	 	public  TextView age; 
	 	public  TextView time; 
	 	public  TextView content; 
	    public  ImageView headImage;
	    public  LinearLayout images;
	    public  View temp_inflate_nearby_top_layout;
	    public  TextView distance;
	    public  LinearLayout tagList;
	    public  View content_container;
	    public  FontIconView card_icon_bg;
	    public  ImageView card_icon;
	    public  TextView film_time; 
	};
	/**
	 * Cached views of a creatActivityType row, stored under the R.id.viewHolder2 tag key.
	 */
	class ViewHolder2 { 
	 	public  ImageView coverImage; 
	 	public  TextView comment_count; 
	 	public  TextView praise_count; 
	 	public  TextView share; 
	 	public  TextView zhuanfa; 
	 	public  TextView title; 
	 	public  TextView nickname; 
	 	public  TextView age; 
	 	public  TextView time; 
	 	public  TextView content; 
	    public  ImageView headImage;
	    public  View temp_inflate_nearby_top_layout;
	    public  TextView distance;
	    public  LinearLayout tagList;
	    public  View content_container;
	    public  FontIconView card_icon_bg;
	    public  ImageView card_icon;
	    public  TextView film_time; 
	    public  TextView film_address; 
	    public  TextView people_count; 
	};
	/**
	 * Cached views of review rows and of rows with an unknown content type, stored under the
	 * R.id.viewHolder3 tag key.
	 */
	class ViewHolder3 {
	    public  ImageView coverImage; 
	 	public  TextView content; 
	 	public  TextView title; 
	    public  TextView time; 
	    public  LinearLayout tagList;
	    public  FontIconView card_icon_bg;
	    public  ImageView card_icon;
	};
	/**
	 * Cached views of a joinActivityType row, stored under the R.id.viewHolder4 tag key.
	 */
	class ViewHolder4 {
	    public  ImageView coverImage; 
	 	public  TextView title; 
	    public  TextView time; 
	    public  TextView time_start; 
	    public  TextView film_address; 
	    public  TextView people_count; 
	    public  FontIconView card_icon_bg;
	    public  ImageView card_icon;
	    public  LinearLayout tagList;
	};
	
	/**
	 * Sends a like for the item at position while a loading dialog is shown. The dialog is hidden
	 * on an HTTP failure and on every parsed response, whether or not it succeeded. Only on
	 * success are the bean and, if it still shows this item, the passed row view changed.
	 */
	public void likeDetailTopicAction(final int position,final View convertView) {
		// The dialog is shown before the request is built, so each path below must hide it.
		mFriendCircleActivity.getLoadingDialog().showDialog(mFriendCircleActivity,"请稍候...",true);
		 // Sends the method name, the entry id and the access token.
		 RequestParams params = new RequestParams();
		 params.put("method","likeDetailTopicAction");
		 params.put("id", datas.get(position).id);
		 params.put("token",NormalUtil.getAccessToken());
		 // With the JSON streamer on, android-async-http sends these parameters as a JSON body
		 // instead of form fields.
		 params.setUseJsonStreamer(true);
		 // A new client is made for each like and posts to the base URL.
		 AsyncHttpClient client = new AsyncHttpClient();
				client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int errorCode, Header[] headers, byte[] data,
				Throwable error) {
					 // The status code and error go to the application's shared error listener
					 // before the dialog is hidden.
					 MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(errorCode,error);
					 mFriendCircleActivity.getLoadingDialog().hideDialog(mFriendCircleActivity);
				}
				 @Override
				public void onSuccess(int status, Header[] headers, byte[] body) {
					// The raw body is handed to NormalUtil.processResponseData, which calls back
					// with a success flag and a JSON object.
					NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {	
					@Override
				    public void response(boolean success,JSONObject response) {
							 mFriendCircleActivity.getLoadingDialog().hideDialog(mFriendCircleActivity);
						     if (success) {
						    	 // The entry is read by the position captured when the like
						    	 // started.
						    	 FriendCircle friendcircle =datas.get(position);
						    	 TextView praise_count=(TextView) convertView.findViewById(R.id.praise_count);
						    	 // The row may have been rebound while the request ran: a like
						    	 // sent for position 3 from a row now showing position 10 finds
						    	 // the tag 10, so shown is false and only the entry changes. A
						    	 // missing tag also gives false.
						    	 boolean shown=Integer.valueOf(position).equals(praise_count.getTag(R.id.position));
						    	 if (shown) {
						    	 // This gap is 2 × scale, while getView uses 5 × scale; the next
						    	 // bind of this row sets it back to 5 × scale.
						    	 praise_count.setCompoundDrawablePadding((int) (2 * MyApplication.getInstance().getScale()));
					    		 Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_praise_checked);   
					    		 drawable.setBounds(0, 0,(int) (20 * MyApplication.getInstance().getScale()), (int) (20 * MyApplication.getInstance().getScale()));
					    		 praise_count.setCompoundDrawables(drawable, null, null, null);
						    	 }
					    		 // The entry changes even when the row no longer shows it, so the
					    		 // next bind shows the checked icon and the new count; for
					    		 // example, a count of 4 becomes 5.
					    		 friendcircle.IlikeOr="YES";
					    		 friendcircle.praisesCount++;
					    		 if (shown) praise_count.setText(friendcircle.praisesCount+"");	
							}									
				   }
				}) ;
			}
		});
	}
}
