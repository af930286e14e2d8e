/*
 * Binds MyUser rows for the host activity's booking member list: each row shows the user's name, a
 * round avatar and a divider. When the current user is the activity's publisher, each row also
 * gets an approve button. A click on that button calls agreeJoinTheActivityAction, which posts a
 * request. On a successful reply it marks that user approved and refreshes the list, so the row
 * redraws as a disabled button. The isInvoking flag is shared between the click listeners and the
 * request callbacks, so a new request starts only after the previous one has finished.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ActivitiesBookMembersActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.json.JSONObject;

public class Activities_Bookmembers_Adapter extends BaseAdapter {

	private List<MyUser> datas;
	
	/**
	 * Layout resource that is inflated for each new row.
	 */
	int mResourceID;
	LayoutInflater inflater;
	int itemheight;
	Context mContext;
	private int padding;
	class ViewHolder{
		public ImageView headImage;
		public TextView nickname;
		public TextView time;
		public TextView age;
		public TextView content;
		public Button ok_btn;
		public View line;
	}
	private String nickname;
	private ActivitiesBookMembersActivity mActivitiesBookMembersActivity;
	/**
	 * Set when a request starts and cleared on failure or on any processed response; clicks are
	 * ignored while it is true.
	 */
	private boolean isInvoking=false;
	public Activities_Bookmembers_Adapter(Context mContext,List<MyUser> datas,
			int mResourceID) {
		this.mContext=mContext;
		// The context must be an ActivitiesBookMembersActivity, or this cast throws
		// ClassCastException; the adapter later reads its activities field and loading dialog.
		mActivitiesBookMembersActivity=(ActivitiesBookMembersActivity) mContext;
		this.datas=datas;
		this.mResourceID=mResourceID;
		// Scaled padding, truncated to int, e.g. a scale of 1.5 gives 15 and a scale of 1.33 gives
		// 13.
		padding=(int) (10f*MyApplication.getInstance().getScale());
		inflater=LayoutInflater.from(mContext);
		// The current user's nickname is captured once here; getView compares it with the
		// publisher name to decide whether approve buttons appear.
		nickname=NormalUtil.getCurrentUser().getNickname();
		

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the MyUser at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		final MyUser myUser=datas.get(position);
	
		// 初始化或重用convertView
		if (convertView == null||convertView.getTag(R.id.viewHolder)==null) {
			// A view is inflated only when there is nothing to recycle or the recycled view
			// carries no holder under the R.id.viewHolder key.
			convertView = inflater.inflate(mResourceID, null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.ok_btn=(Button) convertView.findViewById(R.id.ok_btn);
			holder.line=convertView.findViewById(R.id.line);
			convertView.setTag(R.id.viewHolder, holder);
		} else
			holder = (ViewHolder) convertView.getTag(R.id.viewHolder);
		
		

		holder.nickname.setText(NormalUtil.processStr(myUser.name));
		
		// Only the last row hides its divider; INVISIBLE keeps the space, and reused views are set
		// back to VISIBLE.
		if(position==datas.size()-1){
			holder.line.setVisibility(View.INVISIBLE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		// Target size for the avatar, e.g. 50 times a scale of 2 gives 100 on each side.
		holder.headImage.setTag(R.id.width,50*MyApplication.getInstance().getScale());
		holder.headImage.setTag(R.id.height,50*MyApplication.getInstance().getScale());
		ImageUtil.setItemRoundImageView(holder.headImage, NormalUtil.processStr(myUser.avatar), 0, ImageScaleType.EXACTLY, 20,false);
		
		// Approve buttons appear only when an activity is loaded and its publisher name equals the
		// current user's nickname.
		if(mActivitiesBookMembersActivity.activities!=null&&NormalUtil.processStr(mActivitiesBookMembersActivity.activities.publishName).equals(nickname)){
			holder.ok_btn.setVisibility(View.VISIBLE);
			// The button stores its row position in its tag, and the listener reads the position
			// from the tag, so a recycled button acts on the row it is currently bound to.
			holder.ok_btn.setTag(position);
			holder.ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!isInvoking)
						agreeJoinTheActivityAction(Integer.parseInt(arg0.getTag().toString()));
				}
			});
			// Users already approved get a grey, disabled "已同意" button; everyone else gets an
			// enabled blue "同意" button, so recycled rows always get a fresh state.
			if(NormalUtil.isYes(myUser.hasBeenAllowedJoin)){
				holder.ok_btn.setText("已同意");
				holder.ok_btn.setBackgroundResource(R.drawable.gray_round_corner_normal);
				holder.ok_btn.setEnabled(false);
			}else{
				holder.ok_btn.setText("同意");
				holder.ok_btn.setBackgroundResource(R.drawable.blue_round_corner);
				holder.ok_btn.setEnabled(true);
			}
		}else{
			// The listener is cleared so that hidden buttons keep no stale click handler.
			holder.ok_btn.setVisibility(View.GONE);
			holder.ok_btn.setOnClickListener(null);
		}
		
		
		
	
		return convertView;
	}
	 public void agreeJoinTheActivityAction(final int position){
			 // The loading dialog stays up until one of the callbacks below hides it.
			 mActivitiesBookMembersActivity.getLoadingDialog().showDialog(mActivitiesBookMembersActivity, "请稍候...", true);
		    	isInvoking=true;
			 RequestParams params=new RequestParams();
		    	params.put("method", "agreeJoinTheActivityAction");
		    	params.put("otherNickname", datas.get(position).getNickname());
		    	params.put("token", NormalUtil.getAccessToken());
				// Sends the parameters as a JSON body instead of form fields.
				params.setUseJsonStreamer(true);
		    	AsyncHttpClient client=new AsyncHttpClient();
		    	client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
		    		@Override
		    		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
		    				Throwable arg3) {
		    			// Passes the HTTP status and error to the app-wide error listener, then
		    			// resets the flag and dialog so another attempt can be made.
		    			MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(arg0, arg3);
		    			isInvoking=false;
		    			mActivitiesBookMembersActivity.getLoadingDialog().hideDialog(mActivitiesBookMembersActivity);
		    		}

		    		@Override
		    		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
		    			NormalUtil.processResponseData(arg2, new HttpUtil.ResponseDataListener() {
		    				
		    				@Override
		    				public void response(boolean success, JSONObject result) {
		    					isInvoking=false;
		    					mActivitiesBookMembersActivity.getLoadingDialog().hideDialog(mActivitiesBookMembersActivity);
		    					if(success){
		    						// On success the local copy is marked "YES", so the redraw
		    						// turns this row's button into the disabled approved state
		    						// without reloading the list.
		    						datas.get(position).hasBeenAllowedJoin="YES";
		    						notifyDataSetChanged();
		    						NormalUtil.showToast(mContext, "操作成功");
		    					}
		    				}
		    			});
		    		}
		    	});    
		    
		}
}
