/*
 * Bridges a TimePickerDialog callback into an observable: the single listener is handed to the
 * dialog, and every time it fires the picked hour and minute go out through one shared subject.
 */
package sg.vallavio;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Turns the times set in a TimePickerDialog into (hourOfDay, minute) emissions.
 */
public class TimePickerDialogTimeSetListenerObservableConnector {
    /**
     * A PublishSubject sends only to subscribers present at that moment, so a time set before
     * anyone subscribes is lost.
     */
    private final PublishSubject<Tuple2<Integer, Integer>> timeSetSubject = PublishSubject.create();
    private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            timeSetSubject.onNext(new Tuple2<>(hourOfDay, minute));
        }
    };

    public TimePickerDialog.OnTimeSetListener getTimeSetListener() {
        return timeSetListener;
    }

    public Observable<Tuple2<Integer, Integer>> getTimeSetObservable() {
        return timeSetSubject;
    }
}
