package sg.vallavio.common.data;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.Validatable;

/**
 * A song announced by the stream's metadata: {"id", "title", "artist"}.
 */
public class Song implements Validatable {
    private static final String EMPTY_SONG_ID = "empty.song.id";
    private final String id;
    private final String title;
    private final String artist;

    public Song(JSONObject json) throws JSONException {
        this(json.getString("id"), json.optString("title"), json.optString("artist"));
    }

    public Song(String id, String title, String artist) {
        this.id = id;
        this.title = title;
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The placeholder that stands for "no song" is not valid.
     */
    @Override
    public boolean isValid() {
        return !EMPTY_SONG_ID.equals(id);
    }
}
