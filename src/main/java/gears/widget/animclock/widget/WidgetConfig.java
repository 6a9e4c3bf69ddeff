/*
 * Configures one widget instance. It reads the widget id from the launching intent and loads that
 * instance's settings from Root, using keys built as name plus widgetId. The user changes the hour
 * mode and first day with radio buttons, the language through a single-choice dialog and the skin
 * through the Skiner activity. The confirm button saves the settings, hides the previously saved
 * skin's view and returns RESULT_OK. It then broadcasts the refresh action that WidgetReceiver
 * handles. The language and skin text are kept across activity recreation through the instance
 * state bundle.
 */
package gears.widget.animclock.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import gears.widget.animclock.R;
import gears.widget.animclock.Tutorial;
import gears.widget.animclock.helpers.Root;
import gears.widget.animclock.skiner.Skiner;

public class WidgetConfig extends AppCompatActivity {

    /** Layout objects. */
    TextView languageValue;
    /**
     * Holds the skin name that is shown and saved under the THEME key. It is filled from Root in
     * onCreate and from the Skiner result in onActivityResult.
     */
    private TextView skinValue;
    /**
     * These buttons are package-private because the click listeners toggle them directly.
     */
    RadioButton monday;
    RadioButton sunday;
    RadioButton hourMode12;
    RadioButton hourMode24;

    /** Language codes of the week strips. */
    String[] languageCodes;

    /** Adapters. */
    private ArrayAdapter<String> dayAdapter;

    /** Intent response (to be returned). */
    private Intent resultIntent = new Intent();

    /**
     * Stays invalid when the intent carries no widget id; onCreate then calls finish.
     */
    private int                 widgetId    = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * This is the same string that WidgetReceiver matches, so sending it makes the receiver reset
     * its alarm and redraw every widget.
     */
    private final String timeRefreshAction  = "gears.widget.animclock.TIME_REFRESH";
    /**
     * Each key is suffixed with widgetId, so every instance keeps its own settings. WidgetReceiver
     * reads the same hourMode and firstDay strings, and it reads the language under a literal
     * "langDays".
     */
    private final String hourModeKey        = "hourMode";
    private final String firstDayKey        = "firstDay";
    private final String langDaysKey        = "langDays";

    /**
     * These listeners are built during field initialization with this. They only touch the radio
     * buttons when clicked, which happens after onCreate has assigned them.
     */
    View.OnClickListener hourModeListener      = new HourModeClickListener(this);
    View.OnClickListener firstDayListener      = new FirstDayClickListener(this);


    /**
     * This runs at the end of onCreate. It fills languageCodes, which DayAdapter and
     * LanguageDialogListener index by list position.
     */
    private void setupAdapters() {
        final String[] formats = getResources().getStringArray(R.array.days_1);
        languageCodes = getResources().getStringArray(R.array.days_2);

        // The array from days_1 is both the adapter items and the bold titles; the second line of
        // each row comes from languageCodes, so both arrays need the same length.
        dayAdapter  = new DayAdapter(this, this, android.R.layout.simple_list_item_2, android.R.id.text1, formats, formats);
    }


    /** Process click event. */
    public void OnClick (View view) {
        // The stored skin must be read before the save below overwrites it, so the hide step
        // targets the old skin.
        switch (view.getId()) {
            case R.id.button:   // Set configuration.

                // Get selected skin
                final String selectedSkin = Root.getString
                        (getString(R.string.THEME) + widgetId, getString(R.string.defaultSkin)).toLowerCase();

                // Create remote view and hide skin
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
                // Looks up the view id named after the current skin, such as a skin value of
                // "Default" giving "default_clock", so the old skin is hidden before the receiver
                // shows the new one.
                final int skin = getResources().getIdentifier(selectedSkin + "_clock", "id", getPackageName());
                // The lookup gives 0 when no view id matches the skin name.
                views.setViewVisibility(skin, View.GONE);
                // The hide is pushed for this instance before the refresh broadcast, so the
                // receiver then only has to make the new skin visible.
                AppWidgetManager.getInstance(this).updateAppWidget(widgetId, views);

                // Save new settings.
                Root.putBoolean(hourModeKey      + widgetId, hourMode12.isChecked());
                // Monday is stored as 1 and Sunday as 0. The receiver subtracts this value from
                // Calendar's day of week to pick the day image.
                Root.putInt(firstDayKey      + widgetId, monday.isChecked() ? 1 : 0);
                // The language code text is saved here; the receiver puts it into the drawable
                // name "week_<firstDay>_<code>".
                Root.putString(langDaysKey      + widgetId, String.valueOf(languageValue.getText()));
                // The skin name is saved as displayed; the receiver lowercases it before building
                // resource names.
                Root.putString(getString(R.string.THEME) + widgetId, String.valueOf(skinValue.getText()));

                // Return result
                setResult(RESULT_OK, resultIntent);

                // Update widget
                sendBroadcast(new Intent(timeRefreshAction));

                // Exit
                finish();
                break;
            case R.id.help:
                // Open tutorial
                Intent intentHelp = new Intent(this, Tutorial.class);
                intentHelp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentHelp);
                break;
            case R.id.language:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // An index of -1 preselects no row. Picking a row runs LanguageDialogListener,
                // which copies languageCodes[which] into languageValue and dismisses the dialog.
                builder.setSingleChoiceItems(dayAdapter, -1, new LanguageDialogListener(this));
                builder.show();
                break;
            case R.id.skin:
                final Intent intent = new Intent(this, Skiner.class);
                // The request code is not checked when the result comes back; onActivityResult
                // handles any request.
                startActivityForResult(intent, 0);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous skin text. The THEME string serves both as the
        // preference key prefix and as the extra name in Skiner's result.
        if (resultCode == RESULT_OK) {
            skinValue.setText(data.getStringExtra(getString(R.string.THEME)));
        }
    }


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get widget ID.
        Bundle extras = getIntent().getExtras();
        // With no extras, widgetId stays INVALID_APPWIDGET_ID.
        if(extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish only marks the activity to close; the rest of onCreate still runs.
            finish();
        }

        // Define response.
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The cancelled result, with the widget id, is set first so that leaving without
        // confirming reports a cancel. The confirm button replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, resultIntent);

        // Show layout.
        setContentView(R.layout.widget_config);

        // Configure settings.
        hourMode12  = (RadioButton) findViewById(R.id.hourMode12);
        hourMode24  = (RadioButton) findViewById(R.id.hourMode24);

        // When nothing is saved the default is false, so the 24-hour button starts checked.
        hourMode12.setChecked(Root.getBoolean(hourModeKey + widgetId, false));
        hourMode24.setChecked(!Root.getBoolean(hourModeKey + widgetId, false));

        hourMode12.setOnClickListener(hourModeListener);
        hourMode24.setOnClickListener(hourModeListener);

        monday      = (RadioButton) findViewById(R.id.monday);
        sunday      = (RadioButton) findViewById(R.id.sunday);

        // When nothing is saved the default is 1, so Monday starts checked.
        monday.setChecked(Root.getInt(firstDayKey + widgetId, 1) == 1);
        sunday.setChecked(Root.getInt(firstDayKey + widgetId, 1) != 1);

        monday.setOnClickListener(firstDayListener);
        sunday.setOnClickListener(firstDayListener);

        languageValue = (TextView) findViewById(R.id.languageValue);
        languageValue.setText(Root.getString(langDaysKey + widgetId, getString(R.string.defaultLangDays)));

        skinValue     = (TextView) findViewById(R.id.skinValue);
        skinValue.setText(Root.getString(getString(R.string.THEME) + widgetId, getString(R.string.defaultSkin)));

        // Configure adapters.
        setupAdapters();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the recreated values replace the ones just loaded from
        // Root. The preference key strings are reused as bundle keys.
        languageValue.setText (savedInstanceState.getString(langDaysKey));
        skinValue.setText(savedInstanceState.getString(getString(R.string.THEME)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The unsaved language and skin choices are stored so onRestoreInstanceState can bring
        // them back.
        outState.putString(langDaysKey, String.valueOf(languageValue.getText()));
        outState.putString(getString(R.string.THEME), String.valueOf(skinValue.getText()));
    }
}
