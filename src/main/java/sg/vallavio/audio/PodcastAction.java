package sg.vallavio.audio;

/**
 * Why an on-demand file is requested; sent to the ad server with its URI.
 */
public enum PodcastAction {
    STREAM
}
