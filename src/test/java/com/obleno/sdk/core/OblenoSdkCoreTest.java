/*
 * Robolectric tests for the ad SDK's core. They cover URL decoration with listener, location and
 * status parameters, loading remote settings, metrics pings and their redirects, long-polled
 * metadata, interactive ad extension, companion views and malformed ad metadata. Every test calls
 * init, directly or through a helper, so tearDown always has an sdk to stop. init builds the SDK
 * with a pingInterval of 1, waits for its executor, and swaps in a listener that records each
 * event type into heard. Timing is driven by moving the main looper's clock with idle, and network
 * replies by a MockWebServer.
 */
package com.obleno.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.obleno.sdk.MetadataCallback;
import com.obleno.sdk.MetadataInfo;
import com.obleno.sdk.MetricsRequestParameters;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.PendingSdkTasks;
import com.obleno.sdk.PlayerConfig;
import com.obleno.sdk.SdkConfig;
import com.obleno.sdk.ads.AdBreak;
import com.obleno.sdk.ads.tracking.CompanionAdTracker;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.companionView.OblenoCompanionListener;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.csapi.adinfo.vo.ad.AdResponse;
import com.obleno.sdk.MetadataItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OblenoSdkCoreTest {
    /**
     * The stream URL already has a query, so decoration appends with "&" and the metrics ping
     * keeps st=1.
     */
    private static final String STREAM = "http://stream.example/live?st=1";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Event type names in arrival order, such as "AD_BREAK_STARTED".
     */
    private final List<String> heard = new ArrayList<>();
    private final OblenoAdEvent.OblenoAdEventListener eventListener = new OblenoAdEvent.OblenoAdEventListener() {
        @Override
        public void onOblenoEvent(OblenoAdEvent event) {
            // Appending "" turns the enum type into its name.
            heard.add(event.getType() + "");
        }
    };
    private OblenoSDK sdk;

    @Before
    public void setUp() throws Exception {
        // Waits until executor tasks queued by an earlier test, such as its settings load, have
        // run, so they cannot reach this test's server.
        PendingSdkTasks.await();
        // The long-poll test casts the default handler to CookieManager, so the handler it reads
        // is one installed after this reset, not one left by an earlier test.
        CookieHandler.setDefault(null);
        // Each test starts from the same plain-http ad server setting.
        SdkConfig.setServer(new OblenoSDKServer("http", "ads.obleno.com"));
    }

    @After
    public void tearDown() throws Exception {
        // Stops timed pings so that none keep running after the test.
        sdk.stopMetrics();
        server.shutdown();
    }

    private OblenoSDK init() throws Exception {
        OblenoSDKConfig config = new OblenoSDKConfig();
        // With a pingInterval of 1, pings come due after the small clock moves that next() makes.
        config.pingInterval = 1;
        sdk = OblenoSDK.init(app, config);
        // Waits for the settings load that init queues, so later steps see its result.
        PendingSdkTasks.await();
        // The test's final field holds eventListener strongly, so this weak reference is not
        // cleared during the test.
        sdk.eventListenerRef = new WeakReference<>(eventListener);
        return sdk;
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within millis of looper time and moves the clock on;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits for the next request, moving the clock on so that the next timed ping is due.
     */
    private RecordedRequest next() throws Exception {
        // Up to 10 tries, each waiting 500 ms of real time and then moving the looper 1000 ms. It
        // returns null after about 5 s of real time and 10 s of looper time.
        for (int i = 0; i < 10; i++) {
            RecordedRequest request = server.takeRequest(500, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
            idle(1000);
        }
        return null;
    }

    private Location location() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Six decimals, so the URL's rounding to fewer digits can be seen.
        location.setLatitude(1.234567);
        location.setLongitude(-2.5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void decorateUrlAddsTheSdkParameters() throws Exception {
        init();
        // With a companion listener and one companion view registered, the decorated URL is
        // expected to contain companionAds=true.
        CompanionAdTracker.setCompanionListener(new Recorder());
        sdk.companionTracker.companionViews.add(new OblenoCompanionView(app));

        // A null PlayerConfig, since only the added query parameters are checked.
        String url = sdk.decorateUrl(STREAM, null);

        // The SDK parameters are expected right after the stream's own query, with the version
        // first and then a timestamp.
        assertTrue(url, url.startsWith(STREAM + "&aw_0_1st.version=1.0.0&aw_0_1st.ts="));
        // The listener id in the URL is the one held in locationState, and lmt is 0 while
        // limitAdTracking is off.
        assertTrue(url, url.contains("&aw_0_awz.listenerid=" + sdk.locationState.listenerId.get() + "&aw_0_req.lmt=0&"));
        assertTrue(url, url.contains("&companionAds=true&sdkiad=1&"));
        // No permissions are granted, so the permissions parameter is empty and the status is
        // LOC_NOI-SON_NOI; the next two tests show it changing.
        assertTrue(url, url.contains("&aw_0_req.permissions=&aw_0_1st.suppstatus=LOC_NOI-SON_NOI&aw0_req.uiMode=0"));
        // Without a location there is no gpslat parameter, and the URL does not end with a
        // dangling "&".
        assertTrue(url, !url.endsWith("&") && !url.contains("gpslat"));

        // limitAdTracking is read on each decoration, so the next URL carries lmt=1.
        sdk.locationState.limitAdTracking = true;
        assertTrue(sdk.decorateUrl(STREAM, null).contains("&aw_0_req.lmt=1&"));
    }

    @Test
    public void locationUpdatesReachTheDecoratedUrl() throws Exception {
        // The permissions are granted before init, so the SDK registers the location listeners
        // that the shadow lists below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        init();

        // An update to the registered listeners only: the device has no last known location.
        for (LocationListener listener : shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners()) {
            listener.onLocationChanged(location());
        }

        // Rounded to four decimals by default: 1.234567 gives 1.2346 and -2.5 gives -2.5000.
        assertTrue(sdk.decorateUrlSimple(STREAM).contains("&aw_0_1st.gpslat=1.2346&aw_0_1st.gpslong=-2.5000&"));
        // With a location fix, the location part of the status becomes LOC_OK while the sonar part
        // stays SON_NOI.
        assertTrue(sdk.decorateUrlSimple(STREAM).contains("suppstatus=LOC_OK-SON_NOI"));
    }

    @Test
    public void disabledLocationAndEnabledSonarChangeTheSuppStatus() throws Exception {
        init();
        // Set after init; the status is computed when the URL is decorated.
        sdk.settings.sonarEnabled = true;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off and sonar on, the status becomes LOC_NOE-SON_NOA instead of
        // LOC_NOI-SON_NOI.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        assertTrue(sdk.decorateUrlSimple(STREAM).contains("&aw_0_1st.suppstatus=LOC_NOE-SON_NOA&"));
    }

    @Test
    public void loadPreferencesAppliesThePreferencesAndTheRemoteSettings() throws Exception {
        // commit writes synchronously, so init reads this local preference and gpsDecimalNumbers
        // becomes 2.
        app.getSharedPreferences("OblenoSDKPrefs", Context.MODE_PRIVATE).edit().putInt("sdk-gps-decimal-numbers", 2).commit();
        // The remote settings are an XML map with one boolean, one string and one int entry. Each
        // is checked below.
        server.enqueue(new MockResponse().setBody("<map><boolean name=\"sdk-metrics-enabled\" value=\"true\" />"
                + "<string name=\"sdk-metrics-url\">http://m.example/p</string><int name=\"sdk-timeout-companion-request\" value=\"700\" /></map>"));
        // Port 80 is the http default. The server starts before init, so the settings load that
        // init queues is answered here.
        server.start(80);

        init();

        assertEquals("/sg.vallavio.laylio.xml", server.takeRequest().getPath());
        assertEquals(2, sdk.settings.gpsDecimalNumbers);
        // The remote boolean is applied to the settings and also stored in the SDK's preferences.
        assertTrue(sdk.settings.metricsEnabled && sdk.settings.preferences.getBoolean("sdk-metrics-enabled", false));
        assertEquals("http://m.example/p", sdk.settings.metricsUrl);
        // The int entry becomes the companion tracker's request timeout, which is read through a
        // static getter.
        assertEquals(700, CompanionAdTracker.getRequestTimeout());
    }

    private void startPings(MetricsRequestParameters params) throws Exception {
        init();
        // Set after init and its settings load have finished, and aimed at the mock server.
        sdk.settings.metricsEnabled = true;
        sdk.settings.metricsUrl = server.url("/metrics").toString();
        // Null params leave the content-type and download-type parameters out of the ping URL.
        sdk.metricsParams = params;
        // Once the queued answers are used, each ping gets a 200.
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
        // The ping URL is the metrics URL plus STREAM's query, st=1.
        sdk.startMetrics(STREAM);
    }

    @Test
    public void metricsPingFollowsTheSessionRedirectUntilStopped() throws Exception {
        // Only the first ping is answered with a redirect whose Location carries a
        // listeningSessionID; later pings get the fail-fast 200.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/s?listeningSessionID=42")));
        MetricsRequestParameters params = new MetricsRequestParameters();
        params.contentType = MetricsRequestParameters.ContentType.LIVE;
        params.downloadType = MetricsRequestParameters.DownloadType.STREAMING;
        startPings(params);

        // The first ping carries the two params as lowercase values after st=1.
        assertEquals("/metrics?st=1&aw_0_1st.contenttype=live&aw_0_1st.downloadtype=streaming", next().getPath());
        // Both later pings go to the redirect target as it stands, without the metrics parameters.
        assertEquals("/s?listeningSessionID=42", next().getPath());
        assertEquals("/s?listeningSessionID=42", next().getPath());
        // After stopMetrics, 3000 of looper time and 1.5 s of real waiting bring no request.
        sdk.stopMetrics();
        idle(3000);
        assertNull(server.takeRequest(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void redirectWithoutSessionKeepsThePingUrlWithoutMetricsParameters() throws Exception {
        // A redirect whose target has no listeningSessionID.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "http://other.example/x"));
        startPings(null);

        // With null params only st=1 remains, and the second ping is again the metrics URL, not
        // the redirect target.
        assertEquals("/metrics?st=1", next().getPath());
        assertEquals("/metrics?st=1", next().getPath());
    }

    @Test
    public void metricsLongPollMetadataForTheCallback() throws Exception {
        init();
        // Metrics are not enabled in this test, so the first request expected here is the long
        // poll, answered with this JSON.
        server.enqueue(new MockResponse().setBody("{\"streamTitle\":\"Song\"}"));
        final CountDownLatch answered = new CountDownLatch(1);
        // A one-element array, so the anonymous callback can store into a final local.
        final MetadataInfo[] got = new MetadataInfo[1];
        PlayerConfig config = new PlayerConfig();
        config.metadataCallback = new MetadataCallback() {
            @Override
            public void onMetadata(MetadataInfo metadata) {
                got[0] = metadata;
                answered.countDown();
            }
        };
        String stream = server.url("/live").toString();
        // Decorating with this config registers the metadataCallback that the long poll later
        // reports to.
        sdk.decorateUrl(stream, config);
        // A session cookie for the stream's host with path "/", so it is also sent with requests
        // to /metadata.
        HttpCookie cookie = new HttpCookie("AISSessionId", "s1");
        cookie.setPath("/");
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().add(URI.create(stream), cookie);

        sdk.startMetrics(stream);

        RecordedRequest poll = server.takeRequest(5, TimeUnit.SECONDS);
        // The poll asks the stream's server for JSON at /metadata, with a numeric aw_0_1st.cb
        // value and longPolling=true.
        assertTrue(poll.getPath(), poll.getPath().matches("/metadata\\?type=json&aw_0_1st\\.cb=\\d+&longPolling=true"));
        // The cookie stored above goes out with the poll.
        assertTrue(poll.getHeader("Cookie").contains("AISSessionId"));
        // The callback can arrive after takeRequest returns, so the test waits on the latch for up
        // to 5 s.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals("Song", got[0].streamTitle);
    }

    @Test
    public void interactionAdExtendedMovesTheEndAndSelectsTheMediaFile() throws Exception {
        init();
        // Metadata with duration=1000 and two media files. idle(0) runs the posted start, which
        // gives AD_BREAK_STARTED.
        OblenoSDK.handleMetadata(new MetadataItem("StreamTitle", "adwData=id=1&duration=1000&media=http://m.example/a.mp3&media=http://m.example/b.mp3"));
        idle(0);
        // The extension reports that b.mp3 runs 5000, which moves the break's end to 5000 from
        // now.
        Map<String, String> metadata = new HashMap<>();
        metadata.put("mediaFileDuration", "5000");
        metadata.put("mediaFile", "http://m.example/b.mp3");
        // Taken before the event, so the assertions check the same AdBreak object that the event
        // changes.
        AdBreak adBreak = sdk.getCurrentAdBreak();

        // A VAST reply with one linear media file and one iframe companion. Its values replace the
        // break's media URLs and companion URL.
        AdResponse response = new AdResponse(("<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile>http://m.example/c.mp3</MediaFile></MediaFiles></Linear></Creative><Creative><CompanionAds><Companion>"
                + "<IFrameResource>http://c.example/x</IFrameResource></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>").getBytes("UTF-8"));

        sdk.onAdEvent(OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED, metadata, response);

        // b.mp3 is the second of the two media files, so index 1 is selected.
        assertEquals(1, adBreak.mediaFiles.selectedIndex);
        // At 4900, well past the original 1000, the break is still running, and only the start and
        // extension events have come.
        idle(4900);
        assertEquals(Arrays.asList("AD_BREAK_STARTED", "INTERACTION_AD_EXTENDED"), heard);
        assertEquals("[http://m.example/c.mp3]", adBreak.mediaFiles.getUrls() + "");
        assertEquals("http://c.example/x", adBreak.companionUrl);
        // 100 more reaches 5000, which ends the extension and then the break, in that order.
        idle(100);
        assertEquals(Arrays.asList("AD_BREAK_STARTED", "INTERACTION_AD_EXTENDED", "INTERACTION_AD_EXTENDED_FINISHED", "AD_BREAK_ENDED"), heard);
    }

    /**
     * Records the companion listener calls.
     */
    private static class Recorder implements OblenoCompanionListener {
        /**
         * Listener calls in the order they arrive.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCompanionViewDidDisplayAd(OblenoCompanionView companionView) {
            calls.add("displayed");
        }

        @Override
        public void onCompanionViewDidFailToDisplay(OblenoCompanionView companionView, String description, String failingUrl) {
            calls.add("failed " + failingUrl);
        }

        @Override
        public void onCompanionViewOutOfContext(OblenoCompanionView companionView) {
            calls.add("out of context");
        }
    }

    /**
     * Puts a companion view into a real activity and sends metadata whose adwData has the given
     * duration and a percent-encoded companion URL. idle(0) runs the break's start, and the
     * returned WebView is the view's first child.
     */
    private WebView showCompanion(Recorder recorder, long duration) throws Exception {
        init();
        Activity activity = Robolectric.setupActivity(Activity.class);
        OblenoCompanionView view = new OblenoCompanionView(activity);
        view.setCompanionListener(recorder);
        activity.setContentView(view);

        // The text before adwData is the song title, and the companion value is percent-encoded;
        // the view loads its decoded form.
        OblenoSDK.handleMetadata(new MetadataItem("StreamTitle", "Song adwData=id=1&duration=" + duration + "&companion=http%3A%2F%2Fc.example%2Fad"));
        idle(0);
        return (WebView) view.getChildAt(0);
    }

    @Test
    public void adBreakShowsItsCompanionUntilItEnds() throws Exception {
        Recorder recorder = new Recorder();
        WebView webView = showCompanion(recorder, 3000);

        // The WebView loaded the decoded companion URL.
        assertEquals("http://c.example/ad", shadowOf(webView).getLastLoadedUrl());
        // Reporting the page as finished is followed by the displayed call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://c.example/ad");
        // When the 3000 break ends, the view reports out of context and AD_BREAK_ENDED follows.
        idle(3000);
        assertEquals(Arrays.asList("displayed", "out of context"), recorder.calls);
        assertEquals(Arrays.asList("AD_BREAK_STARTED", "AD_BREAK_ENDED"), heard);
    }

    @Test
    public void companionNotLoadedInTimeFails() throws Exception {
        Recorder recorder = new Recorder();
        // A break of 60000, so it is still running when the load gives up.
        showCompanion(recorder, 60000);

        // No page finish is reported, so after 5000 the view reports a failure with the companion
        // URL.
        idle(5000);
        assertEquals(Arrays.asList("failed http://c.example/ad"), recorder.calls);
    }

    @Test
    public void malformedAdwDataChangesNothing() throws Exception {
        init();

        // duration=soon is not a number, so no break starts. handleMetadata still returns the
        // title unchanged, adwData included.
        MetadataInfo metadata = OblenoSDK.handleMetadata(new MetadataItem("StreamTitle", "Song adwData=id=1&duration=soon"));
        // A full 60000 of looper time brings no event and no break.
        idle(60000);

        assertEquals("Song adwData=id=1&duration=soon", metadata.streamTitle);
        assertNull(sdk.getCurrentAdBreak());
        assertTrue(heard.isEmpty());
    }
}
