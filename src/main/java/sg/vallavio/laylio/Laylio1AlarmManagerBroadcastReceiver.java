/*
 * Handles two alarm actions. The start action loads the configured stations synchronously, picks
 * the station the main screen would select and sends it a play event. The stop action sends a stop
 * event. After either one, the alarm is set again from the saved hour and minute, but only while
 * its preference flag is true. Intents with any other action are ignored.
 */
package sg.vallavio.laylio;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;

import sg.vallavio.config.listeners.ConfigObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.service.PlayEvent;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.service.StopEvent;

/**
 * Starts or stops the radio when an alarm set in SetAlarmActivity fires, then sets the same alarm
 * for the next day while its switch is on.
 */
public class Laylio1AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if ("action_alarm_stream_start".equals(intent.getAction())) {
            try {
                // The same selection the main screen uses: the station saved on the last play,
                // else the first station in the merged list.
                Station station = MainActivity.getSelectedStation(context, ConfigObservable.allItems(
                        new StationsObservable(context.getString(R.string.contentprovider_authority)).load(context)));
                RadioactiveServiceClient.getInstance().sendEvent(context, new PlayEvent(station, station.getOblenoConfiguration()));
            } catch (JSONException e) {
                Log.e("AlarmReceiver", "The stations could not be read", e);
            }
            if (preferences.getBoolean("flag_alarm_stream_start", false)) {
                // Falls back to 8:40 when no start time was saved.
                AlarmHelper.setAlarm(AlarmHelper.calculateAlarmMillis(preferences.getInt("alarm_stream_start_hour", 8),
                        preferences.getInt("alarm_stream_start_minute", 40)), AlarmHelper.getAlarmStartIntent(context), alarmManager);
            }
        } else if ("action_alarm_stream_stop".equals(intent.getAction())) {
            RadioactiveServiceClient.getInstance().sendEvent(context, new StopEvent());
            if (preferences.getBoolean("flag_alarm_stream_stop", false)) {
                // Falls back to 12:30 when no stop time was saved.
                AlarmHelper.setAlarm(AlarmHelper.calculateAlarmMillis(preferences.getInt("alarm_stream_stop_hour", 12),
                        preferences.getInt("alarm_stream_stop_minute", 30)), AlarmHelper.getAlarmStopIntent(context), alarmManager);
            }
        }
    }
}
