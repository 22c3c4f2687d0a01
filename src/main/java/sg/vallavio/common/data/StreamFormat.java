/*
 * The audio encodings a stream can have, passed to Player2.playStream.
 */
package sg.vallavio.common.data;

public enum StreamFormat {
    MP3, AAC
}
