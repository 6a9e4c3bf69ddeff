/*
 * Fragment that shows one theme preview image. The page index is passed in through its arguments
 * bundle and is used to pick a drawable from a fixed array.
 */
package gears.widget.animclock.skiner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gears.widget.animclock.R;

public class ThemeFragment extends Fragment {
	int pageIndex;
	/**
	 * The order here must line up with the skin_names titles and the adapter's page count of 8;
	 * page n shows entry n.
	 */
	int[] themeDrawables = new int[]{
			R.drawable.default_theme,
			R.drawable.arrow_theme,
			R.drawable.redline_theme,
			R.drawable.gears_theme,
			R.drawable.iron_theme,
			R.drawable.mojito_theme,
			R.drawable.christmas_theme,
			R.drawable.minimalistic_theme
	};

	/**
	 * The page number goes into the arguments bundle rather than a field, so it is still available
	 * when the framework recreates the fragment.
	 */
	static ThemeFragment newInstance(int page) {
		ThemeFragment fragment = new ThemeFragment();
		Bundle args = new Bundle();
		args.putInt("arg_page_number", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageIndex = getArguments().getInt("arg_page_number");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout parameters are not
		// applied.
		View fragmentView = inflater.inflate(R.layout.fragment, null);
		ImageView imgContent = (ImageView) fragmentView.findViewById(R.id.skinImage);
		// An index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		imgContent.setImageResource(themeDrawables[pageIndex]);
		return fragmentView;
	}
}
