/*
 * Shows the photos passed in the launching intent as a full-screen, swipeable gallery that opens
 * at a given position. onCreate builds the top bar, attaches the lazily created adapter to the
 * pager, then fills the shared photo list that the adapter reads for its count and pages. Tapping
 * a photo fades the top bar in or out, and the bar's action button closes the activity.
 */
package org.elroren.tcards.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baiwo.schoolhouse.widget.photoview.PhotoView;
import com.baiwo.schoolhouse.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.HackyViewPager;

public class LargeViewPictureActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;

	/**
	 * Looks the pager up lazily, so initUI and onCreate get the same instance whichever runs
	 * first.
	 */
	public HackyViewPager getmViewPager() {
		if (mViewPager == null) {
			mViewPager = (HackyViewPager) findViewById(R.id.pager);
		}
		return mViewPager;
	}

	public PhotoPagerAdapter getPhotoPagerAdapter() {
		if (mPhotoPagerAdapter == null) {
			mPhotoPagerAdapter = new PhotoPagerAdapter();
		}
		return mPhotoPagerAdapter;
	}

	private PhotoPagerAdapter mPhotoPagerAdapter;
	private ArrayList<Photo> datas;
	private HackyViewPager mViewPager;
	private View topView;
	private View bottomPart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_largepicture_viewpager);
		mContext = this;
		initTopView();
		initUI();
		// If the "photos" extra is absent, the list is never filled and the pager stays empty.
		ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra("photos");

		if (photos != null) {

			// Defaults to 0, the first photo, when no position is given.
			int position = getIntent().getIntExtra("position", 0);
			getDataList().addAll(photos);
			// The adapter was attached in initUI while the list was still empty, so this notify is
			// what lets the pager see the new count before setCurrentItem jumps to the position.
			getPhotoPagerAdapter().notifyDataSetChanged();
			
			getmViewPager().setCurrentItem(position);
		}
	}

	/**
	 * Each page is a RelativeLayout holding a full-size PhotoView with a centered progress bar;
	 * that layout is also the key object, so isViewFromObject compares by identity and destroyItem
	 * removes it.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return getDataList().size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
		
			Photo photo = getDataList().get(position);
			RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
			PhotoView photoView = new PhotoView(container.getContext());
			relativeLayout.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					floatViewToggle();
				}
			});

			ProgressBar progressBar = new ProgressBar(container.getContext());
             
			// Sizes the spinner at 50 times the app's scale factor; for example, a scale of 2
			// gives 100 by 100 pixels, and the cast truncates any fraction.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int)(50*MyApplication.getInstance().getScale()),(int)(50*MyApplication.getInstance().getScale()));
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(lParams);
			relativeLayout.addView(progressBar);
			
			// The progress bar is handed to ImageUtil along with the processed URL, so the loader
			// has the spinner that sits over this page.
			ImageUtil.setItemImageView(photoView, NormalUtil.processStr(photo.getImageURL()), 0, ImageScaleType.EXACTLY, false, progressBar);
			container.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return relativeLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private List<Photo> getDataList() {
		if (datas == null) {
			datas = new ArrayList<Photo>();
		}
		return datas;
	}

	public void initTopView() {
		int color = getResources().getColor(R.color.transparent);
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);

		// The values 803 and 802 select alternate top bar layouts, and any other value uses the
		// default; whichever is chosen becomes topView, which the photo tap toggles.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, "", false, true);
			topView = top_topbar_containerLinearLayout.findViewById(R.id.layout_topbar_10);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, "", false, true);
			topView = top_topbar_containerLinearLayout.findViewById(R.id.layout_topbar_11);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, "", false, true);
			topView = top_topbar_containerLinearLayout.findViewById(R.id.layout_topbar);
		}
		// A transparent background lets the bar overlay the photo.
		topView.setBackgroundColor(color);

		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {

			// Assumes every child is a RelativeLayout whose first child is the back layout and
			// second is the action view; any other child type throws ClassCastException.
			RelativeLayout childViewLayout = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);

			// 其实找的是可见的view
			if (childViewLayout.getVisibility() == View.GONE) {
				continue;
			}

			RelativeLayout backLayout = (RelativeLayout) childViewLayout.getChildAt(0);
			View actionView = childViewLayout.getChildAt(1);
			TopViewUtil.processingGrandson(childViewLayout, backLayout, actionView, "back_btn", "wancheng_btn");
			// Only the first visible child is wired, and its action view routes clicks to onClick.
			actionView.setOnClickListener(this);
			break;
		}
	}

	public void initUI() {

		mViewPager = getmViewPager();
		mViewPager.setAdapter(getPhotoPagerAdapter());

		bottomPart = findViewById(R.id.bottomPart);
	}

	// 切换控件的状态
	private void floatViewToggle() {
		// Only INVISIBLE counts as hidden, so a bar that starts VISIBLE or GONE is hidden on the
		// first tap.
		if (topView.getVisibility() == View.INVISIBLE) {
			topView.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			topView.startAnimation(anim);
		} else {
			topView.setVisibility(View.INVISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			topView.startAnimation(anim);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only right_btn closes the viewer; clicks on other views are ignored.
		case R.id.right_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
