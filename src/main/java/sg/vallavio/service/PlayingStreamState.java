/*
 * Plays one station stream with its ad configuration. The constructor starts playback, and the
 * station and configuration are kept so that an error can hand them to ErrorState. Play, stop and
 * error events lead to StoppedState.play, StoppedState and ErrorState. A file end, or any other
 * event, keeps this state.
 */
package sg.vallavio.service;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.config.stations.Station;

public class PlayingStreamState implements MusicServiceState {
    private final MusicPlayer2 stationPlayer;
    private final Station station;
    private final OblenoConfiguration configuration;
    private final QueueHelperInterface queueHelper;

    public PlayingStreamState(MusicPlayer2 stationPlayer, Station station, OblenoConfiguration configuration, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.station = station;
        this.configuration = configuration;
        this.queueHelper = queueHelper;
        // Building the state is what starts the stream, so each new PlayingStreamState calls play
        // once.
        stationPlayer.play(station, configuration);
    }

    @Override
    public PlayerState getState() {
        return PlayerState.PLAYING;
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent musicServiceEvent) {
        if (musicServiceEvent instanceof PlayEvent) {
            return StoppedState.play(stationPlayer, (PlayEvent) musicServiceEvent, queueHelper);
        } else if (musicServiceEvent instanceof StopEvent) {
            return new StoppedState(stationPlayer, queueHelper);
        } else if (musicServiceEvent instanceof ErrorEvent) {
            return new ErrorState(stationPlayer, station, configuration, queueHelper);
        }
        return this;
    }
}
