/*
 * Wraps a Player2 in a small state machine keyed on the last PlayerEvent. Each play, pause and
 * stop call builds an event whose URI comes from a station stream or a playlist item, optionally
 * rewritten by an Obleno configuration. The call compares that event with lastEvent and only then
 * drives the stream player and the tracking client, so repeating a call for the same target does
 * nothing. Downloaded copies are found through DownloadManagerOps by UUID and preferred over
 * remote URLs. It also re-exposes Player2's observables, turning raw stream metadata into Obleno
 * metadata strings and Song objects.
 */
package sg.vallavio.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.AODStorage;
import sg.vallavio.AodStorageException;
import sg.vallavio.DownloadManagerOps;
import sg.vallavio.NonNullFilter;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.bass.Player2;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.integration.ValidItemFilter;
import sg.vallavio.tracking.RATrackingServiceClient;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.HashGenerator;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.Success;

public class MusicPlayer2 {
    private static final String HTTPS_PREFIX = "https";
    private static final String HTTP_PREFIX = "http";
    private static final String FILE_PREFIX = "file";
    private static final String STREAM_URL_PREFIX = "StreamUrl=";
    private final Player2 streamPlayer;
    /**
     * Holds the latest local-copy lookup; each play(PlayQueueItem, OblenoConfiguration) and pause
     * overwrites it, and it is read right after being assigned.
     */
    private Result<String> result;
    private final DownloadManagerOps ops;

    private Context context;
    private RATrackingServiceClient trackingServiceClient;

    /**
     * The one piece of state behind every play, pause and stop decision; it starts as a stop
     * event, so the first play begins playback with no stop to report.
     */
    private PlayerEvent lastEvent;

    /**
     * Events are equal only when they have the same runtime class and URI; station, queue item and
     * configuration are ignored, so a pause and a file event for the same URI are never equal.
     */
    public abstract class PlayerEvent {
        private Uri uri;

        public PlayerEvent(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlayerEvent that = (PlayerEvent) o;

            return uri != null ? uri.equals(that.uri) : that.uri == null;
        }

        @Override
        public int hashCode() {
            return uri != null ? uri.hashCode() : 0;
        }
    }

    /**
     * The URI is built during construction through the outer instance, so the station must be
     * non-null and have a stream with a URI string.
     */
    public class PlayStationEvent extends PlayerEvent {
        private Station station;
        private OblenoConfiguration oblenoConfiguration;

        public PlayStationEvent(Station station, OblenoConfiguration oblenoConfiguration) {
            super(MusicPlayer2.this.constructStreamUriWithOblenoConfig(station,oblenoConfiguration));
            this.station = station;
            this.oblenoConfiguration = oblenoConfiguration;
        }

        /**
         * Leaves oblenoConfiguration null, so the plain stream URI is used; getStreamFormat still
         * reads the station's stream.
         */
        public PlayStationEvent(Station station) {
            super(MusicPlayer2.this.constructStreamUriWithOblenoConfig(station,null));
            this.station = station;
        }

        public Station getStation() {
            return station;
        }

        public OblenoConfiguration getOblenoConfiguration() {
            return oblenoConfiguration;
        }

        public StreamFormat getStreamFormat() {
            return this.station.getStream().getFormat();
        }
    }

    /**
     * The URI passes through constructAODUriWithOblenoConfig, the same path that pause events use,
     * so a pause and a later play of the same item can compare URIs.
     */
    public class PlayFileEvent extends PlayerEvent {

        private PlayQueueItem playQueueItem;

        public PlayFileEvent(PlayQueueItem playQueueItem, Uri uri) {
            super(MusicPlayer2.this.constructAODUriWithOblenoConfig(uri,null));
            this.playQueueItem = playQueueItem;
        }

        public PlayFileEvent(PlayQueueItem playQueueItem, Uri uri, OblenoConfiguration oblenoConfiguration) {
            super(MusicPlayer2.this.constructAODUriWithOblenoConfig(uri,oblenoConfiguration));
            this.playQueueItem = playQueueItem;
        }

        public PlayQueueItem getPlayQueueItem() {
            return playQueueItem;
        }
    }

    public class PlayerPauseEvent extends PlayerEvent {

        public PlayerPauseEvent(Uri uri, OblenoConfiguration oblenoConfiguration) {
            super(MusicPlayer2.this.constructAODUriWithOblenoConfig(uri,oblenoConfiguration));
        }

        public PlayerPauseEvent(Uri uri) {
            super(MusicPlayer2.this.constructAODUriWithOblenoConfig(uri,null));
        }
    }

    /**
     * Every stop event has a null URI and the same class, so any two are equal; this is what makes
     * stop() do nothing when already stopped.
     */
    public class PlayerStopEvent extends PlayerEvent {

        public PlayerStopEvent() {
            super(null);
        }
    }


    /**
     * Builds its own DownloadManagerOps and tracking client from the context and starts in the
     * stopped state.
     */
    public MusicPlayer2(Player2 streamPlayer, Context context) {
        this.streamPlayer = streamPlayer;
        this.context = context;
        ops = new DownloadManagerOps(context);
        trackingServiceClient = new RATrackingServiceClient(context);
        lastEvent = new PlayerStopEvent();
    }

    public PlayerEvent getLastEvent() {
        return lastEvent;
    }

    public void play(Station station, OblenoConfiguration oblenoConfiguration) {
        play(new PlayStationEvent(station, oblenoConfiguration));
    }

    public void play(Station station) {
        play(new PlayStationEvent(station));
    }

    public void play(PlayQueueItem playQueueItem, OblenoConfiguration oblenoConfiguration) {
        // A downloaded copy, found by UUID, is played from local storage with its stored metadata.
        // If reading that metadata throws, the copy plays without it.
        result = this.ops.getLocalUriByUUID(playQueueItem.getPlaylistItem().getUrlStringUUID());
        if (result.isSuccessful()) {
            try {
                AODMetadata metadata = new AODStorage(this.context).readAODMetadata(
                    playQueueItem.getPlaylistItem().getUrlStringUUID());
                play(new PlayFileEvent(playQueueItem, Uri.parse(result.get()), oblenoConfiguration),metadata);
            } catch (AodStorageException e) {
                e.printStackTrace();
                play(new PlayFileEvent(playQueueItem, Uri.parse(result.get()), oblenoConfiguration));
            }

        } else {
            // No local copy, so the remote URL is played and play(PlayFileEvent) supplies empty
            // metadata.
            play(new PlayFileEvent(playQueueItem, Uri.parse(playQueueItem.getPlaylistItem().getUrlString()), oblenoConfiguration));
        }
    }

    public void play(PlayQueueItem playQueueItem) {
        // Like pause(PlaylistItem), this plays a downloaded copy if there is one, so it can resume.
        play(playQueueItem, null);
    }

    /**
     * An AODMetadata over an empty list stands in when no stored metadata is available.
     */
    private void play(PlayFileEvent playerEvent) {
        play(playerEvent,new AODMetadata(new ArrayList<>()));
    }

    private void play(PlayFileEvent playerEvent, AODMetadata metadata) {
        // Unless a pause is in effect, a new file first stops whatever was playing; stop() also
        // sets lastEvent to a stop event, which lets the stop branch below start the new file.
        if (!playerEvent.equals(lastEvent) && !(lastEvent instanceof PlayerPauseEvent)) {
            stop();
        }

        if (!playerEvent.equals(lastEvent)) {
            if (lastEvent instanceof PlayerPauseEvent) {
                // A pause event and a file event are never equal, so resuming depends on the URI
                // alone. Both URIs must be built from the same local-or-remote choice and the same
                // Obleno config, or the file restarts instead of resuming.
                if(playerEvent.getUri().equals(lastEvent.getUri())) {
                    this.streamPlayer.resumeFile();
                } else {
                    streamPlayer.stopStream();
                    streamPlayerPlayFile(playerEvent,metadata);
                    PlayQueueItem playQueueItem = playerEvent.getPlayQueueItem();
                    // Reports the start with the playlist id, playlist title, item title and an
                    // MD5 hash of that title as the item key.
                    trackingServiceClient.trackPlaylistItemStart(playQueueItem.getPlaylistParentId(), playQueueItem.getPlaylistTitle(), playQueueItem.getPlaylistItem().getTitle(), HashGenerator.generateMD5Hash(playQueueItem.getPlaylistItem().getTitle()));
                }
            }

            // Reached after stop() above or when already stopped; after a pause lastEvent is still
            // the pause event, so this branch does not start the file a second time.
            if (lastEvent instanceof PlayerStopEvent) {
                streamPlayerPlayFile(playerEvent,metadata);
                PlayQueueItem playQueueItem = playerEvent.getPlayQueueItem();
                trackingServiceClient.trackPlaylistItemStart(playQueueItem.getPlaylistParentId(), playQueueItem.getPlaylistTitle(), playQueueItem.getPlaylistItem().getTitle(), HashGenerator.generateMD5Hash(playQueueItem.getPlaylistItem().getTitle()));
            }
        }
        // Set even when nothing changed, so the newest event object always replaces an equal older
        // one.
        lastEvent = playerEvent;
    }

    private void play(PlayStationEvent playerEvent) {
        // Same stop-first rule as for files; when a pause is in effect stop() is skipped and
        // playStream is called directly.
        if (!playerEvent.equals(lastEvent) && !(lastEvent instanceof PlayerPauseEvent)) {
            stop();
        }
        if (!playerEvent.equals(lastEvent)) {
            streamPlayer.playStream(playerEvent.getUri(), playerEvent.getStreamFormat());

            // Start tracking is skipped when the client or the station is null.
            if (this.trackingServiceClient != null && playerEvent.getStation() != null) {
                trackingServiceClient.trackPlaybackStart(playerEvent.getStation().getId(), playerEvent.getStation().getName());
            }
        }
        lastEvent = playerEvent;
    }

    private void streamPlayerPlayFile(PlayerEvent playerEvent, AODMetadata metadata) {
        // Chooses the Player2 call by URI scheme: http and https play as network files without
        // metadata, file plays locally with metadata, and any other scheme plays nothing.
        if (playerEvent.getUri().getScheme().equals(HTTP_PREFIX) || playerEvent.getUri().getScheme().equals(HTTPS_PREFIX)) {
            streamPlayer.playNetworkFile(playerEvent.getUri());
        } else if (playerEvent.getUri().getScheme().equals(FILE_PREFIX)) {
            streamPlayer.playLocalFile(playerEvent.getUri(),metadata);
        }

    }

    /**
     * This and the following getters pass Player2's observables through unchanged.
     */
    public Observable<Player2.StreamPlayerStatus> getMusicPlayerEventObservable() {
        return streamPlayer.getStreamPlayerStatusObservable();
    }

    public Observable<Integer> getFileEndObservable() {
        return streamPlayer.getFileEndObservable();
    }

    public Observable<Long> getFileCurrentPositionObservable() {
        return streamPlayer.getCurrentPosMillisObs();
    }

    public Observable<Long> getFileTotalLengthObservable() {
        return streamPlayer.getFileTotalLengthObservable();
    }

    public Observable<Integer> getNetworkFileStateObs() {
        return streamPlayer.getNetworkFileStateObs();
    }

    public void seekToFilePosition(int position) {
        streamPlayer.seekToPosition(position);
    }

    public void stop() {
        PlayerEvent playerEvent = new PlayerStopEvent();
        // Reports a stop for the station or file that was current; a pause or stop event reports
        // nothing, though a pause still triggers stopStream.
        if (!playerEvent.equals(lastEvent)) {
            streamPlayer.stopStream();
            PlayerEvent lastEventCopy = lastEvent;
            if (lastEvent instanceof PlayStationEvent) {
                PlayStationEvent playStationEvent = (PlayStationEvent) lastEventCopy;
                if (playStationEvent.getStation() != null) {
                    trackingServiceClient.trackPlaybackStop(playStationEvent.getStation().getId(), playStationEvent.getStation().getName());
                }
            }
            if (lastEventCopy instanceof PlayFileEvent) {
                PlayFileEvent playFileEvent = (PlayFileEvent) lastEventCopy;
                // Only a file whose playlist item is present is reported by title.
                if (playFileEvent.getPlayQueueItem().getPlaylistItem() != null) {
                    trackingServiceClient.trackPlaylistItemStop(playFileEvent.getPlayQueueItem().getPlaylistItem().getTitle());
                }
            }
        }
        lastEvent = playerEvent;
    }

    /**
     * Chooses the local or remote URI the same way as play(PlayQueueItem, OblenoConfiguration),
     * so a later play of the same item can match this event's URI and resume.
     */
    public void pause(PlaylistItem playlistItem, OblenoConfiguration oblenoConfiguration) {
        // Parsed before the lookup, but it is used only when no local copy exists.
        Uri uriFromUrl = Uri.parse(playlistItem.getUrlString());
        result = this.ops.getLocalUriByUUID(playlistItem.getUrlStringUUID());
        PlayerEvent playerEvent;
        if (result.isSuccessful()) {
            if (oblenoConfiguration != null) {
                playerEvent = new PlayerPauseEvent(Uri.parse(result.get()),oblenoConfiguration);
            } else {
                playerEvent = new PlayerPauseEvent(Uri.parse(result.get()));
            }
        } else {
            if (oblenoConfiguration != null) {
                playerEvent = new PlayerPauseEvent(uriFromUrl,oblenoConfiguration);
            } else {
                playerEvent = new PlayerPauseEvent(uriFromUrl);
            }

        }

        // pauseFile is called only while a file is playing; pausing during a station or while
        // stopped just records the pause event, which a later file play can then treat as a resume
        // point.
        if (!playerEvent.equals(lastEvent) && lastEvent instanceof PlayFileEvent) {
            streamPlayer.pauseFile();
        }
        lastEvent = playerEvent;
    }

    public void pause(PlaylistItem playlistItem) {
        pause(playlistItem,null);
    }

    /**
     * Accepts two metadata formats. A string containing both oblenoContext= and insertionType= is
     * passed through whole. Otherwise the adwData= field is extracted. Anything else maps to null
     * and is dropped by NonNullFilter. distinctUntilChanged suppresses repeated identical
     * metadata.
     */
    public Observable<String> getOblenoMetadataObservable() {
        return streamPlayer.getMetadataObservable().distinctUntilChanged().map(new Func1<String, String>() {
            @Override
            public String call(String metadata) {
                Result<String> oblenoMetadata = null;
                if (metadata.contains("oblenoContext=") && metadata.contains("insertionType=")) {
                    oblenoMetadata = getAODMetadataFromRawMetadata(metadata);
                } else if(metadata.contains("adwData=")) {
                    oblenoMetadata = getOblenoMetadataFromRawMetadata(metadata);
                }

                // A null result covers both strings that match neither format and failed
                // extraction.
                if (oblenoMetadata != null && oblenoMetadata.isSuccessful()) {
                    Log.i("meta", oblenoMetadata.get());
                    return oblenoMetadata.get(); // returning the string directly instead of using Result type.
                }
                return null;
            }
        }).filter(new NonNullFilter());
    }

    /**
     * Removes all single and double quotes, splits on ';' and returns the first segment with
     * adwData=, from that key to the segment's end; for example a=1;adwData='x=y' becomes
     * adwData=x=y. With no such segment it returns a Failure.
     */
    private Result<String> getOblenoMetadataFromRawMetadata(String rawMetadata) {

        rawMetadata = rawMetadata.replace("'", "");
        rawMetadata = rawMetadata.replace("\"", "");
        String parsed[] = rawMetadata.split(";");
        for(String metadataItem : parsed) {
            if (metadataItem.contains("adwData=")) {
                int start = metadataItem.indexOf("adwData=");

                return new Success<>(metadataItem.substring(start, metadataItem.length()));
            }
        }

        return new Failure<>();
    }

    /**
     * Returns the raw string unchanged, quotes included, when it is non-empty and holds both keys;
     * otherwise a Failure.
     */
    private Result<String> getAODMetadataFromRawMetadata(String rawMetadata) {

        if(rawMetadata != null && !(rawMetadata.isEmpty())) {
            if (rawMetadata.contains("oblenoContext=") && rawMetadata.contains("insertionType=")) {
                return new Success<>(rawMetadata);
            }
        }
        return new Failure<>();

    }

    public Observable<Song> getSongsObservable() {
        Observable<Song> songObservable;
        // Removes single quotes, splits on ';' and takes the first segment that starts with
        // StreamUrl=. It URL-decodes that segment, deletes every StreamUrl= in it and parses the
        // rest as JSON, building the Song from its current_song object.
        songObservable = streamPlayer.getMetadataObservable().distinctUntilChanged().map(new Func1<String, Song>() {
            @Override
            public Song call(String metadata) {
                try {
                    String[] parsed = metadata.replace("'", "").split(";");

                    for (String string : parsed) {

                        // The prefix is ten characters long, so this requires a non-empty value
                        // after StreamUrl=.
                        if (string.startsWith(STREAM_URL_PREFIX) && string.length() > 10) {
                            try {

                                JSONObject jsonObject = new JSONObject(StringUtils.URLDecode(string).replace(STREAM_URL_PREFIX, ""));

                                return new Song(jsonObject.optJSONObject("current_song"));
                            } catch (Exception e) {
                                // A decode or JSON error yields the empty.song.id placeholder; the
                                // same placeholder is returned when no segment matches.
                                return new Song("empty.song.id", "", "");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new Song("empty.song.id", "", "");
            }
        });
        // Whether placeholders reach subscribers is decided by ValidItemFilter.
        songObservable = songObservable.filter(new NonNullFilter()).filter(new ValidItemFilter<Song>());
        return songObservable;
    }

    /**
     * Without a configuration or its params, the station's stream URI is used as parsed; otherwise
     * prepareStreamUri rewrites a freshly parsed copy.
     */
    public Uri constructStreamUriWithOblenoConfig(Station station, OblenoConfiguration oblenoConfiguration) {
        Uri streamUri = Uri.parse(station.getStream().getUriString());

        if (oblenoConfiguration != null && oblenoConfiguration.getParams() != null) {
            streamUri = oblenoConfiguration.getParams().prepareStreamUri(Uri.parse(station.getStream().getUriString()));
        }
        return  streamUri;
    }

    /**
     * With configuration params the URI is rewritten by prepareAodFileUri for the STREAM action;
     * otherwise the input URI is returned unchanged.
     */
    public Uri constructAODUriWithOblenoConfig(Uri aodUri, OblenoConfiguration oblenoConfiguration) {
        Uri aodUriNew = aodUri;

        if (oblenoConfiguration != null && oblenoConfiguration.getParams() != null) {
            aodUriNew = oblenoConfiguration.getParams().prepareAodFileUri(aodUri, PodcastAction.STREAM);
        }
        return aodUriNew;
    }

}
