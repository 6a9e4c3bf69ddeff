/*
 * Robolectric tests for the widget settings activity, which open starts with a widget id just as
 * the host does. The tests check the defaults shown for a stored first-day setting. They check
 * that saving writes hour mode and first day under keys suffixed with the widget id, then redraws
 * the widget. They also check that a missing id closes the screen, that rotation keeps unsaved
 * picks, that back cancels, and that help opens the tutorial text.
 */
package gears.widget.animclock.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gears.widget.animclock.R;
import gears.widget.animclock.Tutorial;
import gears.widget.animclock.helpers.Root;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigTest {
    final Application app = RuntimeEnvironment.getApplication();

    ActivityController<WidgetConfig> open(int widgetId) {
        return Robolectric.buildActivity(WidgetConfig.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void saveStoresPicksAndRedrawsWidget() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetReceiver.class, R.layout.widget);
        // A stored firstDay of 0 should show Sunday checked; after Monday is picked, the saved
        // value is 1.
        Root.putInt("firstDay" + id, 0);
        WidgetConfig config = open(id).get();
        assertTrue(config.sunday.isChecked() && !config.monday.isChecked() && config.hourMode24.isChecked());
        // With no language stored, the screen shows EN.
        assertEquals("EN", config.languageValue.getText().toString());

        click(config, R.id.hourMode12);
        click(config, R.id.monday);
        assertFalse(config.hourMode24.isChecked() || config.sunday.isChecked());
        click(config, R.id.language);
        // Item 1 of the language dialog is expected to be DE; item 2, in the rotation test, is FR.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("DE", config.languageValue.getText().toString());
        click(config, R.id.button);

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());
        // Picking 12-hour mode is stored as hourMode true.
        assertTrue(Root.getBoolean("hourMode" + id, false));
        assertEquals(1, Root.getInt("firstDay" + id, 0));
        shadowOf(getMainLooper()).idle();
        ImageView week = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.days_of_week);
        // Monday first (1) with German gives the week_1_de image.
        assertEquals(R.drawable.week_1_de, shadowOf(week.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noWidgetIdCloses() {
        assertTrue(Robolectric.buildActivity(WidgetConfig.class).setup().get().isFinishing());
    }

    @Test
    public void backingOutCancelsAndRotationKeepsUnsavedPicks() {
        ActivityController<WidgetConfig> controller = open(5);
        click(controller.get(), R.id.language);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // recreate destroys and rebuilds the activity, so FR surviving shows the pick is carried
        // across. Meanwhile nothing is written under langDays5 until save.
        controller.recreate();
        assertEquals("FR", controller.get().languageValue.getText().toString());
        assertEquals(null, Root.getString("langDays5", null));

        controller.get().onBackPressed();
        // Backing out without saving reports RESULT_CANCELED to the host.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void helpOpensTutorial() {
        WidgetConfig config = open(5).get();
        click(config, R.id.help);
        Intent help = shadowOf(config).getNextStartedActivity();
        assertEquals(Tutorial.class.getName(), help.getComponent().getClassName());
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, help).setup().get();
        // The tutorial layout is expected to hold a container whose first child shows the help
        // text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
