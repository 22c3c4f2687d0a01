/*
 * Exercises AdRequestLoader against a MockWebServer bound to the ad host, checking both the query
 * the loader builds and the ads it parses from the two-ads.xml resource. Each test queues canned
 * responses and starts a load through load(). The Listener records whichever callback arrives
 * while await() drives the Robolectric main looper. The server hands requests back in the order
 * they were sent, so the order of loads in a test fixes which takeRequest call sees which URL. The
 * last test parses the resource straight from a stream, with no network call.
 */
package com.obleno.sdk.csapi.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.PendingSdkTasks;
import com.obleno.sdk.SdkConfig;
import com.obleno.sdk.SdkError;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdResponseData;
import com.obleno.sdk.csapi.listener.AdRequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdRequestLoaderTest {
    private static final String HOST = "ads.obleno.com";

    private final MockWebServer server = new MockWebServer();
    private AdRequestLoader loader;

    /**
     * Holds the list or error handed to the loader's callback; both stay null until one arrives,
     * and tests assert that the other one stays null.
     */
    private static class Listener implements AdRequestListener {
        ArrayList<AdResponse> ads;
        SdkError error;

        @Override
        public void onAdsReceived(ArrayList<AdResponse> ads) {
            this.ads = ads;
        }

        @Override
        public void onError(SdkError error) {
            this.error = error;
        }

        Listener await() throws InterruptedException {
            // Polls at most 500 times with a 10 ms sleep, roughly five seconds, idling the main
            // looper each round so callbacks posted there can run. It returns as soon as either
            // field is set; if neither ever is, both stay null for the test's assertions to catch.
            for (int i = 0; i < 500 && ads == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        PendingSdkTasks.await();
        // the hosts file of the test run points HOST at this machine
        server.start(InetAddress.getByName(HOST), 80);
        // Plain http on the default port, so the loader's requests land on the server started on
        // port 80 above, and the Host header it sends is HOST.
        SdkConfig.setServer(new OblenoSDKServer("http", HOST));
        loader = new AdRequestLoader(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String twoAds() {
        InputStream in = AdRequestLoaderTest.class.getResourceAsStream("/com/obleno/sdk/csapi/two-ads.xml");
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as a single token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static AdRequestParameters parameters(String protocolVersion, String zoneId, String referrer) {
        AdRequestParameters parameters = new AdRequestParameters();
        parameters.protocolVersion = protocolVersion;
        parameters.zoneId = zoneId;
        parameters.referrer = referrer;
        // Every request uses a 30 second duration; the tests expect it back as aw_0_1st.duration
        // for protocol 2.0 and as aw_0_1st.maxduration for 4.0.
        parameters.duration = 30;
        return parameters;
    }

    /**
     * Starts the load and blocks in await(), so the returned listener already holds the result, or
     * both fields are null after the wait runs out.
     */
    private Listener load(AdRequestParameters parameters) throws InterruptedException {
        Listener listener = new Listener();
        loader.loadAds(parameters, listener);
        return listener.await();
    }

    @Test
    public void vast20RequestSendsParametersAndHandsOnEveryAd() throws Exception {
        server.enqueue(new MockResponse().setBody(twoAds()));

        Listener listener = load(parameters("2.0", "42", "http://radio.example/live"));
        assertNull(listener.error);

        RecordedRequest request = server.takeRequest();
        assertEquals(HOST, request.getHeader("Host"));
        HttpUrl url = request.getRequestUrl();
        assertEquals("/www/delivery/swfIndex.php", url.encodedPath());
        assertEquals("AdsSetup", url.queryParameter("aw_0_1st.reqtype"));
        assertEquals("2.0", url.queryParameter("aw_0_1st.protocolversion"));
        assertEquals("42", url.queryParameter("aw_0_1st.zoneid"));
        assertEquals("30", url.queryParameter("aw_0_1st.duration"));
        assertEquals("http://radio.example/live", url.queryParameter("aw_0_1st.referrer"));
        // Only the presence of the session id is checked, since the test does not set its value.
        assertNotNull(url.queryParameter("aw_0_1st.sessionid"));

        assertEquals(2, listener.ads.size());
        AdResponseData first = (AdResponseData) listener.ads.get(0);
        assertEquals("a1", first.adId);
        assertEquals("http://cdn.example/1.mp3", first.mediaFileUrl);
        assertEquals(30500, first.duration);
        assertEquals("http://shop.example/1", first.clickThroughUrl);
        assertEquals("http://t.example/imp1", first.impressionTracker.info.impressionUrl);
        assertEquals("c1", first.impressionTracker.info.creativeId);
        assertEquals("http://t.example/start1", first.impressionTracker.info.trackingEvents.get("start").get(0));
        AdResponseData second = (AdResponseData) listener.ads.get(1);
        assertEquals("Second", second.title);
        assertEquals(60000, second.duration);
        // For the second ad the click-through comes back as an empty string, not null.
        assertEquals("", second.clickThroughUrl);
    }

    @Test
    public void vast40SendsANumericZoneInThePathAndAnyOtherAsAdEvents() throws Exception {
        server.enqueue(new MockResponse().setBody(twoAds()));
        server.enqueue(new MockResponse().setBody(twoAds()));

        // The two loads consume the two queued bodies. With 4.0 the numeric zone "123" becomes the
        // last path segment and no adEvents is sent, while the non-numeric "news" leaves the path
        // bare and goes out as adEvents.
        assertEquals(2, load(parameters("4.0", "123", "https://radio.example/")).ads.size());
        assertEquals(2, load(parameters("4.0", "news", "https://radio.example/")).ads.size());

        HttpUrl numeric = server.takeRequest().getRequestUrl();
        assertEquals("/vast/4.0/request/123", numeric.encodedPath());
        assertNull(numeric.queryParameter("adEvents"));
        assertEquals("30", numeric.queryParameter("aw_0_1st.maxduration"));
        HttpUrl named = server.takeRequest().getRequestUrl();
        assertEquals("/vast/4.0/request", named.encodedPath());
        assertEquals("news", named.queryParameter("adEvents"));
    }

    @Test
    public void withoutAZoneIdTheZoneAliasIsSent() throws Exception {
        server.enqueue(new MockResponse().setBody(twoAds()));
        server.enqueue(new MockResponse().setBody(twoAds()));
        server.enqueue(new MockResponse().setBody(twoAds()));
        AdRequestParameters vast40 = parameters("4.0", null, "https://radio.example/");
        vast40.zoneAlias = "morning";
        // new String gives an empty string that is not the same object as the literal, and the
        // second request below still has to treat it as no zone id, sending the alias and no
        // aw_0_1st.zoneid.
        AdRequestParameters emptyId = parameters("2.0", new String(""), "https://radio.example/");
        emptyId.zoneAlias = "morning";
        AdRequestParameters unresolved = parameters("2.0", null, "https://radio.example/");
        // This request sets only an alias list, with no zoneAlias and no zone id; its URL is
        // checked only for componentVersion, which is "SDK_" followed by SdkConfig.getVersion(),
        // and for the 2.0 duration parameter.
        unresolved.zoneAliases = Arrays.asList("unknown");

        assertEquals(2, load(vast40).ads.size());
        assertEquals(2, load(emptyId).ads.size());
        assertEquals(2, load(unresolved).ads.size());

        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/vast/4.0/request", url.encodedPath());
        assertEquals("morning", url.queryParameter("aw_0_1st.zonealias"));
        assertEquals("30", url.queryParameter("aw_0_1st.maxduration"));
        url = server.takeRequest().getRequestUrl();
        assertEquals("morning", url.queryParameter("aw_0_1st.zonealias"));
        assertNull(url.queryParameter("aw_0_1st.zoneid"));
        url = server.takeRequest().getRequestUrl();
        assertEquals("SDK_" + SdkConfig.getVersion(), url.queryParameter("componentVersion"));
        assertEquals("30", url.queryParameter("aw_0_1st.duration"));
    }

    @Test
    public void referrerWithoutHttpFailsWithoutRequest() throws Exception {
        // A referrer without an http scheme is rejected before any network call: the error
        // callback fires, no ads arrive, and the server counts zero requests.
        Listener listener = load(parameters("2.0", "42", "radio.example"));

        assertNotNull(listener.error);
        assertNull(listener.ads);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void answerWithoutAdsFails() throws Exception {
        // A well-formed VAST answer holding only an Error element and no Ad; the request reaches
        // the server once, yet the listener gets an error instead of an empty list.
        server.enqueue(new MockResponse().setBody("<VAST version=\"2.0\"><Error>http://t.example/none</Error></VAST>"));

        Listener listener = load(parameters("2.0", "42", "http://radio.example/"));

        assertEquals(1, server.getRequestCount());
        assertNotNull(listener.error);
        assertNull(listener.ads);
    }

    @Test
    public void streamWithTwoAdsYieldsTheirCompanions() throws Exception {
        // loadAdsFromStream parses on the calling thread and returns the list directly, so neither
        // a queued response nor looper idling is needed.
        ArrayList<AdResponse> ads = loader.loadAdsFromStream(
                getClass().getResourceAsStream("/com/obleno/sdk/csapi/two-ads.xml"), AdData.AdSource.CLIENT_SIDE);

        assertEquals(2, ads.size());
        AdResponseData first = (AdResponseData) ads.get(0);
        assertEquals(2, first.companions.size());
        assertEquals("http://cdn.example/1a.png", first.companions.get(0).getResourceUrl());
        assertEquals("http://cdn.example/1b.html", first.companions.get(1).getResourceUrl());
        // The impression tracker takes its companion resource URL from the first ad's first
        // companion.
        assertEquals("http://cdn.example/1a.png", first.impressionTracker.info.companionResourceUrl);
        AdResponseData second = (AdResponseData) ads.get(1);
        assertEquals("2", second.sequence);
        assertEquals(1, second.companions.size());
        // For the second ad's companion, getResourceUrl returns inline HTML rather than a URL.
        assertEquals("<b>2</b>", second.companions.get(0).getResourceUrl());
    }
}
