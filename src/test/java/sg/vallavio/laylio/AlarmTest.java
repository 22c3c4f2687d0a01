/*
 * Robolectric tests of the stream alarms: setting a start time on SetAlarmActivity, the broadcast
 * receiver's handling of the start and stop actions, and how AlarmHelper places a time on the
 * clock. Every test reads scheduled alarms through the application's ShadowAlarmManager and feeds
 * the receiver through the default SharedPreferences, which hold each alarm's on flag, hour and
 * minute. assertAlarm checks the next scheduled alarm's time, how far ahead of now it lies and its
 * action.
 */
package sg.vallavio.laylio;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import sg.vallavio.service.PlayEvent;
import sg.vallavio.service.StopEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** The alarm stands at the next hour:minute with the given action. */
    private void assertAlarm(int hour, int minute, String action) {
        // Takes the next scheduled alarm; with none scheduled it is null and the test fails at the
        // next step.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // Hour and minute alone would also accept a time on a later day, so the alarm must lie
        // ahead of now by at most one day: 6:30 seen at 7:00 should be about 23.5 hours away.
        long fromNow = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(fromNow > 0 && fromNow <= TimeUnit.DAYS.toMillis(1));
        // The PendingIntent's saved intent carries the action by which the receiver tells the
        // start and stop alarms apart.
        assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void pickedTimeIsShownAndSetWhileTheSwitchIsOn() {
        SetAlarmActivity activity = Robolectric.setupActivity(SetAlarmActivity.class);
        activity.findViewById(R.id.stream_start_at_layout).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(15, 5);
        // Pressing the positive button runs the time-set callback, as a user confirming 15:05
        // would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // The label is in 12-hour form: 15:05 shows as 3:05 with PM in its own label.
        assertEquals("3:05", ((TextView) activity.findViewById(R.id.stream_start_time_lbl)).getText().toString());
        assertEquals("PM", ((TextView) activity.findViewById(R.id.stream_start_am_pm_lbl)).getText().toString());
        // A picked time alone schedules nothing while the switch is off.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ((SwitchCompat) activity.findViewById(R.id.set_alarm_start_switch)).setChecked(true);
        assertAlarm(15, 5, "action_alarm_stream_start");
        assertNotNull(ShadowToast.getTextOfLatestToast());

        ((SwitchCompat) activity.findViewById(R.id.set_alarm_start_switch)).setChecked(false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void startAlarmPlaysTheSelectedStationAndSetsItselfForTheNextDay() throws Exception {
        // Two stations with the selected one second, so an event naming fm shows that the stored
        // selection was used and not simply the first row.
        Screens.insertRow("stations", "radio", new JSONObject().put("id", "am").put("stream", new JSONObject().put("uriString", "http://localhost/am")));
        Screens.insertRow("stations", "radio", new JSONObject().put("id", "fm").put("stream", new JSONObject().put("uriString", "http://localhost/fm")));
        preferences.edit().putString("selected_station_id", "fm").putBoolean("flag_alarm_stream_start", true)
                .putInt("alarm_stream_start_hour", 6).putInt("alarm_stream_start_minute", 30).apply();

        // The receiver is called directly with the action an alarm would carry.
        new Laylio1AlarmManagerBroadcastReceiver().onReceive(app, new Intent("action_alarm_stream_start"));
        PlayEvent event = (PlayEvent) shadowOf(app).getNextStartedService().getSerializableExtra("music_service_event");
        assertEquals("fm", event.getStation().getId());
        // Besides playing, the receiver schedules the next start at the stored 6:30.
        assertAlarm(6, 30, "action_alarm_stream_start");
    }

    @Test
    public void stopAlarmStopsTheRadioAndSetsItselfOnlyWhileItsSwitchIsOn() {
        preferences.edit().putBoolean("flag_alarm_stream_stop", true).putInt("alarm_stream_stop_hour", 23).putInt("alarm_stream_stop_minute", 0).apply();
        new Laylio1AlarmManagerBroadcastReceiver().onReceive(app, new Intent("action_alarm_stream_stop"));
        assertTrue(shadowOf(app).getNextStartedService().getSerializableExtra("music_service_event") instanceof StopEvent);
        assertAlarm(23, 0, "action_alarm_stream_stop");

        // With the flag off, the stop action schedules no further alarm.
        preferences.edit().putBoolean("flag_alarm_stream_stop", false).apply();
        new Laylio1AlarmManagerBroadcastReceiver().onReceive(app, new Intent("action_alarm_stream_stop"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aTimeEqualToNowRollsToTheNextDay() {
        Calendar now = Calendar.getInstance();
        // Taking only the hour and minute of now drops the seconds, so the target is at or just
        // before now: at 10:15:40 the time 10:15 has passed and must land at 10:15 tomorrow, just
        // under 24 hours away, hence the 23-hour bound.
        long alarm = AlarmHelper.calculateAlarmMillis(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(alarm - System.currentTimeMillis() > TimeUnit.HOURS.toMillis(23));
    }
}
