/*
 * Shows a full-screen overlay window holding an enlarged image, then shrinks it back onto its
 * thumbnail and removes the window. Callers first pass the image URI (which also loads the small
 * preview), the size array and the thumbnail position, then call takeScreenshot, which adds the
 * overlay and fades the large image in. Tapping the image measures its displayed size into
 * viewSize and runs the shrink-and-move animation; the back key runs the same animation through
 * hideWindow. A touch-down on the root removes the window at once. All removal paths share
 * mScreenshotLayout and set it to null afterwards, so each checks it first.
 */
package org.elroren.tcards.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.baiwo.schoolhouse.widget.photoview.PhotoView;
import com.baiwo.schoolhouse.widget.photoview.PhotoViewAttacher;
import com.handmark.pulltorefresh.swipelistview.RoundProgressBar;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;

public class GlobalScreenShot {

    private static final float BACKGROUND_ALPHA = 0.5f;
    private static final float SCREENSHOT_SCALE = 1f;
    private static final float SCREENSHOT_DROP_IN_MIN_SCALE = SCREENSHOT_SCALE * 0.725f;
    private static final int SCREENSHOT_DROP_IN_DURATION = 430;
    private static final int SCREENSHOT_DROP_OUT_DELAY = 500;
    private static final int SCREENSHOT_DROP_OUT_DURATION = 430;
    private static final int SCREENSHOT_FAST_DROP_OUT_DURATION = 320;
    private static final float SCREENSHOT_FAST_DROP_OUT_MIN_SCALE = SCREENSHOT_SCALE * 0.6f;
    private static final int SCREENSHOT_FLASH_TO_PEAK_DURATION = 130;
    private static final float SCREENSHOT_DROP_OUT_MIN_SCALE = 0.45f;
    private static final float SCREENSHOT_DROP_OUT_MIN_SCALE_OFFSET = 0f;
    private static final int SCREENSHOT_DROP_OUT_SCALE_DURATION = 370;

    private float mBgPadding;
    private float mBgPaddingScale;
    private Context mContext;

    private PhotoView mScreenshotView;
    private ImageView smallPhotoView;
    private RoundProgressBar mRoundProgressBar;
    private ImageView mScreenshotFlash;
    private ImageView mBackgroundView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private AnimatorSet mScreenshotAnimation;
    private View mScreenshotLayout;
    private String imageUri;
    /**
     * Set by the tap handler when it has stored a measured size in viewSize; scaleImageAnimation
     * reads it to choose the vertical reference height.
     */
    private boolean isNewHeight = false;

    /**
     * scaleImageAnimation also reads index 4, so the array must hold at least five entries.
     */
    private float[] viewSize; // 图片尺寸，0、1为缩略图尺寸，2、3为大图尺寸
    /**
     * Only indexes 0 and 1 are read, as the x and y target that the shrink animation moves the
     * image onto.
     */
    private int[] location; // 图片位置

    /**
     * Inflates the overlay and wires its listeners, but shows nothing; the window is added only by
     * takeScreenshot. The context is cast to Activity in scaleImageAnimation, so it must be an
     * Activity.
     */
    public GlobalScreenShot(Context context) {
        Resources r = context.getResources();
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mScreenshotLayout = layoutInflater.inflate(R.layout.global_screenshot, null);
        mBackgroundView = (ImageView) mScreenshotLayout.findViewById(R.id.global_screenshot_background);
        mScreenshotView = (PhotoView) mScreenshotLayout.findViewById(R.id.global_screenshot);
        mScreenshotFlash = (ImageView) mScreenshotLayout.findViewById(R.id.global_screenshot_flash);
        smallPhotoView = (ImageView) mScreenshotLayout.findViewById(R.id.show_small_webimage_imageview);
        mRoundProgressBar = (RoundProgressBar) mScreenshotLayout.findViewById(R.id.mRoundProgressBar);
        mRoundProgressBar.setTag(smallPhotoView);
        // The root must be focusable and focused for the key listener below to receive the back
        // key once the window is shown.
        mScreenshotLayout.setFocusable(true);
        mScreenshotLayout.requestFocus();
        mScreenshotLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back runs the animated shrink; returning true for every key code means the
                // overlay consumes all key events while it is shown.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    hideWindow();
                }
                return true;
            }
        });
        mScreenshotLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down that reaches the root removes the window at once, without the
                // shrink animation. Nulling the field makes the other removal paths skip
                // removeView, which would throw for a view that is no longer attached.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mWindowManager != null && mScreenshotLayout != null) {
                        mWindowManager.removeView(mScreenshotLayout);
                        mScreenshotLayout = null;
                    }
                }
                return true;
            }
        });
        mScreenshotView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Measures the on-screen size of the loaded image so the shrink can start from
                // what is actually drawn rather than from the caller's large size.
                if (view instanceof PhotoView && ((PhotoView) view).getDrawable() != null) {
                    PhotoView iv = ((PhotoView) view);
                    Log.d("ScreenShot", "iv_W = " + iv.getWidth() + ", iv_H = " + iv.getHeight());
                    int drawable_X = iv.getDrawable().getBounds().width();
                    int drawable_Y = iv.getDrawable().getBounds().height();
                    Log.d("ScreenShot", "drawable_X = " + drawable_X + ", drawable_Y = " + drawable_Y);
                    Matrix m = iv.getImageMatrix();
                    float[] values = new float[10];
                    m.getValues(values);
                    // Indexes 0 and 4 are the matrix's X and Y scale entries (MSCALE_X, MSCALE_Y).
                    float scale_X = values[0];
                    float scale_Y = values[4];
                    Log.d("ScreenShot", "scale_X = " + scale_X + ", scale_Y = " + scale_Y);
                    // Displayed size is intrinsic bounds times scale: a 1000×500 drawable at scale
                    // 0.72 gives 720×360.
                    int caculate_W = (int) (drawable_X * scale_X);
                    int caculate_H = (int) (drawable_Y * scale_Y);
                    Log.d("ScreenShot", "caculate_W = " + caculate_W + ", caculate_H = " + caculate_H);
                    // Clamps each measured side to the screen. On a 720×1280 screen, 720×360
                    // matches this first branch, because ties go to the first match, and is stored
                    // unchanged. Only when both sides exceed the screen are viewSize left as the
                    // caller set them and isNewHeight cleared.
                    if (caculate_W <= MyApplication.getInstance().getScreenWidth() && caculate_H <= MyApplication.getInstance().getScreenHeight()) {
                        viewSize[2] = caculate_W;
                        viewSize[3] = caculate_H;
                        isNewHeight = true;
                    } else if (caculate_W >= MyApplication.getInstance().getScreenWidth()
                            && caculate_H <= MyApplication.getInstance().getScreenHeight()) {
                        viewSize[2] = MyApplication.getInstance().getScreenWidth();
                        viewSize[3] = caculate_H;
                        isNewHeight = true;
                    } else if (caculate_W <= MyApplication.getInstance().getScreenWidth()
                            && caculate_H >= MyApplication.getInstance().getScreenHeight()) {
                        viewSize[2] = caculate_W;
                        viewSize[3] = MyApplication.getInstance().getScreenHeight();
                        isNewHeight = true;
                    } else if (caculate_W >= MyApplication.getInstance().getScreenWidth()
                            && caculate_H >= MyApplication.getInstance().getScreenHeight()) {
                        isNewHeight = false;
                    }
                }
                // Runs even when no drawable is loaded yet; viewSize then keeps its previous
                // values.
                scaleImageAnimation();
            }
        });

        // A full-screen system-alert overlay that also shows over the lock screen, with a
        // translucent RGBA surface. Adding a window of this type needs the overlay permission.
        mWindowLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.RGBA_8888);
        mWindowLayoutParams.setTitle("ScreenshotAnimation");
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mBgPadding = r.getDimensionPixelSize(R.dimen.global_screenshot_bg_padding);
        mBgPaddingScale = 1f;
    }

    /**
     * The array is stored by reference, so the tap handler's writes to indexes 2 and 3 are visible
     * to the caller. It must be set before any tap or back press.
     */
    public void setViewSize(float[] viewSize) {
        this.viewSize = viewSize;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    /**
     * Entry point: setImageUri must come first, because the large image is loaded from imageUri.
     * Once the overlay has been removed the layout field is null, so showing it again needs a new
     * instance.
     */
    public void takeScreenshot(View view, final Runnable finisher, final boolean statusBarVisible,
                               final boolean navBarVisible) {
        startAnimation(finisher, MyApplication.getInstance().getScreenWidth(),
                MyApplication.getInstance().getScreenHeight(), statusBarVisible, navBarVisible);
    }

    private void startAnimation(final Runnable finisher, int w, int h, boolean statusBarVisible,
                                boolean navBarVisible) {
        mBackgroundView.setVisibility(View.VISIBLE);
        mScreenshotView.setVisibility(View.VISIBLE);
        mScreenshotFlash.setVisibility(View.GONE);

        // Loads the full image into the zoomable view, with the round progress bar tracking the
        // load.
        ImageUtil.setItemImageView(mScreenshotView, imageUri,
                0, ImageScaleType.EXACTLY, false, mRoundProgressBar);
        // Ending the previous set and stripping its listeners stops its end callbacks from acting
        // on the new run.
        if (mScreenshotAnimation != null) {
            mScreenshotAnimation.end();
            mScreenshotAnimation.removeAllListeners();
        }
        // The layout must not already be attached, or addView throws.
        mWindowManager.addView(mScreenshotLayout, mWindowLayoutParams);
        ValueAnimator screenshotDropInAnim = createScreenshotDropInAnimation();

        mScreenshotAnimation = new AnimatorSet();
        mScreenshotAnimation.playSequentially(screenshotDropInAnim);
        // Posting defers the start until the attached layout's queue runs. buildLayer needs an
        // attached view, and the hardware layer lets the alpha fade composite without redrawing
        // the image each frame.
        mScreenshotLayout.post(new Runnable() {
            @Override
            public void run() {
                mScreenshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mScreenshotView.buildLayer();
                mScreenshotAnimation.start();
            }
        });
    }

    /**
     * Runs 0 to 1 over 430 ms and sets the image alpha to the value, a linear fade-in. The start
     * listener forces both views visible and the end listener hides the flash view.
     */
    private ValueAnimator createScreenshotDropInAnimation() {
        Interpolator flashAlphaInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // Flash the flash view in and out quickly
                return x <= 2f * SCREENSHOT_FLASH_TO_PEAK_DURATION / SCREENSHOT_DROP_IN_DURATION
                        ? (float) Math.sin(Math.PI * (x / (2f * SCREENSHOT_FLASH_TO_PEAK_DURATION /
                        SCREENSHOT_DROP_IN_DURATION))) : 0;
            }
        };
        Interpolator scaleInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // We start scaling when the flash is at it's peak
                if (x < (float) SCREENSHOT_FLASH_TO_PEAK_DURATION / SCREENSHOT_DROP_IN_DURATION)
                    return 0f;
                float newX = (x - (2f * SCREENSHOT_FLASH_TO_PEAK_DURATION /
                        SCREENSHOT_DROP_IN_DURATION)) / ((float) (SCREENSHOT_DROP_IN_DURATION -
                        2 * SCREENSHOT_FLASH_TO_PEAK_DURATION) / SCREENSHOT_DROP_IN_DURATION);
                return (newX);
            }
        };

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(SCREENSHOT_DROP_IN_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBackgroundView.setVisibility(View.VISIBLE);
                mScreenshotView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mScreenshotFlash.setVisibility(View.GONE);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float scaleT = (SCREENSHOT_SCALE + mBgPaddingScale) - scaleInterpolator.getInterpolation(t)
                        * (1f - SCREENSHOT_DROP_IN_MIN_SCALE);
                mScreenshotView.setAlpha(t);
            }
        });
        return anim;
    }

    private ValueAnimator createScreenshotDropOutAnimation(int w, int h, boolean statusBarVisible,
                                                           boolean navBarVisible) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setStartDelay(SCREENSHOT_DROP_OUT_DELAY);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBackgroundView.setVisibility(View.GONE);
                mScreenshotView.setVisibility(View.GONE);
                mScreenshotView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        if (statusBarVisible && navBarVisible) {
            final float screenWidth = w - 2 * mBgPadding;
            final float screenHeight = h - 2 * mBgPadding;

            Interpolator scaleInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float x) {
                    // Ease out, reaching the end value 60ms before the animation ends
                    return x < (float) (SCREENSHOT_DROP_OUT_DURATION - 60) / SCREENSHOT_DROP_OUT_DURATION
                            ? (float) (1 - Math
                            .pow(1 - x
                                    / ((float) (SCREENSHOT_DROP_OUT_DURATION - 60) / SCREENSHOT_DROP_OUT_DURATION),
                            2))
                            : 1f;
                }
            };

            final PointF finalPos = new PointF(
                    -screenWidth / 2 + SCREENSHOT_DROP_OUT_MIN_SCALE * (screenWidth / 2),
                    -screenHeight / 2 + SCREENSHOT_DROP_OUT_MIN_SCALE * (screenHeight / 2));
            anim.setDuration(SCREENSHOT_DROP_OUT_DURATION);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    float scaleT = (SCREENSHOT_DROP_IN_MIN_SCALE + mBgPaddingScale)
                            - scaleInterpolator.getInterpolation(t) * (SCREENSHOT_DROP_IN_MIN_SCALE
                            - SCREENSHOT_DROP_OUT_MIN_SCALE - SCREENSHOT_DROP_OUT_MIN_SCALE_OFFSET);
                    mBackgroundView.setAlpha((1f - t) * BACKGROUND_ALPHA);
                    mScreenshotView.setAlpha(1f - scaleInterpolator.getInterpolation(t));
                    mScreenshotView.setScaleX(scaleT);
                    mScreenshotView.setScaleY(scaleT);
                    mScreenshotView.setTranslationX(t * finalPos.x);
                    mScreenshotView.setTranslationY(t * finalPos.y);
                }
            });
        } else {
            anim.setDuration(SCREENSHOT_FAST_DROP_OUT_DURATION);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    float scaleT = (SCREENSHOT_DROP_IN_MIN_SCALE + mBgPaddingScale)
                            - t
                            * (SCREENSHOT_DROP_IN_MIN_SCALE - SCREENSHOT_FAST_DROP_OUT_MIN_SCALE);
                    mBackgroundView.setAlpha((1f - t) * BACKGROUND_ALPHA);
                    mScreenshotView.setAlpha(1f - t);
                    mScreenshotView.setScaleX(scaleT);
                    mScreenshotView.setScaleY(scaleT);
                }
            });
        }
        return anim;
    }

    /**
     * Enables the drawing cache, discards any stale one and rebuilds it, so the bitmap reflects
     * the view's current content. The bitmap belongs to the view's cache.
     */
    public static Bitmap screenshot(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(5);
        view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        return bmp;
    }

    /**
     * Shrinks the large image about its centre to thumbnail size while moving it onto the
     * thumbnail position over 300 ms, then removes the window.
     */
    private void scaleImageAnimation() {
        // Hides the dimmed background at once so only the image is seen travelling back.
        mBackgroundView.setVisibility(View.GONE);

        int screenHeight = MyApplication.getInstance().getScreenHeight();
        float titleBarHeight = MyApplication.getInstance().getStatusBarHeight((Activity) mContext);
        // The reference height includes the status bar unless the tap handler stored a clamped
        // size, in which case the plain screen height is used.
        float newScreenHeight = screenHeight + titleBarHeight;
        if (isNewHeight) {
            newScreenHeight = MyApplication.getInstance().getScreenHeight();
        }


        // 缩回缩略图尺寸的缩放比例
        float scaleXtoX = viewSize[0] / viewSize[2];
        // Ratios are thumbnail over large size: a 180×180 thumbnail against 720×360 gives 0.25 and
        // 0.5. A zero large side gives an infinite float ratio rather than an exception.
        float scaleYtoY = viewSize[1] / viewSize[3];
        // Scale and move back to the thumbnail position at the same time
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scaleXtoX, 1f,
                scaleYtoY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        // Scaling about the centre leaves the shrunk image's left edge (large − thumb)/2 in from
        // the full view's edge. Subtracting that from the target x aligns the two: with x = 40 and
        // 720 versus 180, the shift is 40 − 270 = −230.
        float transLateXtoX = location[0] - (viewSize[2] - viewSize[0]) / 2;
        // Vertical shift is the target y minus half of viewSize[4] plus the chosen height minus
        // the thumbnail height.
        float transLateYtoY = (location[1]) - (viewSize[4] + newScreenHeight - viewSize[1]) / 2;

        TranslateAnimation translateAnimation = new TranslateAnimation(0,
                transLateXtoX, 0, transLateYtoY);
        // Passing true makes both children share the set's interpolator, and the 300 ms duration
        // applies to both.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setRepeatCount(0);// 动画的反复次数
        animationSet.setFillAfter(true);// 设置为true，动画转化结束后被应用

        mScreenshotView.startAnimation(animationSet);// 启动动画
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The guard skips removal if the touch handler already took the window down.
                if (mWindowManager != null && mScreenshotLayout != null) {
                    mWindowManager.removeView(mScreenshotLayout);
                    mScreenshotLayout = null;
                }

            }
        });
    }

    /**
     * Stores the URI for the full-size load in startAnimation and immediately loads the "-img300"
     * variant into the small view, without a progress bar.
     */
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
        ImageUtil.setItemImageView(smallPhotoView, imageUri + "-img300",
                0, ImageScaleType.EXACTLY, true, null);
    }

    /**
     * Back-key path: runs the same animated shrink-and-remove as a tap on the image.
     */
    public void hideWindow(){
        if (mWindowManager !=null){
            scaleImageAnimation();
        }
    }

}
