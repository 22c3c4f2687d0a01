package sg.vallavio.common.data;

/**
 * What the player has selected: the id of the playing station, or "" when no station plays.
 */
public class SelectedItem {
    private final String playingStationId;

    public SelectedItem(String playingStationId) {
        this.playingStationId = playingStationId;
    }

    public String getPlayingStationId() {
        return playingStationId;
    }
}
