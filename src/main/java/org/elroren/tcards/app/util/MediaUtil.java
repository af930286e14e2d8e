/*
 * Shows a tapped thumbnail's image full screen in a popup and animates it back toward the
 * thumbnail's on-screen spot when it is closed; it also captures a view into a bitmap and applies
 * activity transitions. startActivityAnimation measures the source view and reads the image URL
 * from its tag, then showBigImageView loads that URL into a zoomable view and into a plain copy,
 * and shows the popup. A tap on the zoomable view, or a call to hideBigImageView, runs
 * scaleImageAnimation. That method fades the backdrop and slides the plain copy, then notifies the
 * listener and dismisses the popup 200 ms later. MyApplication.isBigImageShowing is set when the
 * image is shown, and both close paths clear it and null the static mediaUtil.
 */
package org.elroren.tcards.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baiwo.schoolhouse.widget.photoview.PhotoView;
import com.baiwo.schoolhouse.widget.photoview.PhotoViewAttacher;
import com.handmark.pulltorefresh.swipelistview.RoundProgressBar;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;

public class MediaUtil {
    private ImageView mBackgroundView;
    private PhotoView mScreenshotView;
    private ImageView mScreenshotFlash;
    private ImageView smallPhotoView;
    private RoundProgressBar mRoundProgressBar;
    public Context mContext;
    public View view;
    public static MediaUtil mediaUtil;
    private View bigImageRootView;
    private PopupWindow bigImagePopupWindow;
    private InterfaceConstants.ConfirListener mConfirListener;


    /**
     * Each call builds a new instance and overwrites the static field, so callers do not share one
     * object; the close paths later set that field back to null.
     */
    public static MediaUtil getInstance() {
        mediaUtil = new MediaUtil();
        return mediaUtil;
    }

    public InterfaceConstants.ConfirListener getmConfirListener() {
        return mConfirListener;
    }

    public void setmConfirListener(InterfaceConstants.ConfirListener mConfirListener) {
        this.mConfirListener = mConfirListener;
    }

    /**
     * The context is cast to Activity, so it must be one, and the view's tag must be non-null
     * because its toString becomes the image URL.
     */
    public void startActivityAnimation(Context context, View mView_) {
        this.mContext = context;
        this.view = mView_;
        final Activity activity = (Activity) mContext;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Layout of viewSize: [0] source width, [1] source height, [2] screen width, [3] screen
        // height minus status bar, [4] a zero offset used in the vertical slide distance.
        final float[] viewSize = new float[]{view.getWidth(), view.getHeight(), MyApplication.getInstance().getScreenWidth(),
                MyApplication.getInstance().getScreenHeight() - MyApplication.getInstance().getStatusBarHeight((Activity) mContext), 0};
        String imageUrl = view.getTag().toString();
        showBigImageView(mContext, view, activity, location, viewSize, imageUrl);
    }

    private void showBigImageView(Context mContext, View view, final Activity activity, final int[] location, final float[] viewSize, String imageUrl) {
        MyApplication.isBigImageShowing = true;
        mBackgroundView = (ImageView) getBigImageRootView(mContext).findViewById(R.id.global_screenshot_background);
        mScreenshotView = (PhotoView) getBigImageRootView(mContext).findViewById(R.id.global_screenshot);
        mScreenshotFlash = (ImageView) getBigImageRootView(mContext).findViewById(R.id.global_screenshot_flash);
        smallPhotoView = (ImageView) getBigImageRootView(mContext).findViewById(R.id.show_small_webimage_imageview);
        mRoundProgressBar = (RoundProgressBar) getBigImageRootView(mContext).findViewById(R.id.mRoundProgressBar);
        mRoundProgressBar.setTag(smallPhotoView);
        mBackgroundView.setVisibility(View.VISIBLE);
        mScreenshotView.setVisibility(View.VISIBLE);
        mScreenshotFlash.setVisibility(View.GONE);
        // The flash copy is sized to the thumbnail, so the closing slide shows it at thumbnail
        // size; the cast needs a RelativeLayout parent in the inflated layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScreenshotFlash.getLayoutParams();
        lp.width = (int) viewSize[0];
        lp.height = (int) viewSize[1];
        mScreenshotFlash.setLayoutParams(lp);
        // Only the zoomable view reports loading to mRoundProgressBar; the flash copy loads the
        // same URL without progress.
        ImageUtil.setItemImageView(mScreenshotFlash, imageUrl, 0, ImageScaleType.EXACTLY, false, null);
        ImageUtil.setItemImageView(mScreenshotView, imageUrl, 0, ImageScaleType.EXACTLY, false, mRoundProgressBar);
        mScreenshotView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float arg1, float arg2) {
                scaleImage(activity, location, viewSize, view);
            }
        });
        //popupwindow
        bigImagePopupWindow = new PopupWindow(mContext);
        bigImagePopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        bigImagePopupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        bigImagePopupWindow.setBackgroundDrawable(null);
        bigImagePopupWindow.setFocusable(true);
        bigImagePopupWindow.setOutsideTouchable(true);
        bigImagePopupWindow.setContentView(getBigImageRootView(mContext));
        // The popup fills the window and is anchored through the tapped view's window token.
        bigImagePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        bigImagePopupWindow.update();
    }


    /**
     * Repeats the measurement from startActivityAnimation for the given view; showBigImageView
     * must have run first so that the views animated here exist.
     */
    public void hideBigImageView(Context context, View mView_) {
        this.mContext = context;
        this.view = mView_;
        final Activity activity = (Activity) mContext;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        final float[] viewSize = new float[]{view.getWidth(), view.getHeight(), MyApplication.getInstance().getScreenWidth(),
                MyApplication.getInstance().getScreenHeight() - MyApplication.getInstance().getStatusBarHeight((Activity) mContext), 0};
        scaleImage(activity, location, viewSize, mScreenshotView);
    }


    public void scaleImage(final Activity activity, final int[] location, final float[] viewSize, View view) {
        scaleImageAnimation(location, viewSize, activity);
    }


    private void scaleImageAnimation(int[] location, float[] viewSize, final Activity activity) {

        if (mBackgroundView != null) {
            mBackgroundView.setVisibility(View.GONE);
            mBackgroundView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
        }
        if (mScreenshotFlash != null) {
            mScreenshotFlash.setVisibility(View.VISIBLE);
        }
        float x, y, scaleX, scaleY, longTime;
        float totalHeight = MyApplication.getInstance().getScreenHeight();
        // Ratios of thumbnail to screen, e.g. a 270 px wide thumbnail on a 1080 px screen gives
        // scaleX 0.25.
        scaleX = viewSize[0] / viewSize[2];
        scaleY = viewSize[1] / viewSize[3];

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.stop_remain);

        // Slide distances. With a thumbnail at x=100, width 270, on a 1080 px screen: x = 100 -
        // (1080-270)/2 = -305. With the thumbnail at y=400, height 270, and totalHeight 1920: y =
        // 400 - (0+1920-270)/2 = -425. The y offset uses the full screen height, not viewSize[3].
        x = location[0] - (viewSize[2] - viewSize[0]) / 2.0f;
        y = location[1] - (viewSize[4] + totalHeight - viewSize[1]) / 2.0f;
        longTime = 200;
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, x, 0.0f, y);

        // true makes the translate and the loaded stop_remain animation share one interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);

        set.setDuration((long) longTime);
        set.setRepeatCount(0);
        // Fill-after keeps the copy at its end position until the delayed runnable clears the
        // animation.
        set.setFillAfter(true);
        if (mScreenshotFlash != null) {
            mScreenshotFlash.startAnimation(set);
        }
        // When the slide starts, the zoomable view is hidden so that only the moving copy is
        // visible.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mScreenshotView != null) {
                    mScreenshotView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is told true once the slide ends, before the popup is dismissed.
                if (mConfirListener != null) {
                    mConfirListener.confirm(true);
                }
                // The 200 ms delay matches the slide duration and leaves the end frame in view
                // briefly before dismissal.
                mScreenshotFlash.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScreenshotFlash.clearAnimation();
                        closePopuWindow(bigImagePopupWindow);
                        MyApplication.isBigImageShowing = false;
                        mediaUtil = null;
                    }

                }, 200);
            }

        });
    }

    /**
     * The layout is inflated once per instance and then reused. Clicking its root dismisses the
     * popup at once, with no animation, and clears the flag and the static field like the animated
     * path.
     */
    private View getBigImageRootView(Context mContext) {
        if (bigImageRootView == null) {
            bigImageRootView = View.inflate(mContext, R.layout.global_screenshot, null);
            bigImageRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closePopuWindow(bigImagePopupWindow);
                    MyApplication.isBigImageShowing = false;
                    mediaUtil = null;
                }
            });
        }
        return bigImageRootView;
    }

    private void closePopuWindow(PopupWindow popupWindow) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns null for a null view. Otherwise it draws the view into an ARGB_8888 bitmap of its
     * current size, and the negative scroll translation lines scrolled content up with the bitmap
     * origin. A view not yet laid out has zero size, which Bitmap.createBitmap rejects with an
     * exception.
     */
    public static Bitmap screenshot(View v) {
        Bitmap bmp = null;
        if (v == null) {
            return bmp;
        }
        bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return bmp;
    }

    /**
     * Activity 进入动画
     *
     * @param mActivity
     */
    public static void startActivityPushBottomAnimation(Activity mActivity) {
        // overridePendingTransition takes effect only when called right after startActivity or
        // finish; here the new screen pushes in from the bottom while the old one stays.
        mActivity.overridePendingTransition(R.anim.login_push_bottom_in, R.anim.base_slide_remain);
    }

    /**
     * Activity 退出动画
     *
     * @param mActivity
     */
    public static void exitActivityPushBottomOutAnimation(Activity mActivity) {
        // The old screen stays while the closing one leaves toward the bottom.
        mActivity.overridePendingTransition(R.anim.base_slide_remain, R.anim.login_push_bottom_out);
    }

    /**
     * Activity 退出动画
     *
     * @param mActivity
     */
    public static void exitActivitySlideRightOutAnimation(Activity mActivity) {
        // The closing screen slides out to the right over a screen that moves a little.
        mActivity.overridePendingTransition(R.anim.base_slide_remain_right_little, R.anim.base_slide_right_out);
    }

    /**
     * activity 进入动画
     *
     * @param mActivity
     */
    public static void startActivitySlideAnimation(Activity mActivity) {
        // The new screen slides in from the right while the old one shifts slightly left.
        mActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_left_little);
    }
}
