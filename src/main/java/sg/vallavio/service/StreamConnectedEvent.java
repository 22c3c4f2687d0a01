package sg.vallavio.service;

/**
 * The network connection is back.
 */
public class StreamConnectedEvent implements MusicServiceEvent {
}
