/*
 * Carries a play request for either a station with its configuration or a queue, depending on the
 * constructor used; fields the chosen constructor does not set stay null. equals and hashCode both
 * compare all three fields and treat null as a value, so two requests for the same target are
 * equal and hash alike.
 */
package sg.vallavio.service;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.config.stations.Station;

public class PlayEvent implements MusicServiceEvent {
    private Station station;
    private OblenoConfiguration oblenoConfiguration;
    private PlayQueueWithId playQueueWithId;

    public PlayEvent(Station station, OblenoConfiguration oblenoConfiguration) {
        this.station = station;
        this.oblenoConfiguration = oblenoConfiguration;
    }

    /**
     * Station and configuration stay null, so a reader can tell the request kind by checking the
     * queue.
     */
    public PlayEvent(PlayQueueWithId playQueueWithId) {
        this.playQueueWithId = playQueueWithId;
    }

    public Station getStation() {
        return station;
    }

    public OblenoConfiguration getOblenoConfiguration() {
        return oblenoConfiguration;
    }

    public PlayQueueWithId getPlayQueueWithId() {
        return playQueueWithId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        PlayEvent playEvent = (PlayEvent) obj;

        // A null field equals only a null field; otherwise the field's own equals decides.
        if (station != null ? !station.equals(playEvent.station) : playEvent.station != null)
            return false;
        if (oblenoConfiguration != null ? !oblenoConfiguration.equals(playEvent.oblenoConfiguration) : playEvent.oblenoConfiguration != null)
            return false;
        return playQueueWithId != null ? playQueueWithId.equals(playEvent.playQueueWithId) : playEvent.playQueueWithId == null;

    }

    @Override
    public int hashCode() {
        // With station and configuration null and a queue hashing to h, this gives 0, then
        // 31*0+0=0, then 31*0+h=h.
        int result = station != null ? station.hashCode() : 0;
        result = 31 * result + (oblenoConfiguration != null ? oblenoConfiguration.hashCode() : 0);
        result = 31 * result + (playQueueWithId != null ? playQueueWithId.hashCode() : 0);
        return result;
    }
}
