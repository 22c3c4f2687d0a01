package sg.vallavio.service;

/**
 * The player reported an error.
 */
public class ErrorEvent implements MusicServiceEvent {
}
