/*
 * Keeps the 12-hour and 24-hour radio buttons of the config screen exclusive by checking the
 * clicked one and unchecking the other. WidgetConfig later saves the hour mode from
 * hourMode12.isChecked().
 */
package gears.widget.animclock.widget;

import android.view.View;

import gears.widget.animclock.R;

/** Listen for clicks on the Hour Mode radio buttons. */
class HourModeClickListener implements android.view.View.OnClickListener {

    /** Linked WidgetConfig instance. */
    final WidgetConfig config;


    HourModeClickListener (WidgetConfig c){
        config  = c;
    }


    public void onClick (View v) {
        // Clicks from views with any other id leave both buttons as they are.
        switch (v.getId()) {

            case R.id.hourMode12:
                config.hourMode12.setChecked(true);
                config.hourMode24.setChecked(false);
                break;

            case R.id.hourMode24:
                config.hourMode12.setChecked(false);
                config.hourMode24.setChecked(true);
                break;
        }
    }
}
