/*
 * Shows and edits a user's profile page: a grid of album photos that ends in an add tile, and a
 * list of profile fields from the server. On create, fetchUserAlbum posts to Constants.BASEURL,
 * and its parsed response always chains into fetchPersonalityInfo, whose result feeds initMainUI
 * and then processUserInfomation to build the field rows. Tapping a tile opens a bottom popup
 * whose camera or album choice comes back through onActivityResult, which uploads a new picture or
 * replaces the tapped one. The fields isReplace and currentPosition, set by the grid click, tell
 * those later callbacks which tile and which action to use, and each server-driven change to datas
 * is followed by notifyDataSetChanged and processGridViewHeight.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Photo_Album_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.bean.Photos;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.CameraUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.HttpUtil.ResponseDataListener;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TimeUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.wheelview.SoftInfoDateDialog;
import org.json.JSONObject;

/**
 * 我的信息
 */

public class MyInfomationActivity extends BaseActivity implements OnClickListener{
	/**
	 * Marker stored in the imageURL of the trailing placeholder tile; the grid click compares
	 * against it to tell the add tile from a real photo.
	 */
	public static final String JIA = "jia";
	private GridView gridView;
	/**
	 * Pixel size of one grid cell, set in initUI before the adapter is built and reused by
	 * processGridViewHeight for the row height.
	 */
	private int itemHeight;
	private Photo_Album_Adapter mTemplate_Dynamic_Adapter;
	/**
	 * Album entries in grid order. The JIA placeholder from initData stays last because fetched
	 * photos are inserted at index 0 and uploads at size() - 1.
	 */
	ArrayList<Photo> datas = new ArrayList<Photo>();
	/**
	 * Column count used both for the cell width and for the row count.
	 */
	private int mNumColumn = 4;
	private Context mContext;
	private String nickname;
	private View mPopuRootView;
	private PopupWindow mCheckPicWindow;
	/**
	 * Set by the grid click: false for the add tile, true for a real photo. It decides whether the
	 * delete button shows and whether a picked image replaces or is appended.
	 */
	protected boolean isReplace = false;
	/**
	 * Index of the tapped tile, read later by onActivityResult, replacePicAction, deletePicAction
	 * and the delete click after the picker or popup returns.
	 */
	protected int currentPosition = 0;
	/**
	 * Path of the compressed copy written by processFile; onActivityResult reads it only after
	 * processFile returns true.
	 */
	private String path;
	private LinearLayout top_topbar_containerLinearLayout;

	private View mCheckGenderPopuRootView;
	private PopupWindow mCheckGenderPopupWindow;
	/**
	 * Created on the first birthday tap and reused on later taps.
	 */
	protected SoftInfoDateDialog mBirthdayDateDialog;

	public ArrayList<Photo> getDataList() {
		return datas;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infomation);
		// Uses the nickname extra when the caller passed one, otherwise the cached current user's
		// nickname; it is sent with fetchPersonalityInfo.
		this.nickname = getIntent().getStringExtra("nickname")==null? NormalUtil.getCurrentUser().getNickname():getIntent().getStringExtra("nickname");
		mContext = this;
		initTopUI();
		// initData must run before initUI, because the adapter is built over datas and the
		// placeholder must already be in it.
		initData();
		initUI();

		// Starts the request chain; the profile fields are fetched only after the album response
		// has been parsed.
		fetchUserAlbum();
	}
	
	public void initData() {
		Photo jia = new Photo();
		jia.imageURL = JIA;
		datas.add(jia);
	}

	private void initUI() {
		// Cell size is the screen width less 54 scaled units of margin, split over the columns.
		// With a width of 1080 and a scale of 3 this gives (1080 - 162) / 4 = 229.
		itemHeight = (int) (((MyApplication.getInstance().getScreenWidth() - 54 * MyApplication
				.getInstance().getScale()) / mNumColumn));
		
		gridView = (GridView) findViewById(R.id.grid);
		paddingDataToGridView();
		// A transparent selector hides the default pressed highlight on the cells.
		gridView.setSelector(new ColorDrawable(0x00000000));
		gridView.setOnItemClickListener(onItemClickListener);
	}
	
	public void paddingDataToGridView(){
		// getTemplateDynamicAdapter returns the same adapter on every call, so this rebinds the
		// one adapter over datas.
		gridView.setAdapter(getTemplateDynamicAdapter());
		processGridViewHeight();
	}
	
	/**
	 * Built on first use; itemHeight must already be computed, which initUI does before calling
	 * paddingDataToGridView.
	 */
	private Photo_Album_Adapter getTemplateDynamicAdapter(){
		if(mTemplate_Dynamic_Adapter==null){
			mTemplate_Dynamic_Adapter = new Photo_Album_Adapter(this, datas, R.layout.photo_alum_item_channel,itemHeight);
		}
		return mTemplate_Dynamic_Adapter;
	}

	/**
	 * Sets the grid height to fit every row, so all cells are laid out at once.
	 */
	public void processGridViewHeight(){
		ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
		  // Row count is the ceiling of size / columns. With 5 items and 4 columns, 5 % 4 is 1, so
		  // 5 / 4 + 1 = 2 rows; with 8 items it is exactly 2.
		  int line = datas.size() % mNumColumn == 0? datas.size() / mNumColumn : datas.size() / mNumColumn + 1;
		  // Each row takes a cell plus 8 scaled units of spacing. With itemHeight 229, scale 3 and
		  // 2 rows: (229 + 24) * 2 = 506.
		  layoutParams.height = (int)((itemHeight +8 * MyApplication
					.getInstance().getScale())* line);
		  gridView.setLayoutParams(layoutParams);
	}

	/**
	 * Records which tile was tapped and in which mode before opening the picture popup.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Ignores positions past the end of datas.
			if (datas != null && datas.size() > position) {
				currentPosition = position;
				Photo mPhoto = datas.get(position);
				// Both branches open the same popup; only isReplace differs, and it shapes the
				// popup and the later upload.
				if (mPhoto != null && JIA.equals(mPhoto.getImageURL())) {
					isReplace = false;
					showCheckPicPopMenu();
				} else {
					isReplace = true;
					showCheckPicPopMenu();
				}
			}
		}
	};

	/**
	 * Loads the user's album into the grid, then always hands off to fetchPersonalityInfo once the
	 * response is parsed.
	 */
	public void fetchUserAlbum(){
		// The dialog is hidden in both the failure callback and the response callback.
		getLoadingDialog().showDialog((Activity) this, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "fetchUserAlbum");
		params.put("token", NormalUtil.getAccessToken());
		// Sends the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getLoadingDialog().hideDialog((Activity) mContext);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {

									@Override
									public void response(boolean isSuccess,
											JSONObject data) {
										getLoadingDialog().hideDialog((Activity) mContext);
										if (isSuccess) {
											Photos photos = (Photos) NormalUtil.getBody(data,Photos.class);
											if(photos!=null&&photos.abum!=null){
												// Fetched photos go in front of the existing
												// entries, so the placeholder stays last.
												getDataList().addAll(0,photos.abum);
												getTemplateDynamicAdapter().notifyDataSetChanged();
												processGridViewHeight();
											}
										} 
										// Runs whether or not the album call succeeded, but not
										// after an HTTP failure, which ends in onFailure.
										fetchPersonalityInfo();
									}
								});
					}
				});
	}

	/**
	 * Fetches the profile fields for nickname; unlike the album call it shows no loading dialog.
	 */
	public void fetchPersonalityInfo(){
		RequestParams params = new RequestParams();
		params.put("method", "fetchPersonalityInfo");
		params.put("nickname", nickname);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {

									@Override
									public void response(boolean isSuccess,
											JSONObject data) {
										if (isSuccess) {
											MyUser myUser =(MyUser) NormalUtil.getBody(data,MyUser.class);
											if(myUser!=null)
											{
												// Only the phone number is copied into the cached
												// current user; the other fields are shown from
												// myUser but not cached here.
												MyUser user = NormalUtil.getCurrentUser();
												user.tel = myUser.tel;
												new CacheUserInfo().setUser(user);
											// Rows are built from the server copy, not from the
											// cached user.
											initMainUI(myUser);
											}
										} 
									}
								});
					}
				});
	}

	/**
	 * Uploads a new album picture; on success the new entry is inserted just before the
	 * placeholder tile.
	 */
	private void postUserAlbum(final File file){
		getLoadingDialog().showDialog((Activity) this, "请稍候...", true);
		RequestParams params = new RequestParams();
		try {
			params.put("method", "postUserAlbum");
			// Adding a File makes the request a multipart upload, and it throws
			// FileNotFoundException when the file is missing, which the catch below handles.
			params.put("image", file);
			params.put("token", NormalUtil.getAccessToken());
		} catch (FileNotFoundException e1) {
			// A missing file ends here with a toast.
			e1.printStackTrace();
			getLoadingDialog().hideDialog((Activity) mContext);
			NormalUtil.showToast(mContext, "图片不存在");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getLoadingDialog().hideDialog((Activity) mContext);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {

									@Override
									public void response(boolean isSuccess,
														 JSONObject data) {
										getLoadingDialog().hideDialog((Activity) mContext);
										if (isSuccess) {
											Photo photo = (Photo) NormalUtil.getBody(data, Photo.class);
											// The tile shows the local file rather than any URL in
											// the response.
											photo.imageURL = Uri.fromFile(file).toString();
											// Inserts before the placeholder. For datas [A, B,
											// jia], size 3, the new photo goes to index 2, giving
											// [A, B, new, jia].
											getDataList().add(getDataList().size()-1,photo);
											getTemplateDynamicAdapter().notifyDataSetChanged();
											processGridViewHeight();
										}
									}
								});
					}
				});
	}

	/**
	 * Replaces the picture with id mImageId by file on the server and, on success, points the
	 * tapped entry at the local file.
	 */
	private void replacePicAction(String mImageId,final File file){
		getLoadingDialog().showDialog((Activity) this, "请稍候...", true);
		RequestParams params = new RequestParams();
		try {
			params.put("method", "replacePicAction");
			// The id comes from the entry at currentPosition, picked in onActivityResult.
			params.put("imageID", mImageId);
			params.put("image", file);
			params.put("token", NormalUtil.getAccessToken());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			getLoadingDialog().hideDialog((Activity) mContext);
			NormalUtil.showToast(mContext, "图片不存在");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getLoadingDialog().hideDialog((Activity) mContext);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {

									@Override
									public void response(boolean isSuccess,
														 JSONObject data) {
										getLoadingDialog().hideDialog((Activity) mContext);
										if (isSuccess) {
											Photo photo = (Photo) NormalUtil.getBody(data, Photo.class);
											// The entry at currentPosition gets the local file
											// URI. The first album picture is the avatar, so only
											// replacing it changes the cached user's avatar.
											Photo p = getDataList().get(currentPosition);
											p.imageURL = Uri.fromFile(file).toString();
											if (currentPosition == 0) {
												MyUser user = NormalUtil.getCurrentUser();
												user.userAvatar = p.imageURL;
												new CacheUserInfo().setUser(user);
											}
											getTemplateDynamicAdapter().notifyDataSetChanged();
											processGridViewHeight();
										}
									}
								});
					}
				});
	}

	/**
	 * Deletes one album picture on the server; the tile is removed only after the server confirms.
	 */
	private void deletePicAction(String imageID){
		getLoadingDialog().showDialog((Activity) this, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "deletePicAction");
		params.put("imageID", imageID);
		params.put("token", NormalUtil.getAccessToken());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getLoadingDialog().hideDialog((Activity) mContext);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {

									@Override
									public void response(boolean isSuccess,
														 JSONObject data) {
										getLoadingDialog().hideDialog((Activity) mContext);
										if (isSuccess) {
											// 删除图片后接口返回的avatarURL作为用户的新头像
											MyUser user = (MyUser) NormalUtil.getBody(data,MyUser.class);
											MyUser user2 = NormalUtil.getCurrentUser();
											user2.userAvatar = user.avatarURL;
											new CacheUserInfo().setUser(user2);
											// Removes by the tapped index. For [A, B, jia] with B
											// tapped at 1, the grid becomes [A, jia].
											getDataList().remove(currentPosition);
											getTemplateDynamicAdapter().notifyDataSetChanged();
											processGridViewHeight();
										}
									}
								});
					}
				});
	}

	/**
	 * Makes a smaller copy of a camera picture: a bounds-only decode reads its size, a sample size
	 * is chosen from it, the image is decoded through ImageUtil.loadExifBitmap and saved under a
	 * new name. Returns false, with a toast, when the file is missing or any step throws.
	 */
	private boolean processFile(File file) {
		if (file != null&&file.exists()) {
			try {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				InputStream boundsStream = getContentResolver()
						.openInputStream(Uri.fromFile(file));
				try {
					// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
					// pixels are loaded.
					BitmapFactory.decodeStream(boundsStream, null, op);// 这里可以得到原图的大小
				} finally {
					// Closing in finally releases the stream even when the decode throws.
					boundsStream.close();
				}
				// Each ratio is the image size over the screen size, rounded up. A 4000x3000 image
				// on a 1080x1920 screen gives ceil(3.70) = 4 and ceil(1.56) = 2.
				int wRatio = (int) Math.ceil((float) op.outWidth
						/ MyApplication.getInstance().getScreenWidth());
				int hRatio = (int) Math.ceil((float) op.outHeight
						/ MyApplication.getInstance().getScreenHeight());
				// 判断缩放的比例
				op.inSampleSize = 1;
				// The image is shrunk only when both sides exceed the screen, using the larger
				// ratio; the 4000x3000 example gets inSampleSize 4. If only one side is larger,
				// the sample size stays 1.
				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false;// 按采样比例解码真实图片
				Bitmap pic = ImageUtil.loadExifBitmap(file.getPath(), op, true);
				// A timestamped name gives each processed picture its own file. path is set before
				// saving, so onActivityResult must check the return value first, as it does.
				path = FileUtils.getSDApplicationNormalPicDir()
						+ System.currentTimeMillis()+ ".jpg";
				return FileUtils.saveBitmapToFile(pic, path, 0.85f);

			} catch (Exception exception) {
				Log.e(ProjectConfig.tag, "processFile failed", exception);
				NormalUtil.showToast(mContext, "图片处理失败");
				return false;
			}
		} else {
			NormalUtil.showToast(mContext, "图片不存在");
			return false;
		}
	}
	
	private void selectAvatarFromAlbum()
	{
		// Request code 1 routes the picked image to the album branch of onActivityResult.
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, 1);
	}
	
	private void selectAvatarFromCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to a fixed file from FileUtils, and the request code 2 branch reads
		// that same file back.
		Uri  imageUri = Uri.fromFile(FileUtils.getSDApplicationCameraPicFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Opens the bottom sheet for adding, replacing or deleting a picture; its buttons report to
	 * this activity's onClick.
	 */
	private void showCheckPicPopMenu() {
		// A new root view is inflated on each open, while the window is reused until dismiss
		// clears mCheckPicWindow.
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_select_photos_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		// A tap on the backdrop outside the buttons closes the popup.
		mPopuRootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss(mCheckPicWindow);
			}
		});

		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));

		Button tip_label = (Button) mPopuRootView.findViewById(R.id.tip_label);
		Button delete = (Button) mPopuRootView.findViewById(R.id.delete);
		View delete_line = mPopuRootView.findViewById(R.id.delete_line);

		// The delete row shows only for real photos, so a delete never targets the placeholder.
		if (isReplace) {
			delete_line.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
			tip_label.setText("替换或删除图片");
		} else {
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
		fromphotos.setText("相册");
		fromphotos.setOnClickListener(this);
		Button cancelbtn = (Button) mPopuRootView
				.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);


		if (mCheckPicWindow == null) {
			mCheckPicWindow = new PopupWindow(mContext);
			mCheckPicWindow.setWidth(LayoutParams.MATCH_PARENT);
			mCheckPicWindow.setHeight(LayoutParams.MATCH_PARENT);
			mCheckPicWindow
					.setBackgroundDrawable(new ColorDrawable(0xB0000000));
			// With the window not focusable, the back key still reaches onKeyDown, which closes
			// this popup.
			mCheckPicWindow.setFocusable(false);
			mCheckPicWindow.setOutsideTouchable(true);
		}
		mCheckPicWindow.setContentView(mPopuRootView);
		show(mCheckPicWindow);
	}

	/**
	 * Plays the slide-out animation on mPopuRootView, then closes mCheckPicWindow and clears it;
	 * the argument is only null-checked and the window closed is always the field.
	 */
	private void dismiss(final PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_out));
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
							// Posting defers the dismissal until after the animation callback
							// returns; clearing the field makes the next open build a fresh
							// window.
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
	 * Builds eleven rows in a fixed order. processUserInfomation uses each index as the view id,
	 * and its click switch maps indexes 2 to 9 to editors, so reordering rows changes what each
	 * tap edits.
	 */
	public void initMainUI(MyUser myUser){

		List<String> infomation = new ArrayList<String>();
		
		// Each row is a black label, a spacer string resource and the value, or the 未填写
		// placeholder when the value is empty; Html.fromHtml parses the markup later.
		String nickName = "<font color='#000000' >昵称</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.nickname).equals("")?"未填写":NormalUtil.processStr(myUser.getNickname()));
		infomation.add(nickName);
		String place = "<font color='#000000' >所在地</font>"+getResources().getString(R.string.sixty_space_icon)+(NormalUtil.processStr(myUser.place).equals("")?"未填写":NormalUtil.processStr(myUser.place));
		infomation.add(place);
		String zhiye = "<font color='#000000' >职业</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.job).equals("")?"未填写":NormalUtil.processStr(myUser.job));
		infomation.add(zhiye);
		String gongsi = "<font color='#000000' >公司</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.company).equals("")?"未填写":NormalUtil.processStr(myUser.company));
		infomation.add(gongsi);
		String xuexiao = "<font color='#000000' >学校</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.school).equals("")?"未填写":NormalUtil.processStr(myUser.school));
		infomation.add(xuexiao);		
		String jiaxiang = "<font color='#000000' >家乡</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.homeTown).equals("")?"未填写":NormalUtil.processStr(myUser.homeTown));
		infomation.add(jiaxiang);
		String xingbie = "<font color='#000000' >性别</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.gender).equals("")?"未填写":NormalUtil.processStr(myUser.gender));
		infomation.add(xingbie);
		String shengri = "<font color='#000000' >生日</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.birthday).equals("")?"未填写":NormalUtil.processStr(myUser.birthday));
		infomation.add(shengri);
		
		// This label uses a different spacer resource from its neighbours.
		String zhuanye = "<font color='#000000' >个性签名</font>"+getResources().getString(R.string.twelve_space_icon)+(NormalUtil.processStr(myUser.personalityNote).equals("")?"未填写":NormalUtil.processStr(myUser.personalityNote));
		infomation.add(zhuanye);
		String youxiang = "<font color='#000000' >邮箱</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.email).equals("")?"未填写":NormalUtil.processStr(myUser.email));
		infomation.add(youxiang);
		String phone = "<font color='#000000' >手机</font>"+getResources().getString(R.string.twenty_space_icon)+(NormalUtil.processStr(myUser.tel).equals("")?"未填写":NormalUtil.processStr(myUser.tel));
		infomation.add(phone);
		
		processUserInfomation(infomation);
	}
	
	
	/**
	 * Replaces the contents of the infos container with one clickable row per string, adding
	 * dividers and edit arrows by index.
	 */
	private void processUserInfomation(List<String> infos){
		LinearLayout parent = (LinearLayout) this.findViewById(R.id.infos);
		// Clears earlier rows so each rebuild after an edit leaves no duplicates.
		parent.removeAllViews();
		
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				String title;
				// Ids are the row indexes set by setId(i). Rows 0, 1 and 10 do nothing; the text
				// fields open UserEditPersonalInfoActivity with a title and request code 6, which
				// onActivityResult answers with a rebuild.
				switch (v.getId()) {
				case 2:
					title = "职业";
					 intent = new Intent(mContext, UserEditPersonalInfoActivity.class);
					intent.putExtra("title", title);
					startActivityForResult(intent, 6);
					break;
				case 3:
					title = "公司";
					 intent = new Intent(mContext, UserEditPersonalInfoActivity.class);
					intent.putExtra("title", title);
					startActivityForResult(intent, 6);
					break;
				case 4:
					title = "学校";
					 intent = new Intent(mContext, UserEditPersonalInfoActivity.class);
					intent.putExtra("title", title);
					startActivityForResult(intent, 6);
					break;
				case 5:
					title = "家乡";
					 intent = new Intent(mContext, UserEditPersonalInfoActivity.class);
					intent.putExtra("title", title);
					startActivityForResult(intent, 6);
					break;
				case 6:
					showCheckGenderPopMenu();
				
					break;
				case 7:
					// The dialog is bound to the TextView from the first tap. On dismiss it reads
					// that view's text, passes it through TimeUtil with the patterns yyyy-MM-dd
					// and then yyyy年MM月dd日, and sends the result as birthday; the rows are rebuilt
					// at once and again when the request succeeds.
					if(mBirthdayDateDialog==null)
					{
						mBirthdayDateDialog = new SoftInfoDateDialog(mContext, (TextView)v);
						mBirthdayDateDialog.setOnDismissListener(new OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialog) {
								modifyInfoAction("birthday", TimeUtil.convertDateTime(TimeUtil.StringToDate(((TextView)v).getText().toString().trim(), "yyyy-MM-dd")+"", "yyyy年MM月dd日"));
								initMainUI(NormalUtil
										.getCurrentUser());
							}});
					}
					mBirthdayDateDialog.show();
				
					break;
				case 8:
					title = "个性签名";
					 intent = new Intent(mContext, UserEditPersonalInfoActivity.class);
					intent.putExtra("title", title);
					startActivityForResult(intent, 6);
					break;
				case 9:
					title = "邮箱";
					 intent = new Intent(mContext, UserEditPersonalInfoActivity.class);
					intent.putExtra("title", title);
					startActivityForResult(intent, 6);
					break;
				default:
					break;
				}
			}
		};
		int padding = (int) (15 * MyApplication
				.getInstance().getScale());
		for(int i = 0; i < infos.size(); i++){
			String info = infos.get(i);
			TextView textView = new TextView(mContext);	
			// Rows holding the placeholder are grey; a filled last row (the phone) is blue and the
			// other filled rows are dark grey.
			if(NormalUtil.processStr(info).contains("未填写"))
			{
				textView.setTextColor(getResources().getColor(R.color.gray));
			}
			else
			{
				if(i  == infos.size() - 1)
				{
					textView.setTextColor(getResources().getColor(R.color.blue));
				}
				else
				{
					textView.setTextColor(getResources().getColor(R.color.text_content_dark_gray));
				}
			}
			// The index becomes the id that the shared listener switches on.
			textView.setId(i);
			textView.setOnClickListener(onClickListener);
			textView.setClickable(true);
			textView.setBackgroundResource(R.drawable.white_squar_nostroke_background);
			textView.setPadding(padding, 0, padding, 0);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.general_control_hight)));
			textView.setText(Html.fromHtml(NormalUtil.processStr(info)));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// Arrows go on rows 2 to 9, the same rows the listener makes editable.
			if(i > 1 && i != infos.size() - 1){
				Drawable drawable= getResources().getDrawable(R.drawable.icon_right_arrow);
				int widthRight = (int) (8 * MyApplication
						.getInstance().getScale());
				int heightRight = (int) (13 * MyApplication
						.getInstance().getScale());
				drawable.setBounds(0,0,widthRight, heightRight);
				textView.setCompoundDrawables(null, null, drawable, null);
			}
			parent.addView(textView);
			// A divider follows every row except the last.
			if(i != infos.size() - 1){
				View line = new View(mContext);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.general_line_hight));
				line.setLayoutParams(layoutParams);
				line.setBackgroundColor(getResources().getColor(R.color.border));
				parent.addView(line);
			}
		}
	}

	public void initTopUI(){
		// theme_style picks which top bar layout is used: 803 and 802 pick their own variants,
		// anything else the default bar.
		if(MyApplication.getInstance().theme_style==803)
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "我的信息", true, false);
		else if(MyApplication.getInstance().theme_style==802)
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "我的信息", true, false);
		else
		TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "我的信息", true, false);
		// Wires the back button of the first visible bar only; hidden bars are skipped and the
		// loop stops after one.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout main_top_layout = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (main_top_layout.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout topbar_Left_Btn = (RelativeLayout) main_top_layout
					.getChildAt(0);
			View topbar_Right_Btn = main_top_layout
					.getChildAt(1);

			TopViewUtil.processingGrandson(main_top_layout, topbar_Left_Btn,
					topbar_Right_Btn, "back_btn", "none_btn");
			// The click is handled by this activity's onClick.
			topbar_Left_Btn.setOnClickListener(this);
			break;
		}
	}

	/**
	 * Looked up once and cached; it is also the anchor view for show().
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) this
					.findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	
	/**
	 * Opens the gender choice sheet; male, female and cancel report to this activity's onClick.
	 */
	private void showCheckGenderPopMenu() {
		// Hides the soft keyboard before the sheet slides in.
		SoftKeyboard.hide(MyInfomationActivity.this);
		mCheckGenderPopuRootView = View.inflate(mContext, R.layout.checked_gender_popup, null);
		mCheckGenderPopuRootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissCheckGenderPopupWindow();
			}
		});
		mCheckGenderPopuRootView.setFocusable(true);
		mCheckGenderPopuRootView.setFocusableInTouchMode(true);

		mCheckGenderPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

		Button male = (Button) mCheckGenderPopuRootView
				.findViewById(R.id.male);
		male.setOnClickListener(this);
		Button female = (Button) mCheckGenderPopuRootView
				.findViewById(R.id.female);
		female.setOnClickListener(this);

		Button cancelbtn = (Button) mCheckGenderPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		// Same reuse rule as the picture popup: built only while the field is null, and cleared on
		// dismiss.
		if (mCheckGenderPopupWindow == null) {
			mCheckGenderPopupWindow = new PopupWindow(mContext);
			mCheckGenderPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mCheckGenderPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mCheckGenderPopupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
			mCheckGenderPopupWindow.setFocusable(false);
			mCheckGenderPopupWindow.setOutsideTouchable(true);
		}
		mCheckGenderPopupWindow.setContentView(mCheckGenderPopuRootView);
		show(mCheckGenderPopupWindow);
	}

	/**
	 * Same animate-then-close sequence as dismiss, applied to the gender popup.
	 */
	private void dismissCheckGenderPopupWindow() {
		if (mCheckGenderPopupWindow != null) {
			mCheckGenderPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out));
			mCheckGenderPopuRootView.getAnimation()
					.setAnimationListener(new Animation.AnimationListener() {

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
									if (mCheckGenderPopupWindow != null) {
										mCheckGenderPopupWindow.dismiss();
										mCheckGenderPopupWindow = null;
									}
								}
							});
						}
					});
		}
	}
	
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			// The anchor view only supplies the window token; the full-size window is placed at
			// the bottom.
			mUserPopupWindow.showAtLocation(getTopBarCntainerLinearLayout(), Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}
	
	/**
	 * Saves one profile field on the server. On success only gender and birthday are written into
	 * the cached user; any other modifyType still rebuilds the rows from the unchanged cached
	 * user.
	 */
	public void modifyInfoAction(final String modifyType,final String value){
		getLoadingDialog().showDialog((Activity) mContext, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "modifyInfoAction");
		params.put("modifyType", modifyType);
		params.put("value", value);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		Log.i(ProjectConfig.tag, "modifyInfoAction " + modifyType);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getLoadingDialog().hideDialog((Activity) mContext);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {

									@Override
									public void response(boolean isSuccess,
											JSONObject data) {
										getLoadingDialog()
												.hideDialog(
														(Activity) mContext);
										if (isSuccess) {
											NormalUtil
													.showToast(mContext,
															"修改成功");
											MyUser myUser = NormalUtil
													.getCurrentUser();
											if (modifyType.equals("gender"))
											{
												myUser.gender = value;
											}
											else if (modifyType
													.equals("birthday"))
											{
												myUser.birthday = value;
											}

											new CacheUserInfo()
													.setUser(myUser);
											initMainUI(myUser);
										}

									}
								});
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the picture popup when it is showing; otherwise it returns RESULT_OK and
		// finishes. Returning true consumes the key in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCheckPicWindow != null && mCheckPicWindow.isShowing()) {
				dismiss(mCheckPicWindow);
			} else {
				backPreView();
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private void backPreView() {
		Intent data = new Intent();
		// Reports RESULT_OK with an empty intent to the screen that started this one.
		setResult(RESULT_OK, data);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled picker leaves the grid and state
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if(data!=null)
				{
					// Album branch: the picked image is turned into a file path and uploaded as it
					// is, without processFile. isReplace chooses between replacing the tapped
					// entry and appending.
					Uri mUri = CameraUtil.cameraPicsProcesser(data,mContext,false);
					if(mUri!=null)
					{
						String picPath = FileUtils.uri2Path(mUri, mContext);
						File file = new File(picPath);
						if (isReplace) {
							replacePicAction(getDataList().get(currentPosition).imageID, file);
						} else {
							postUserAlbum(file);
						}
					}
				}
			}
			else if(requestCode == 2)
			{
				// Camera branch: the return value is ignored and the fixed camera file is read
				// back, shrunk by processFile, and the copy at path is uploaded.
				CameraUtil.cameraPicsProcesser(data,mContext,false);
				File file = FileUtils.getSDApplicationCameraPicFile();
				if(file.exists() && file.isFile())
				{
					if(processFile(file)){
						// Uploads only when processFile succeeded and left a non-empty path.
						if (!"".equals(NormalUtil.processStr(path)))
						{
							if (isReplace) {
								replacePicAction(getDataList().get(currentPosition).imageID, new File(path));
							} else {
								postUserAlbum(new File(path));
							}
						}
					}
				}
			} else if (requestCode == 6) {
					// Request code 6 comes from the text field editor; the rows are rebuilt from
					// the cached user.
					initMainUI(NormalUtil
							.getCurrentUser());
			}
		}
		// Passes every result on to the base class, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromphotos:
			dismiss(mCheckPicWindow);
			selectAvatarFromAlbum();
			break;
		case R.id.fromcamera:
			dismiss(mCheckPicWindow);
			selectAvatarFromCamera();
			break;
		// Both popups share the cancelbtn id, so both are closed; each close does nothing when its
		// window is already null.
		case R.id.cancelbtn:
			dismiss(mCheckPicWindow);
			dismissCheckGenderPopupWindow();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.male:
			dismissCheckGenderPopupWindow();

			// The gender value sent is the button's character, which modifyInfoAction also stores
			// in the cached user.
			modifyInfoAction("gender", "男");

			break;
		case R.id.female:
			dismissCheckGenderPopupWindow();

			modifyInfoAction("gender", "女");

			break;
		case R.id.delete:
			// Deletes the entry at the tapped index; the popup only offers delete for real photos.
			deletePicAction(datas.get(currentPosition).imageID);
			dismiss(mCheckPicWindow);

		default:
			break;
		}
	}
}
