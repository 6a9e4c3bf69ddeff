package gears.widget.animclock.skiner;

import android.support.v4.a.aj;
import android.support.v4.a.o;
import android.support.v4.a.y;

import gears.widget.animclock.R;
import gears.widget.animclock.helpers.Root;

public class ThemePagerAdapter extends aj {
	private int pageCount = 8;

	private String[] titles = Root.getContext().getResources().getStringArray(R.array.skin_names);

	public ThemePagerAdapter(y fm) {
		super(fm);
	}

	@Override
	public o a(int position) {
		return ThemeFragment.newInstance(position);
	}

	@Override
	public int b() {
		return pageCount;
	}

	@Override
	public CharSequence c(int position) {
		return titles[position];
	}
}
