/*
 * Models the error state of the music service's state machine; building it stops the player at
 * once and logs the entry. handleEvent moves to another state: a PlayEvent retries with the
 * event's own queue or station, a StreamConnectedEvent retries with the queue or station this
 * state was built with, and a StopEvent moves to StoppedState. Any other event keeps this state.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.config.stations.Station;

public class ErrorState implements MusicServiceState {

    private MusicPlayer2 stationPlayer;
    private Station station;
    private OblenoConfiguration configuration;
    /**
     * Null when built with the station constructor; handleEvent reads this to choose between
     * recovering a queue or a stream.
     */
    private PlayQueueWithId playQueueWithId;
    private QueueHelperInterface queueHelper;

    public ErrorState(MusicPlayer2 stationPlayer, Station station, OblenoConfiguration configuration, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.station = station;
        this.configuration = configuration;
        this.queueHelper = queueHelper;
        // Playback halts as soon as the error state is built, and stays halted until an event
        // leaves this state.
        stationPlayer.stop();
        Log.i("RadioactiveMusicService","Error State");
    }

    /**
     * Station and configuration stay null here, so recovery always resumes the queue.
     */
    public ErrorState(MusicPlayer2 stationPlayer, PlayQueueWithId playQueueWithId, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.playQueueWithId = playQueueWithId;
        this.queueHelper = queueHelper;
        stationPlayer.stop();
        Log.i("RadioactiveMusicService","Error State");
    }

    @Override
    public PlayerState getState() {
        return PlayerState.ERROR;
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent musicServiceEvent) {

        if(musicServiceEvent instanceof PlayEvent) {
            //retry
            PlayEvent playEvent = (PlayEvent)musicServiceEvent;
            // A queue in the event takes priority; an event built from a station carries a null
            // queue and takes the stream branch.
            if(playEvent.getPlayQueueWithId()!= null){
                return new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                return new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
            }

        } else if(musicServiceEvent instanceof StreamConnectedEvent){
            //it can recover if internet connection is restored
            if(playQueueWithId != null){
                // Resumes what was playing before the error, without needing a new request.
                return   new PlayingQueueState(stationPlayer, playQueueWithId, queueHelper);
            } else {
                return new PlayingStreamState(stationPlayer, station, configuration, queueHelper);
            }

        } else if(musicServiceEvent instanceof StopEvent) {
            return new StoppedState(stationPlayer, queueHelper);
        }

        // Unrecognised events leave the player stopped and the service still in error.
        return this;
    }




}
