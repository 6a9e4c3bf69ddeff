/*
 * Robolectric tests for the widget's broadcast receiver. draw sends the host's update broadcast
 * for one widget and drains the main looper, repeating if the minute changed meanwhile, so the
 * asserted digits match the drawn time. assertDrawn compares an ImageView's source image by
 * resource entry name. The tests cover the default and twelve-hour minimalistic renderings, the
 * tap targets, the once-a-minute alarm scheduled on enable and cancelled on disable, clearing one
 * widget's settings on delete, and scheduling on boot.
 */
package gears.widget.animclock.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import gears.widget.animclock.R;
import gears.widget.animclock.helpers.Root;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The shadows expose each widget's drawn view and the scheduled alarms.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    void assertDrawn(View widget, int id, String drawable) {
        // Compares entry names such as number_hour_one_1 rather than raw ids, so a failure names
        // the expected image.
        assertEquals(drawable, app.getResources().getResourceEntryName(shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId()));
    }

    /** Redraws the widget as the host does, again if the minute turned meanwhile; returns the time drawn. */
    Calendar draw(int id) {
        Calendar now;
        do {
            now = Calendar.getInstance();
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
            shadowOf(getMainLooper()).idle();
        } while (now.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE));
        return now;
    }

    @Test
    public void updateDrawsTimeDateSkinAndTaps() {
        int id = widgets.createWidget(WidgetReceiver.class, R.layout.widget);
        Calendar now = draw(id);
        View view = widgets.getViewFor(id);
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // Only the last two digits of the year are drawn, split into tens and units with /10 and
        // %10.
        int day = now.get(Calendar.DATE), year = now.get(Calendar.YEAR) % 100;

        // Each two-digit value is split into a tens image and a units image; hour 9, for example,
        // gives number_hour_one_0 and number_hour_two_9.
        assertDrawn(view, R.id.hour_one, "number_hour_one_" + hour / 10);
        assertDrawn(view, R.id.hour_two, "number_hour_two_" + hour % 10);
        assertDrawn(view, R.id.minute_one, "number_minute_one_" + minute / 10);
        assertDrawn(view, R.id.minute_two, "number_minute_two_" + minute % 10);
        // In 24-hour mode the AM/PM slot shows the space image.
        assertDrawn(view, R.id.hourMode, "space");
        assertDrawn(view, R.id.day_one, "day_one_" + day / 10);
        assertDrawn(view, R.id.day_two, "day_two_" + day % 10);
        assertDrawn(view, R.id.month, "month_" + (now.get(Calendar.MONTH) + 1));
        assertDrawn(view, R.id.year_one, "year_one_" + year / 10);
        assertDrawn(view, R.id.year_two, "year_two_" + year % 10);
        // Monday first: Monday is day 1 and Sunday day 7.
        assertDrawn(view, R.id.day_on, "default_d" + ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
        assertDrawn(view, R.id.calendar, "default_calendar");
        assertDrawn(view, R.id.time, "default_time_line");
        // With nothing stored, the widget shows the Monday-first English week strip and the
        // default clock face.
        assertDrawn(view, R.id.days_of_week, "week_1_en");
        assertEquals(View.VISIBLE, view.findViewById(R.id.default_clock).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.dial).getVisibility());

        // Each tap area should open a different screen: the settings for this widget id, the
        // system date settings, and the alarm list.
        view.findViewById(R.id.tap_settings).performClick();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfig.class.getName(), config.getComponent().getClassName());
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        view.findViewById(R.id.tap_time).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        view.findViewById(R.id.tap_area).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void twelveHourSundayFirstMinimalistic() {
        int id = widgets.createWidget(WidgetReceiver.class, R.layout.widget);
        Root.putBoolean("hourMode" + id, true);
        Root.putInt("firstDay" + id, 0);
        Root.putString(app.getString(R.string.THEME) + id, "Minimalistic");
        Calendar now = draw(id);
        View view = widgets.getViewFor(id);
        // Calendar.HOUR is 0 at noon and at midnight, and the twelve-hour face shows 12 there.
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        int week = now.get(Calendar.DAY_OF_WEEK);

        assertDrawn(view, R.id.hour_one, "number_hour_one_" + hour / 10);
        assertDrawn(view, R.id.hour_two, "number_hour_two_" + hour % 10);
        assertDrawn(view, R.id.hourMode, now.get(Calendar.AM_PM) == Calendar.AM ? "hour_mode_am" : "hour_mode_pm");
        // With Sunday first, the day index is DAY_OF_WEEK unchanged, 1 to 7, for both the
        // minimalistic cover and the day marker.
        assertDrawn(view, R.id.minimalistic_clock, "minimalistic_cover_d" + week);
        assertEquals(View.VISIBLE, view.findViewById(R.id.dial).getVisibility());
        assertDrawn(view, R.id.day_on, "default_d" + week);
        // firstDay 0 selects the week_0 strip.
        assertDrawn(view, R.id.days_of_week, "week_0_en");
    }

    @Test
    public void enabledWidgetTicksEveryMinuteUntilDisabled() throws Exception {
        int id = widgets.createWidget(WidgetReceiver.class, R.layout.widget);
        WidgetReceiver receiver = new WidgetReceiver();
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Enabling should schedule a repeating RTC alarm every 60 000 ms, first firing on a future
        // whole-minute boundary, so the trigger time is divisible by 60 000.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(60 * 1000, alarm.interval);
        assertEquals(0, alarm.triggerAtTime % (60 * 1000));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // The theme is changed before the alarm fires, so the arrow clock appearing shows that
        // each tick redraws from stored settings.
        Root.putString(app.getString(R.string.THEME) + id, "Arrow");
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.arrow_clock).getVisibility());

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(getMainLooper()).idle();
        // A time change must reschedule rather than add, leaving exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Disabling the last widget cancels the tick alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void deletingWidgetClearsOnlyItsSettings() {
        String theme = app.getString(R.string.THEME);
        Root.putBoolean("hourMode7", true);
        Root.putInt("firstDay7", 0);
        Root.putString(theme + "7", "Arrow");
        Root.putString(theme + "8", "Iron");
        new WidgetReceiver().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));

        // The defaults coming back for widget 7 show that its hour mode, first day and theme were
        // removed, while widget 8's theme is untouched.
        assertEquals(false, Root.getBoolean("hourMode7", false));
        assertEquals(1, Root.getInt("firstDay7", 1));
        assertEquals(null, Root.getString(theme + "7", null));
        assertEquals("Iron", Root.getString(theme + "8", null));
    }

    @Test
    public void bootSchedulesTheMinuteTick() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // Boot should schedule an alarm whose intent carries the app's own tick action.
        assertEquals("gears.widget.animclock.TIME_TICK", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }
}
