/*
 * The four photo-screen tracking calls, each of which a subclass must implement; TrackerFactory's
 * LogTracker writes every one to the log.
 */
package sg.vallavio.tracking;

/**
 * The screen tracking calls of the photo screens.
 */
public abstract class AbstractTracker {

    public abstract void trackPhotoView(String category, String albumTitle, String photoTitle, String label, String value);

    public abstract void trackPreviousPhotoView(String albumTitle, String photoTitle);

    public abstract void trackNextPhotoView(String albumTitle, String photoTitle);

    public abstract void trackIndexOfPhotoView(String albumTitle, String photoTitle, int index);
}
