/*
 * Lets the user choose up to five tags for the card passed in the launching intent. It loads the
 * user's tags for that card name from the server, merges them with the names the caller already
 * chose, and shows each one as a coloured, tappable pill that wraps onto new rows. Each tap
 * toggles a label, and the state is kept both in the view tag R.id.isBoolean and in checkedCount.
 * The add button opens UserCreateTagActivity, and a name it returns is added as a checked label.
 * On confirm or back, the texts of the checked views go back to the caller under "tagNames".
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Label;
import org.elroren.tcards.app.bean.Tags;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * 卡片标签
 */
public class AddTagsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "card" extra; when it is absent, onCreate builds no UI and sends no request.
	 */
	private Card card;
	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * Labels to display, in display order; setTags rebuilds every pill from this list.
	 */
	private ArrayList<Label> tagNames = new ArrayList<Label>();
	private RelativeLayout label_container;
	/**
	 * Number of labels currently checked; both the pill click handler and the add button compare
	 * it against the limit of five.
	 */
	private int checkedCount = 0;
	/**
	 * Caller's preselected names, each followed by a comma, e.g. ["a","b"] gives "a,b,", so the
	 * fetch callback can match whole names.
	 */
	private StringBuilder tagNamesStr = new StringBuilder();
	private ArrayList<String> tagNameList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tags);
		card = getIntent().getParcelableExtra("card");
		tagNameList = getIntent().getStringArrayListExtra("tagNames");
		if (tagNameList != null) {
			for (String string : tagNameList) {
				tagNamesStr.append(string).append(",");
			}
		}
		// The UI setup and the fetch all read fields of card, so they run only when it exists;
		// mContext is also assigned only here.
		if (card != null) {
			mContext = this;
			initTopUI();
			initMainUI();
			fetchUserTagsBelowCard131();
		}
	}
	
	public void fetchUserTagsBelowCard131() {
		// The dialog is hidden in the failure handler and in the parsed success callback, but not
		// when onSuccess never reaches the listener.
		getLoadingDialog().showDialog((Activity)mContext, "加载中...", true);
		RequestParams params = new RequestParams();
		params.put("method", "fetchUserTagsBelowCard131");
		params.put("cardName", card.cardName);
		params.put("token", NormalUtil.getAccessToken());
		// Sends the parameters as a JSON body rather than form fields.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getLoadingDialog().hideDialog((Activity)mContext);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean result, JSONObject data) {
						getLoadingDialog().hideDialog((Activity)mContext);
						if (result) {
							Tags tags = (Tags) NormalUtil.getBody( data, Tags.class);
							List<String> tagsArray = tags != null ? tags.tagsArray : null;
							
							// Server tags and caller names are merged, and the HashSet drops
							// duplicates so a name in both appears once; labels then follow the
							// set's iteration order, not the server's.
							if (tags!= null && tagsArray != null) {  
								if(tagNameList != null){
									tagsArray.addAll(tagNameList); 
								}
								
								HashSet<String> hashSet = new HashSet<String>(tagsArray);
								for (String tagName : hashSet) {
									Label label = new Label();
									label.name = tagName;
									// The leading comma makes this a whole-name match: with
									// tagNamesStr "ab,c," the text ",ab,c," contains ",c," but not
									// ",b,".
									if(("," + tagNamesStr.toString()).contains("," + tagName + ",")){
										label.isChecked = true;
										checkedCount++;
									}else{
										label.isChecked = false;
									}
									
									tagNames.add(label);
								}
								setTags();
							}
						}
					}
				});
			}
		});
	}
	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so the caller also receives the
		// checked names on the system back key.
		backToPreView();
		super.onBackPressed();
	}
	
	public void initMainUI(){
		TextView add_label =(TextView)findViewById(R.id.add_label);
		Drawable drawable= getResources().getDrawable(R.drawable.top_title_jiantou_you);
		// The arrow icon is given a 20-unit square scaled by the application's scale factor,
		// because setCompoundDrawables needs explicit bounds.
		drawable .setBounds(0,0,(int) (MyApplication.getInstance().getScale() * 20),(int) (MyApplication.getInstance().getScale() * 20));
		add_label.setCompoundDrawables(null, null, drawable, null);
		add_label.setOnClickListener(this);
		
		View temp_inflate_squar_card_layout = findViewById(R.id.temp_inflate_squar_card_layout);
		ImageView cardIcon = (ImageView)findViewById(R.id.cardIcon);
		// card.getColor() must be a string Color.parseColor accepts, or this throws.
		temp_inflate_squar_card_layout.setBackgroundColor(Color.parseColor(card.getColor()));
		
		ImageUtil.setItemImageView (
				cardIcon,
				card.getUrl(),
				0,
				ImageScaleType.EXACTLY,
				false,
				null
		);
	}
	public void initTopUI(){
		// The value of theme_style decides which topbar layout id is handed to TopViewUtil.
		if (MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "添加标签", true, true);
		}else if (MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "添加标签", true, true);
		}else{
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "添加标签", true, true);
		}
		
		// Only the first child that is not GONE is wired: its child 0 becomes the back button and
		// child 1 the confirm button, and both clicks go to onClick here.
		for ( int i=0; i<getTopBarCntainerLinearLayout().getChildCount();i++){
			RelativeLayout temp_inflate_topbar_layout = (RelativeLayout)getTopBarCntainerLinearLayout().getChildAt(i);
			if ( temp_inflate_topbar_layout.getVisibility() == View.GONE ){
				continue;
			}else{
				RelativeLayout left_btn = (RelativeLayout)temp_inflate_topbar_layout.getChildAt(0);
				View right_btn = temp_inflate_topbar_layout.getChildAt(1);
				
				TopViewUtil.processingGrandson(
						temp_inflate_topbar_layout, 
						left_btn, 
						right_btn, 
						"back_btn", 
						"queren_btn");
				
				left_btn.setOnClickListener(this);
				right_btn.setOnClickListener(this);
				break;
			}
		}
	}
	private LinearLayout getTopBarCntainerLinearLayout(){
		if (top_topbar_containerLinearLayout == null){
			top_topbar_containerLinearLayout = (LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	
	private void setTags() {
		label_container = (RelativeLayout) findViewById(R.id.label_container);
		// Existing pills are removed so each call rebuilds the layout from tagNames alone.
		label_container.removeAllViews();
		if (tagNames != null) {
			
			// Margins are raw pixels, while the padding set below is scaled.
			int marginLeft = 10;
			int marginLop =20;
			int marginRight = 10;
			int marginBottom = 20;
			int labelsCount = tagNames.size();
			int nNextIndex = 0;
			int nLinearHorizontal = 0;
			List<Integer> tvDynamicIdList = new ArrayList<Integer>();
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);

			// Row width limit: screen width minus 15 scaled units; a pill starts a new row once
			// the running row width reaches it.
			int nContainerWidth = (int) (MyApplication.getInstance()
					.getScreenWidth() - 15 * MyApplication.getInstance()
					.getScale());
			
			final int cardColor = Color.parseColor(NormalUtil.processStr(card.color));
			final int grayColor = getResources().getColor(R.color.gray);
			try {
				for (int i = 0; i < labelsCount; i++) {
					final Label label = tagNames.get(i);
					
					TextView textView = new TextView(this);
					// The checked flag is stored on the view, and backToPreView reads it from
					// there rather than from Label.
					textView.setTag(R.id.isBoolean,label.isChecked);
					textView.setText(NormalUtil.processStr(label.name));
					textView.setTag(NormalUtil.processStr(label.name));
					textView.setBackgroundResource(R.drawable.oringe_round_30_corner);
					GradientDrawable myGrad = (GradientDrawable) textView.getBackground();
					if(label.isChecked){
						myGrad.setColor(cardColor);
					}else{
						myGrad.setColor(grayColor);
					}
					// setTextSize(float) takes scaled units, so the pixel dimension is divided by
					// the application's scale first.
					textView.setTextSize(getResources().getDimension(R.dimen.general_textsize_middle)/MyApplication.getInstance().getScale());
					textView.setTextColor(0xffffffff);
					textView.setGravity(Gravity.CENTER);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Boolean isChecked = (Boolean) v.getTag(R.id.isBoolean);
							GradientDrawable myGrad = (GradientDrawable) v.getBackground();
							// Unchecking is always allowed, and the count is clamped so it never
							// drops below zero.
							if(isChecked){
								myGrad.setColor(grayColor);
								checkedCount = (checkedCount - 1 < 0 ? 0 : checkedCount - 1);
								v.setTag(R.id.isBoolean,!isChecked);
								label.isChecked = !isChecked ;
							}else{
								// Checking is refused once five labels are checked; a toast tells
								// the user about the limit.
								if(checkedCount >= 5){
									NormalUtil.showToast(mContext, "每张卡片至多选择5个标签");
								}else{
									myGrad.setColor(cardColor);
									checkedCount++;
									v.setTag(R.id.isBoolean,!isChecked);
									label.isChecked = !isChecked ;
								}
							}
						}
					});

					// Ids start at 1 and rise by one per pill, so each pill can point at the
					// previous pill's id held in nNextIndex.
					int curTextViewId = nNextIndex + 1;
					textView.setId(curTextViewId);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					textView.setPadding((int) (8* MyApplication.getInstance().getScale()), (int) (3* MyApplication.getInstance().getScale()),(int) (8* MyApplication.getInstance().getScale()), (int) (3* MyApplication.getInstance().getScale()));
					params.setMargins(marginLeft, 0, marginRight, 0);

					textView.measure(w, h);
					int tvWidth = textView.getMeasuredWidth();

					// Running width of the current row, counting both side margins of every pill.
					nLinearHorizontal += tvWidth + marginLeft + marginRight;

					// Place the label to the right of the previous one while it fits, otherwise start a new row
					if (nLinearHorizontal < nContainerWidth) {
						params.addRule(RelativeLayout.RIGHT_OF, nNextIndex);
						params.addRule(RelativeLayout.ALIGN_TOP, nNextIndex);
						tvDynamicIdList.add(curTextViewId);
					} else {
						// Example with a limit of 300 and pills 100 wide plus 20 of margins: pills
						// 1 and 2 reach 120 and 240 and stay in the row, pill 3 reaches 360 and
						// wraps, and the running width restarts at 120.
						nLinearHorizontal = 0 + tvWidth + marginLeft + marginRight;
						params.topMargin = marginLop;
						params.bottomMargin = marginBottom;
						
						int myid;
						// A wrapped pill sits below the first id in the row list, or below the
						// previous pill if the list is empty; the wrapped pill itself is not added
						// to the list.
						if(tvDynamicIdList.size() > 0){
							myid = tvDynamicIdList.get(0);
						}else{
							myid = nNextIndex;
						}
						params.addRule(RelativeLayout.BELOW, myid);
						
						tvDynamicIdList.clear();
					}
					nNextIndex = curTextViewId;
					textView.setLayoutParams(params);
					label_container.addView(textView, params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			if(data != null){
				switch (requestCode) {
				case 6:
					// Request code 6 is the one used to launch UserCreateTagActivity; a name that
					// processStr turns into an empty string is ignored.
					if(!"".equals(NormalUtil.processStr(data.getStringExtra("tagName")))){
						Label label = new Label();
						label.isChecked = true;
						label.name = data.getStringExtra("tagName");
						// The new name is added as checked, the count is raised, and the whole
						// layout is rebuilt.
						tagNames.add(label);
						checkedCount++;
						setTags();
					}
					break ;	
				default:
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void backToPreView(){
		Intent intent = new Intent(mContext, SearchFriendsResultActivity.class);
		ArrayList<String> tagNames = new ArrayList<String>();
		// If no pills were ever built, the result carries an empty list.
		if (label_container != null) {
			for(int i = 0 ; i < label_container.getChildCount() ;i++){
				TextView child = (TextView) label_container.getChildAt(i);
				if((Boolean)child.getTag(R.id.isBoolean)){
					tagNames.add(child.getText().toString().trim());
				}
			}
		}
		// Only pills whose isBoolean tag is true contribute their trimmed text.
		intent.putExtra("tagNames", tagNames);
		setResult(RESULT_OK,intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			backToPreView();
			finish();
			break;
		// Finishes without calling setResult, so the caller gets RESULT_CANCELED unless a result
		// was set earlier.
		case R.id.left_btn:
			finish();
			break;
		case R.id.add_label:
			// Uses the same five-tag limit as tapping a pill, so no new tag can be created once
			// five are checked.
			if(checkedCount < 5){
				Intent intent = new Intent(mContext, UserCreateTagActivity.class);
				startActivityForResult(intent, 6);
			}else{
				NormalUtil.showToast(mContext, "每张卡片至多选择5个标签");
			}
			break ;
			
		default:
			break;
		}
	}
}
