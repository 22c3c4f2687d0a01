package sg.vallavio;

import android.support.v4.app.FragmentActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps the subscriptions made while the activity is resumed and ends them when it pauses.
 */
public class FragmentActivityWithSubscriptions extends FragmentActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onPause() {
        subscriptions.clear();
        super.onPause();
    }
}
