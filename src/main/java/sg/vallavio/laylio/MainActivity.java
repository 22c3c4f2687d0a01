/*
 * The main screen, built on the base activity's observables. onCreate wires the views and turns
 * the buttons and config loaders into observables, and onResume subscribes to them; the base class
 * clears those subscriptions on pause. The selected-item stream keeps playingStationId and
 * selectedStation current, and the play/stop click reads both to choose between a play event and a
 * stop event. Songs from the service fill the list, and the photos and prayer buttons join each
 * click with the latest loaded config to open the albums screen or the prayer dialog.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.listeners.ConfigObservable;
import sg.vallavio.config.listeners.NotificationChannelsObservable;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.service.PlayEvent;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.service.StopEvent;

/**
 * The main screen: the selected station with a play/stop button, the songs heard so far, and the
 * ways to the alarm, the photo albums and the prayer alerts.
 */
public class MainActivity extends ToolbarActivityWithSubscriptions {
    /**
     * Preference key for the id of the last station started here; the alarm receiver also reads it
     * through getSelectedStation.
     */
    private static final String SELECTED_STATION_ID = "selected_station_id";
    private final RadioactiveServiceClient serviceClient = RadioactiveServiceClient.getInstance();
    private TextView stationNameLbl;
    private Button playStopBtn;
    private SongListItemAdapter songListItemAdapter;
    private Station selectedStation;
    /**
     * An empty id means nothing is playing: the button then shows play, and a click starts
     * playback.
     */
    private String playingStationId = "";
    private Observable<View> playStopClickObs;
    private Observable<View> alarmClickObs;
    private Observable<View> photosClickObs;
    private Observable<View> prayerClickObs;
    private Observable<Map<String, List<PhotoAlbum>>> photoAlbumsObs;
    private Observable<Map<String, List<NotificationChannel>>> notificationChannelsObs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class overrides setContentView to install the toolbar, so this layout must
        // contain the view named by getToolbarId.
        setContentView(R.layout.main_activity_layout);
        stationNameLbl = findViewById(R.id.station_name_lbl);
        playStopBtn = findViewById(R.id.play_stop_btn);
        RecyclerView songsList = findViewById(R.id.songs_list);
        songsList.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty; songs arrive once onResume subscribes to the service.
        songListItemAdapter = new SongListItemAdapter(this, new ArrayList<SongListItem>(), R.layout.song_list_item_layout,
                R.id.song_number_lbl, R.id.song_title_lbl, R.id.song_artist_lbl, R.id.song_img);
        songsList.setAdapter(songListItemAdapter);

        // The click observables are made once here and subscribed again on each resume, since the
        // base class drops every subscription on pause.
        playStopClickObs = ObservableOps.clicks(playStopBtn);
        alarmClickObs = ObservableOps.clicks(findViewById(R.id.alarm_btn));
        photosClickObs = ObservableOps.clicks(findViewById(R.id.photos_btn));
        prayerClickObs = ObservableOps.clicks(findViewById(R.id.prayer_btn));
        String authority = getString(R.string.contentprovider_authority);
        // Both config observables use the same content provider authority as the base class's
        // product and station loaders.
        photoAlbumsObs = new PhotoAlbumsObservable(authority).create(this, getSupportLoaderManager());
        notificationChannelsObs = new NotificationChannelsObservable(authority).create(this, getSupportLoaderManager());
    }

    /**
     * The station last played, found by the id saved when it was played, else the first station.
     */
    static Station getSelectedStation(Context context, List<Station> stations) {
        // Example: with saved id "b" and stations [a, b], b is returned. With nothing saved, the
        // empty default matches no station with a non-empty id, so a is returned. An empty list
        // gives null.
        String selectedStationId = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_STATION_ID, "");
        for (Station station : stations) {
            if (station.getId().equals(selectedStationId)) {
                return station;
            }
        }
        return stations.isEmpty() ? null : stations.get(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        addSubscriptions(getSelectedItemWithStationObs().subscribe(new CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>>() {
            @Override
            public void onNext(Tuple2<SelectedItem, List<Station>> selectedItemWithStations) {
                // The play/stop state follows the service, not the clicks, so the button label
                // changes only when a new selected item arrives.
                playingStationId = selectedItemWithStations.getA().getPlayingStationId();
                selectedStation = getSelectedStation(MainActivity.this, selectedItemWithStations.getB());
                stationNameLbl.setText(selectedStation != null ? selectedStation.getName() : "");
                playStopBtn.setText(playingStationId.isEmpty() ? R.string.play : R.string.stop);
            }
        }));

        // Songs are moved to the main thread before the adapter is touched.
        addSubscriptions(serviceClient.getSongsObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<List<Song>>() {
                    @Override
                    public void onNext(List<Song> songs) {
                        List<SongListItem> items = new ArrayList<>();
                        for (Song song : songs) {
                            // Only title and artist are shown; number and image stay null.
                            items.add(new SongListItem(null, song.getTitle(), song.getArtist(), null, null));
                        }
                        songListItemAdapter.setItems(items);
                    }
                }));

        addSubscriptions(playStopClickObs.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                // The id is saved before the play event is sent, so later resumes and the alarm
                // receiver pick this station.
                if (playingStationId.isEmpty()) {
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putString(SELECTED_STATION_ID, selectedStation.getId()).apply();
                    serviceClient.sendEvent(MainActivity.this, new PlayEvent(selectedStation, selectedStation.getOblenoConfiguration()));
                } else {
                    serviceClient.sendEvent(MainActivity.this, new StopEvent());
                }
            }
        }));

        addSubscriptions(alarmClickObs.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                startActivity(new Intent(MainActivity.this, SetAlarmActivity.class));
            }
        }));

        // withLatestFrom drops clicks until the albums have loaded once, then pairs each click
        // with the latest map.
        addSubscriptions(photosClickObs.withLatestFrom(photoAlbumsObs, new Func2<View, Map<String, List<PhotoAlbum>>, String>() {
            @Override
            public String call(View view, Map<String, List<PhotoAlbum>> albumsByParentId) {
                // Opens the first parent id in the map's iteration order.
                return albumsByParentId.keySet().iterator().next();
            }
        }).subscribe(new CrashlyticsLoggingSubscriber<String>() {
            @Override
            public void onNext(String albumsParentId) {
                startActivity(new Intent(MainActivity.this, PhotoAlbumsLandingActivity.class)
                        .putExtra("selected_item_parent_id", albumsParentId));
            }
        }));

        addSubscriptions(prayerClickObs.withLatestFrom(notificationChannelsObs, new Func2<View, Map<String, List<NotificationChannel>>, List<NotificationChannel>>() {
            @Override
            public List<NotificationChannel> call(View view, Map<String, List<NotificationChannel>> channelsByParentId) {
                // The map is turned into one list for the dialog; as with photos, clicks before
                // the channels have loaded are dropped.
                return ConfigObservable.allItems(channelsByParentId);
            }
        }).subscribe(new CrashlyticsLoggingSubscriber<List<NotificationChannel>>() {
            @Override
            public void onNext(List<NotificationChannel> channels) {
                new CallToPrayerSubscriptionDialog(MainActivity.this, true, channels).show();
            }
        }));
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.main_title;
    }

    @Override
    public int getBackgroundImageViewId() {
        // The base class reads this on resume to show the product's background image.
        return R.id.background_img;
    }
}
