/*
 * Wraps a non-null PlaylistItem with the id and title of its parent playlist and an optional
 * Obleno configuration. Each instance gets a random UUID string as its id, so the same playlist
 * item queued twice gives two distinct entries that PlayQueue can find, order and remove
 * separately.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.util.UUID;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.config.Validatable;
import sg.vallavio.config.playlists.PlaylistItem;

public class PlayQueueItem implements Serializable,Validatable {
    private static final long serialVersionUID = -1897807309969285565L;
    private String playlistParentId;
    private String playlistTitle;
    private String id;
    private PlaylistItem playlistItem;
    private OblenoConfiguration oblenoConfiguration;


    public PlayQueueItem(String playlistParentId, String playlistTitle, PlaylistItem playlistItem, OblenoConfiguration oblenoConfiguration) {
        if(playlistItem == null) {
            throw new NullPointerException("PlaylistItem cannot be null");
        }
        this.playlistParentId = playlistParentId;
        this.playlistTitle = playlistTitle;
        this.playlistItem = playlistItem;
        this.oblenoConfiguration = oblenoConfiguration;
        // Generated anew for each construction, so two items built from identical arguments have
        // different ids and are not equal.
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Both playlist getters return "unknown" instead of null, which keeps the tracking calls that
     * use them supplied with a value.
     */
    public String getPlaylistParentId() {
        if(playlistParentId == null) {
            return "unknown";
        }
        return playlistParentId;
    }

    public String getPlaylistTitle() {
        if(playlistTitle == null) {
            return "unknown";
        }
        return playlistTitle;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public String getId() {
        return id;
    }

    public OblenoConfiguration getOblenoConfiguration() {
        return oblenoConfiguration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayQueueItem that = (PlayQueueItem) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (playlistItem != null ? !playlistItem.equals(that.playlistItem) : that.playlistItem != null)
            return false;
        if (oblenoConfiguration != null ? !oblenoConfiguration.equals(that.oblenoConfiguration) : that.oblenoConfiguration != null)
            return false;
        if (playlistParentId != null ? !playlistParentId.equals(that.playlistParentId) : that.playlistParentId != null)
            return false;
        return playlistTitle != null ? playlistTitle.equals(that.playlistTitle) : that.playlistTitle == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (playlistItem != null ? playlistItem.hashCode() : 0);
        result = 31 * result + (oblenoConfiguration != null ? oblenoConfiguration.hashCode() : 0);
        result = 31 * result + (playlistParentId != null ? playlistParentId.hashCode() : 0);
        result = 31 * result + (playlistTitle != null ? playlistTitle.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        return id != null && playlistItem != null;
    }
}
