/*
 * Plays a queue of items. The constructor starts the queue's current item on the shared player as
 * soon as the state is built, and handleEvent returns the state to move to. On a file end it looks
 * up the item after the current one. If there is one, it stops the player and builds a new
 * PlayingQueueState, under the same id, over the queue that playItemInQueue returns; that
 * constructor then plays the item. With no next item it hands over to StoppedState. Play, stop and
 * error events lead to StoppedState.play, StoppedState and ErrorState, and any other event keeps
 * this state.
 */
package sg.vallavio.service;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.utils.Result;

/**
 * Plays the queue's current item; when it ends, the next one, and after the last it stops.
 */
public class PlayingQueueState implements MusicServiceState {
    private final MusicPlayer2 stationPlayer;
    private final PlayQueueWithId playQueueWithId;
    private final QueueHelperInterface queueHelper;

    public PlayingQueueState(MusicPlayer2 stationPlayer, PlayQueueWithId playQueueWithId, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.playQueueWithId = playQueueWithId;
        this.queueHelper = queueHelper;
        // When the queue has no current item, the constructor plays nothing, but getState still
        // answers PLAYING.
        Result<PlayQueueItem> current = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem();
        if (current.isSuccessful()) {
            stationPlayer.play(current.get(), current.get().getOblenoConfiguration());
        }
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
            return new ErrorState(stationPlayer, playQueueWithId, queueHelper);
        } else if (musicServiceEvent instanceof FileEndEvent) {
            PlayQueue queue = playQueueWithId.getPlayQueue();
            Result<PlayQueueItem> next = queue.getNextItem(queue.getCurrentPlayingItemId());
            if (next.isSuccessful()) {
                // The current file is stopped first; the new state's constructor then plays the
                // next item on the same player.
                stationPlayer.stop();
                PlayQueue advanced = queue.playItemInQueue(next.get().getId());
                return new PlayingQueueState(stationPlayer, new PlayQueueWithId(playQueueWithId.getId(), advanced), queueHelper);
            }
            return new StoppedState(stationPlayer, queueHelper);
        }
        return this;
    }
}
