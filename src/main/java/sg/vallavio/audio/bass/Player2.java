/*
 * Every play call goes through start, which releases the previous MediaPlayer and metadata reader
 * before preparing a new player. Once prepared, playback begins and a half-second tick on the main
 * thread reports the position and fires stored metadata. All events leave through PublishSubjects
 * shared across items, so subscribers see only what happens after they subscribe. Fields are
 * replaced without locks, and the posted callbacks compare them on the main thread; this holds
 * only if the public methods are called there too.
 */
package sg.vallavio.audio.bass;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.common.data.StreamFormat;

/**
 * Plays one stream or file at a time through MediaPlayer and reports on the main thread what it
 * does. A stream's ICY metadata is read on a second connection; a local file's stored metadata is
 * emitted as playback passes each entry's position.
 */
public class Player2 {
    /**
     * PLAYING comes from preparation and resumeFile, PAUSED only from pauseFile, STOPPED from
     * stopStream and ERROR from any playback failure.
     */
    public enum StreamPlayerStatus {
        PLAYING, PAUSED, STOPPED, ERROR
    }

    /**
     * Period of the position tick; with 500 ms an entry fires at most about half a second after
     * its position is reached.
     */
    private static final long POSITION_INTERVAL_MILLIS = 500;

    /**
     * Posts to the main thread, so the tick, the deferred error and ICY titles are all emitted
     * there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each subject lives as long as the player and never completes, so one subscription follows
     * every item played.
     */
    private final PublishSubject<StreamPlayerStatus> statusSubject = PublishSubject.create();
    private final PublishSubject<Integer> fileEndSubject = PublishSubject.create();
    private final PublishSubject<Long> positionSubject = PublishSubject.create();
    private final PublishSubject<Long> totalLengthSubject = PublishSubject.create();
    private final PublishSubject<Integer> bufferingSubject = PublishSubject.create();
    private final PublishSubject<String> metadataSubject = PublishSubject.create();

    private MediaPlayer mediaPlayer;
    private IcyMetadataReader metadataReader;
    /**
     * Entries of the local file now playing; empty for streams and network files, so the tick
     * fires nothing for them.
     */
    private List<AODMetadata.Entry> fileMetadata = Collections.emptyList();
    /**
     * Position seen at the previous tick; an entry fires when it lies in (lastPositionMillis,
     * position], so each fires once as playback passes it.
     */
    private long lastPositionMillis;

    private final Runnable positionTick = new Runnable() {
        @Override
        public void run() {
            // While paused or after completion nothing is reported or fired, yet the tick keeps
            // rescheduling itself.
            if (mediaPlayer.isPlaying()) {
                long position = mediaPlayer.getCurrentPosition();
                positionSubject.onNext(position);
                for (AODMetadata.Entry entry : fileMetadata) {
                    // Example: previous tick at 1000, now 1500; an entry at 1200 fires, one at
                    // 1000 already fired on the earlier tick and one at 1600 waits for a later
                    // tick.
                    if (entry.getPositionMillis() > lastPositionMillis && entry.getPositionMillis() <= position) {
                        metadataSubject.onNext(entry.getMetadata());
                    }
                }
                lastPositionMillis = position;
            }
            // Rescheduling even when not playing lets reporting resume after resumeFile without
            // posting the tick again; only release removes it.
            handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
        }
    };

    /**
     * Plays a live stream by URI, with no stored metadata and no length or end reported.
     */
    public void playStream(Uri uri, StreamFormat format) {
        start(uri.toString(), false, Collections.<AODMetadata.Entry>emptyList());
        // Only http and https streams get a second connection for ICY titles; other schemes play
        // without them.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            // Created after start because start's release would otherwise halt the new reader at
            // once.
            metadataReader = new IcyMetadataReader(uri.toString());
            metadataReader.start();
        }
    }

    public void playNetworkFile(Uri uri) {
        start(uri.toString(), true, Collections.<AODMetadata.Entry>emptyList());
    }

    public void playLocalFile(Uri uri, AODMetadata metadata) {
        start(uri.getPath(), true, metadata.getEntries());
    }

    /**
     * Does nothing, and emits nothing, when no player exists.
     */
    public void pauseFile() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            statusSubject.onNext(StreamPlayerStatus.PAUSED);
        }
    }

    public void resumeFile() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            statusSubject.onNext(StreamPlayerStatus.PLAYING);
        }
    }

    /**
     * STOPPED is emitted even when nothing was playing.
     */
    public void stopStream() {
        release();
        statusSubject.onNext(StreamPlayerStatus.STOPPED);
    }

    public void seekToPosition(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            // Moves the metadata threshold to the seek target: entries before it are skipped,
            // later ones fire as playback reaches them, and seeking back before an entry lets it
            // fire again.
            lastPositionMillis = position;
        }
    }

    public Observable<StreamPlayerStatus> getStreamPlayerStatusObservable() {
        return statusSubject;
    }

    /**
     * Emits the file's length in ms when a file plays to its end.
     */
    public Observable<Integer> getFileEndObservable() {
        return fileEndSubject;
    }

    public Observable<Long> getCurrentPosMillisObs() {
        return positionSubject;
    }

    public Observable<Long> getFileTotalLengthObservable() {
        return totalLengthSubject;
    }

    /**
     * The buffering percent of a file played over the network.
     */
    public Observable<Integer> getNetworkFileStateObs() {
        return bufferingSubject;
    }

    public Observable<String> getMetadataObservable() {
        return metadataSubject;
    }

    /**
     * Shared path of all play calls: tears down the previous item, resets metadata state and
     * prepares a new MediaPlayer asynchronously; file selects whether length and end are reported.
     */
    private void start(String dataSource, final boolean file, List<AODMetadata.Entry> metadata) {
        release();
        fileMetadata = metadata;
        // -1 so that an entry at position 0 fires on the first tick, since 0 > -1.
        lastPositionMillis = -1;
        final MediaPlayer player = new MediaPlayer();
        // Stored before preparing so the deferred error below can check this player is still the
        // current one.
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins as soon as preparation ends; nothing is emitted while preparing.
                mp.start();
                if (file) {
                    // Length in ms; getDuration can return -1 when no length is known, as for a
                    // live stream, so only files report it.
                    totalLengthSubject.onNext((long) mp.getDuration());
                }
                statusSubject.onNext(StreamPlayerStatus.PLAYING);
                // The tick starts only after preparation, so the position is never read from an
                // unprepared player.
                handler.post(positionTick);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Streams emit nothing on completion; a file emits its total length, the position
                // it ended at.
                if (file) {
                    fileEndSubject.onNext(mp.getDuration());
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferingSubject.onNext(percent);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                statusSubject.onNext(StreamPlayerStatus.ERROR);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(dataSource);
            player.prepareAsync();
        } catch (IOException e) {
            // Reported after the caller has returned, as MediaPlayer reports its own errors.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the error if another play call replaced this player before the post
                    // ran, so a stale failure does not mark the new item as failed.
                    if (mediaPlayer == player) {
                        statusSubject.onNext(StreamPlayerStatus.ERROR);
                    }
                }
            });
        }
    }

    /**
     * Halts the reader, stops the tick and frees the MediaPlayer; runs before each new item and on
     * stop, and does nothing for parts that are not set.
     */
    private void release() {
        if (metadataReader != null) {
            metadataReader.halt();
            metadataReader = null;
        }
        // The tick is removed before the player is released, so it never calls isPlaying on a
        // released player.
        handler.removeCallbacks(positionTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Asks the stream for ICY metadata (Icy-MetaData: 1): after every icy-metaint bytes of audio
     * comes a length byte (times 16) and a block like StreamTitle='…';StreamUrl='…';
     */
    private class IcyMetadataReader extends Thread {
        private final String url;
        /**
         * Written by halt on the main thread and read by the reader thread, hence volatile.
         */
        private volatile boolean halted;
        /**
         * Volatile so halt sees the connection opened on the reader thread and can disconnect it.
         */
        private volatile HttpURLConnection connection;

        IcyMetadataReader(String url) {
            this.url = url;
            // A daemon thread does not keep the process alive.
            setDaemon(true);
        }

        /**
         * The flag alone would take effect only after the next block arrives; disconnecting also
         * aborts a read that is blocked.
         */
        void halt() {
            halted = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                // A second connection to the same URL; MediaPlayer plays the audio, so the audio
                // bytes read here are discarded.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                DataInputStream in = new DataInputStream(connection.getInputStream());
                // icy-metaint is the number of audio bytes between metadata blocks, e.g. 16000
                // means read 16000 bytes, then a length byte; without the header parseInt throws
                // and the reader ends.
                byte[] audio = new byte[Integer.parseInt(connection.getHeaderField("icy-metaint"))];
                while (!halted) {
                    in.readFully(audio);
                    // The length byte counts 16-byte units: 0 means no metadata this round, 2
                    // means a 32-byte block, at most 255 × 16 = 4080 bytes.
                    byte[] block = new byte[in.readUnsignedByte() * 16];
                    in.readFully(block);
                    // The block is padded with NULs, which trim() removes.
                    final String metadata = new String(block, "UTF-8").trim();
                    // A block that is empty after trimming, as when the length byte is 0, sends
                    // nothing.
                    if (!metadata.isEmpty()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the main thread: a reader replaced or halted since
                                // posting sends nothing, so an old stream's titles never reach the
                                // new one.
                                if (metadataReader == IcyMetadataReader.this) {
                                    metadataSubject.onNext(metadata);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Without metadata the stream itself plays on.
            } finally {
                // Disconnects on every exit, whether halted, failed to parse or at end of stream.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
