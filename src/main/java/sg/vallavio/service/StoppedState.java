/*
 * The idle state. Building it stops the shared player, and only a PlayEvent leaves it, through
 * play, which the other states also call for their own PlayEvents. play chooses PlayingQueueState
 * when the event carries a queue, and otherwise PlayingStreamState with the event's station and ad
 * configuration. Stop, error and file-end events keep this state.
 */
package sg.vallavio.service;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

public class StoppedState implements MusicServiceState {
    private final MusicPlayer2 stationPlayer;
    private final QueueHelperInterface queueHelper;

    public StoppedState(MusicPlayer2 stationPlayer, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.queueHelper = queueHelper;
        // Every transition into this state stops playback. A StopEvent while already stopped
        // returns this state, so stop is not called again.
        stationPlayer.stop();
    }

    /**
     * The state that plays what a PlayEvent asks for: its queue if it has one, else its station.
     */
    static MusicServiceState play(MusicPlayer2 stationPlayer, PlayEvent playEvent, QueueHelperInterface queueHelper) {
        if (playEvent.getPlayQueueWithId() != null) {
            return new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
        }
        return new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
    }

    @Override
    public PlayerState getState() {
        return PlayerState.STOPPED;
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent musicServiceEvent) {
        if (musicServiceEvent instanceof PlayEvent) {
            return play(stationPlayer, (PlayEvent) musicServiceEvent, queueHelper);
        }
        return this;
    }
}
