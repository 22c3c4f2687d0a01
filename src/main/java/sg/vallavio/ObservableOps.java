/*
 * Wraps view listeners in observables: each subscribe installs a listener that forwards events to
 * that subscriber, and ending the subscription removes the listener. A view holds one listener of
 * each kind, so a later subscription replaces the listener of an earlier one.
 */
package sg.vallavio;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * View events as observables. Each subscription sets the listener and clears it when it ends, so
 * the same observable can be subscribed again on every resume.
 */
public final class ObservableOps {

    /**
     * Holds only static factories, so it is never instantiated.
     */
    private ObservableOps() {
    }

    /**
     * Emits the clicked view for each click and never completes or errors on its own.
     */
    public static Observable<View> clicks(final View view) {
        return Observable.create(new Observable.OnSubscribe<View>() {
            @Override
            public void call(final Subscriber<? super View> subscriber) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subscriber.onNext(v);
                    }
                });
                // Ties removal of the listener to the subscription, so unsubscribing (for example
                // when a CompositeSubscription is cleared on pause) lets the view drop its
                // reference to the subscriber.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        view.setOnClickListener(null);
                    }
                }));
            }
        });
    }

    /**
     * Emits each change of the checked state, not the state at subscription.
     */
    public static Observable<Boolean> listenToSwitchCheck(final SwitchCompat switchCompat) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        subscriber.onNext(isChecked);
                    }
                });
                // Same teardown as for clicks: ending the subscription sets the checked-change
                // listener back to null.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        switchCompat.setOnCheckedChangeListener(null);
                    }
                }));
            }
        });
    }
}
