/*
 * The three states a player can report: playing, stopped or failed.
 */
package sg.vallavio.audio;

public enum PlayerState {
    PLAYING, STOPPED, ERROR
}
