package sg.vallavio.service;

/**
 * The playing file reached its end.
 */
public class FileEndEvent implements MusicServiceEvent {
}
