/*
 * Turns the picture passed in the "uris" extra into a square cover with an optional watermark and
 * GPU filter, then hands the saved JPEG to CreateNewTopicActivity. onCreate first inspects the
 * local watermark folders and either asks the server for the watermark package version,
 * re-extracts the package, or builds the screen through initMainUI. The screen stacks the photo, a
 * GPUImageView for filters and a transparent WebView or ImageView for the watermark in one
 * container, which the right button screenshots. Card tiles choose currentCard and, through
 * dispalyWaterCardByCardName, the watermark tiles; prePosition, position, isGPU and mFilter carry
 * the selections between click handlers.
 */
package org.elroren.tcards.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.bean.WaterMark;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.cache.CacheWaterMarkVersionInfo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.MediaUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class WaterMarkActivity extends BaseActivity implements OnClickListener{

	/**
	 * Set to this activity in onCreate; used as the context for inflating views and cast to
	 * Activity for the loading dialog.
	 */
	private Context mContext;
	private WebView webView;
	private String mUri;
	private RelativeLayout container;
	private ImageView imageView2,realImageView;
	private static final String SUB_PATH = "file://"
		+ FileUtils.getSDApplicationWaterMarkExtractorFileDir();
	private GPUImageView mGPUImageView;
	private GPUImageFilter mFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	/**
	 * Card passed to the next screen. Watermark tile clicks overwrite its pictureHtml and
	 * pictureName, and the save handler reads pictureName for the tag lookup.
	 */
	private Card currentCard;
	private ArrayList<Card> myCards;
	private String cardName;
	private GPUImageFilterTools.FilterList filters;
	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_mark);
		webView = (WebView) findViewById(R.id.webView);
		// Transparent so the photo beneath the WebView shows through around the watermark;
		// initMainUI sets this again.
		webView.setBackgroundColor(0x00000000);
		webView.getBackground().setAlpha(0);
		mContext = this;
		
		// Without a "uris" extra nothing beyond the layout is set up.
		mUri = getIntent().getStringExtra("uris");
		cardName = getIntent().getStringExtra("cardName");
		if (mUri != null) {
			File shuiyinDir = new File(FileUtils.getSDApplicationWaterMarkFileDir());
			// The entry count of the watermark folder picks the path: at most one entry means no
			// usable package, so the version is checked and a download started; two or three lead
			// to checks of the extraction folder; four or more do nothing here.
			String[] fileNamesStrings = shuiyinDir.list();
			if (fileNamesStrings.length <= 1) {
				checkShuiYinVersion();
			}else if (fileNamesStrings.length == 2) {
				File shuiyinExtractorDir = new File(FileUtils.getSDApplicationWaterMarkExtractorFileDir());
				String[] fileNamesStrings2 = shuiyinExtractorDir.list();
				// Nothing extracted yet, so the package is fetched again through the version check
				// rather than extracted.
				if (fileNamesStrings2.length == 0) {
					checkShuiYinVersion();
				}else {
					// With two entries and extracted files present, the first non-empty zip is
					// extracted again and the loop stops. If the loop reaches the last entry
					// without that happening, the entry being no zip or an empty one, the version
					// is checked instead.
					for (int i = 0; i < fileNamesStrings.length; i++) {
						String fileNamesString = fileNamesStrings[i];
						if (fileNamesString.contains(".zip")) {
							File fileName = new File(FileUtils.getSDApplicationWaterMarkFileDir()+fileNamesString);
							if (fileName.length() > 0) {
								FileUtils.doZipExtractorWork(mContext);
								break;
							}
						}
						if (i == fileNamesStrings.length-1) {
							if (fileNamesString.contains(".zip")) {
								File fileName = new File(FileUtils.getSDApplicationWaterMarkFileDir()+fileNamesString);
								if (fileName.length() == 0) {
									checkShuiYinVersion();
								}
							}else {
								checkShuiYinVersion();
							}
						}
					}
				}
			}else if (fileNamesStrings.length == 3) {
				// With three entries the extraction folder decides: if it is empty, the first zip
				// entry is extracted, or the version is checked when that zip has zero bytes or no
				// entry is a zip; if anything is extracted already, the screen is built.
				File shuiyinExtractorDir = new File(FileUtils.getSDApplicationWaterMarkExtractorFileDir());
				String[] fileNamesStrings2 = shuiyinExtractorDir.list();
				if (fileNamesStrings2.length == 0) {
					for (int i = 0; i < fileNamesStrings.length; i++) {
						String fileNamesString = fileNamesStrings[i];
						if (fileNamesString.contains(".zip")) {
							File fileName = new File(FileUtils.getSDApplicationWaterMarkFileDir()+fileNamesString);
							if (fileName.length() > 0) {
								FileUtils.doZipExtractorWork(mContext);
							}else {
								checkShuiYinVersion();
							}
							break;
						}
						// Reached only when no earlier entry was a zip, since the first zip always
						// breaks the loop.
						if (i == fileNamesStrings.length-1 && !fileNamesString.contains(".zip")) {
							checkShuiYinVersion();
						}
					}
				}else {
					// The only branch in onCreate that builds the screen directly.
					initMainUI();
				}
			}
		}
	}
	
	/**
	 * Shows the loading dialog, posts the checkShuiYinVersion request with the access token, and
	 * for a parsed WaterMark body compares its version with the cached one before starting
	 * FileUtils.doDownLoadWork. The dialog is hidden on failure or an unusable body, but stays
	 * open once a download starts.
	 */
	public void checkShuiYinVersion(){
		getLoadingDialog().showDialog(this, "请稍候...", true);
		// Restyles the shared dialog to dark text on a white rounded panel; skipped when no dialog
		// was created.
		if (getLoadingDialog().dialog != null) {
			View dialogView = getLoadingDialog().dialog.getWindow().getDecorView();
			View relativeLayout = dialogView.findViewById(R.id.background);
			TextView textView = (TextView) dialogView.findViewById(R.id.message);
			textView.setTextColor(getResources().getColor(R.color.dark));
			relativeLayout.setBackgroundResource(R.drawable.white_nostroke_round_corner_normal);
		}
		RequestParams params = new RequestParams();
		params.put("method", "checkShuiYinVersion");
		params.put("token", NormalUtil.getAccessToken());
		// Sends the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
					Throwable throwable) {
				// HTTP errors go to the application's shared listener, and the dialog is closed
				// here because no download follows.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, throwable);
				getLoadingDialog().hideDialog(WaterMarkActivity.this);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				NormalUtil.processResponseData(content, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean result, JSONObject jsonObject) {
						if (result) {
							WaterMark waterMark = NormalUtil.getBody(jsonObject, WaterMark.class);
							if (waterMark != null) {
								CacheWaterMarkVersionInfo cacheWaterMarkVersionInfo = new CacheWaterMarkVersionInfo();
								// Both versions pass through processStr before equals, so the
								// comparison uses the processed form of each.
								if (cacheWaterMarkVersionInfo.getWaterMarkVersion() != null) {
									if (NormalUtil.processStr(cacheWaterMarkVersionInfo.getWaterMarkVersion().version).equals(
											NormalUtil.processStr(waterMark.version))) {
										// 同一版本：清空本地水印目录
										File waterMarkDir = new File(FileUtils.getSDApplicationWaterMarkFileDir());
										// Empties the folder one level deep: files inside each
										// subfolder are deleted and nested folders go to
										// clearSDCardPicDir, then each subfolder and each
										// top-level file is deleted.
										File[] waterMarkDirZipChildren = waterMarkDir.listFiles();
										for (File file : waterMarkDirZipChildren) {
											if(file.isDirectory()) {
												File[] childs = file.listFiles();
												for (File file2 : childs) {
													if(file2.isDirectory()) {
														FileUtils.clearSDCardPicDir(file2.getPath());
													}else if(file2.isFile()) {
														file2.delete();
													}
												}
												file.delete();
											}else {
												file.delete();
											}
										}
										// 重新下载后端资源
										FileUtils.doDownLoadWork(mContext, waterMark.url);
									}else {
										// 需要重新下载
										cacheWaterMarkVersionInfo.setWaterMarkVersion(waterMark);
										// Because the version is stored first, the next check
										// finds it equal and takes the clear-and-redownload
										// branch.
										Log.i(MyApplication.getInstance().getMyPackageName(), waterMark.url);
										FileUtils.doDownLoadWork(mContext, waterMark.url);
										
									}
								}else {
									// 需要重新下载
									cacheWaterMarkVersionInfo.setWaterMarkVersion(waterMark);
									Log.i(MyApplication.getInstance().getMyPackageName(), waterMark.url);
									FileUtils.doDownLoadWork(mContext, waterMark.url);
								}
							}else {
								// No WaterMark body: the dialog is closed and the screen is not
								// built.
								getLoadingDialog().hideDialog(WaterMarkActivity.this);
							}
						}else {
							getLoadingDialog().hideDialog(WaterMarkActivity.this);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Watermark tiles per card, keyed by the processStr form of the card name; filled at the start
	 * of initMainUI and read by dispalyWaterCardByCardName, which does nothing while it is null.
	 */
	HashMap<String,List<Card>> waterMarkCards;
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "InlinedApi" })
	public void initMainUI(){
		waterMarkCards = FileUtils.getWaterMarkCards();
		View icon_create_topic_layout_tip_window = findViewById(R.id.icon_create_topic_layout_tip_window);
		// The tip keeps showing until its click handler in onClick stores false under this key.
		if (MyApplication.getInstance().getDefaultSharedPreference().getBoolean("is_icon_create_topic_layout_tip_window_need_display", true)) {
			icon_create_topic_layout_tip_window.setVisibility(View.VISIBLE);
			icon_create_topic_layout_tip_window.setOnClickListener(this);
		}
		Button left_btn = (Button) findViewById(R.id.left_btn);
		Button right_btn = (Button) findViewById(R.id.right_btn);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The result always goes to the same file name, so any earlier result is deleted
				// first.
				final String waterMarkUrl = FileUtils.getSDApplicationNormalPicDir() + "waterMark"+ ".jpg";
				File tempCacheFile = new File(waterMarkUrl);
				if (tempCacheFile.exists()) {
					tempCacheFile.delete();
				}
				getLoadingDialog().showDialog((Activity) mContext, "生成中...", true);
				// isGPU is set by the first filter tile click and never cleared in this class, so
				// once a filter is chosen every save takes this path.
				if (isGPU) {
					// Waits 2000 ms, saves the filtered picture, then shows the saved copy in
					// realImageView and hides the GPUImageView, so the container screenshot holds
					// the filtered photo under the watermark.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							String folderName = "GPUImageView";
							String fileName = "WaterMark_GPUImageView.jpg";
							File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
									folderName+"/" + fileName);
							if (file.exists()) {
								file.delete();
							}
							// Saved as a square of screen width, the same size as the preview
							// container.
							int size = MyApplication.getInstance().getScreenWidth();
							mGPUImageView.saveToPictures(folderName, fileName,size,size, new GPUImageView.OnPictureSavedListener() {
								
								@Override
								public void onPictureSaved(Uri uri) {
									realImageView.setImageURI(uri);
									mGPUImageView.setVisibility(View.INVISIBLE);
									Bitmap tempWaterMarkBmp = MediaUtil.screenshot(container);
									boolean isSuccess = FileUtils.saveBitmapToFile(tempWaterMarkBmp, waterMarkUrl, 0.8f);
									if (isSuccess) {
										getLoadingDialog().hideDialog((Activity) mContext);
										// With no currentCard the dialog is closed but no screen
										// is opened and this activity stays.
										if (currentCard != null) {
											// 添加相应数据
											Intent intent = new Intent(mContext, CreateNewTopicActivity.class);
											Photo photo = new Photo();
											photo.imageURL = "file://" + waterMarkUrl;
											// The output path never changes, so the loader's
											// cached entry for that URL is removed before the next
											// screen shows it.
											ImageUtil.deleteCacheImage(photo.imageURL);
											intent.putExtra("card", currentCard);
											if (currentCard != null && currentCard.pictureName != null) {
												// Tag rule: a tag found in the tags file under
												// cardName + pictureName is put first and joined to
												// a non-empty incoming tagName by a comma, so
												// "travel" and "beach" give "travel,beach"; an empty
												// incoming tagName gives the found tag alone;
												// otherwise the incoming tagName passes unchanged.
												// pictureName is null after a drawable watermark is
												// picked, which skips the lookup.
												String tempType = (String) FileUtils.getWaterCardTagsFile().get(currentCard.cardName+currentCard.pictureName);
												if (tempType != null) {
													if (!"".equals(NormalUtil.processStr(getIntent().getStringExtra("tagName")))) {
														intent.putExtra("tagName", tempType+","+getIntent().getStringExtra("tagName"));
													}else {
														intent.putExtra("tagName", tempType);
													}
												}else {
													intent.putExtra("tagName", getIntent().getStringExtra("tagName"));
												}
											}else {
												intent.putExtra("tagName", getIntent().getStringExtra("tagName"));
											}
											intent.putExtra("covers", photo);
											startActivity(intent);
											// Finishing removes the editor, so going back from the
											// topic screen does not return here.
											finish();
										}
									}else {
										getLoadingDialog().hideDialog((Activity) mContext);
										NormalUtil.showDefaultGravityToast(mContext, "图片生成失败!");
									}
								}
							});
						}
					}, 2000);
				}else {
					// Without a filter the container is screenshot at once; the hand-off and tag
					// rule below repeat those of the GPU branch.
					Bitmap tempWaterMarkBmp = MediaUtil.screenshot(container);
					boolean isSuccess = FileUtils.saveBitmapToFile(tempWaterMarkBmp, waterMarkUrl, 0.8f);
					if (isSuccess) {
						getLoadingDialog().hideDialog((Activity) mContext);
						if (currentCard != null) {
							// 添加相应数据
							Intent intent = new Intent(mContext, CreateNewTopicActivity.class);
							Photo photo = new Photo();
							photo.imageURL = "file://" + waterMarkUrl;
							ImageUtil.deleteCacheImage(photo.imageURL);
							intent.putExtra("card", currentCard);
							if (currentCard != null && currentCard.pictureName != null) {
								String tempType = (String) FileUtils.getWaterCardTagsFile().get(currentCard.cardName+currentCard.pictureName);
								if (tempType != null) {
									if (!"".equals(NormalUtil.processStr(getIntent().getStringExtra("tagName")))) {
										intent.putExtra("tagName", tempType+","+getIntent().getStringExtra("tagName"));
									}else {
										intent.putExtra("tagName", tempType);
									}
								}else {
									intent.putExtra("tagName", getIntent().getStringExtra("tagName"));
								}
							}else {
								intent.putExtra("tagName", getIntent().getStringExtra("tagName"));
							}
							intent.putExtra("covers", photo);
							startActivity(intent);
							finish();
						}
					}else {
						getLoadingDialog().hideDialog((Activity) mContext);
						NormalUtil.showDefaultGravityToast(mContext, "图片生成失败!");
					}
				}
			}
		});
		
		mGPUImageView = (GPUImageView) findViewById(R.id.imageView);
		// Hidden until a filter tile is clicked; until then realImageView shows the unfiltered
		// photo.
		mGPUImageView.setVisibility(View.INVISIBLE);
		mGPUImageView.setImage(Uri.parse(mUri));
		
		container = (RelativeLayout) findViewById(R.id.imageViewContainer);
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		lParams.width = MyApplication.getInstance().getScreenWidth();
		lParams.height = lParams.width;
		// Height left for the preview: screen height minus 94 × scale and the screen width / 2.5
		// tile strip; bottomMargin is that height minus the square. For a 1080x1920 screen at
		// scale 3, temp = 1920 - 282 - 432 = 1206 and bottomMargin = 1206 - 1080 = 126.
		int temp = (int) (MyApplication.getInstance().getScreenHeight()-94*MyApplication.getInstance().getScale()-MyApplication.getInstance().getScreenWidth()/2.5f);
		lParams.bottomMargin = temp-lParams.height;
		container.setLayoutParams(lParams);
		
		realImageView = (ImageView) findViewById(R.id.realImageView);
		RelativeLayout.LayoutParams realImageViewlp = (RelativeLayout.LayoutParams) realImageView.getLayoutParams();
		realImageViewlp.width = MyApplication.getInstance().getScreenWidth();
		realImageViewlp.height = realImageViewlp.width;
		realImageView.setLayoutParams(realImageViewlp);
		
		// Evicts any cached copy for this URI so the loader reads the picture again.
		ImageUtil.deleteCacheImage(mUri+"");
		ImageUtil.setItemImageView(realImageView, mUri+"",0, ImageScaleType.EXACTLY , false, null);
		
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		RelativeLayout.LayoutParams imageView2lp = (RelativeLayout.LayoutParams) imageView2.getLayoutParams();
		// Drawable watermarks are shown as a square of screen width / 2.5, the same size as the
		// watermark tiles.
		imageView2lp.width = (int) (MyApplication.getInstance().getScreenWidth()/2.5f);
		imageView2lp.height = (int) (MyApplication.getInstance().getScreenWidth()/2.5f);
		imageView2.setLayoutParams(imageView2lp);
		
		
		RelativeLayout.LayoutParams webViewlParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		webViewlParams.height = lParams.height;
		webViewlParams.width = MyApplication.getInstance().getScreenWidth();
		webView.setLayoutParams(webViewlParams);
		webView.setBackgroundColor(0x00000000);
		webView.getBackground().setAlpha(0);
		
		// JavaScript and file access let the WebView run the extracted HTML watermark pages loaded
		// from SUB_PATH.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setInitialScale(100);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// After each page load, the page's setAndroidDpi function receives the device
				// density dpi.
				webView.loadUrl("javascript:setAndroidDpi("+MyApplication.getInstance().getDensityDpi()+")");
				super.onPageFinished(view, url);
			}
			
		});
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setClickable(false);
		
		LinearLayout lvjing_mark_card_container = (LinearLayout) findViewById(R.id.lvjing_mark_card_container);
		FrameLayout.LayoutParams lvjing_mark_card_containerlp = (FrameLayout.LayoutParams) lvjing_mark_card_container.getLayoutParams();
		// Filter strip height is a tile of screen width / 2.5 plus 40 × scale, e.g. 432 + 120 =
		// 552 px at 1080 px wide and scale 3.
		lvjing_mark_card_containerlp.height = (int) (MyApplication.getInstance().getScreenWidth()/2.5f + 40*MyApplication.getInstance().getScale());
		lvjing_mark_card_container.setLayoutParams(lvjing_mark_card_containerlp);
		
		
		// Tile titles and filters are matched by index, so lvJingNames and the addFilter calls
		// below must stay in the same order.
		List<String> lvJingNames = new ArrayList<String>();
		lvJingNames.add("contrast");
		lvJingNames.add("color_balance");
		lvJingNames.add("hue");
		lvJingNames.add("gamma");
		lvJingNames.add("vignette");
		lvJingNames.add("sepia");
		lvJingNames.add("grayscale");
		lvJingNames.add("sharpness");
		lvJingNames.add("emboss");
		
		filters = new GPUImageFilterTools.FilterList();
        filters.addFilter("contrast", GPUImageFilterTools.FilterType.CONTRAST);
        filters.addFilter("color_balance", GPUImageFilterTools.FilterType.COLOR_BALANCE);
        filters.addFilter("hue", GPUImageFilterTools.FilterType.HUE);
        filters.addFilter("gamma", GPUImageFilterTools.FilterType.GAMMA);
        filters.addFilter("vignette", GPUImageFilterTools.FilterType.VIGNETTE);
        filters.addFilter("sepia", GPUImageFilterTools.FilterType.SEPIA);
        filters.addFilter("grayscale", GPUImageFilterTools.FilterType.GRAYSCALE);
        filters.addFilter("sharpness", GPUImageFilterTools.FilterType.SHARPEN);
        filters.addFilter("emboss", GPUImageFilterTools.FilterType.EMBOSS);
        
        
		for (int i = 0; i < lvJingNames.size(); i++) {
			final String lvJingName = lvJingNames.get(i);
			View child = View.inflate(mContext,R.layout.temp_inflate_lvjing_layout, null);
			// The tag carries this tile's index into filters.filters for the click handler.
			child.setTag(R.id.position, i);
			child.setBackgroundResource(R.drawable.dark_squar_background);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mGPUImageView.setVisibility(View.VISIBLE);
					// mFilter is shared with the preview loop below, which leaves it holding the
					// last preview's filter; nulling it makes switchFilterTo apply the chosen
					// filter even when it is of that same class.
					mFilter = null;
					switchFilterTo(mGPUImageView,GPUImageFilterTools.createFilterForType(mContext,
                            filters.filters.get(Integer.parseInt(arg0.getTag(R.id.position).toString()))));
					mGPUImageView.requestRender();
					isGPU = true;
				}
			});
			// Tiles are screen width / 3.2 wide, so about three fit across; the icon inside is 16
			// × scale narrower.
			FrameLayout.LayoutParams lParams2 = new FrameLayout.LayoutParams((int) (MyApplication.getInstance().getScreenWidth()/3.2f),(int) (MyApplication.getInstance().getScreenWidth()/2.5f + 40*MyApplication.getInstance().getScale()));
			
			child.setLayoutParams(lParams2);
			TextView title = (TextView) child.findViewById(R.id.title);
			title.setText(lvJingName);
			GPUImageView cardIcon = (GPUImageView) child.findViewById(R.id.cardIcon);
			RelativeLayout.LayoutParams iconlp = (RelativeLayout.LayoutParams) cardIcon.getLayoutParams();
			iconlp.width = (int) (MyApplication.getInstance().getScreenWidth()/3.2f - 16*MyApplication.getInstance().getScale());
			iconlp.height = iconlp.width;
			cardIcon.setLayoutParams(iconlp);
			cardIcon.setImage(Uri.parse(mUri));
			// Each preview renders the photo with its own filter through switchFilterTo, which
			// also moves mFilter to this filter.
			switchFilterTo(cardIcon,GPUImageFilterTools.createFilterForType(mContext,
                            filters.filters.get(i)));
			cardIcon.requestRender();
			lvjing_mark_card_container.addView(child);
		}
		
		// Cards of the current user; their colour, url and image fields are copied from the cached
		// cards map, matched by processed name.
		myCards = NormalUtil.getCurrentUser().cardsArray;
		if (myCards != null) {
			Cards cards = new CacheCardsInfo().getMyCards();
			// Card tiles are built only when the card cache is not empty; otherwise getCardsData
			// is called and no card tiles are built here.
			if (cards != null && cards.cards != null && cards.cards.size() > 0) {
				Map<String, Card> tempMap = NormalUtil.getCardsMap();
				for (Card card : myCards) {
					Card cacheCard = tempMap.get(NormalUtil.processStr(card.cardName));
					if (cacheCard != null) {
						card.color = cacheCard.color;
						card.url = cacheCard.url;
						card.cardImage = cacheCard.cardImage;
						card.selectedAppImage = cacheCard.selectedAppImage;
					}
				}
				final LinearLayout cardContainer = (LinearLayout) findViewById(R.id.card_container);
				for (int i = 0; i < myCards.size(); i++) {
					Card card = myCards.get(i);
					View child = View.inflate(mContext,R.layout.temp_inflate_squar_card_layout, null);
					// Ids start at 10 so a tile can be found again by prePosition + 10 when the
					// selection moves.
					child.setId(i+10);
					// icon_zhezhao stays visible on each unselected tile and is hidden on the
					// selected one. With no cardName the first tile is marked; otherwise the tile
					// with the matching name is marked, made currentCard and its watermarks
					// loaded.
					if ("".equals(NormalUtil.processStr(cardName))) {
						if (i == 0) {
							prePosition = i;
							child.findViewById(R.id.icon_zhezhao).setVisibility(View.INVISIBLE);
						}else {
							child.findViewById(R.id.icon_zhezhao).setVisibility(View.VISIBLE);
						}
					}else {
						if (card.getCardName().equals(NormalUtil.processStr(cardName))) {
							child.findViewById(R.id.icon_zhezhao).setVisibility(View.INVISIBLE);
							prePosition = i;
							if (myCards != null) {
								child.findViewById(R.id.icon_zhezhao).setVisibility(View.INVISIBLE);
								if (myCards.size() > prePosition) {
									Card tempCard = myCards.get(prePosition);
									currentCard = tempCard;
									dispalyWaterCardByCardName(tempCard);
								}
							}
						}else {
							child.findViewById(R.id.icon_zhezhao).setVisibility(View.VISIBLE);
						}
					}
					child.setTag(R.id.position, i);
					child.setOnClickListener( new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (myCards != null) {
								int position = Integer.parseInt(arg0.getTag(R.id.position).toString());
								// Restores the mask on the previously selected tile before marking
								// the clicked one.
								cardContainer.findViewById(
										prePosition+10).findViewById(R.id.icon_zhezhao).setVisibility(View.VISIBLE);
								arg0.findViewById(R.id.icon_zhezhao).setVisibility(View.INVISIBLE);
								prePosition = position;
								if (myCards.size() > position) {
									Card card = myCards.get(position);
									currentCard = card;
									dispalyWaterCardByCardName(card);
								}
							}
						}
					});
					// card.color must be a colour string that Color.parseColor accepts.
					child.setBackgroundColor(Color.parseColor(card.color));
					FrameLayout.LayoutParams lParams2 = new FrameLayout.LayoutParams((int) (90*MyApplication.getInstance().getScale()),(int) (40*MyApplication.getInstance().getScale()));
					child.setLayoutParams(lParams2);
					ImageView cardIcon = (ImageView) child.findViewById(R.id.cardIcon);
					ImageUtil.setItemImageView(cardIcon, card.getUrl(), 0, ImageScaleType.EXACTLY , false, null);
					cardContainer.addView(child);
				}
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						HorizontalScrollView water_container_scrollview = (HorizontalScrollView) findViewById(R.id.card_container_scrollview);
						// Scrolls the selected card tile to the left edge, each tile being 90 ×
						// scale wide: prePosition 3 at scale 2 gives 540 px. The 1000 ms delay
						// runs it after the tiles above have been added.
						int left = (int) (prePosition*90*MyApplication.getInstance().getScale());
						water_container_scrollview.scrollTo(left, 0);
					}
				}, 1000);
			}else {
				getCardsData(null);
			}
		}
		
		if (myCards!=null) {
			// Only a null cardName reaches here. An empty one marks the first card above but
			// neither loads its watermarks nor sets currentCard. currentCard is taken from the
			// cards map, or from myCards when the map lacks the card.
			if (cardName == null && myCards.size() > 0) {
				Card card = myCards.get(0);
				currentCard = NormalUtil.getCardsMap().get(NormalUtil.processStr(card.cardName));
				if (currentCard == null) {
					currentCard = card;
				}
				dispalyWaterCardByCardName(card);
			}
		}
		// These two buttons switch between the watermark strips (watermark tiles and card tiles)
		// and the filter strip.
		View shuiyin_btn = findViewById(R.id.shuiyin_btn);
		View lvjing_btn = findViewById(R.id.lvjing_btn);
		shuiyin_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LinearLayout water_mark_card_container = (LinearLayout) findViewById(R.id.water_mark_card_container);
				LinearLayout card_container = (LinearLayout) findViewById(R.id.card_container);
				LinearLayout lvjing_mark_card_container = (LinearLayout) findViewById(R.id.lvjing_mark_card_container);
				water_mark_card_container.setVisibility(View.VISIBLE);
				card_container.setVisibility(View.VISIBLE);
				lvjing_mark_card_container.setVisibility(View.GONE);
			}
		});
		lvjing_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LinearLayout water_mark_card_container = (LinearLayout) findViewById(R.id.water_mark_card_container);
				LinearLayout card_container = (LinearLayout) findViewById(R.id.card_container);
				LinearLayout lvjing_mark_card_container = (LinearLayout) findViewById(R.id.lvjing_mark_card_container);
				water_mark_card_container.setVisibility(View.GONE);
				card_container.setVisibility(View.GONE);
				lvjing_mark_card_container.setVisibility(View.VISIBLE);
			}
		});
		// Closes the loading dialog, including one that checkShuiYinVersion left open after
		// starting a download.
		getLoadingDialog().hideDialog(this);
	}

    /**
     * Index of the selected card tile; its view id is prePosition + 10.
     */
    private int prePosition = 0;
	/**
	 * Index of the selected watermark tile; reset to 0 each time the tiles are rebuilt.
	 */
	protected int position = 0;
	/**
	 * Set once a filter tile is clicked; decides how the right button saves.
	 */
	protected boolean isGPU = false;
	
	/**
	 * Applies filter to the given view only when no filter is stored yet or its class differs from
	 * mFilter's; a filter of the same class, or a null one while mFilter is set, changes nothing.
	 * mFilter and its FilterAdjuster are replaced together.
	 */
	private void switchFilterTo(final GPUImageView cardIcon,final GPUImageFilter filter) {
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            cardIcon.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }
	
	private LinearLayout water_mark_card_container;
	
	/**
	 * Rebuilds the watermark strip for card from waterMarkCards under its processed name; a card
	 * with no entry leaves the strip empty. The first tile starts selected in blue and each click
	 * moves the blue marker and loads that watermark.
	 */
	private void dispalyWaterCardByCardName(final Card card){
		if (waterMarkCards != null) {
			if (water_mark_card_container == null) {
				water_mark_card_container = (LinearLayout) findViewById(R.id.water_mark_card_container);
			}
			water_mark_card_container.removeAllViews();
			// 重建后第一项为选中项
			position = 0;
			List<Card> waterMarkCards_tempList = waterMarkCards.get(NormalUtil.processStr(card.cardName));
			if (waterMarkCards_tempList != null) {
				// The 2 × scale padding leaves the blue or white background visible as a frame
				// around the thumbnail.
				int padding = (int) (2*MyApplication.getInstance().getScale());
				for (int i = 0; i < waterMarkCards_tempList.size(); i++) {
					Card waterMarkCard = waterMarkCards_tempList.get(i);
					View child = View.inflate(mContext,R.layout.temp_inflate_squar_card_layout, null);
					if (i == 0) {
						child.setBackgroundColor(getResources().getColor(R.color.blue));
					}else {
						child.setBackgroundColor(getResources().getColor(R.color.white));
					}
					child.setPadding(padding, padding, padding, padding);
					child.setTag(R.id.mDataBody, waterMarkCard);
					child.setTag(R.id.position,i);
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// position is the tile selected so far; it is turned white before the
							// clicked tile is marked.
							water_mark_card_container.getChildAt(position).setBackgroundColor(getResources().getColor(R.color.white));
							position = Integer.parseInt(arg0.getTag(R.id.position).toString());
							arg0.setBackgroundColor(getResources().getColor(R.color.blue));
							Card water = (Card) arg0.getTag(R.id.mDataBody);
							if (!NormalUtil.processStr(water.pictureName).contains("drawable://")) {
								webView.loadUrl(SUB_PATH+card.cardName+"/"+water.pictureHtml);
								currentCard.pictureHtml = water.pictureHtml;
								currentCard.pictureName = water.pictureName;
								imageView2.setVisibility(View.GONE);
							}else {
								imageView2.setVisibility(View.VISIBLE);
								currentCard.pictureHtml = null;
								currentCard.pictureName = null;
								webView.loadUrl("about:blank");
								ImageUtil.setItemImageView(imageView2, water.pictureName, 0, ImageScaleType.EXACTLY , false, null);
							}
						}
					});
					int w = (int) (MyApplication.getInstance().getScreenWidth()/2.5f);
					FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(w, w);
					child.setLayoutParams(lParams);
					ImageView cardIcon = (ImageView) child.findViewById(R.id.cardIcon);
					RelativeLayout.LayoutParams iconlp = (RelativeLayout.LayoutParams) cardIcon.getLayoutParams();
					iconlp.width = (int) (MyApplication.getInstance().getScreenWidth()/2.5f);
					iconlp.height = (int) (MyApplication.getInstance().getScreenWidth()/2.5f);
					cardIcon.setBackgroundColor(getResources().getColor(R.color.dark));
					cardIcon.setLayoutParams(iconlp);
					// Thumbnails for HTML watermarks are image files in the same card folder, read
					// directly by URI; drawable ones go through the image loader.
					if (!NormalUtil.processStr(waterMarkCard.pictureName).contains("drawable://")) {
						cardIcon.setImageURI(Uri.parse(SUB_PATH+card.cardName+"/"+waterMarkCard.pictureName));
					}else {
						ImageUtil.setItemImageView(cardIcon, waterMarkCard.pictureName, 0, ImageScaleType.EXACTLY , false, null);
					}
					water_mark_card_container.addView(child);
				}
			}
		}
	}
	
	/**
	 * Logs the user out: clears the login flag and the cached user, opens LoginActivity in a new
	 * task and finishes every activity held in the application's registry.
	 */
	public void exit() {
		getLoadingDialog().showDialog(this, "登出中...", true);
		MyApplication.getInstance().getDefaultEditer().putBoolean("isloginsuccess", false).commit();
		new CacheUserInfo().clearData();
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// 关闭所有的Activity
		if (MyApplication.getInstance().activities != null && MyApplication.getInstance().activities.size() > 0) {
			HashMap<String, SoftReference<Activity>> temp = MyApplication.getInstance().activities;
			if (temp != null) {
				for (String key : temp.keySet()) {
					temp.get(key).get().finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// Closing the tip stores false, so initMainUI no longer shows it.
		case R.id.icon_create_topic_layout_tip_window:
			v.setVisibility(View.GONE);
			MyApplication.getInstance().getDefaultEditer().putBoolean("is_icon_create_topic_layout_tip_window_need_display", false).commit();
			break;
		default:
			break;
		}
	}
}
