/*
 * Decides on launch whether to show an image walkthrough or go straight to the main tabs,
 * depending on whether NormalUtil.getCurrentUserId() returns an empty string. The walkthrough is a
 * ViewPager fed by the inner adapter over a fixed list of four resource ids, with a circle
 * indicator bound to the same pager. Selecting the last page reveals a login/register button bar.
 * Its clicks are routed to this activity's onClick, which opens the login or registration screen.
 */
package org.elroren.tcards.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.util.MediaUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SystemInfo;
import org.elroren.tcards.app.vpindicator.CirclePageIndicator;
import org.elroren.tcards.app.widget.MyGifView;

public class WelcomeActivity extends BaseActivity {

    private WelcomePagerAdapter mWelcomePagerAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    /**
     * Activity context kept for the inner page listener and adapter, which build views and load
     * animations from it.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_welcome);

        // The layout is set before this branch in both cases, so when the walkthrough is skipped
        // the welcome layout stays on screen until the delayed finish runs.
        if ("".equals(NormalUtil.getCurrentUserId())) {
            initUI();
        } else {
            jumpNextPage();
        }

    }

    private void jumpNextPage() {

        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);

        // finish is delayed 500 ms after starting MainTabActivity rather than called at once, so
        // this screen stays alive under the new activity for that half second.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 500);

    }

    /**
     * An empty list leaves the pager without an adapter and the indicator unbound, so neither
     * pages nor buttons appear. Only one page is kept on each side of the current one, so at most
     * three page views exist at a time.
     */
    public void initViewPager(List<Integer> resIds) {

        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(1);

        if (resIds.size() > 0) {

            mWelcomePagerAdapter = new WelcomePagerAdapter(resIds);
            mViewPager.setAdapter(mWelcomePagerAdapter);

            mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.tab_indicator);
            mCirclePageIndicator.setStrokeColor(getResources().getColor(R.color.white));
            mCirclePageIndicator.setFillColor(getResources().getColor(R.color.blue));
            mCirclePageIndicator.setCentered(true);
            mCirclePageIndicator.setViewPager(mViewPager);

            // The indicator has been given the pager, so the page-change listener is registered on
            // the indicator rather than on the pager itself.
            mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // With the four ids from initUI the count is 4, so the button bar appears when
                    // position 3 is selected. Nothing hides it again when paging back, and the
                    // click listeners are re-attached on every visit to the last page.
                    if (position == mWelcomePagerAdapter.getCount() - 1) {
                        View btn_container = findViewById(R.id.btn_container);
                        View login_btn = findViewById(R.id.login_btn);
                        View register_btn = findViewById(R.id.register_btn);
                        btn_container.setVisibility(View.VISIBLE);
                        btn_container.setAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
                        login_btn.setOnClickListener(WelcomeActivity.this);
                        register_btn.setOnClickListener(WelcomeActivity.this);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }

    }

    public void initUI() {
        // Order matters: the adapter always shows the last id as a static image, while the first
        // three may be played through MyGifView.
        List<Integer> resIds = new ArrayList<Integer>();
        resIds.add(R.raw.imge_welcome1);
        resIds.add(R.raw.imge_welcome2);
        resIds.add(R.raw.imge_welcome3);
        resIds.add(R.drawable.app_welcome_pic);

        initViewPager(resIds);
    }

    class WelcomePagerAdapter extends PagerAdapter {

        public List<Integer> images;

        public WelcomePagerAdapter(List<Integer> image) {
            images = image;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            int resId = images.get(position);
            RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(lp);

            // Example: on SDK level 21, positions 0 to 2 get a MyGifView and position 3 gets an
            // ImageView. Above level 21, every page is an ImageView that shows the resource
            // directly.
            if (position == images.size() - 1 || SystemInfo.getSDKVersionNumber() > 21) {
                ImageView blockView = new ImageView(mContext);
                blockView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                blockView.setImageResource(resId);
                relativeLayout.addView(blockView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                MyGifView blockView = new MyGifView(mContext, resId);
                relativeLayout.addView(blockView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            container.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return relativeLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same wrapper view that instantiateItem returned, so pages beyond the
            // offscreen limit really leave the container.
            container.removeView((View) object);
        }
    }

    @Override
    public void onClick(View v) {

        // Login starts LoginActivity with a bottom push animation and finishes this screen.
        // Register starts RegisterActivity but keeps this screen, so back returns to the
        // walkthrough. In either case super.onClick still runs afterwards.
        switch (v.getId()) {
            case R.id.login_btn: {
                startActivity(new Intent(mContext, LoginActivity.class));
                MediaUtil.startActivityPushBottomAnimation(this);
                finish();
                break;
            }
            case R.id.register_btn: {
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            }
        }

        super.onClick(v);
    }
}
