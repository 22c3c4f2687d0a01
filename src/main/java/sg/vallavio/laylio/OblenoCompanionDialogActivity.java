/*
 * Transparent activity that shows an audio-ad companion over the current screen. It uses either
 * HTML from the launching intent in a plain WebView, or the Obleno SDK companion view fed with
 * stream metadata. onCreate builds the views and subjects, and onResume wires them: a timer closes
 * the screen after the given duration, and taps on the close button or surrounding space close it.
 * The companion view's ad URL is fetched off the main thread to decide whether the companion frame
 * is shown or the screen closes. Closing on a timeout, a tap, an SDK failure or a matching fetch
 * result also tells the service client to dismiss the ad event.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.companionView.OblenoCompanionListener;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.MetadataItem;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.service.RadioactiveServiceClient;

public class OblenoCompanionDialogActivity extends FragmentActivityWithSubscriptions {

    private ImageButton closeButton;
    /**
     * Empty rather than null, so the isEmpty checks need no null guard; Objects.toString below
     * keeps that for missing extras.
     */
    private String oblenoMetadata = "";
    /**
     * Display time in milliseconds; -1 when the extra is absent, which makes onResume finish at
     * once.
     */
    private int duration;
    private RadioactiveServiceClient serviceClient;
    // obleno specific variables:
    private String html = "";
    private OblenoCompanionView oblenoCompanionView;
    private WebView adWebview;
    /**
     * Emits once per resume; the delayed copy of that emission acts as the timeout.
     */
    private PublishSubject<String> cancellationSubject;
    /**
     * Carries the companion WebView's URL from the SDK callback to the HTTP fetch.
     */
    private PublishSubject<String> oblenoCompViewLoadingUrlSubject;
    /**
     * Hands the fetch result from the HTTP callback thread back to the main thread for view
     * changes.
     */
    private PublishSubject<Boolean> displayOblenoCompViewSubject;
    private Observable<View> emptySpacesViewObs;
    private View oblenoFrame;
    private Observable<View> closeButtonObservable;
    private View emptySpacesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obleno_layout);

        serviceClient = RadioactiveServiceClient.getInstance();

        // The screen behind stays visible around the ad frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (getIntent() != null) {
            html = Objects.toString(getIntent().getStringExtra("obleno_companion_html"), "");
            duration = getIntent().getIntExtra("obleno_companion_duration", -1);
            oblenoMetadata = Objects.toString(getIntent().getStringExtra("adwData="), "");
        }

        initViews();
        initObservables();

        if (!oblenoMetadata.isEmpty()) {
            // Non-empty metadata is given to the SDK as a StreamTitle item; with metadata present,
            // onResume skips the raw-HTML WebView.
            OblenoSDK.handleMetadata(new MetadataItem("StreamTitle", oblenoMetadata));
        }

        oblenoCompanionView.setCompanionListener(new OblenoCompanionListener() {
            @Override
            public void onCompanionViewDidDisplayAd(OblenoCompanionView companionView) {
                // Only a WebView first child has a URL to check; any other child leaves the views
                // unchanged.
                if (companionView.getChildAt(0) instanceof WebView) {
                    WebView wv = (WebView) companionView.getChildAt(0);
                    oblenoCompViewLoadingUrlSubject.onNext(wv.getUrl());
                }
            }

            @Override
            public void onCompanionViewDidFailToDisplay(OblenoCompanionView companionView, String description, String failingUrl) {
                // Both failure and out-of-context callbacks dismiss the ad event and close the
                // screen.
                Crashlytics.log("Obleno companion view was failed To display:" + "\n" + "Description: " + description + "\n" + "FailingUrl: " + failingUrl);
                serviceClient.dismissAdwizzEvent();
                finish();
            }

            @Override
            public void onCompanionViewOutOfContext(OblenoCompanionView companionView) {
                serviceClient.dismissAdwizzEvent();
                finish();
            }
        });
    }

    private void initObservables() {
        this.emptySpacesViewObs = ObservableOps.clicks(emptySpacesView);
        this.closeButtonObservable = ObservableOps.clicks(closeButton);

        cancellationSubject = PublishSubject.create();
        oblenoCompViewLoadingUrlSubject = PublishSubject.create();
        displayOblenoCompViewSubject = PublishSubject.create();
    }

    private void initViews() {
        this.emptySpacesView = findViewById(R.id.empty_spaces_view);

        this.adWebview = findViewById(R.id.obleno__img_ad);
        // JavaScript is enabled so the HTML loaded in onResume can run its scripts.
        adWebview.getSettings().setJavaScriptEnabled(true);

        this.closeButton = findViewById(R.id.obleno__btn_close);

        this.oblenoCompanionView = findViewById(R.id.oblenoCompanionView);
        this.oblenoFrame = findViewById(R.id.obleno__frame);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Raw HTML is used only without metadata. For example, HTML set and metadata empty shows
        // the WebView and hides the companion view.
        if (!html.isEmpty() && oblenoMetadata.isEmpty()) {
            displayView(oblenoFrame);

            displayView(adWebview);
            hideView(oblenoCompanionView);

            adWebview.loadData(html, "text/html", "UTF-8");
        }

        if (duration > 0) {
            // Example: a duration of 15000 delays the "cancel" emission by 15 seconds, then the ad
            // event is dismissed and the screen closes.
            addSubscription(this.cancellationSubject.delay(duration, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CrashlyticsLoggingSubscriber<String>() {
                        @Override
                        public void onNext(String msg) {
                            serviceClient.dismissAdwizzEvent();
                            finish();
                        }
                    }));

            // Emitted only after subscribing, because a PublishSubject does not replay earlier
            // values to later subscribers.
            cancellationSubject.onNext("cancel");
        } else {
            // A zero, negative or missing duration closes the screen immediately, without
            // dismissing the ad event.
            finish();
        }

        // A click on either view closes the screen.
        addSubscription(Observable.merge(this.emptySpacesViewObs, this.closeButtonObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View view) {
                        serviceClient.dismissAdwizzEvent();
                        finish();
                    }
                }));

        addSubscription(oblenoCompViewLoadingUrlSubject.subscribeOn(Schedulers.io()).subscribe(new CrashlyticsLoggingSubscriber<String>() {
            @Override
            public void onNext(String url) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                // enqueue runs the request on OkHttp's own threads and delivers the result in the
                // callback below.
                client.newCall(request).enqueue(new Callback() {
                    public void onFailure(Call call, IOException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Log.i("XXX", "responseBody " + responseBody);
                        // Example: a body with exactly one "<div " whose remainder contains
                        // id='awz_append'> splits into two parts, so the screen closes. Any other
                        // body reveals the companion frame.
                        final String[] split = responseBody.split("<div ");
                        if (split.length == 2 && split[1].contains("id='awz_append'>")) {
                            serviceClient.dismissAdwizzEvent();
                            finish();
                        } else {
                            displayOblenoCompViewSubject.onNext(true);
                        }
                    }
                });
            }
        }));

        addSubscription(displayOblenoCompViewSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                // Only a true value swaps the HTML WebView for the companion view.
                if (b) {
                    displayView(oblenoFrame);
                    displayView(oblenoCompanionView);
                    hideView(adWebview);
                }
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the ad screen does not stay behind once it leaves view.
        finish();
    }

    private void displayView(View view) {
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
    }

    /**
     * Disabling along with GONE keeps the hidden view from taking input.
     */
    private void hideView(View view) {
        view.setVisibility(View.GONE);
        view.setEnabled(false);
    }
}
