/*
 * Builds the main screen by backing a ViewPager with a FragmentPagerAdapter over a lazily built
 * list of four fragments, then tying a RadioGroup of tab buttons to it through TabIndicator. Page
 * position, list index and index into TAB_IDS all name the same tab, so the list and the id array
 * must keep the same length and order. onCreate has to attach the adapter before the indicator,
 * because the indicator reads the pager's current item to check the first button.
 */
package org.elroren.tcards.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.fragment.ChatFragment;
import org.elroren.tcards.app.fragment.DiscoverFragment;
import org.elroren.tcards.app.fragment.NearbyFragment;
import org.elroren.tcards.app.fragment.UserFragment;
import org.elroren.tcards.app.vpindicator.PageIndicator;

/**
 * Main screen: a pager of the four tabs (nearby 0, discover 1, chat 2, me 3) with the tab buttons
 * at the bottom. Pressing back twice within 2 s leaves the app (BaseActivity.onKeyDown).
 */
public class MainTabActivity extends BaseActivity {
	/**
	 * Button ids indexed by page position; the array's length also sets the offscreen page limit
	 * below.
	 */
	private static final int[] TAB_IDS = { R.id.tab_nearby, R.id.tab_discover, R.id.tab_chat, R.id.tab_me };

	private ViewPager mViewPager;
	private PageIndicator mTabPageIndicator;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		// With four tabs the limit is 3, so from any page the other three are within reach and
		// every fragment stays created while the user swipes.
		getViewPager().setOffscreenPageLimit(TAB_IDS.length - 1);
		getViewPager().setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return getFragments().get(position);
			}

			@Override
			public int getCount() {
				return getFragments().size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After a restore the manager hands back its own instances; the list follows them.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				getFragments().set(position, fragment);
				return fragment;
			}
		});
		// Checks the button for the pager's current page and starts syncing both ways; this relies
		// on the adapter set just above.
		getmTabPageIndicator().setViewPager(getViewPager());
	}

	/**
	 * Looked up once and cached, so it is valid only after setContentView.
	 */
	public ViewPager getViewPager() {
		if (mViewPager == null) {
			mViewPager = (ViewPager) findViewById(R.id.main_tab_pager);
		}
		return mViewPager;
	}

	/**
	 * Built on first use around the layout's RadioGroup; setViewPager must run before any tab is
	 * pressed, since the indicator's pager stays null until then.
	 */
	public PageIndicator getmTabPageIndicator() {
		if (mTabPageIndicator == null) {
			mTabPageIndicator = new TabIndicator((RadioGroup) findViewById(R.id.main_tab_group));
		}
		return mTabPageIndicator;
	}

	/**
	 * The tab fragments in page order.
	 */
	public List<Fragment> getFragments() {
		// Built once in page order, which must match TAB_IDS: the fragment at index i belongs to
		// the button TAB_IDS[i].
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			fragments.add(new NearbyFragment());
			fragments.add(new DiscoverFragment());
			fragments.add(new ChatFragment());
			fragments.add(new UserFragment());
		}
		return fragments;
	}

	/**
	 * Keeps the checked tab button and the pager page in step, both ways.
	 */
	private static class TabIndicator implements PageIndicator, RadioGroup.OnCheckedChangeListener {
		private final RadioGroup group;
		private ViewPager pager;
		/**
		 * Optional outside listener that receives the forwarded page events; while it is null
		 * nothing is forwarded.
		 */
		private ViewPager.OnPageChangeListener listener;

		TabIndicator(RadioGroup group) {
			this.group = group;
		}

		@Override
		public void setViewPager(ViewPager view) {
			pager = view;
			pager.addOnPageChangeListener(this);
			group.setOnCheckedChangeListener(this);
			// getCurrentItem indexes TAB_IDS directly, so a fresh pager at position 0 checks the
			// first button.
			group.check(TAB_IDS[pager.getCurrentItem()]);
		}

		@Override
		public void setViewPager(ViewPager view, int initialPosition) {
			setViewPager(view);
			setCurrentItem(initialPosition);
		}

		@Override
		public void setCurrentItem(int item) {
			// false jumps straight to the page without the smooth scroll.
			pager.setCurrentItem(item, false);
			group.check(TAB_IDS[item]);
		}

		@Override
		public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
			this.listener = listener;
		}

		/**
		 * Does nothing, because the buttons come from TAB_IDS and not from adapter data.
		 */
		@Override
		public void notifyDataSetChanged() {
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Linear search for the checked id; an id not in TAB_IDS, such as -1 when the group is
			// cleared, moves nothing.
			for (int i = 0; i < TAB_IDS.length; i++) {
				if (TAB_IDS[i] == checkedId) {
					pager.setCurrentItem(i, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (listener != null) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Pressing a button moves the pager, whose onPageSelected checks the same button
			// again; RadioGroup.check ignores an id that is already checked, so the round trip
			// stops here.
			group.check(TAB_IDS[position]);
			if (listener != null) {
				listener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	}
}
