/*
 * Gives each activity an AbstractTracker whose calls only write one line to the Android log. The
 * tag is the activity's simple class name, and each line is the method's name followed by its
 * arguments joined with spaces.
 */
package sg.vallavio.laylio.tracking;

import android.app.Activity;
import android.util.Log;

import sg.vallavio.tracking.AbstractTracker;

/**
 * Gives the screens their tracker. The analytics service is not rebuilt here: the tracker writes
 * each call to the device log.
 */
public class TrackerFactory {

    /**
     * A new tracker on every call, so two calls never share an instance; the tag comes from the
     * runtime class, so a subclass gets its own name.
     */
    public AbstractTracker getTracker(Activity activity) {
        return new LogTracker(activity.getClass().getSimpleName());
    }

    private static class LogTracker extends AbstractTracker {
        private final String screen;

        LogTracker(String screen) {
            this.screen = screen;
        }

        @Override
        public void trackPhotoView(String category, String albumTitle, String photoTitle, String label, String value) {
            // String concatenation writes a null argument as the text "null" instead of throwing.
            Log.i(screen, "trackPhotoView " + category + " " + albumTitle + " " + photoTitle + " " + label + " " + value);
        }

        @Override
        public void trackPreviousPhotoView(String albumTitle, String photoTitle) {
            Log.i(screen, "trackPreviousPhotoView " + albumTitle + " " + photoTitle);
        }

        @Override
        public void trackNextPhotoView(String albumTitle, String photoTitle) {
            Log.i(screen, "trackNextPhotoView " + albumTitle + " " + photoTitle);
        }

        @Override
        public void trackIndexOfPhotoView(String albumTitle, String photoTitle, int index) {
            Log.i(screen, "trackIndexOfPhotoView " + albumTitle + " " + photoTitle + " " + index);
        }
    }
}
