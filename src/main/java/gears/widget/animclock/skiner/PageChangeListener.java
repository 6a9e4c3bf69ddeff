package gears.widget.animclock.skiner;

import android.support.v4.view.dr;

class PageChangeListener implements dr {
    final Skiner activity;

    PageChangeListener(final Skiner activity) {
        this.activity = activity;
    }

    @Override
    public void a(final int position) {
        activity.selectedPage = position;
        activity.applyButton.setText((CharSequence) activity.buttonLabels.get(position));
    }

    @Override
    public void a(final int i, final float v, final int i2) {
    }

    @Override
    public void b(final int i) {
    }
}
