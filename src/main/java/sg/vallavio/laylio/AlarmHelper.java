/*
 * Schedules a wake-up alarm that fires a broadcast to Laylio1AlarmManagerBroadcastReceiver, and
 * tells the user how long until it fires. A caller gets the next occurrence of a clock time from
 * calculateAlarmMillis, takes the start or stop PendingIntent, and passes both to setAlarm. It can
 * then report the remaining time with displayAlarmTimeToast.
 */
package sg.vallavio.laylio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AlarmHelper {

    public static void setAlarm(long triggerAtMillis, PendingIntent pendingIntent, AlarmManager alarmManager) {
        // Cancelling first drops any earlier registration of the same PendingIntent, so only one
        // alarm per intent stays pending.
        alarmManager.cancel(pendingIntent);

        // API 23 and above use the call that still fires while the device idles. API 19 to 22 use
        // setExact because plain set may be deferred there. Older releases fall back to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    public static long calculateAlarmMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        long calculatedMilis = calendar.getTimeInMillis();

        long nowMillis = System.currentTimeMillis();
        long msDifference = calculatedMilis - nowMillis;

        // If result is is in the past, return the next day:
        if (msDifference <= 0) {
            calculatedMilis += TimeUnit.DAYS.toMillis(1);
        }

        return calculatedMilis;
    }

    public static void displayAlarmTimeToast(Context context, long selectedSetTime) {
        long nowMillis = System.currentTimeMillis();

        // Integer division truncates, so 150.9 minutes becomes 150, shown as 2 hours and 30
        // minutes.
        long minuteDifference = (selectedSetTime - nowMillis) / 60000;

        long hoursToAlarm = minuteDifference / 60L;
        long minutesToAlarm = minuteDifference % 60L;
        String displayTime = String.format(context.getString(R.string.alarm_time_from_now), hoursToAlarm, minutesToAlarm);
        Toast.makeText(context, displayTime, Toast.LENGTH_LONG).show();
    }

    public static PendingIntent getAlarmStartIntent(Context context) {
        Intent launchStreamIntent = new Intent(context, Laylio1AlarmManagerBroadcastReceiver.class);
        launchStreamIntent.setAction("action_alarm_stream_start");
        // Start and stop intents share request code 1 but carry different actions, so Android
        // keeps them as separate PendingIntents.
        return PendingIntent.getBroadcast(context, 1, launchStreamIntent, 0);
    }

    public static PendingIntent getAlarmStopIntent(Context context) {
        Intent stopStreamIntent = new Intent(context, Laylio1AlarmManagerBroadcastReceiver.class);
        stopStreamIntent.setAction("action_alarm_stream_stop");
        return PendingIntent.getBroadcast(context, 1, stopStreamIntent, 0);
    }
}
