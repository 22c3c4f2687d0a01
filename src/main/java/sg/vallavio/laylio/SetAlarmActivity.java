/*
 * Lets the user pick a start and a stop time for the stream and switch each one on or off, keeping
 * everything in the default SharedPreferences and scheduling or cancelling a matching alarm
 * broadcast. onCreate restores the labels, builds the two time picker dialogs from the stored hour
 * and minute, and creates the click, time-set and switch observables. onResume then restores the
 * switch states and subscribes to all six observables. A picked time updates the labels and stored
 * values, and it schedules an alarm only when its switch is on. Toggling a switch stores its flag
 * and then schedules from the stored time or cancels the alarm. Start and stop follow identical
 * paths with separate keys, dialogs, switches and pending intents.
 */
package sg.vallavio.laylio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;

import sg.vallavio.ObservableOps;
import sg.vallavio.TimePickerDialogTimeSetListenerObservableConnector;
import sg.vallavio.Tuple2;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public class SetAlarmActivity extends ToolbarActivityWithSubscriptions {

	private AlarmManager alarmManager;
	private TimePickerDialog timePickerDialogForStart;
	private TimePickerDialog timePickerDialogForStop;
	private SwitchCompat startStreamSwitch;
	private SwitchCompat stopStreamSwitch;
	private Observable<View> startStreamAtViewClickObs;
	private Observable<View> stopStreamAtViewClickObs;
	private Observable<Boolean> startStreamSwitchCheckObs;
	private Observable<Boolean> stopStreamSwitchCheckObs;
	private TextView startStreamTimeLbl;
	private TextView stopStreamTimeLbl;
	private TextView startStreamAmPmLbl, stopStreamAmPmLbl;
	/**
	 * Each connector hands its listener to one dialog and republishes the chosen (hour, minute) as
	 * the observable subscribed in onResume.
	 */
	private TimePickerDialogTimeSetListenerObservableConnector connectorForStart;
	private TimePickerDialogTimeSetListenerObservableConnector connectorForStop;

	/**
	 * Shared by every handler: display strings, AM/PM strings, raw hour and minute ints, and
	 * on/off flags.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm_activity_layout);

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		connectorForStart = new TimePickerDialogTimeSetListenerObservableConnector();
		connectorForStop = new TimePickerDialogTimeSetListenerObservableConnector();

		View startStreamAt = findViewById(R.id.stream_start_at_layout);
		View stopStreamAt = findViewById(R.id.stream_stop_at_layout);

		// The label shows the stored display string, not a value rebuilt from hour and minute; the
		// string resource is used only when nothing has been saved yet.
		startStreamTimeLbl = findViewById(R.id.stream_start_time_lbl);
		startStreamTimeLbl
				.setText(sharedPreferences
						.getString("alarm_stream_start_time",
								getString(R.string.alarm_start_default)));
		stopStreamTimeLbl = findViewById(R.id.stream_stop_time_lbl);
		stopStreamTimeLbl
				.setText(sharedPreferences
						.getString("alarm_stream_stop_time",
								getString(R.string.alarm_stop_default)));

		// Falls back to AM for start and PM for stop, independent of any stored hour.
		String startAmPmText = sharedPreferences.getString(
				"alarm_stream_start_am_pm",
				getString(R.string.am));
		startStreamAmPmLbl = findViewById(R.id.stream_start_am_pm_lbl);
		startStreamAmPmLbl.setText(startAmPmText);

		String stopAmPmText = sharedPreferences.getString(
				"alarm_stream_stop_am_pm",
				getString(R.string.pm));
		stopStreamAmPmLbl = findViewById(R.id.stream_stop_am_pm_lbl);
		stopStreamAmPmLbl.setText(stopAmPmText);

		startStreamAtViewClickObs = ObservableOps.clicks(startStreamAt);
		stopStreamAtViewClickObs = ObservableOps.clicks(stopStreamAt);

		// Stored values seed the dialogs; with nothing stored, start opens at 8:40 and stop at
		// 12:30.
		Tuple2<Integer, Integer> startStreamAlarmTime = getStartStreamAlarmTime();
		Tuple2<Integer, Integer> stopStreamAlarmTime = getStopStreamAlarmTime();

		// The final false opens the picker in 12-hour mode; the picked time reaches this screen
		// only through connectorForStart's listener.
		timePickerDialogForStart = new TimePickerDialog(this,
				R.style.TimePickerDialogTheme,
				connectorForStart.getTimeSetListener(), startStreamAlarmTime
						.getA(), startStreamAlarmTime.getB(), false);

		timePickerDialogForStop = new TimePickerDialog(this,
				R.style.TimePickerDialogTheme,
				connectorForStop.getTimeSetListener(), stopStreamAlarmTime
						.getA(), stopStreamAlarmTime.getB(), false);

		startStreamSwitch = findViewById(R.id.set_alarm_start_switch);
		stopStreamSwitch = findViewById(R.id.set_alarm_stop_switch);

		startStreamSwitchCheckObs = ObservableOps
				.listenToSwitchCheck(startStreamSwitch);
		stopStreamSwitchCheckObs = ObservableOps
				.listenToSwitchCheck(stopStreamSwitch);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The two intents differ only by action, which is enough for PendingIntent to keep them
		// apart although both use request code 1; these same objects are later passed to cancel,
		// so the matching alarm is the one removed.
		Intent alarmStreamStartIntentTemp = new Intent(getApplicationContext(),
				Laylio1AlarmManagerBroadcastReceiver.class);
		alarmStreamStartIntentTemp
				.setAction("action_alarm_stream_start");
		final PendingIntent alarmStreamStartIntent = PendingIntent
				.getBroadcast(getApplicationContext(),
						1,
						alarmStreamStartIntentTemp, 0);

		Intent alarmStreamStopIntentTemp = new Intent(getApplicationContext(),
				Laylio1AlarmManagerBroadcastReceiver.class);
		alarmStreamStopIntentTemp
				.setAction("action_alarm_stream_stop");
		final PendingIntent alarmStreamStopIntent = PendingIntent
				.getBroadcast(getApplicationContext(),
						1,
						alarmStreamStopIntentTemp, 0);

		// set start stream switch based on sharedprefs
		boolean alarmStartStreamFlag = sharedPreferences.getBoolean(
				"flag_alarm_stream_start", false);
		// Switch state is restored here, before the subscriptions below are attached.
		if (alarmStartStreamFlag) {
			startStreamSwitch.setChecked(true);
		} else {
			startStreamSwitch.setChecked(false);
		}

		// set stop stream switch based on sharedprefs
		boolean alarmStopStreamFlag = sharedPreferences.getBoolean(
				"flag_alarm_stream_stop", false);
		if (alarmStopStreamFlag) {
			stopStreamSwitch.setChecked(true);
		} else {
			stopStreamSwitch.setChecked(false);
		}

		// A click only opens the dialog; the chosen time arrives later through the connector.
		addSubscriptions(startStreamAtViewClickObs
				.subscribe(new CrashlyticsLoggingSubscriber<View>() {
					@Override
					public void onNext(View clickedView) {
						timePickerDialogForStart.show();
					}
				}));

		addSubscriptions(stopStreamAtViewClickObs
				.subscribe(new CrashlyticsLoggingSubscriber<View>() {
					@Override
					public void onNext(View clickedView) {
						timePickerDialogForStop.show();
					}
				}));

		// The picked time is saved in three separate edits: the formatted label text, the raw
		// 24-hour hour and the minute, and the switch handler reads the last two back.
		addSubscriptions(connectorForStart.getTimeSetObservable().subscribe(
				new CrashlyticsLoggingSubscriber<Tuple2<Integer, Integer>>() {
					@Override
					public void onNext(Tuple2<Integer, Integer> timeSetTuple) {
						int hour = timeSetTuple.getA();
						int minute = timeSetTuple.getB();

						// Must run before the label text is read and saved just below, since it
						// rewrites that label.
						setTimeTextAndAmPmLbl(hour, minute,
								startStreamAmPmLbl, startStreamTimeLbl);
						sharedPreferences
								.edit()
								.putString(
										"alarm_stream_start_time",
										startStreamTimeLbl.getText().toString())
								.apply();

						sharedPreferences
								.edit()
								.putInt("alarm_stream_start_hour",
										hour).apply();
						sharedPreferences
								.edit()
								.putInt("alarm_stream_start_minute",
										minute).apply();

						// With the switch off the new time is only stored; it takes effect when
						// the switch is next turned on.
						if (startStreamSwitch.isChecked()) {
							long time = AlarmHelper.calculateAlarmMillis(hour,
									minute);
							
							AlarmHelper.displayAlarmTimeToast(getApplicationContext(), time);
							AlarmHelper.setAlarm(time, alarmStreamStartIntent, alarmManager);
						}
					}
				}));

		// Same steps as the start handler, using the stop keys, labels, switch and intent.
		addSubscriptions(connectorForStop.getTimeSetObservable().subscribe(
				new CrashlyticsLoggingSubscriber<Tuple2<Integer, Integer>>() {
					@Override
					public void onNext(Tuple2<Integer, Integer> timeSetTuple) {
						int hour = timeSetTuple.getA();
						int minute = timeSetTuple.getB();

						setTimeTextAndAmPmLbl(hour, minute, stopStreamAmPmLbl,
								stopStreamTimeLbl);
						sharedPreferences
								.edit()
								.putString(
										"alarm_stream_stop_time",
										stopStreamTimeLbl.getText().toString())
								.apply();

						sharedPreferences
								.edit()
								.putInt("alarm_stream_stop_hour",
										hour).apply();
						sharedPreferences
								.edit()
								.putInt("alarm_stream_stop_minute",
										minute).apply();

						if (stopStreamSwitch.isChecked()) {
							long time = AlarmHelper.calculateAlarmMillis(hour,
									minute);
							
							AlarmHelper.displayAlarmTimeToast(getApplicationContext(), time);
							AlarmHelper.setAlarm(time, alarmStreamStopIntent, alarmManager);
						}
					}
				}));

		addSubscriptions(startStreamSwitchCheckObs
				.subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
					@Override
					public void onNext(Boolean isChecked) {
						// The flag is saved first, so onResume restores the switch to this state.
						sharedPreferences
								.edit()
								.putBoolean(
										"flag_alarm_stream_start",
										isChecked).apply();

						// set or cancel alarm immediately
						if (isChecked) {
							// Reads the stored time rather than the dialog, so a time picked while
							// the switch was off is used here.
							Tuple2<Integer, Integer> startStreamAlarmTime = getStartStreamAlarmTime();
							long time = AlarmHelper.calculateAlarmMillis(
									startStreamAlarmTime.getA(),
									startStreamAlarmTime.getB());
							
							AlarmHelper.displayAlarmTimeToast(getApplicationContext(), time);
							AlarmHelper.setAlarm(time, alarmStreamStartIntent, alarmManager);
						} else {
							// Cancels through the same start PendingIntent that setAlarm was
							// given.
							alarmManager.cancel(alarmStreamStartIntent);
						}
					}
				}));

		// Same steps as the start switch handler, using the stop flag, time and intent.
		addSubscriptions(stopStreamSwitchCheckObs
				.subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
					@Override
					public void onNext(Boolean isChecked) {
						sharedPreferences
								.edit()
								.putBoolean(
										"flag_alarm_stream_stop",
										isChecked).apply();

						// set or cancel alarm immediately
						if (isChecked) {
							Tuple2<Integer, Integer> stopStreamAlarmTime = getStopStreamAlarmTime();
							long time = AlarmHelper.calculateAlarmMillis(
									stopStreamAlarmTime.getA(),
									stopStreamAlarmTime.getB());
							
							AlarmHelper.displayAlarmTimeToast(getApplicationContext(), time);
							AlarmHelper.setAlarm(time, alarmStreamStopIntent, alarmManager);
						} else {
							alarmManager.cancel(alarmStreamStopIntent);
						}
					}
				}));
	}

	/**
	 * Returns (hour, minute) in 24-hour form as stored by the time-set handler, defaulting to 8
	 * and 40 when unset.
	 */
	private Tuple2<Integer, Integer> getStartStreamAlarmTime() {
		int hour = sharedPreferences.getInt(
				"alarm_stream_start_hour",
				8);
		int minute = sharedPreferences.getInt(
				"alarm_stream_start_minute",
				40);

		return new Tuple2<>(hour, minute);
	}

	/**
	 * Same as the start getter with the stop keys, defaulting to 12 and 30.
	 */
	private Tuple2<Integer, Integer> getStopStreamAlarmTime() {
		int hour = sharedPreferences.getInt(
				"alarm_stream_stop_hour",
				12);
		int minute = sharedPreferences.getInt(
				"alarm_stream_stop_minute",
				30);

		return new Tuple2<>(hour, minute);
	}

	/**
	 * Sets the AM/PM label and a 12-hour time text from a 24-hour hour, and stores the AM/PM
	 * string under the key picked by the label's view id; a label with neither id gets its text
	 * but nothing is stored. Hours 12 to 23 are PM and 0 to 11 are AM. Example: hour 15 and minute
	 * 5 give PM, hour 3 and text "3:05"; hour 0 and minute 30 give AM and "12:30", since pattern h
	 * prints hour 0 as 12.
	 */
	private void setTimeTextAndAmPmLbl(int hour, int minute,
			TextView amPmLbl, TextView timeLbl) {
		
		int amPmLblId = amPmLbl.getId();
		
		String amPmLblStr;

		if (hour >= 12) {
			amPmLblStr = getString(R.string.pm);
			amPmLbl.setText(amPmLblStr);

			if (amPmLblId == R.id.stream_start_am_pm_lbl) {
				sharedPreferences
						.edit()
						.putString(
								"alarm_stream_start_am_pm",
								amPmLblStr).apply();
			} else if (amPmLblId == R.id.stream_stop_am_pm_lbl) {
				sharedPreferences
						.edit()
						.putString(
								"alarm_stream_stop_am_pm",
								amPmLblStr).apply();
			}

			// Hour 12 is left as is, so noon reads 12:xx PM.
			if (hour > 12)
				hour -= 12;
		} else {
			amPmLblStr = getString(R.string.am);
			amPmLbl.setText(amPmLblStr);

			if (amPmLblId == R.id.stream_start_am_pm_lbl) {
				sharedPreferences
						.edit()
						.putString(
								"alarm_stream_start_am_pm",
								amPmLblStr).apply();
			} else if (amPmLblId == R.id.stream_stop_am_pm_lbl) {
				sharedPreferences
						.edit()
						.putString(
								"alarm_stream_stop_am_pm",
								amPmLblStr).apply();
			}
		}

		// Joda's h is the 1 to 12 clock hour and mm pads minutes to two digits.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("h:mm");
		LocalTime timeValue = new LocalTime(hour, minute);
		timeLbl.setText(timeValue.toString(formatter));
	}

	/**
	 * These three overrides give the base class the ids of the toolbar, its title and the
	 * background image in this screen's layout.
	 */
	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	public int getTitleTextViewId() {
		return R.id.set_alarm_title;
	}

	@Override
	public int getBackgroundImageViewId() {
		return R.id.background_img;
	}	
}
