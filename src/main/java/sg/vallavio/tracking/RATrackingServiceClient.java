package sg.vallavio.tracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the client of the analytics service, which is not rebuilt here: each tracking call
 * is written to the device log.
 */
public class RATrackingServiceClient {
    private static final String TAG = "RATrackingServiceClient";

    public RATrackingServiceClient(Context context) {
    }

    public void trackPlaybackStart(String stationId, String stationName) {
        Log.i(TAG, "trackPlaybackStart " + stationId + " " + stationName);
    }

    public void trackPlaybackStop(String stationId, String stationName) {
        Log.i(TAG, "trackPlaybackStop " + stationId + " " + stationName);
    }

    public void trackPlaylistItemStart(String playlistParentId, String playlistTitle, String itemTitle, String itemTitleMd5) {
        Log.i(TAG, "trackPlaylistItemStart " + playlistParentId + " " + playlistTitle + " " + itemTitle + " " + itemTitleMd5);
    }

    public void trackPlaylistItemStop(String itemTitle) {
        Log.i(TAG, "trackPlaylistItemStop " + itemTitle);
    }
}
