package sg.vallavio.service;

import java.io.Serializable;

/**
 * Something the music service reacts to; sent to it as an intent extra.
 */
public interface MusicServiceEvent extends Serializable {
}
