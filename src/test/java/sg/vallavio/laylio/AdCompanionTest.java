/*
 * Robolectric tests of the companion dialog for stream ad breaks. The first test runs the whole
 * path. An IcyStream whose first metadata block carries adwData is played through a PlayEvent that
 * starts RadioactiveMusicService. The dialog activity that then starts receives the ad's duration
 * and holds a WebView showing the companion page served by a MockWebServer; once that page has
 * loaded, the activity finishes. The second test starts the dialog directly from an intent
 * carrying either an HTML extra or a metadata extra.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.obleno.sdk.companionView.OblenoCompanionView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import sg.vallavio.IcyStream;
import sg.vallavio.config.stations.Station;
import sg.vallavio.service.PlayEvent;
import sg.vallavio.service.RadioactiveMusicService;
import sg.vallavio.service.RadioactiveServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdCompanionTest {

    @Test
    public void adBreakInTheStreamOpensTheDialogShowingItsCompanionAndAPlaceholderPageClosesIt() throws Exception {
        MockWebServer companion = new MockWebServer();
        // The page's only element is an empty div with id awz_append, and only one response is
        // queued.
        companion.enqueue(new MockResponse().setBody("<html><body><div id='awz_append'></div></body></html>"));
        String companionUrl = companion.url("/companion").toString();
        Application app = RuntimeEnvironment.getApplication();
        // The adwData value carries id 7, a 60000 duration and the companion URL, URL-encoded to
        // fit among the key=value pairs.
        try (IcyStream stream = new IcyStream("StreamTitle='Ad';adwData='id=7&duration=60000&companion=" + URLEncoder.encode(companionUrl, "UTF-8") + "';")) {
            // ShadowMediaPlayer needs media info registered for the stream URL before a player can
            // use it; here a 600000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.url), new ShadowMediaPlayer.MediaInfo(600000, 0));
            RadioactiveServiceClient.getInstance().sendEvent(app, new PlayEvent(new Station(new JSONObject().put("id", "ads")
                    .put("stream", new JSONObject().put("uriString", stream.url))), null));
            // The PlayEvent only leads to a start request; the service is built from that intent
            // and then gets one start command with flags 0 and start id 1.
            ServiceController<RadioactiveMusicService> service = Robolectric.buildService(RadioactiveMusicService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            Intent dialog = null;
            // Polls at most 50 rounds of Screens.settle for the first activity start.
            for (int i = 0; i < 50 && dialog == null; i++) {
                Screens.settle();
                dialog = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(OblenoCompanionDialogActivity.class.getName(), dialog.getComponent().getClassName());
            // The duration extra repeats the 60000 from adwData; -1 would mean the extra was
            // missing.
            assertEquals(60000, dialog.getIntExtra("obleno_companion_duration", -1));

            OblenoCompanionDialogActivity activity = Robolectric.buildActivity(OblenoCompanionDialogActivity.class, dialog).setup().get();
            Screens.settle();
            // The companion view's first child is the WebView that was handed the companion URL.
            WebView page = (WebView) ((OblenoCompanionView) activity.findViewById(R.id.oblenoCompanionView)).getChildAt(0);
            assertEquals(companionUrl, shadowOf(page).getLastLoadedUrl());

            // Robolectric's WebView loads nothing, so the test calls onPageFinished itself. The
            // companion server then has to see a request for /companion within five seconds, and
            // the activity has to begin finishing within 20 settle rounds.
            shadowOf(page).getWebViewClient().onPageFinished(page, companionUrl);
            assertEquals("/companion", companion.takeRequest(5, TimeUnit.SECONDS).getPath());
            for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
                Screens.settle();
            }
            assertTrue(activity.isFinishing());
            // Destroyed inside the try, before the stream is closed.
            service.destroy();
        } finally {
            // Runs even when an assertion fails, so the companion server is shut down in every
            // case.
            companion.shutdown();
        }
    }

    @Test
    public void dialogOpensWithItsHtmlAloneOrItsMetadataAlone() {
        Application app = RuntimeEnvironment.getApplication();
        // With only the HTML extra, the obleno__img_ad WebView is shown and loaded with that HTML
        // as data.
        Intent html = new Intent(app, OblenoCompanionDialogActivity.class)
                .putExtra("obleno_companion_html", "<b>Ad</b>").putExtra("obleno_companion_duration", 60000);
        OblenoCompanionDialogActivity activity = Robolectric.buildActivity(OblenoCompanionDialogActivity.class, html).setup().get();
        WebView page = activity.findViewById(R.id.obleno__img_ad);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("<b>Ad</b>", shadowOf(page).getLastLoadData().data);

        // The extra's key includes the trailing "="; with metadata and no HTML, the activity stays
        // open and hides the WebView.
        Intent metadata = new Intent(app, OblenoCompanionDialogActivity.class)
                .putExtra("adwData=", "StreamTitle='Ad';").putExtra("obleno_companion_duration", 60000);
        activity = Robolectric.buildActivity(OblenoCompanionDialogActivity.class, metadata).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.obleno__img_ad).getVisibility());
    }
}
