/*
 * Robolectric tests of playback: RadioactiveMusicService driven by play and stop events for a
 * stream station or a play queue, its recovery after a player error, and MusicPlayer2 used
 * directly for a downloaded file, repeated plays and stops, and pause and resume. setUp hooks
 * ShadowMediaPlayer creation so players holds every player in the order made, letting tests index
 * them and count how many were created. send turns each event into the intent the client starts
 * and delivers it with a rising start id to one lazily built service, then idles the main looper;
 * tearDown destroys that service and closes any stream server.
 */
package sg.vallavio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import rx.functions.Action1;
import sg.vallavio.IcyStream;
import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.bass.Player2;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stream test counts the songs this client reports before playing, rather than assuming
     * the list starts empty.
     */
    private final RadioactiveServiceClient client = RadioactiveServiceClient.getInstance();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private IcyStream icyServer;
    private ServiceController<RadioactiveMusicService> service;
    /**
     * Rises by one per delivered intent, so deliveries get start ids 1, 2, 3 and so on.
     */
    private int startId;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        if (icyServer != null) icyServer.close();
    }

    private String serveIcy(String... blocks) throws Exception {
        icyServer = new IcyStream(blocks);
        return icyServer.url;
    }

    private Station station(String id, String url) throws Exception {
        // Registers the URL with the shadow player as 600000 ms long, so it can be prepared and
        // started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        return new Station(new JSONObject().put("id", id).put("stream", new JSONObject().put("uriString", url)));
    }

    private PlayQueueItem item(String name, int durationMillis) throws Exception {
        String url = "http://localhost/" + name + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        return new PlayQueueItem("p", "t", new PlaylistItem(new JSONObject().put("title", name).put("url", url)), null);
    }

    private void send(MusicServiceEvent event) {
        // The service is created on the first send and reused by later ones.
        if (service == null) service = Robolectric.buildService(RadioactiveMusicService.class).create();
        client.sendEvent(app, event);
        Intent intent = shadowOf(app).getNextStartedService();
        service.withIntent(intent).startCommand(0, ++startId);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String selectedStation() {
        // Blocks for the first value the observable gives, which the tests treat as the current
        // selection; they expect an empty id once nothing plays.
        return client.getSelectedItemObservable().toBlocking().first().getPlayingStationId();
    }

    private List<Song> awaitSongs(String newestTitle) throws Exception {
        // Up to 500 rounds of idling, reading the songs and sleeping 10 ms, about five seconds in
        // all, until the newest song has the given title, since the stream is read in the
        // background.
        for (int i = 0; i < 500; i++) {
            idle();
            List<Song> songs = client.getSongsObservable().toBlocking().first();
            if (!songs.isEmpty() && songs.get(0).getTitle().equals(newestTitle)) return songs;
            Thread.sleep(10);
        }
        throw new AssertionError("no song " + newestTitle);
    }

    @Test
    public void playShowsTheStreamSongsNewestFirstAndStopStops() throws Exception {
        String first = "first" + System.nanoTime(), second = "second" + System.nanoTime();
        // Blocks in order: first, first again, an unparsable block, then second.
        String url = serveIcy(IcyStream.songBlock(first), IcyStream.songBlock(first), "StreamTitle='x';StreamUrl='{broken';", IcyStream.songBlock(second));
        // Songs already listed before this play, so the count below measures only what the stream
        // adds.
        int heard = client.getSongsObservable().toBlocking().first().size();
        send(new PlayEvent(station("s1", url), null));
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals("s1", selectedStation());

        // the repeat and the unparsable block add nothing
        List<Song> songs = awaitSongs(second);
        // Only first and second are new: heard + 2, with the newest at index 0.
        assertEquals(heard + 2, songs.size());
        assertEquals(first, songs.get(1).getTitle());

        send(new StopEvent());
        // Stop leaves the player in END, released rather than merely stopped.
        assertEquals(State.END, players.get(0).getState());
        assertEquals("", selectedStation());
    }

    @Test
    public void errorStateRecoversOnConnectivityAndStops() throws Exception {
        Station station = station("s2", serveIcy());
        send(new PlayEvent(station, null));
        // An error on the first player releases it and clears the selected station.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertEquals(State.END, players.get(0).getState());
        assertEquals("", selectedStation());

        // A connectivity change makes the service create a second player for the same source and
        // start it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(players.get(0).getDataSource(), players.get(1).getDataSource());
        assertEquals(State.STARTED, players.get(1).getState());
        assertEquals("s2", selectedStation());

        // Error, then a stop, then connectivity: after the stop no third player appears.
        players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        send(new StopEvent());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(2, players.size());
    }

    @Test
    public void queuePlaysItsItemsInTurnAndStopsAfterTheLast() throws Exception {
        PlayQueueItem a = item("a", 1000), b = item("b", 1000);
        // again wraps the same playlist item in a new queue item, so a is played twice in a row.
        PlayQueueItem again = new PlayQueueItem("p", "t", a.getPlaylistItem(), null);
        // Queue order is a, again, b, with playback started at a.
        PlayQueue queue = new PlayQueue().addToEndOfQueue(a).addToEndOfQueue(again).addToEndOfQueue(b).playItemInQueue(a.getId());
        send(new PlayEvent(new PlayQueueWithId("q", queue)));
        String[] expected = {"a", "a", "b"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(DataSource.toDataSource("http://localhost/" + expected[i] + ".mp3"), players.get(i).getDataSource());
            assertEquals(State.STARTED, players.get(i).getState());
            // 1100 ms of looper time passes the 1000 ms duration, so the player completes and
            // ends, and the queue moves on to the next item with a new player.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals(State.END, players.get(i).getState());
        }
        assertEquals(3, players.size());
    }

    @Test
    public void downloadedItemPlaysFromItsFileWithItsMetadataAtItsPositions() throws Exception {
        PlaylistItem playlistItem = item("c", 2000).getPlaylistItem();
        File downloads = new File(app.getFilesDir(), "downloads");
        downloads.mkdirs();
        // A downloaded item lives under files/downloads, named by its URL's UUID string; an empty
        // file suffices because the shadow player reads no bytes.
        File file = new File(downloads, playlistItem.getUrlStringUUID());
        new FileOutputStream(file).close();
        // The sidecar .json lists metadata by position: one entry at 0 ms and one at 600 ms.
        try (OutputStream out = new FileOutputStream(new File(downloads, playlistItem.getUrlStringUUID() + ".json"))) {
            out.write(("[{\"position\":0,\"metadata\":\"oblenoContext=a&insertionType=pre\"},"
                    + "{\"position\":600,\"metadata\":\"StreamTitle='x';adwData='id=1';\"}]").getBytes("UTF-8"));
        }
        // Registers the file path as 2000 ms long, since that path is what the player is expected
        // to open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MusicPlayer2 player = new MusicPlayer2(new Player2(), app);
        final List<String> adMetadata = new ArrayList<>();
        player.getOblenoMetadataObservable().subscribe(new Action1<String>() {
            @Override
            public void call(String metadata) {
                adMetadata.add(metadata);
            }
        });

        PlayQueueItem item = new PlayQueueItem("p", "t", playlistItem, null);
        player.play(item, null);
        idle();
        assertEquals(DataSource.toDataSource(file.getPath()), players.get(0).getDataSource());
        // At the start only the position-0 entry has been emitted.
        assertEquals(Arrays.asList("oblenoContext=a&insertionType=pre"), adMetadata);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1000 ms, past 600, the second entry is emitted as adwData=id=1: the StreamTitle
        // part is left out and the quotes are gone.
        assertEquals(Arrays.asList("oblenoContext=a&insertionType=pre", "adwData=id=1"), adMetadata);

        player.pause(playlistItem);
        assertEquals(State.PAUSED, players.get(0).getState());
        // The one-argument play of the paused item resumes the same player; no new one is created.
        player.play(item);
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals(1, players.size());
    }

    @Test
    public void sameStationTwiceStartsOnceAndOnlyARealPlayIsTrackedAsStopped() throws Exception {
        MusicPlayer2 player = new MusicPlayer2(new Player2(), app);
        // A stop before anything has played; the tracking count below must not include it.
        player.stop();
        Station station = station("s3", serveIcy());
        player.play(station);
        player.play(station);
        idle();
        assertEquals(1, players.size());
        player.stop();
        player.stop();
        int stops = 0;
        // Tracked stops are counted through their log entries under this tag.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("RATrackingServiceClient")) {
            if (log.msg.startsWith("trackPlaybackStop")) stops++;
        }
        // Of the three stops, only the one ending a real play is tracked.
        assertEquals(1, stops);
    }

    @Test
    public void pauseThenPlayOfTheSameItemResumes() throws Exception {
        MusicPlayer2 player = new MusicPlayer2(new Player2(), app);
        // 60000 ms is long enough that the item cannot complete during the test.
        PlayQueueItem item = item("d", 60000);
        player.play(item, null);
        idle();
        player.pause(item.getPlaylistItem(), null);
        assertEquals(State.PAUSED, players.get(0).getState());
        player.play(item, null);
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals(1, players.size());
    }
}
