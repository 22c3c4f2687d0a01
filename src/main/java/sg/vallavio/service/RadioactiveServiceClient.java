package sg.vallavio.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.Song;

/**
 * The screens' side of RadioactiveMusicService: sends it events and passes on what it plays.
 */
public class RadioactiveServiceClient {
    private static final RadioactiveServiceClient INSTANCE = new RadioactiveServiceClient();

    private final BehaviorSubject<List<Song>> songsSubject = BehaviorSubject.create(Collections.<Song>emptyList());
    private final BehaviorSubject<SelectedItem> selectedItemSubject = BehaviorSubject.create(new SelectedItem(""));
    private final AtomicBoolean adShowing = new AtomicBoolean(false);

    private RadioactiveServiceClient() {
    }

    public static RadioactiveServiceClient getInstance() {
        return INSTANCE;
    }

    /**
     * Starts RadioactiveMusicService with the event as a Serializable intent extra.
     */
    public void sendEvent(Context context, MusicServiceEvent event) {
        context.startService(new Intent(context, RadioactiveMusicService.class)
                .putExtra(RadioactiveMusicService.EXTRA_EVENT, event));
    }

    /**
     * The songs heard so far, newest first; replays the latest list to new subscribers.
     */
    public Observable<List<Song>> getSongsObservable() {
        return songsSubject.asObservable();
    }

    /**
     * The playing station's id, or "" when no station plays; replays the latest.
     */
    public Observable<SelectedItem> getSelectedItemObservable() {
        return selectedItemSubject.asObservable();
    }

    /**
     * Clears the "an ad companion is showing" flag.
     */
    public void dismissAdwizzEvent() {
        adShowing.set(false);
    }

    /**
     * Sets the "an ad companion is showing" flag; false when it was set already.
     */
    boolean claimAdShowing() {
        return adShowing.compareAndSet(false, true);
    }

    void addSong(Song song) {
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        songs.addAll(songsSubject.getValue());
        songsSubject.onNext(Collections.unmodifiableList(songs));
    }

    void setPlayingStationId(String stationId) {
        if (!stationId.equals(selectedItemSubject.getValue().getPlayingStationId())) {
            selectedItemSubject.onNext(new SelectedItem(stationId));
        }
    }
}
