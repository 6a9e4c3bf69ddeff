/*
 * Draws each clock widget entirely from drawables whose names are built at runtime. A repeating
 * RTC alarm broadcasts a TIME_TICK action every minute. That tick, time and timezone changes, and
 * WidgetConfig's refresh action all lead to updateWidget for every instance. updateWidget reads
 * the current time and the per-widget settings from Root, picks images with getIdentifier, and
 * sets the tap targets. Enabling the first widget starts the alarm and disabling the last one
 * cancels it; deleting a widget removes its hour mode, first day and skin settings.
 */
package gears.widget.animclock.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import gears.widget.animclock.R;
import gears.widget.animclock.helpers.Root;

import java.util.Calendar;

public class WidgetReceiver extends AppWidgetProvider {

    /** Broadcast action and preference keys. */
    private final String timeRefreshAction  = "gears.widget.animclock.TIME_REFRESH";
    /**
     * These must match the key strings in WidgetConfig, because both sides append the widget id to
     * the same names.
     */
    private final String hourModeKey        = "hourMode";
    private final String firstDayKey        = "firstDay";


    /**
     * Scheduling and cancelling both build this intent with request code 1 and the same action.
     * The PendingIntents are therefore equal, so cancel removes the one that was scheduled.
     */
    private static PendingIntent broadcastPendingIntent (Context context, String action) {
        final Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /** Reset the alarms (clear and reschedule the recurring timer). */
    public static void resetAlarms (Context c) {
        // Cancelling first clears any running alarm, so a new one starts aligned to the next whole
        // minute of the current clock.
        cancelMinuteAlarm(c);
        scheduleMinuteAlarm(c);
    }


    /** Process widget update (draw shape to widget). */
    private void updateWidget (Context context, AppWidgetManager appWidgetManager, int widgetId) {

        // Get local time.
        Calendar calendar   = Calendar.getInstance();
        // AM_PM is read separately because the 12-hour conversion below loses it.
        int amPm            = calendar.get(Calendar.AM_PM);
        int week            = calendar.get(Calendar.DAY_OF_WEEK);
        int hour            = calendar.get(Calendar.HOUR_OF_DAY);
        int minute          = calendar.get(Calendar.MINUTE);
        int day             = calendar.get(Calendar.DATE);
        // Calendar months start at 0, so month_ images are looked up with month+1.
        int month           = calendar.get(Calendar.MONTH);
        // Only two digits are kept; for example 2024 becomes 24, which is drawn as year_one_2 and
        // year_two_4.
        int year            = calendar.get(Calendar.YEAR) - 2000;

        // Define selected first day of the week (1 = Monday, 0 = Sunday).
        final int firstDay  = Root.getInt(firstDayKey + widgetId, 1);
        // Calendar gives Sunday as 1 through Saturday as 7; with a Monday start Sunday becomes 8
        // so week - firstDay runs 1 to 7 in either mode, for example Monday is 2 - 1 = 1 and
        // Sunday is 8 - 1 = 7.
        if (firstDay == 1 && week == 1) {
            week = 8;
        }

        // Create alarm intent.
        Intent alarmsList;
        // ACTION_SHOW_ALARMS exists only from KitKat (API 19), so older systems open the set-alarm
        // screen instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmsList      = new Intent(AlarmClock.ACTION_SET_ALARM);
        }
        else {
            alarmsList      = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        }
        alarmsList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Create date settings intent.
        Intent dateSettings = new Intent(Settings.ACTION_DATE_SETTINGS);
        dateSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Create settings intent.
        Intent configList   = new Intent(context, WidgetConfig.class);
        // The widget id extra makes the config screen edit this instance. It is also the request
        // code below, so each instance gets its own PendingIntent.
        configList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Get widget remote views.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

        // Select 12 or 24 hour mode.
        if (Root.getBoolean(hourModeKey + widgetId, false)) {
            // Converts to 12-hour form; for example 15 becomes 3, 0 becomes 12 and 12 stays 12.
            if (hour>12) {
                hour -= 12;
            }
            if (0 == hour) {
                hour  = 12;
            }
            switch (amPm) {
                case Calendar.AM: views.setImageViewResource(R.id.hourMode, R.drawable.hour_mode_am); break;
                case Calendar.PM: views.setImageViewResource(R.id.hourMode, R.drawable.hour_mode_pm); break;
            }
        }
        else {
            // In 24-hour mode the AM/PM slot shows the blank space image.
            views.setImageViewResource(R.id.hourMode, R.drawable.space);
        }

        // Select skin theme.
        String skin = Root.getString(context.getString(R.string.THEME) + widgetId, context.getString(R.string.defaultSkin)).toLowerCase();
        // This shows the current skin's view, matching WidgetConfig, which hid the previous skin's
        // view.
        views.setViewVisibility(context.getResources().getIdentifier(skin + "_clock", "id", context.getPackageName()), View.VISIBLE);

        // Minimalistic skin shows the dial and uses a day cover on its clock image.
        if(skin.equalsIgnoreCase("minimalistic")) {

            // Set custom drawable for day highlighting for minimalistic
            views.setViewVisibility(context.getResources().getIdentifier("dial", "id", context.getPackageName()), View.VISIBLE);
            // week - firstDay is always 1 to 7. For example, Wednesday (4) with a Monday start
            // gives 4 - 1 = 3, so minimalistic_cover_d3 is used; with a Sunday start it gives 4 -
            // 0 = 4.
            views.setImageViewResource(R.id.minimalistic_clock, getDrawableId(context, "minimalistic_cover_d" + (week - firstDay)));
            // After this, the day, calendar and time images for the minimalistic skin come from
            // the default skin's drawables.
            skin = context.getString(R.string.defaultSkin).toLowerCase();

        } else {

            // Hide the dial for other skins
            views.setViewVisibility(context.getResources().getIdentifier("dial", "id", context.getPackageName()), View.GONE);
        }

        // Select the skin.
        views.setImageViewResource(R.id.day_on, getDrawableId(context, skin + "_d" + (week - firstDay)));
        views.setImageViewResource(R.id.calendar   , getDrawableId(context, skin + "_calendar"));
        views.setImageViewResource(R.id.time       , getDrawableId(context, skin + "_time_line"));

        // Select the language.
        views.setImageViewResource(R.id.days_of_week, getDrawableId(context, ("week_" + firstDay + "_" + Root.getString("langDays" + widgetId, context.getString(R.string.defaultLangDays))).toLowerCase()));

        // Select the numbers.
        views.setImageViewResource(R.id.hour_one,    getDrawableId(context, "number_hour_one_"   + (hour/10)));
        // Each number is split into a tens image and a ones image; for example, hour 9 gives
        // number_hour_one_0 and number_hour_two_9.
        views.setImageViewResource(R.id.hour_two,    getDrawableId(context, "number_hour_two_"   + (hour%10)));
        views.setImageViewResource(R.id.minute_one,  getDrawableId(context, "number_minute_one_" + (minute/10)));
        views.setImageViewResource(R.id.minute_two,  getDrawableId(context, "number_minute_two_" + (minute%10)));
        views.setImageViewResource(R.id.day_one,     getDrawableId(context, "day_one_"           + (day/10)));
        views.setImageViewResource(R.id.day_two,     getDrawableId(context, "day_two_"           + (day%10)));
        views.setImageViewResource(R.id.month,       getDrawableId(context, "month_"             + (month+1)));
        views.setImageViewResource(R.id.year_one,    getDrawableId(context, "year_one_"          + (year/10)));
        views.setImageViewResource(R.id.year_two,    getDrawableId(context, "year_two_"          + (year%10)));

        // Set click listeners.
        views.setOnClickPendingIntent(R.id.tap_settings, PendingIntent.getActivity(context, widgetId, configList,   PendingIntent.FLAG_UPDATE_CURRENT));
        // All three tap targets share the widget id as request code. Their intents differ, so they
        // stay separate PendingIntents.
        views.setOnClickPendingIntent(R.id.tap_time    , PendingIntent.getActivity(context, widgetId, dateSettings, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.tap_area    , PendingIntent.getActivity(context, widgetId, alarmsList,   PendingIntent.FLAG_UPDATE_CURRENT));

        // Update widget.
        appWidgetManager.updateAppWidget(widgetId, views);
    }


    /** Shortcut for drawable lookup. */
    private int getDrawableId (Context context, String drawable) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
    }


    /** Schedule an alarm for the next minute change. */
    private static void scheduleMinuteAlarm (Context context) {
        // This rounds up to the next whole minute; for example 10:15:42.300 becomes 10:16:00.000,
        // and the alarm then repeats every 60000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        calendar.set (Calendar.SECOND, 0);
        calendar.set (Calendar.MILLISECOND, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; a tick that comes due while the device sleeps is delivered
        // when it next wakes.
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, broadcastPendingIntent(context, "gears.widget.animclock.TIME_TICK"));
    }


    /** Cancel the minute alarm. */
    private static void cancelMinuteAlarm (Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // Cancel matches the alarm through the equal PendingIntent built by
        // broadcastPendingIntent.
        am.cancel(broadcastPendingIntent(c, "gears.widget.animclock.TIME_TICK"));
    }


    /** Update all widget instances. */
    private void updateAllWidgets (Context context) {
        AppWidgetManager appWidgetManager   = AppWidgetManager.getInstance(context);
        ComponentName thisWidget            = new ComponentName(context, WidgetReceiver.class);
        // This covers every instance of this provider, not only the ones that triggered the
        // update.
        int[] allWidgetIds                  = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int i = 0; i < allWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, allWidgetIds[i]);
        }
    }


    /** Receive intents (update widgets on minute ticks and time changes). */
    @Override
    public void onReceive (Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
            // Sent by WidgetConfig after saving. Resetting the alarm here also restarts the minute
            // ticks after the system clock changes.
            case timeRefreshAction:
                resetAlarms(context);
                updateAllWidgets(context);
                break;

            case "gears.widget.animclock.TIME_TICK":
                updateAllWidgets(context);
                break;
        }
        // The base AppWidgetProvider dispatches the standard widget broadcasts to onUpdate,
        // onDeleted, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }


    /** Called when a widget is removed. Clear the widget settings. */
    @Override
    public void onDeleted (Context context, int[] widgetIds) {
        super.onDeleted(context, widgetIds);
        for (int widgetId : widgetIds) {
            // The same name-plus-id keys that WidgetConfig wrote are removed for each deleted
            // instance.
            Root.remove(hourModeKey + widgetId);
            Root.remove(firstDayKey + widgetId);
            Root.remove(context.getString(R.string.THEME) + widgetId);
        }
    }


    /** Called when the last widget is removed. */
    @Override
    public void onDisabled (Context context) {
        super.onDisabled(context);
        // The last instance is gone, so the minute alarm has nothing left to redraw.
        cancelMinuteAlarm(context);
    }


    /** Called when the first widget is added (start the minute alarm). */
    @Override
    public void onEnabled (Context context) {
        super.onEnabled(context);
        // The first instance starts the repeating minute tick that drives later redraws.
        scheduleMinuteAlarm(context);
    }


    /** Update the given widget instances. */
    @Override
    public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Only the ids the system passed in are redrawn here.
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

}
