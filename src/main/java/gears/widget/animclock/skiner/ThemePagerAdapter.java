/*
 * Pager adapter for the skin picker. It reports a fixed page count, creates a ThemeFragment for
 * each position and takes page titles from the skin_names string array.
 */
package gears.widget.animclock.skiner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import gears.widget.animclock.R;
import gears.widget.animclock.helpers.Root;

public class ThemePagerAdapter extends FragmentPagerAdapter {
	/**
	 * 8 matches the eight drawables in ThemeFragment; Skiner derives ownedCount from this count.
	 */
	private int pageCount = 8;

	/**
	 * Initialized when the adapter is constructed, through Root's static context, so Root.onCreate
	 * must already have run.
	 */
	private String[] titles = Root.getContext().getResources().getStringArray(R.array.skin_names);

	public ThemePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
		return ThemeFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
