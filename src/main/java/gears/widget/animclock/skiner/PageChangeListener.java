/*
 * Keeps Skiner's selected page index in step with the ViewPager and shows that page's stored label
 * on the shared button; scroll callbacks do nothing.
 */
package gears.widget.animclock.skiner;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final Skiner activity;

    PageChangeListener(final Skiner activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        activity.selectedPage = position;
        // buttonLabels holds one label per page in page order, so the page position indexes it
        // directly.
        activity.applyButton.setText(activity.buttonLabels.get(position));
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
