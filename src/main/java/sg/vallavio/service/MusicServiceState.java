package sg.vallavio.service;

import sg.vallavio.audio.PlayerState;

/**
 * A state of the music service; each event leads to the next state, or to the same one.
 */
public interface MusicServiceState {
    PlayerState getState();

    MusicServiceState handleEvent(MusicServiceEvent musicServiceEvent);
}
