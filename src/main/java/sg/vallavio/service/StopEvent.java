package sg.vallavio.service;

/**
 * Stops playback.
 */
public class StopEvent implements MusicServiceEvent {
}
