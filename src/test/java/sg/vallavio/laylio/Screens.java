package sg.vallavio.laylio;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: configuration rows put through the provider, and time for the
 * loaders' background work and the screens' frames.
 */
final class Screens {

    private Screens() {
    }

    static void insertRow(String type, String parentId, JSONObject json) {
        ContentValues row = new ContentValues();
        row.put("parent_id", parentId);
        row.put("json", json.toString());
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://" + RuntimeEnvironment.getApplication().getString(R.string.contentprovider_authority) + "/" + type), row);
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
