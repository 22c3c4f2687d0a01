/*
 * Robolectric tests of MainActivity: playing the selected station fills the song list newest first
 * and flips the play/stop label, and the prayer alerts dialog stores subscription choices in
 * SharedPreferences. Configuration rows go in through Screens.insertRow before the activity
 * starts. The activity and RadioactiveMusicService meet only through the started-service intent,
 * which the test takes from the activity's shadow and delivers to a service it builds and drives
 * by hand. Screens.settle gives loaders and frames time between steps.
 */
package sg.vallavio.laylio;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sg.vallavio.IcyStream;
import sg.vallavio.service.RadioactiveMusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void playsTheSelectedStationListsItsSongsNewestFirstAndStops() throws Exception {
        // The nanoTime suffix makes each title unique, so a matching row can only come from this
        // stream.
        String first = "first" + System.nanoTime(), second = "second" + System.nanoTime();
        // try-with-resources closes the stream server even when an assertion fails.
        try (IcyStream stream = new IcyStream(IcyStream.songBlock(first), IcyStream.songBlock(second))) {
            // Registers the stream URL with the shadow player, 600000 ms long, so the player can
            // prepare and start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.url), new ShadowMediaPlayer.MediaInfo(600000, 0));
            Screens.insertRow("stations", "radio", new JSONObject().put("id", "fm").put("name", "Laylio FM")
                    .put("stream", new JSONObject().put("uriString", stream.url)));
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            Screens.settle();
            assertEquals("Laylio FM", text((TextView) activity.findViewById(R.id.station_name_lbl)));

            activity.findViewById(R.id.play_stop_btn).performClick();
            // The service is built from the intent the click started, created, and given start id
            // 1.
            ServiceController<RadioactiveMusicService> service = Robolectric.buildService(RadioactiveMusicService.class,
                    shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
            RecyclerView songs = activity.findViewById(R.id.songs_list);
            // Up to 100 settles until there are at least two rows and the top one shows the second
            // song, since titles arrive from the stream in the background.
            for (int i = 0; i < 100 && (songs.getChildCount() < 2 || !text((TextView) songs.getChildAt(0).findViewById(R.id.song_title_lbl)).equals(second)); i++) {
                Screens.settle();
            }
            // Numbering starts at 1 for the newest row.
            assertEquals("1.", text((TextView) songs.getChildAt(0).findViewById(R.id.song_number_lbl)));
            assertEquals(second, text((TextView) songs.getChildAt(0).findViewById(R.id.song_title_lbl)));
            assertEquals("2.", text((TextView) songs.getChildAt(1).findViewById(R.id.song_number_lbl)));
            assertEquals(first, text((TextView) songs.getChildAt(1).findViewById(R.id.song_title_lbl)));
            assertEquals(activity.getString(R.string.stop), text((TextView) activity.findViewById(R.id.play_stop_btn)));

            activity.findViewById(R.id.play_stop_btn).performClick();
            // The second click's intent goes to the same service with start id 2.
            service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
            Screens.settle();
            assertEquals(activity.getString(R.string.play), text((TextView) activity.findViewById(R.id.play_stop_btn)));
            service.destroy();
        }
    }

    @Test
    public void prayerAlertsDialogSubscribesTheConfiguredChannelsAndItsDismissChangesNothing() throws Exception {
        Screens.insertRow("notification_channels", "prayer", new JSONObject().put("id", "fajr"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A stored choice for another channel, which later writes must keep.
        preferences.edit().putString("user_subscribed_channels", "{\"isha\":true}").apply();
        Screens.settle();

        activity.findViewById(R.id.prayer_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the first show stores the automatic subscription
        assertEquals(true, preferences.getBoolean("is_subscribe_to_channels", false));
        // While subscribed, the dialog shows the subscribe body and its button offers
        // subscribe_off.
        assertEquals(activity.getString(R.string.dialog_content_body_subscribe), text((TextView) dialog.findViewById(R.id.dialog_content_lbl)));
        assertEquals(activity.getString(R.string.subscribe_off), text((TextView) dialog.findViewById(R.id.dialog_subscribe_btn)));
        dialog.findViewById(R.id.dialog_subscribe_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(false, preferences.getBoolean("is_subscribe_to_channels", true));
        // Unsubscribing writes the configured fajr channel as false after the existing isha entry,
        // which stays true.
        assertEquals("{\"isha\":true,\"fajr\":false}", preferences.getString("user_subscribed_channels", ""));

        activity.findViewById(R.id.prayer_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Reopened after unsubscribing, the button now offers subscribe_on.
        assertEquals(activity.getString(R.string.subscribe_on), text((TextView) dialog.findViewById(R.id.dialog_subscribe_btn)));
        // Dismiss only closes the dialog; the flag and the channel map stay as they were.
        dialog.findViewById(R.id.dialog_dismiss_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(false, preferences.getBoolean("is_subscribe_to_channels", true));
        assertEquals("{\"isha\":true,\"fajr\":false}", preferences.getString("user_subscribed_channels", ""));
    }
}
