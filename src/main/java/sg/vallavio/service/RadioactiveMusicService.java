/*
 * Android service that holds one MusicPlayer2 and the current MusicServiceState, and feeds every
 * input through handleEvent. Events arrive as Serializable extras of start intents, from the
 * player's error and file-end streams, and from connectivity broadcasts that find a connected
 * active network. After each transition, the playing station's id goes to the shared
 * RadioactiveServiceClient; it is "" when the player's last event did not play a station. Songs go
 * there too, and ad metadata may open the companion dialog. onDestroy undoes what onCreate
 * registered and stops the player.
 */
package sg.vallavio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.obleno.sdk.ads.AdBreak;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.bass.Player2;
import sg.vallavio.common.data.Song;
import sg.vallavio.laylio.OblenoCompanionDialogActivity;

/**
 * Owns the player and the current state; each event sent by RadioactiveServiceClient, and each
 * error, file end or regained connection, moves the state on.
 */
public class RadioactiveMusicService extends Service {
    /**
     * RadioactiveServiceClient.sendEvent writes the event under this key, and onStartCommand reads
     * it back.
     */
    static final String EXTRA_EVENT = "music_service_event";
    /**
     * Marker searched for in ad metadata. The text after it is parsed as the ad break, and the
     * same string is reused as the extra key for the whole metadata.
     */
    private static final String ADW_DATA = "adwData=";

    private final RadioactiveServiceClient client = RadioactiveServiceClient.getInstance();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private MusicPlayer2 musicPlayer;
    private MusicServiceState state;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts come on loss as well as on gain. A null network means no
            // connection, and only a connected one sends StreamConnectedEvent.
            NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                handleEvent(new StreamConnectedEvent());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        musicPlayer = new MusicPlayer2(new Player2(), this);
        // The service starts stopped, with a null queue helper. Each state shown passes its own
        // helper on, so later states get this null too.
        state = new StoppedState(musicPlayer, null);
        subscribeToPlayer();
        // CONNECTIVITY_ACTION is sticky, so the receiver can get the current network soon after it
        // is registered. A connected network then sends StreamConnectedEvent even if nothing
        // dropped.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * All of the service's subscriptions to the player.
     */
    private void subscribeToPlayer() {
        // Only ERROR statuses become an ErrorEvent; the other player statuses are dropped here.
        subscriptions.add(musicPlayer.getMusicPlayerEventObservable().filter(new Func1<Player2.StreamPlayerStatus, Boolean>() {
            @Override
            public Boolean call(Player2.StreamPlayerStatus status) {
                return status == Player2.StreamPlayerStatus.ERROR;
            }
        }).subscribe(new Action1<Player2.StreamPlayerStatus>() {
            @Override
            public void call(Player2.StreamPlayerStatus status) {
                handleEvent(new ErrorEvent());
            }
        }));
        subscriptions.add(musicPlayer.getFileEndObservable().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer lengthMillis) {
                // The file length is ignored; any file end becomes a FileEndEvent.
                handleEvent(new FileEndEvent());
            }
        }));
        subscriptions.add(musicPlayer.getSongsObservable().subscribe(new Action1<Song>() {
            @Override
            public void call(Song song) {
                client.addSong(song);
            }
        }));
        // Each new ad break opens the companion dialog for the break's duration, unless one is
        // showing already. Metadata without a break that can be read opens nothing.
        subscriptions.add(musicPlayer.getOblenoMetadataObservable().subscribe(new Action1<String>() {
            @Override
            public void call(String metadata) {
                // For "Song adwData=id=1&duration=1000", the marker is found at index 5, and
                // "id=1&duration=1000" is what gets parsed. Metadata without the marker returns
                // here.
                int adwDataIndex = metadata.indexOf(ADW_DATA);
                if (adwDataIndex < 0) {
                    return;
                }
                long duration;
                try {
                    duration = AdBreak.parse(metadata.substring(adwDataIndex + ADW_DATA.length())).duration;
                } catch (RuntimeException e) {
                    Log.w("RadioactiveMusicService", "No ad break in " + metadata, e);
                    return;
                }
                // claimAdShowing sets the flag atomically, so only a break that arrives while no
                // dialog is claimed opens one. The flag stays set until dismissAdwizzEvent clears
                // it.
                if (client.claimAdShowing()) {
                    // A service is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
                    // one from here. The duration is narrowed from long to int.
                    startActivity(new Intent(RadioactiveMusicService.this, OblenoCompanionDialogActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(ADW_DATA, metadata)
                            .putExtra("obleno_companion_html", "")
                            .putExtra("obleno_companion_duration", (int) duration));
                }
            }
        }));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, is ignored. START_NOT_STICKY means the system
        // does not recreate the service after killing it.
        MusicServiceEvent event = intent != null ? (MusicServiceEvent) intent.getSerializableExtra(EXTRA_EVENT) : null;
        if (event != null) {
            handleEvent(event);
        }
        return START_NOT_STICKY;
    }

    private void handleEvent(MusicServiceEvent event) {
        // The id is read after the new state's constructor has driven the player, so the player's
        // last event matches the new state.
        state = state.handleEvent(event);
        MusicPlayer2.PlayerEvent lastEvent = musicPlayer.getLastEvent();
        // setPlayingStationId emits only when the id differs from the current one, so repeated
        // events do not notify the screens again.
        client.setPlayingStationId(lastEvent instanceof MusicPlayer2.PlayStationEvent
                ? ((MusicPlayer2.PlayStationEvent) lastEvent).getStation().getId() : "");
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes all player streams first, so events raised while the player stops no
        // longer reach handleEvent.
        unregisterReceiver(connectivityReceiver);
        subscriptions.clear();
        musicPlayer.stop();
        // Screens see "" after the service ends, so they show no station as playing.
        client.setPlayingStationId("");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }
}
