package sg.vallavio.laylio.common.subscriber;

import com.crashlytics.android.Crashlytics;

import rx.Subscriber;

/**
 * A subscriber that only handles items; errors are reported to Crashlytics.
 */
public abstract class CrashlyticsLoggingSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Crashlytics.logException(e);
    }

    @Override
    public abstract void onNext(T t);
}
