package sg.vallavio.config.playlists;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * An on-demand file of a playlist: {"title", "url"}.
 */
public class PlaylistItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String title;
    private final String url;

    public PlaylistItem(JSONObject json) throws JSONException {
        title = json.optString("title");
        url = json.getString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getUrlString() {
        return url;
    }

    /**
     * The name-based UUID of the URL string, so a download is found again under the same name.
     */
    public String getUrlStringUUID() {
        return UUID.nameUUIDFromBytes(url.getBytes(Charset.forName("UTF-8"))).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlaylistItem && title.equals(((PlaylistItem) o).title) && url.equals(((PlaylistItem) o).url);
    }

    @Override
    public int hashCode() {
        return 31 * title.hashCode() + url.hashCode();
    }
}
