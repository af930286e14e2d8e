/*
 * Collects a new user's avatar, nickname, password, gender and birthday, plus a single location
 * fix, and writes each into the cached current user before starting RegisterCheckCardsActivity.
 * Taps on the avatar and the gender field open bottom popups whose buttons all route back to the
 * shared onClick switch. Avatar picks return through onActivityResult, with request code 1 for the
 * album and 2 for the camera. Camera shots first pass through processFile, which downsamples them
 * into a timestamped file and leaves its path in the path field. Every change is saved with
 * CacheUserInfo.setUser on the user returned by NormalUtil.getCurrentUser.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.InputStream;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.CameraUtil;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.InterfaceConstants;
import org.elroren.tcards.app.util.MediaUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.LineEditText;
import org.elroren.tcards.app.widget.wheelview.SoftInfoDateDialog;

public class RegisterPersonalInfomationActivity extends BaseActivity implements
		OnClickListener {
	private LineEditText gender;
	private View mCheckGenderPopuRootView;
	/**
	 * Built lazily on first show and set back to null once the animated dismissal finishes, so the
	 * next show builds a fresh window.
	 */
	private PopupWindow mCheckGenderPopupWindow;
	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	private LineEditText nickname;
	private LineEditText password;
	private LineEditText birthday;
	private View mCheckPicPopuRootView;
	private PopupWindow mCheckPicWindow;
	/**
	 * Target path of the last downsampled camera shot. processFile sets it and onActivityResult
	 * reads it.
	 */
	private String path;
	private ImageView head;
	/**
	 * Stopped after the first located fix, or in onDestroy if no fix arrived.
	 */
	private LocationClient client;

	/**
	 * Checks run in a fixed order: avatar, nickname, password, gender, birthday. The first empty
	 * one shows a toast and stops. Each field is copied into user before the next check, but
	 * setUser and the next screen are reached only when all five are filled.
	 */
	private OnClickListener loginBtnOnCLickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MyUser user = NormalUtil.getCurrentUser();
			if ("".equals(NormalUtil.processStr(user.userAvatar))) {
				NormalUtil.showToast(mContext, "还未上传头像哦~");
			} else {
				// A remote avatar is replaced by a local copy: the head view's current pixels are
				// captured and saved at quality 0.85 to the fixed avatar file, and userAvatar
				// becomes that file's URI.
				if (NormalUtil.processStr(user.userAvatar).contains(
						ProjectConfig.HTTP_TAG)) {
					FileUtils.saveBitmapToFile(MediaUtil.screenshot(head),
							FileUtils.getSDApplicationAvatarPicFile()
									.getPath(), 0.85f);
					user.userAvatar = Uri.fromFile(
							FileUtils.getSDApplicationAvatarPicFile())
							+ "";
				}
				if ("".equals(NormalUtil.processStr(nickname.getText()
						.toString()))) {
					NormalUtil.showToast(mContext, "资料还未完善哦~");
				} else {
					user.nickname = NormalUtil.processStr(nickname.getText()
							.toString());
					if ("".equals(NormalUtil.processStr(password.getText()
							.toString()))) {
						NormalUtil.showToast(mContext, "资料还未完善哦~");
					} else {
						user.password = NormalUtil.processStr(password.getText()
								.toString());
						if ("".equals(NormalUtil.processStr(gender.getText()
								.toString()))) {
							NormalUtil.showToast(mContext, "资料还未完善哦~");
						} else {
							user.gender = NormalUtil.processStr(gender.getText()
									.toString());
							if ("".equals(NormalUtil.processStr(birthday
									.getText().toString()))) {
								NormalUtil.showToast(mContext, "资料还未完善哦~");
							} else {
								user.birthday = NormalUtil.processStr(birthday
										.getText().toString());
								new CacheUserInfo().setUser(user);
								// 下个页面
								startActivity(new Intent(mContext,
										RegisterCheckCardsActivity.class));
							}
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_fillin_personal_infomation);
		initTopUI();
		initMainUI();
		// 定位
		client = new LocationClient(mContext);
		// The options request GPS, address data (needed for getCity below) and a 5000 ms scan
		// span, so requests keep repeating until the listener stops the client.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setPriority(1);
		option.disableCache(false);
		option.setCoorType("gcj02");
		option.setScanSpan(5000);
		option.setAddrType("all");
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation poiLocation) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null or failed location is ignored and scanning continues. The first real fix
				// writes latitude, longitude and city into the cached user.
				if (location != null && NormalUtil.isLocated(location)) {
					// Stopping on the first fix ends the periodic scanning set by the scan span.
					client.stop();
					MyUser user = NormalUtil.getCurrentUser();
					user.latitude = location.getLatitude() + "";
					user.longitude = location.getLongitude() + "";
					user.place = location.getCity();
					new CacheUserInfo().setUser(user);
				}
			}
		});
		client.start();
	}

	/**
	 * Binds the form views, prefills the nickname and any existing avatar from the cached user,
	 * and wires the click handlers. Gender and birthday open a popup and a date dialog when
	 * tapped.
	 */
	private void initMainUI() {
		Button finishBtn = (Button) findViewById(R.id.login_btn);
		gender = (LineEditText) findViewById(R.id.gender);
		birthday = (LineEditText) findViewById(R.id.birthday);
		nickname = (LineEditText) findViewById(R.id.nickname);
		nickname.setText(NormalUtil.processStr(NormalUtil.getCurrentUser().nickname));
		password = (LineEditText) findViewById(R.id.password);
		head = (ImageView) findViewById(R.id.head_image);
		if (!"".equals(NormalUtil.processStr(NormalUtil.getCurrentUser()
				.userAvatar))) {
			// Width and height tags of 90 times the app scale are set before loading, the same box
			// used again in onActivityResult.
			head.setTag(R.id.width,
					90 * MyApplication.getInstance().getScale());
			head.setTag(R.id.height,
					90 * MyApplication.getInstance().getScale());
			ImageUtil.setItemRoundImageView(
					head,
					NormalUtil.processStr(NormalUtil.getCurrentUser()
							.userAvatar), 0, ImageScaleType.EXACTLY, 20,
					false);
		}
		head.setOnClickListener(this);
		finishBtn.setOnClickListener(loginBtnOnCLickListener);
		gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCheckGenderPopMenu();
			}
		});
		birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date dialog is created once, bound to the birthday field, and reused on
				// later taps.
				if (null == mBirthdayDateDialog) {
					mBirthdayDateDialog = new SoftInfoDateDialog(mContext,
							birthday);
				}
				mBirthdayDateDialog.show();
			}
		});
	}

	protected SoftInfoDateDialog mBirthdayDateDialog;

	/**
	 * 选择头像提示
	 */
	private void showCheckPicPopMenu() {
		// A new root view is inflated on each show, while the window itself is reused if it still
		// exists. The root's own click listener dismisses the popup when the backdrop around the
		// buttons is tapped.
		mCheckPicPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_select_photos_popu_layout, null);
		mCheckPicPopuRootView.setFocusable(true);
		mCheckPicPopuRootView.setFocusableInTouchMode(true);
		mCheckPicPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissCheckPicWindow();
			}
		});
		mCheckPicPopuRootView.setAnimation(AnimationUtils.loadAnimation(
				mContext, R.anim.push_bottom_in));
		Button tip_label = (Button) mCheckPicPopuRootView
				.findViewById(R.id.tip_label);
		tip_label.setText("获取照片");
		Button email = (Button) mCheckPicPopuRootView
				.findViewById(R.id.fromcamera);
		email.setText("拍照");
		email.setOnClickListener(this);
		Button mobile = (Button) mCheckPicPopuRootView
				.findViewById(R.id.fromphotos);
		mobile.setText("从手机相册选择");
		mobile.setOnClickListener(this);
		Button cancelbtn = (Button) mCheckPicPopuRootView
				.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		// Window setup runs only after a finished dismissal has nulled the previous window. The
		// window fills the screen and is not focusable, so key events such as back still reach
		// this activity's onKeyDown.
		if (mCheckPicWindow == null) {
			mCheckPicWindow = new PopupWindow(mContext);
			mCheckPicWindow.setWidth(LayoutParams.MATCH_PARENT);
			mCheckPicWindow.setHeight(LayoutParams.MATCH_PARENT);
			mCheckPicWindow.setBackgroundDrawable(new ColorDrawable(
					0xB0000000));
			mCheckPicWindow.setFocusable(false);
			mCheckPicWindow.setOutsideTouchable(true);
		}
		mCheckPicWindow.setContentView(mCheckPicPopuRootView);
		show(mCheckPicWindow);
	}

	/**
	 * Plays the slide-out animation on the current root view and dismisses the window only when
	 * the animation ends. With no window it does nothing, which lets the shared cancel button call
	 * both dismiss methods.
	 */
	private void dismissCheckPicWindow() {
		if (mCheckPicWindow != null) {
			mCheckPicPopuRootView.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.push_bottom_out));
			mCheckPicPopuRootView.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The dismissal is posted to run after the animation callback returns.
							// The repeated null check keeps a second queued dismissal from
							// touching a cleared window.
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
	 * Looks the container up once and caches it. It also serves as the anchor for every popup
	 * shown through show.
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (null == top_topbar_containerLinearLayout) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * Inflates one top bar variant chosen by the app's theme_style value (803, 802 or the default
	 * layout), titles it, then wires the back button of the first visible bar.
	 */
	public void initTopUI() {
		LinearLayout topbarcntainer = getTopBarCntainerLinearLayout();
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(topbarcntainer,
					R.id.layout_topbar_10, "个人信息", true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(topbarcntainer,
					R.id.layout_topbar_11, "个人信息", true, false);
		} else {
			TopViewUtil.processingView(topbarcntainer,
					R.id.layout_topbar, "个人信息", true, false);
		}
		// Each child is cast to RelativeLayout, with child 0 taken as the left button and child 1
		// as the centre. Gone bars are skipped, and the loop breaks after the first visible one,
		// so only one bar gets a back listener.
		for (int i = 0; i < topbarcntainer.getChildCount(); i++) {
			RelativeLayout templayout = (RelativeLayout) topbarcntainer
					.getChildAt(i);
			if (templayout.getVisibility() == View.GONE) {
				continue;
			}
			// 左边返回按钮
			final RelativeLayout leftbtnlayout = (RelativeLayout) templayout
					.getChildAt(0);
			// 中间按钮
			final View centerbtnlayout = templayout.getChildAt(1);
			TopViewUtil
					.processingGrandson(templayout, leftbtnlayout, centerbtnlayout,
							"back_btn", "none_btn");// 标识布局中的背景
			leftbtnlayout.setOnClickListener(this);
			break;
		}
	}

	/**
	 * 性别选择
	 */
	private void showCheckGenderPopMenu() {
		// Hides the soft keyboard first, then follows the same pattern as the photo popup: inflate
		// a new root each time and reuse the window if it exists.
		SoftKeyboard.hide(this);
		mCheckGenderPopuRootView = View.inflate(mContext,
				R.layout.checked_gender_popup, null);
		mCheckGenderPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissCheckGenderPopupWindow();
			}
		});
		mCheckGenderPopuRootView.setFocusable(true);
		mCheckGenderPopuRootView.setFocusableInTouchMode(true);
		mCheckGenderPopuRootView.setAnimation(AnimationUtils.loadAnimation(
				mContext, R.anim.push_bottom_in));
		Button male = (Button) mCheckGenderPopuRootView.findViewById(R.id.male);
		male.setOnClickListener(this);
		Button female = (Button) mCheckGenderPopuRootView
				.findViewById(R.id.female);
		female.setOnClickListener(this);
		Button cancelbtn = (Button) mCheckGenderPopuRootView
				.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		if (mCheckGenderPopupWindow == null) {
			mCheckGenderPopupWindow = new PopupWindow(mContext);
			mCheckGenderPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mCheckGenderPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mCheckGenderPopupWindow.setBackgroundDrawable(new ColorDrawable(
					0xB0000000));
			mCheckGenderPopupWindow.setFocusable(false);
			mCheckGenderPopupWindow.setOutsideTouchable(true);
		}
		mCheckGenderPopupWindow.setContentView(mCheckGenderPopuRootView);
		show(mCheckGenderPopupWindow);
	}

	/**
	 * Uses the same animate-then-post dismissal as dismissCheckPicWindow, applied to the gender
	 * popup.
	 */
	private void dismissCheckGenderPopupWindow() {
		if (mCheckGenderPopupWindow != null) {
			mCheckGenderPopuRootView.startAnimation(AnimationUtils
					.loadAnimation(mContext, R.anim.push_bottom_out));
			mCheckGenderPopuRootView.getAnimation().setAnimationListener(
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

	/**
	 * Both popups are anchored to the top bar container's window with bottom gravity and no
	 * offset. A null window is ignored.
	 */
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(
					getTopBarCntainerLinearLayout(), Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}

	/**
	 * Downsamples a camera image and saves it under a new timestamped .jpg name in the normal
	 * picture dir. It returns true only when the save reports success. A missing file or a thrown
	 * exception shows a toast and returns false. path is set before saving, so it can be non-empty
	 * even when this returns false.
	 */
	@SuppressWarnings("deprecation")
	private boolean processFile(File imageFile) {
		boolean bool = false;
		if (null != imageFile && imageFile.exists()) {
			InputStream in = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode only reads the image bounds into options. The stream opened
				// here is not used for the real decode, which rereads the file by its path.
				options.inJustDecodeBounds = true;
				in = this.getContentResolver().openInputStream(
						Uri.fromFile(imageFile));
				// 根据图片宽高与屏幕宽高的比例决定inSampleSize
				BitmapFactory.decodeStream(in, null, options);
				// Each ratio is image size divided by screen size, rounded up.
				int injustDecodeWRatio = (int) Math
						.ceil(options.outWidth
								/ (float) MyApplication.getInstance()
										.getScreenWidth());
				int injustDecodeHRatio = (int) Math
						.ceil(options.outHeight
								/ (float) MyApplication.getInstance()
										.getScreenHeight());
				options.inSampleSize = 1;
				// A sample size applies only when the image exceeds the screen in both directions,
				// and then the larger ratio wins. For a 3000x4000 image on a 1080x1920 screen,
				// ceil(2.78)=3 and ceil(2.08)=3, so inSampleSize is 3. For a 2000x1000 image the
				// height ratio is 1, so it loads at full size.
				if (injustDecodeWRatio > 1 && injustDecodeHRatio > 1) {
					if (injustDecodeWRatio > injustDecodeHRatio) {
						options.inSampleSize = injustDecodeWRatio;
					} else {
						options.inSampleSize = injustDecodeHRatio;
					}
				}
				options.inJustDecodeBounds = false;
				// 按采样比例从原路径读入图片
				Bitmap scaled = ImageUtil.loadExifBitmap(
						imageFile.getPath(), options, true);
				path = FileUtils.getSDApplicationNormalPicDir()
						+ System.currentTimeMillis() + ".jpg";
				// Saved at quality 0.85, the same factor used for the avatar screenshot.
				bool = FileUtils.saveBitmapToFile(scaled, path,
						0.85f);
			} catch (Exception e) {
				e.printStackTrace();
				NormalUtil.showToast(mContext, "图片处理失败");
			} finally {
				if (null != in) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			NormalUtil.showToast(mContext, "图片不存在");
		}
		return bool;
	}

	/**
	 * Opens a chooser over a gallery pick intent. The result arrives as request code 1.
	 */
	private void selectAvatarFromAlbum() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, 1);
	}

	/**
	 * The camera writes its image to the fixed camera file named in EXTRA_OUTPUT. For that reason,
	 * request code 2 in onActivityResult reads that file instead of the returned intent.
	 */
	private void selectAvatarFromCamera() {
		final Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(FileUtils
				.getSDApplicationCameraPicFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 2);
	}

	/**
	 * Back closes the photo popup first, then the gender popup. Only when neither is showing does
	 * the key go to the superclass, as every other key does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (null != mCheckPicWindow && mCheckPicWindow.isShowing()) {
				dismissCheckPicWindow();
				return true;
			} else if (null != mCheckGenderPopupWindow
					&& mCheckGenderPopupWindow.isShowing()) {
				dismissCheckGenderPopupWindow();
				return true;
			} else {
				break;
			}
		}
		isOk = super.onKeyDown(keyCode, event);
		return isOk;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			MyUser user = NormalUtil.getCurrentUser();
			// Album result: the URI from CameraUtil becomes the avatar directly and is cached. Its
			// stale loader cache entry is then cleared and the round view is reloaded from the
			// cached user.
			if (requestCode == 1) {
				if (null != data) {
					final Uri mUri = CameraUtil.cameraPicsProcesser(data,
							mContext, false);
					if (null != mUri) {
						head.setImageURI(mUri);
						user.userAvatar = mUri.toString();
						new CacheUserInfo().setUser(user);
						// 清除该头像的缓存
						ImageUtil.deleteCacheImage(user.userAvatar);
						head.setTag(R.id.width,
								90 * MyApplication.getInstance().getScale());
						head.setTag(R.id.height,
								90 * MyApplication.getInstance().getScale());
						ImageUtil.setItemRoundImageView(head, NormalUtil
								.getCurrentUser().getUserAvatar(), 0,
								ImageScaleType.EXACTLY, 20, false);
					}
				}
			} else if (requestCode == 2) {
				// The return value here is ignored. The avatar changes only if the fixed camera
				// file exists as a regular file and processFile succeeds.
				CameraUtil.cameraPicsProcesser(data, mContext, false);
				File file = FileUtils.getSDApplicationCameraPicFile();
				if (file.exists()) {
					if (file.isFile()) {
						if (processFile(file)) {
							// path was just set by processFile, and the avatar becomes its file
							// URI.
							if (!"".equals(NormalUtil.processStr(path))) {
								user.userAvatar = Uri.fromFile(new File(path))
										.toString();
								new CacheUserInfo().setUser(user);
								// 清除该头像的缓存
								ImageUtil.deleteCacheImage(user.userAvatar);
								head.setTag(R.id.width,
										90 * MyApplication.getInstance()
												.getScale());
								head.setTag(R.id.height,
										90 * MyApplication.getInstance()
												.getScale());
								ImageUtil.setItemRoundImageView(head, NormalUtil
										.getCurrentUser().getUserAvatar(), 0,
										ImageScaleType.EXACTLY, 20, false);
							}
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stops location updates in case no fix arrived before the screen closed.
	 */
	@Override
	protected void onDestroy() {
		if (null != client) {
			client.stop();
		}
		super.onDestroy();
	}

	/**
	 * Back asks for confirmation through exit instead of finishing directly.
	 */
	@Override
	public void onBackPressed() {
		exit();
	}
	
	/**
	 * Only a confirmed answer plays the slide-out exit animation and finishes. Declining leaves
	 * the screen and its entered data as they are.
	 */
	private void exit() {
		MyApplication.getInstance().showConfirmAlertDialog(mContext,
				"信息未保存，要放弃本次编辑吗？", new InterfaceConstants.ConfirListener() {
					@Override
					public void confirm(boolean sure) {
						if (sure) {
							MediaUtil
									.exitActivityPushBottomOutAnimation(RegisterPersonalInfomationActivity.this);
							finish();
						}
					}
				});
	}

	/**
	 * One handler serves the top bar back button, both popups' buttons and the avatar view. Male
	 * and female close the gender popup and write the chosen label into the gender field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			exit();
			break;
		case R.id.male:
			dismissCheckGenderPopupWindow();
			gender.setText("男");
			break;
		case R.id.female:
			dismissCheckGenderPopupWindow();
			gender.setText("女");
			break;
		case R.id.fromphotos:
			dismissCheckPicWindow();
			selectAvatarFromAlbum();
			break;
		case R.id.fromcamera:
			dismissCheckPicWindow();
			selectAvatarFromCamera();
			break;
		// Both popups use the same cancel id, so both dismiss methods run, and each returns at
		// once if its window is null.
		case R.id.cancelbtn:
			dismissCheckGenderPopupWindow();
			dismissCheckPicWindow();
			break;
		case R.id.head_image:
			showCheckPicPopMenu();
			break;
		default:
			break;
		}
	}
}
