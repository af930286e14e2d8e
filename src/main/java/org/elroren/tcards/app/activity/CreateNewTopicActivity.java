/*
 * Composes and uploads a new topic for a card, starting from a cover photo and a card passed in
 * the launching intent. The grid model `datas` keeps the cover at index 0 and a placeholder "add"
 * tile at the end, with user photos between them. Grid clicks set `currentPosition` and
 * `isReplace`, which the popup, the album or camera result in `onActivityResult` and the delete
 * action all read. Saving first re-encodes each user photo into `paths` through `processFile`,
 * then `creatNewTopic` posts text, tags, place, share flag, images and cover as one multipart
 * request. Soft-keyboard height is measured once and stored, so the emoji panel and the text box
 * can take its size later.
 */
package org.elroren.tcards.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Photo_Album_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.KeyBoardInfo;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.cache.CacheKeyBoardInfo;
import org.elroren.tcards.app.fragment.DiscoverFragment;
import org.elroren.tcards.app.util.CameraUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.InterfaceConstants;
import org.elroren.tcards.app.util.MediaUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class CreateNewTopicActivity extends BaseActivity implements OnClickListener{
	
   /**
    * Image URL value that marks the placeholder "add" tile in `datas`; every filter that looks for
    * real photos skips it by comparing against this value.
    */
   public static final String JIA ="jia";
   /**
    * Limit on `datas` size, which includes the cover and the placeholder, so at most 8 user photos
    * fit.
    */
   private static final int MaxUriListSize = 10;
   private EditText content;//自己填写的内容
   private GridView gridView;
   /**
    * Grid model: index 0 is the cover, the last entry is the placeholder, user photos sit in
    * between.
    */
   ArrayList<Photo> datas = new ArrayList<Photo>();
   private Context mContext;
   private PopupWindow mCheckPicWindow;
   private View mPopuRootView;
   private Photo_Album_Adapter mTemplate_Dynamic_Adapter;
   private int itemHeight;
   private int mNumColumn = 3;
   /**
    * Cover photo from the intent, flagged `isCovers`. Grid clicks and upload filters recognise it
    * by its image URL.
    */
   private Photo covers;
   /**
    * Files re-encoded by `processFile` for the current save. They are cleared at the start of each
    * save run.
    */
   private List<String> paths = new ArrayList<String>();
   /**
    * Selected tag names. They come from the intent's comma-separated `tagName` at start and are
    * replaced wholesale by the tag picker result.
    */
   private ArrayList<String> tagsArray=new ArrayList<String>();
   /**
    * Place text returned by the map picker. When non-null it overrides the user's stored place on
    * upload.
    */
   private String geo;
   private Card card;
   
   /**
    * Snapshot of the user photos, taken at save time, that the delayed processing loop walks.
    */
   ArrayList<Photo> mTempPhotos;
   private TextView isShareToFriendCircle;
   private ImageView add_btn;
   
   
   private static final int GETPHOTOS_FROM_ALBUM	   = 1;
   private static final int GETPHOTOS_FROM_CARAMER	   = 2;
   private ScrollView mScrollView;
   private LinearLayout top_topbar_containerLinearLayout;
   
   /**
    * Looks up the bottom bar once and caches it. The face-pager getter and the layout listener can
    * also assign the field directly.
    */
   public View getRl_bottom() {
	   if(rl_bottom==null){
		   rl_bottom = findViewById(R.id.rl_bottom);
	   }
	return rl_bottom;
}

/**
 * Stops early when either the `card` or `covers` extra is missing. In that case only the top bar
 * is set up, and the grid, tags and inputs stay unbound.
 */
@Override
   public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A stored keyboard size below 150 px means the height has not been measured yet. Until it
	    // is, the window pans for the keyboard instead of resizing.
	    if(MyApplication.getmKeyboardSize() < 150){
		getWindow ().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    }
	    setContentView(R.layout.activity_create_newtopic);
        mContext = this;
        card = getIntent().getParcelableExtra("card"); 
        covers =getIntent().getParcelableExtra("covers");
        initTopView();
      
        if(card !=null&&covers !=null){
           // The cover goes in first and the placeholder is appended after it by `initData`,
           // giving the cover/…/placeholder order that later insertions rely on.
           covers.isCovers =true;
           datas.add(covers);
           initData();
           
           initUI();
        }
      }
   
   
   
   /**
    * Lazily finds the scroll view; the delayed scroll after keyboard measurement uses it.
    */
   public ScrollView getScrollView() {
	if(mScrollView ==null){
	  mScrollView = (ScrollView)findViewById(R.id.scrollView);  
	}
	return mScrollView;
 }
   
   /**
    * Rebuilds the tag strip from scratch. Each tag becomes a rounded chip tinted with the card's
    * colour, looked up in the shared card map by the processed card name. If that lookup fails,
    * the strip is left empty.
    */
   private void paddingTagData(List<String> tags){
 		
	  LinearLayout tagList =(LinearLayout)this.findViewById(R.id.tagList);
	  tagList.removeAllViews();
	  
	  Card classCard =NormalUtil.getCardsMap().get(NormalUtil.processStr(card.cardName));
	  if(classCard !=null){
	  		
		// `tagName` here is the raw comma-joined extra from the launching intent, not the current
		// selection.
		String tagName =getIntent().getStringExtra("tagName");;
	  	
	    for (int i = 0; i <tags.size(); i++) {
				
			String tag =tags.get(i);
				
			TextView tagView =new TextView(mContext);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(-2, -2);
			// Spacing scales by screen density: with a scale of 3, the 5 gives a 15 px right
			// margin.
			lParams.rightMargin =(int)(MyApplication.getInstance().getScale()*5);
			tagView.setLayoutParams(lParams);
				
			tagView.setText(NormalUtil.processStr(tag));
			tagView.setTextColor(this.getResources().getColor(R.color.white));
			// Divides the pixel dimension by scale, because `setTextSize(float)` takes scaled
			// units rather than pixels.
			tagView.setTextSize(this.getResources().getDimension(R.dimen.general_textsize_middle)/MyApplication.getInstance().getScale());
				
			tagView.setBackgroundResource(R.drawable.green_round_30_corner);
			// `mutate()` gives this chip its own drawable state, so tinting it does not recolour
			// other views built from the same background resource.
			GradientDrawable mGrad = (GradientDrawable) tagView.getBackground().mutate(); 
			mGrad.setColor(Color.parseColor(classCard.getColor()));
				
		 	tagView.setGravity(Gravity.CENTER);
			tagView.setSingleLine();
			int left =(int)(8 * MyApplication.getInstance().getScale());
			int top  =(int)(3 * MyApplication.getInstance().getScale());
			tagView.setPadding(left, top,left, top);
				
			//如果包含，则添加在最后面，否则添加在最前面
			if(tagName !=null&&tagName.contains(tag)){
				tagList.addView(tagView); 
			}else{
			    tagList.addView(tagView,0); 
			}
	   }
	 }
}
   
   /**
    * Appends the placeholder tile; callers must have added the cover first.
    */
   public void initData(){
       Photo jia = new Photo();
       jia.imageURL=JIA;
       datas.add(jia);
   }
   
   /**
    * Binds every control on the compose screen and sizes the grid. It also either applies the
    * stored keyboard height or installs a one-time measurement listener, then loads the initial
    * tags from the intent.
    */
   private void initUI() {
	int cardColor =this.getResources().getColor(R.color.blue);
	int grayColor =this.getResources().getColor(R.color.gray);
	
	isShareToFriendCircle =(TextView)findViewById(R.id.isShareToFrindCircle);
	isShareToFriendCircle.setBackgroundResource(R.drawable.blue_round_30_corner);
	// The share toggle keeps its state as a Boolean view tag. It starts true with the blue
	// background, and `savePicsFiles` reads this tag to send YES or NO.
	isShareToFriendCircle.setTag(R.id.isBoolean, true);
	isShareToFriendCircle.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
	      Boolean tag =(Boolean)v.getTag(R.id.isBoolean);
		  
		  GradientDrawable gradient = (GradientDrawable) v.getBackground();
			    
		  if(tag){
		     gradient.setColor(grayColor);
		     // Equivalent to `!tag`: each click flips the colour and the stored state together.
		     v.setTag(R.id.isBoolean, !tag?true:false);
		  }else{
		     gradient.setColor(cardColor);
		     v.setTag(R.id.isBoolean, !tag?true:false);
		  }
		}
	 });
	
	add_btn =(ImageView)findViewById(R.id.add_btn);
	
	LinearLayout tagList =(LinearLayout)this.findViewById(R.id.tagList);
 	
	add_btn.setOnClickListener(this);
	tagList.setOnClickListener(this);
	
	TextView none_address =(TextView)findViewById(R.id.none_lbs_address);
	none_address.setCompoundDrawablePadding((int)(3*MyApplication.getInstance().getScale()));
	Drawable drawable = this.getResources().getDrawable(R.drawable.icon_lbs_normal);
	drawable.setBounds(0, 0, (int)(12*MyApplication.getInstance().getScale()), (int)(16*MyApplication.getInstance().getScale()));
	none_address.setCompoundDrawables(drawable, null, null, null);
	
	none_address.setOnClickListener(this);
	
	 ImageView from_alumb =(ImageView)findViewById(R.id.from_alumb);
	 from_alumb.setOnClickListener(this);
	 
	 ImageView from_camarer =(ImageView)findViewById(R.id.from_camarer);
	 from_camarer.setOnClickListener(this);
	   
	 // Three columns share the screen width minus 60 dp of padding. For example, width 1080 and
	 // scale 3 give (1080 − 180) / 3 = 300 px per cell.
	 itemHeight = (int)((MyApplication.getInstance().getScreenWidth()-60 * MyApplication.getInstance().getScale())/mNumColumn);
	 gridView = (GridView)findViewById(R.id.grid);
	 paddingDataToGridView();
	 
	 gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	 gridView.setOnItemClickListener(onItemClickListener);
	 
	 getMsgInput();
	 getFaceBtn();
	 getKeyboardFaceBtn();
	 getFacePager();
	
	 // Once a keyboard height is known, the text box is sized to fill the screen above it. That is
	 // screen height minus keyboard, two control bars and the status bar.
	 if(MyApplication.getmKeyboardSize()>150){
		  LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getMsgInput().getLayoutParams();
		  layoutParams.height = (int) (MyApplication.getInstance().getScreenHeight()-MyApplication.getmKeyboardSize()-2*getResources().getDimension(R.dimen.general_control_hight)-MyApplication.getInstance().getStatusBarHeight(this));
		  getMsgInput().setLayoutParams(layoutParams);
	 }
	 
	 // First run without a measured keyboard: watch layout changes until the keyboard appears,
	 // then store its height.
	 if(MyApplication.getmKeyboardSize()<150){
		final RelativeLayout myLayout = (RelativeLayout)findViewById(R.id.rootView);	 
	    myLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	
		 @SuppressLint("NewApi") 
		 @Override
		 public void onGlobalLayout() {
		 Rect r = new Rect();
		 myLayout.getWindowVisibleDisplayFrame(r);
		  int screenHeight = myLayout.getRootView().getHeight(); 
		  // Height hidden by system UI or keyboard. A 1920 px root with a visible frame 1080 px
		  // tall gives a difference of 840.
		  int heightDifference = screenHeight - (r.bottom - r.top);
		  
		  Log.i("Keyboard Size", "Size:" + heightDifference);
		  
		  // A small difference means no keyboard is showing, so it is stored as the baseline for
		  // things like a navigation bar.
		  if(heightDifference<150){
		  	  CacheKeyBoardInfo cacheKeyBoardInfo = new CacheKeyBoardInfo();
			  KeyBoardInfo mkBoardInfo =cacheKeyBoardInfo.getMyKeyBoardInfo();
			  mkBoardInfo.mKeyboardSize_init =heightDifference;
			  cacheKeyBoardInfo.setMyKeyBoardInfo(mkBoardInfo);
		    }
		    
		     if(SoftKeyboard.isOpened(getMsgInput())){
		    	
			    CacheKeyBoardInfo cacheKeyBoardInfo = new CacheKeyBoardInfo();
				KeyBoardInfo mkBoardInfo =cacheKeyBoardInfo.getMyKeyBoardInfo();
				// Keyboard height is the difference minus the baseline, for example 840 − 96 =
				// 744.
				mkBoardInfo.mKeyboardSize =heightDifference-mkBoardInfo.mKeyboardSize_init;
				cacheKeyBoardInfo.setMyKeyBoardInfo(mkBoardInfo);
			    
			    vFacePager = findViewById(R.id.chat_face_container);
			    rl_bottom = findViewById(R.id.rl_bottom);
				
				// Only a plausible keyboard (over 150 px) is applied. Smaller readings keep the
				// listener alive for a later layout pass.
				if(mkBoardInfo.mKeyboardSize>150){
				   RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams)vFacePager.getLayoutParams();
				   lParams2.height =mkBoardInfo.mKeyboardSize;
				   vFacePager.setLayoutParams(lParams2);
				  
				  LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getMsgInput().getLayoutParams();
				  layoutParams.height = (int) (MyApplication.getInstance().getScreenHeight()-MyApplication.getmKeyboardSize()-2*getResources().getDimension(R.dimen.general_control_hight)-MyApplication.getInstance().getStatusBarHeight(CreateNewTopicActivity.this));
				  getMsgInput().setLayoutParams(layoutParams);	
				  
				  // After a second, scrolls far down so the input area stays in view once the
				  // layout has settled to the new heights.
				  new Handler().postDelayed( new Runnable() {
				    @Override
				    public void run() {
				    getScrollView().scrollTo(0, 3000);
				  }
				  }, 1000);
					
				  //移除布局变化监听
				  if(Build.VERSION.SDK_INT >= 16) { 
				  	// Removing the listener makes the measurement run once. Without it, every
				  	// later layout pass would resize the panel again.
				  	myLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				   } else { 
				  	myLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				   }
 
				   // With the panel sized to the keyboard, the window stops adjusting itself. This
				   // keeps the layout steady when switching between keyboard and panel.
				   getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				  }
			    }
		 }
	   });
	   
	   // Opens the keyboard after a delay so the first layout pass happens before the measurement
	   // listener sees the keyboard.
	   new Handler().postDelayed( new Runnable() {
		   @Override
		   public void run() {
			SoftKeyboard.show(getMsgInput());
			}
		}, 1000);
	}
	 
	 String tagName =getIntent().getStringExtra("tagName");;
 		
	 // `processStr` normalises the string before comparing it with "", so a missing extra skips
	 // tag loading. A value with no comma becomes a single tag.
	 if(!"".equals(NormalUtil.processStr(tagName))){
	 	String [] array =tagName.split(",");
	 	if(array.length>1){
	 		for(String split:array){
	 		   tagsArray.add(split);
	 		}
	 	}else{
	 		tagsArray.add(tagName);
	 	}
	 	paddingTagData(tagsArray);
	 }
   }
   
   /**
    * Decides what the popup offers for the tapped tile. The cover tile, matched by image URL,
    * opens nothing. The placeholder opens add mode, and any user photo opens replace mode with a
    * delete option.
    */
   private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
   {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	if(datas!=null&&datas.size()>position){
           
    	   // Stored for `onActivityResult` and the delete action, which act on this index after
    	   // the popup closes.
    	   currentPosition =position;
    	   Photo mPhoto =datas.get(position);
    	   if(!mPhoto.getImageURL().equals(covers.getImageURL())){
    		  if(mPhoto!=null&&JIA.equals(mPhoto.getImageURL())){
	    		   isReplace =false;
    		   }else{
	    		   isReplace =true;
    		   }
    		  showCheckPicPopMenu();
    		}
    	}
     }
    };
   
    /*****************************************键盘展示盒子开始*************************************************/

	protected View vFacePager;
	private ImageView face_btn;
	private ImageView keyboard_face;
	
	protected View rl_bottom;
	
		
	/**
	 * Grid index of the last tapped tile; stays -1 until a tile is tapped.
	 */
	protected int currentPosition =-1;
	/**
	 * True when the popup was opened for an existing photo, so picker results overwrite that photo
	 * instead of adding new ones.
	 */
	protected boolean isReplace;

	/**
	 * Lazily finds the text box and attaches its touch handler. Touching it swaps the emoji panel
	 * back for the keyboard, and returning false lets the EditText still take focus and place the
	 * cursor.
	 */
	private EditText getMsgInput() {
		if (content == null) {
			content = ((EditText) this.findViewById(R.id.msg_input));
			content.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					getFacePager().setVisibility(View.GONE);
					getKeyboardFaceBtn().setVisibility(View.GONE);
					getFaceBtn().setVisibility(View.VISIBLE);
					return false;
				}
			});
		}
		return content;
	}
	
	/**
	 * Returns the trimmed text, or "" when the box holds only whitespace; saving requires a
	 * non-empty result.
	 */
	private String getContentValue(){
		String content ="";
		
		if(!"".equals(getMsgInput().getText().toString().trim())){
			content =getMsgInput().getText().toString().trim();
		}
		return content;
	}

	/**
	 * The face button hides the keyboard and shows the emoji panel in its place, swapping itself
	 * for the keyboard button.
	 */
	private ImageView getFaceBtn() {
		if (face_btn == null) {
			face_btn = ((ImageView) this.findViewById(R.id.face_btn));
			face_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoftKeyboard.hide(getMsgInput());
					getFacePager().setVisibility(View.VISIBLE);
					getKeyboardFaceBtn().setVisibility(View.VISIBLE);
					getFaceBtn().setVisibility(View.GONE);
				}
			});
		}
		return face_btn;
	}
  
	/**
	 * The keyboard button does the reverse of the face button: it reopens the keyboard, hides the
	 * panel and brings the face button back.
	 */
	private ImageView getKeyboardFaceBtn() {
		if (keyboard_face == null) {
			keyboard_face = ((ImageView) findViewById(R.id.keyboard_face));
			keyboard_face.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SoftKeyboard.show(getMsgInput());
					getFacePager().setVisibility(View.GONE);
					getKeyboardFaceBtn().setVisibility(View.GONE);
					getFaceBtn().setVisibility(View.VISIBLE);
				}
			});
		}
		return keyboard_face;
	}
	
	/**
	 * funciton init 表情键盘
	 */
	private View getFacePager() {
		if (vFacePager == null) {
			vFacePager = findViewById(R.id.chat_face_container);
			rl_bottom = findViewById(R.id.rl_bottom);
			
			// Gives the panel the same height as the measured keyboard, so the screen does not
			// jump when switching between them. With no measured size, the layout's own height is
			// kept.
			if(MyApplication.getmKeyboardSize()>150){
			    RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams)vFacePager.getLayoutParams();
			    lParams2.height =MyApplication.getmKeyboardSize();
			    vFacePager.setLayoutParams(lParams2);
			}
		
		}
		return vFacePager;
	}
	
    /*****************************************相册照片开始*************************************************/
	   
	   private void selectAvatarFromAlbumToReplace() {
		   Intent innerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		     innerIntent.setType("image/*");
		     Intent wrapperIntent = Intent.createChooser(innerIntent, null);
			 startActivityForResult(wrapperIntent, GETPHOTOS_FROM_ALBUM);
	   }
	   
	   /**
	    * Add mode opens the in-app album picker with the remaining slot count. For example, 10 − 4
	    * = 6 when the grid holds the cover, two photos and the placeholder.
	    */
	   private void selectAvatarFromAlbum() {
			Intent intent =new Intent(this,PhotoAlbumActivity.class);
			intent.putExtra("canSelectCount", MaxUriListSize - datas.size());
			intent.putExtra("isSetResult", true);
			
			// Already-chosen user photos are passed keyed by URI, leaving out the cover and
			// placeholder. The picker returns the full selection in the same map form.
			HashMap<Uri,Photo> checkedUris=new HashMap<Uri,Photo>();
			for(Photo photo:datas){
				if(photo !=null&&!covers.getImageURL().equals(photo.getImageURL())&&!photo.getImageURL().equals(JIA)){
				 checkedUris.put(Uri.parse(NormalUtil.processStr(photo.imageURL)), photo);
				}
			}
			intent.putExtra("photos", checkedUris);
		
			startActivityForResult(intent, GETPHOTOS_FROM_ALBUM);
	  }

	  /**
	   * The camera writes its full-size output to the app's camera file, which `CameraUtil` reads
	   * back in `onActivityResult`.
	   */
	  private void selectAvatarFromCamera() {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        File photoDir = FileUtils.getSDApplicationCameraPicFile();
	        Uri photoUri = Uri.fromFile(photoDir);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	        startActivityForResult(intent, GETPHOTOS_FROM_CARAMER);
		}
	  
	  /**
	   * Builds a new popup view on every call, with the title and the delete row depending on
	   * `isReplace`. The PopupWindow itself is created only when the field is null, which
	   * `dismiss` ensures after each close.
	   */
	  private void showCheckPicPopMenu() {
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_select_photos_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
       
		// Tapping the dimmed area outside the buttons closes the menu with the slide-out
		// animation.
		mPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(mCheckPicWindow);
			}
		});

		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));

		Button tip_label = (Button) mPopuRootView.findViewById(R.id.tip_label);
		Button delete = (Button)mPopuRootView.findViewById(R.id.delete);
	    View delete_line =  mPopuRootView.findViewById(R.id.delete_line);
	    if(isReplace){
	    	delete_line.setVisibility(View.VISIBLE);
	    	delete.setVisibility(View.VISIBLE);
		    delete.setOnClickListener(this);
	    	tip_label.setText("替换或删除图片");
	    }else{
	    	delete_line.setVisibility(View.GONE);
	    	delete.setVisibility(View.GONE);
	    	tip_label.setText("添加图片");
	    	
	    }
		Button fromcamera = (Button) mPopuRootView
				.findViewById(R.id.fromcamera);
		fromcamera.setText("拍照");
		fromcamera.setOnClickListener(this);
		Button fromphotos = (Button) mPopuRootView
				.findViewById(R.id.fromphotos);
		fromphotos.setText("从手机相册选择");
		fromphotos.setOnClickListener(this);
		
		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);
	    
		if (mCheckPicWindow == null) {
			mCheckPicWindow = new PopupWindow(mContext);
			mCheckPicWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			mCheckPicWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);
			mCheckPicWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			// Kept unfocusable and touchable outside; the full-screen content view handles outside
			// taps itself.
			mCheckPicWindow.setFocusable(false);
			mCheckPicWindow.setOutsideTouchable(true);
		}
		mCheckPicWindow.setContentView(mPopuRootView);

		show(mCheckPicWindow);
	 }

	 /**
	  * Plays the slide-out animation first and dismisses when it ends. The dismissal is posted to
	  * a handler so it runs outside the animation callback, and the field is cleared so the next
	  * menu gets a fresh window.
	  */
	 private void dismiss(final PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									if (mCheckPicWindow != null) {
										mCheckPicWindow.dismiss();
										mCheckPicWindow = null;
									}
								}
							});
						}
					});
		}
	  }
	 
	 /**
	  * Anchors the popup to the bottom of the decor view, so the slide-in animation starts from
	  * the screen edge.
	  */
	 private void show(PopupWindow mUserPopupWindow) {
			if (mUserPopupWindow != null) {
				mUserPopupWindow.showAtLocation(this.getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
				mUserPopupWindow.update();
			}
	 }
	  
	 /**
	  * Re-sets the adapter over `datas` and recomputes the grid height. Every change to `datas`
	  * calls this.
	  */
	 public void paddingDataToGridView() {
		gridView.setAdapter(getTemplateDynamicAdapter());
		processGridViewHeight();
	 }
	 
	 /**
	  * Created once over the shared `datas` list, so later changes to the list show up on the next
	  * re-set.
	  */
	 private Photo_Album_Adapter getTemplateDynamicAdapter() {
		if (mTemplate_Dynamic_Adapter == null) {
			mTemplate_Dynamic_Adapter = new Photo_Album_Adapter(CreateNewTopicActivity.this, datas
					,R.layout.photo_alum_item_channel,itemHeight);
		}
		return mTemplate_Dynamic_Adapter;
	}
	 
	 /**
	  * Picks the top bar layout by theme code and wires the two action children of the first
	  * visible bar to this activity's click handler. The loop stops at the first bar that is not
	  * GONE.
	  */
	 public void initTopView() {
			 if (MyApplication.getInstance().theme_style == 803) {
				 TopViewUtil.processingView(this.getTopBarCntainerLinearLayout(),R.id.layout_topbar_10,"新鲜事",true,true);
			 }else if (MyApplication.getInstance().theme_style == 802) {
				 TopViewUtil.processingView(this.getTopBarCntainerLinearLayout(),R.id.layout_topbar_11,"新鲜事",true,true);
			 }else {
				 TopViewUtil.processingView(this.getTopBarCntainerLinearLayout(),R.id.layout_topbar,"新鲜事",true,true);
			 }
			 
			 for(int i=0;i<getTopBarCntainerLinearLayout().getChildCount();i++){
				RelativeLayout child =(RelativeLayout)this.getTopBarCntainerLinearLayout().getChildAt(i);
				if(child.getVisibility()==View.GONE){
				    continue;
				}else{
				   RelativeLayout grandson0 =(RelativeLayout)child.getChildAt(0);
				   View grandson2 =child.getChildAt(1);
							
				   TopViewUtil.processingGrandson(child, grandson0, grandson2, "back_btn", "sure_btn");
							
				   grandson0.setOnClickListener(this);
				   grandson2.setOnClickListener(this);
				   break;
				}
			}
	 }
	 
	 /**
	  * The grid grows by rows up to three, then scrolls. Rows are the ceiling of size ÷ 3. For
	  * example, 4 items give 2 rows, and with itemHeight 300 and scale 3 the height is (300 + 30)
	  * × 2 = 660 px.
	  */
	 public void processGridViewHeight() {
		  ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
		  int row=0; 
		  if ((datas.size()) % mNumColumn == 0) {
			row = datas.size() / mNumColumn;
  		  } else {
     		row = (datas.size()) / mNumColumn + 1;
          }
		  row = row > 3 ? 3 : row;
		  layoutParams.height = (int) ((itemHeight + 10 * MyApplication.getInstance().getScale()) * row);
		  gridView.setLayoutParams(layoutParams);
	 }
	 
	 /**
	  * Lazily created and reused across saves; `savePicsFiles` clears it before refilling.
	  */
	 private List<Photo> getTempPhotos(){
		if(mTempPhotos==null){
			mTempPhotos=new ArrayList<Photo>();
		}
		return mTempPhotos;
	 }

	 private LinearLayout getTopBarCntainerLinearLayout(){
		if(top_topbar_containerLinearLayout==null){
			top_topbar_containerLinearLayout=((LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout));
		}
		return top_topbar_containerLinearLayout;
	}
	 
	    /**
		 * 上传图片
		 */
		private void creatNewTopic(File[] images,File cutCover,File originalCover,
				String IsShareToCircle,String cardName,List<String> tagsArray,String content,String place) {
			
			// The loading dialog must be hidden on every exit path: the missing-file catch,
			// `onFailure` and the response callback each do so.
			getLoadingDialog().showDialog(this, "请稍候...",true);
			
			RequestParams params = new RequestParams();
		   
			try {
			    params.put("method","creatNewTopic");
				params.put("IsShareToCircle",IsShareToCircle);
				params.put("cardName", cardName);
				
				// Joins tags with "||" and trims the trailing pair: ["a","b"] becomes "a||b||" and
				// then "a||b". An empty list gives an empty string.
				StringBuilder newArray=new StringBuilder();
				for(int i=0;i<tagsArray.size();i++){
				   String key =tagsArray.get(i);
				   newArray.append(key).append("||");
				}
				
				if(newArray.length()>0){
					newArray.delete(newArray.length()-2, newArray.length());
				}
					
				params.put("tagsArray", newArray);
				params.put("content", content);
				params.put("place", place);
				
				// The image part is added only when at least one photo was processed, so a
				// cover-only topic sends no `image` field.
				if(images.length>0){
				  params.put("image", images);
				}
				
				params.put("cutCover", cutCover);
				params.put("originalCover", originalCover);
				
			} catch(FileNotFoundException e) {
				getLoadingDialog().hideDialog(this);
				NormalUtil.showToast(mContext, "图片不存在");
				return;
				
			}
			// The access token is added outside the try, after every file part has been accepted.
			params.put("token", NormalUtil.getAccessToken());

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
  			  @Override
			  public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			  // Transport failures go to the application-wide error listener, which decides how to
			  // report them.
			  MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
			  getLoadingDialog().hideDialog(CreateNewTopicActivity.this);
			  }

			 @Override
			 public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			 
			 NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
			    @Override
			    public void response(boolean isTrue, JSONObject data) {
			    getLoadingDialog().hideDialog(CreateNewTopicActivity.this);
			    // Only a successful result finishes WaterMarkActivity, switches the main tab
			    // screen to its second page with refreshed discover data, clears the picture
			    // directory and closes this screen; a refused one keeps the draft.
			    if(isTrue){
				   /**
				    * 该处调用静态缓存
				    */
				   if(MyApplication.getInstance().activities != null){
						
				    if(MyApplication.getInstance().activities.get(WaterMarkActivity.class.getName()) != null){
					  MyApplication.getInstance().activities.get(WaterMarkActivity.class.getName()).get().finish();
					}
						 
				   if(MyApplication.getInstance().activities.get(MainTabActivity.class.getName()) != null){
					  /**
						 * 回到主页面的 发现 进行刷新数据
						 */
						MyApplication.isNeedUpdate = true;
						MainTabActivity mainTabActivity = (MainTabActivity) MyApplication.getInstance().activities
								.get(MainTabActivity.class.getName()).get();
						
						List<Fragment> fragments =mainTabActivity.getSupportFragmentManager().getFragments();
						for(Fragment fragment:fragments){
						   if(fragment instanceof DiscoverFragment){
							  DiscoverFragment discoverFragment =(DiscoverFragment)fragment;
							  discoverFragment.getDetailsData();
						   }
						}
							
						mainTabActivity.getmTabPageIndicator().setCurrentItem(1);
						mainTabActivity.getViewPager().setCurrentItem(1);
					  }
				    }
			       FileUtils.clearSDCardPicDir(FileUtils.getSDApplicationNormalPicDir());
			       CreateNewTopicActivity.this.finish();  
				}
		  	  }
		     });
		    }
		  });
	   }   
	     
	    /**
	     * Entry point for the save button. It needs non-blank text, then snapshots the user photos
	     * and processes them on a one-second delayed handler so the wait dialog can show first.
	     * Tags are checked only after processing, so a missing tag is reported after the work is
	     * done.
	     */
	    private void savePicsFiles(){
	    	if(!getContentValue().equals("")){
		    	getTempPhotos().clear();
	    		for(Photo photo:datas){
		    		// Leaves out the placeholder and the cover; the cover is sent separately as
		    		// its own part.
		    		if(!photo.getImageURL().equals(JIA)&&!photo.getImageURL().equals(covers.getImageURL())){
		    			getTempPhotos().add(photo);
		    		}
		    	}
		    	
		    	getWaitDialog().showDialog(this, "正在为您处理图片...",true);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Cleared here because `processFile` appends to it, and a previous save
						// attempt may have left entries.
						paths.clear();
						for (int i = 0; i < getTempPhotos().size(); i++) {
							Photo mPhoto =getTempPhotos().get(i);
							File file = FileUtils.uri2File(Uri.parse(NormalUtil.processStr(mPhoto.imageURL)));
							// A failed picture is reported by its 1-based position and left out of
							// the upload, which still goes ahead with the rest.
							if (!processFile(file)) {
								NormalUtil.showToast(mContext, "第" + (i + 1) + "张图片处理失败！");
							}
						}
						
						getWaitDialog().hideDialog(CreateNewTopicActivity.this);
						
						// Every processed picture goes up as its own image part.
						File[] images = new File[paths.size()];
						
						for (int i = 0; i < paths.size(); i++) {
							images[i] = new File(paths.get(i));
						}
						
						String replace = covers.getImageURL().replace("file://","");
						
						File cutCover =new File(replace);
						File originalCover =new File(replace);
						
						
						String IsShareToCircle ="";
						if((Boolean)isShareToFriendCircle.getTag(R.id.isBoolean)){
						    IsShareToCircle ="YES";
						}else{
						    IsShareToCircle ="NO";
						}
						
						String place =NormalUtil.getCurrentUser().place;
						
						if(geo!=null){
							place =geo;
						}
						
						// The post needs at least one tag. Without one, the processed files stay
						// in `paths` until the next save clears them.
						if(tagsArray.size()==0){
						    NormalUtil.showToast(mContext,"请选择几个标签吧");
						}else{
				    	    creatNewTopic(images,cutCover,originalCover,IsShareToCircle,card.getCardName(),tagsArray,getContentValue(),place);
						}
					}
				}, 1000);
	    	}else{
	    		NormalUtil.showToast(mContext, "话题内容还未填写哦~");
	    	}
	  }
	    
	    /**
	     * Downsamples one picture to roughly screen size and saves it as a new JPEG, adding its
	     * path to `paths` on success. A missing file, a null file or any exception gives false.
	     */
	    private boolean processFile(File file) {

			boolean status = false;
			
			if (file == null||!file.exists()) {
				NormalUtil.showToast(mContext, "图片不存在");
				return status;
			}

			try {
				BitmapFactory.Options op = new BitmapFactory.Options();
				// First pass reads only the dimensions, so the full bitmap is never decoded at its
				// original size.
				op.inJustDecodeBounds = true;
			
				InputStream in = getContentResolver().openInputStream(Uri.fromFile(file));
				try {
					BitmapFactory.decodeStream(in, null, op);
				} finally {
					in.close();
				}
				
				// Ratios are rounded up. A 4000×3000 photo on a 1080×1920 screen gives ceil(3.70)
				// = 4 and ceil(1.5625) = 2.
				int wRatio = (int) Math.ceil((float) op.outWidth
						/ MyApplication.getInstance().getScreenWidth());
				int hRatio = (int) Math.ceil((float) op.outHeight
						/ MyApplication.getInstance().getScreenHeight());
				
				op.inSampleSize = 1;

				/**
				 * 如果想要缩放的目标宽度和目标高度都小于原图的宽度和高度，才进行缩放（直接除以缩放值即可）
				 */
				if (wRatio > 1 && hRatio > 1) {
					/**
					 * 如果高和宽不按照相同比例缩放图片，则选择放大的比例进行缩放
					 */
					if (wRatio > hRatio) {
						op.inSampleSize =  wRatio;
					} else {
						op.inSampleSize =  hRatio;
					}
				}
				
				op.inJustDecodeBounds = false;
				
				// Second pass decodes with the chosen sample size. The `ImageUtil` helper applies
				// the EXIF orientation.
				Bitmap bitmap1 = ImageUtil.loadExifBitmap(file.getPath(), op, true);

				/**
				 * 保存图片到本地，修改文件
				 */
				String path = FileUtils.getSDApplicationNormalPicDir()
						+ System.currentTimeMillis() + ".jpg";

				// Re-encoded as JPEG at 0.85 quality under a timestamped name, and the path is
				// queued for upload when the save succeeds.
				status = FileUtils.saveBitmapToFile(bitmap1, path, 0.85f);
				if (status) {
					paths.add(path);
				}
			} catch (Exception e) {
				// Any decode or save error counts as a failed picture and adds no path.
				status = false;
			}
			return status;
		}
	 
	/*****************************************相册照片结束******************************************************/
		
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {

		 boolean handled;
		 // Consumes the back key and asks for confirmation; the screen finishes only when the user
		 // confirms.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
					MyApplication.getInstance().showConfirmAlertDialog(mContext,
							"信息未保存，要放弃本次编辑吗？",new InterfaceConstants.ConfirListener() {
						
						@Override
						public void confirm(boolean isConfirm) {
							if(isConfirm){
								finish();
							}
						}
					});
					handled = true;
		 }else {
					handled = super.onKeyDown(keyCode, event);
		 }

		 return handled;
	 }
	 
	 @Override
	 public void onBackPressed() {
		super.onBackPressed();
		MediaUtil.exitActivityPushBottomOutAnimation(this);
	 }
	 
		/**
		 * 界面返回值处理
		 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled results. Request code 6 is the tag picker, whose result replaces the
		// selected tags.
		if (resultCode == RESULT_OK) {
			if (requestCode == GETPHOTOS_FROM_ALBUM) {// 相册
				if (data != null) {
					// Replace mode from the system chooser: only the tapped photo's URL changes
					// and its grid position stays the same.
					if(isReplace){
						  Uri mUri =CameraUtil.cameraPicsProcesser(data, mContext, false);
					      Photo photo =datas.get(currentPosition);
					      if(photo!=null&&mUri !=null){
					    	 photo.imageURL =""+mUri;
					    	 paddingDataToGridView();
					      }
						
					}else{
						
					    @SuppressWarnings("unchecked")
						HashMap<Uri, Photo> tempPhotos =(HashMap<Uri, Photo>) data.getSerializableExtra("photos");
						datas.clear();
						datas.add(covers);
					    if(tempPhotos!=null&&tempPhotos.size()>0){
					    	ArrayList<Photo> tempPhotoList =new ArrayList<Photo>();
					    	for(Map.Entry<Uri, Photo> entry:tempPhotos.entrySet()){
					    	   tempPhotoList.add(entry.getValue());
					    	}
					    	datas.addAll(tempPhotoList);
					    }
					
						Photo photo = new Photo();
				        photo.imageURL=JIA;
				        datas.add(photo);
					
					    paddingDataToGridView();
					}
						
				}
				
			}else if(requestCode == GETPHOTOS_FROM_CARAMER){ // 照相机
					Uri mUri =CameraUtil.cameraPicsProcesser(data, mContext, false);
					if(mUri !=null&&mUri !=null){
					   if(isReplace){
					      Photo photo =datas.get(currentPosition);
					      if(photo!=null){
					    	 photo.imageURL =""+mUri;
					    	 paddingDataToGridView();
					      }
					   }else{
					      Photo photo = new Photo();
					      photo.imageURL =mUri.toString();
					      // A new camera photo goes just before the placeholder, keeping the add
					      // tile last.
					      datas.add(datas.size()-1, photo);
					      paddingDataToGridView();
					   }
					}
		  }else if(requestCode == Constants.RC_SELECT_FROM_BAIDUMAP){//返回地址
			    if(data !=null){
					 // An empty place shows the default label and the unchecked icon; a non-empty
					 // one is shown with the checked icon.
					 geo =data.getStringExtra("geographic");
					  
					 TextView none_lbs_address =(TextView)findViewById(R.id.none_lbs_address);
					  
					if(!"".equals(NormalUtil.processStr(geo))){
					    none_lbs_address.setText(NormalUtil.processStr(geo));
					    none_lbs_address.setCompoundDrawablePadding((int)(3*MyApplication.getInstance().getScale()));
						Drawable drawable = this.getResources().getDrawable(R.drawable.icon_lbs_checked);
						drawable.setBounds(0, 0, (int)(12*MyApplication.getInstance().getScale()), (int)(17*MyApplication.getInstance().getScale()));
						none_lbs_address.setCompoundDrawables(drawable, null, null, null);
					}else{
						none_lbs_address.setCompoundDrawablePadding((int)(3*MyApplication.getInstance().getScale()));
					    Drawable drawable = this.getResources().getDrawable(R.drawable.icon_lbs_normal);
						drawable.setBounds(0, 0, (int)(12*MyApplication.getInstance().getScale()), (int)(17*MyApplication.getInstance().getScale()));
						none_lbs_address.setCompoundDrawables(drawable, null, null, null);
						none_lbs_address.setText("显示位置");
					}
				}  
			 }else if(requestCode == 6){
				 if(data!=null){
					 List<String> tags =data.getStringArrayListExtra("tagNames");
					 if(tags!=null){
						 tagsArray.clear();
						 tagsArray.addAll(tags);
						 // Four or more tags hide the add button; the strip itself stays tappable
						 // to reopen the picker.
						 add_btn.setVisibility(tagsArray.size()>3?View.GONE:View.VISIBLE);
						 paddingTagData(tagsArray);
					 }
				 }
			 }
		} 
  }

       //点击事件
		@Override
		public void onClick(View v) {
			Intent intent;
			// Handles popup buttons, the tag, place and photo shortcuts, and the top bar. The
			// album and camera shortcuts force add mode and need fewer than 10 grid entries.
			switch (v.getId()) {
			case R.id.fromphotos:
				dismiss(mCheckPicWindow);
                if(isReplace){
                   selectAvatarFromAlbumToReplace();
                }else{
                   selectAvatarFromAlbum();
                }
				break;
			case R.id.fromcamera:
				dismiss(mCheckPicWindow);
				// Camera adds are blocked once the grid is full, while replacements are always
				// allowed because they do not grow the list.
				if(isReplace||datas.size()<MaxUriListSize){
					selectAvatarFromCamera();
				}
			    break;
			case R.id.cancelbtn:
				dismiss(mCheckPicWindow);
				break;
			case R.id.tagList:
			case R.id.add_btn:
				intent =new Intent(mContext,AddTagsActivity.class);
				intent.putExtra("card", card);
				intent.putExtra("tagNames", tagsArray);
				// Request code 6 is the one `onActivityResult` reads back as the tag list.
				startActivityForResult(intent, 6);
				break;
			case R.id.none_lbs_address:/********返回地址********/
				 intent =new Intent(mContext,CreaterMapGeoCoderActivity.class);
				 startActivityForResult(intent, Constants.RC_SELECT_FROM_BAIDUMAP);
				 break;
			case R.id.from_alumb:
				 if(datas.size()<10){
					isReplace =false;
					selectAvatarFromAlbum();
				 }
				 break;
			case R.id.from_camarer:
			 	 if(datas.size()<10){
				    isReplace =false;
				    selectAvatarFromCamera();
				 }
				 break;
			case R.id.left_btn:/****返回键*******/
				MyApplication.getInstance().showConfirmAlertDialog(mContext,
						"信息未保存，要放弃本次编辑吗？",new InterfaceConstants.ConfirListener() {
					
					@Override
					public void confirm(boolean isConfirm) {
						if(isConfirm){
							finish();
						}
					}
				});
				 break;
			case R.id.right_btn:/********保存事件*************/
			    savePicsFiles();	
			    break;
			case R.id.delete:
				dismiss(mCheckPicWindow);
				
				// Removes the photo the popup was opened for. Only replace mode shows this button,
				// so the index is a user photo.
				datas.remove(currentPosition);
				paddingDataToGridView();
				break;
			default:
				break;
			}
		}
}
