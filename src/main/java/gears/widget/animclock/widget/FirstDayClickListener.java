/*
 * Keeps the Monday and Sunday radio buttons of the config screen exclusive by checking the clicked
 * one and unchecking the other. WidgetConfig later saves the first day from monday.isChecked().
 */
package gears.widget.animclock.widget;

import android.view.View;

import gears.widget.animclock.R;

/** Listen for clicks on the First Day radio buttons. */
class FirstDayClickListener implements android.view.View.OnClickListener {

    /** Linked WidgetConfig instance. */
    final WidgetConfig config;


    FirstDayClickListener (WidgetConfig c){
        config  = c;
    }


    public void onClick (View v) {
        // Clicks from views with any other id change nothing.
        switch (v.getId()) {

            case R.id.sunday:
                config.monday.setChecked(false);
                config.sunday.setChecked(true);
                break;

            case R.id.monday:
                config.monday.setChecked(true);
                config.sunday.setChecked(false);
                break;
        }
    }
}
