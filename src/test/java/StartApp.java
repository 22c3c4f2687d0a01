/*
 * Fills the app's content provider before MainActivity is set up, then runs the main looper for a
 * while and reads the finished window. Each top-level key of the JSON file names the path of an
 * insert URI and holds an array of rows. Each row's parent_id is stored as text and its json
 * object as serialized JSON. The window is then walked for visible texts and drawn into a bitmap
 * of its own size.
 */
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import sg.vallavio.laylio.MainActivity;
import sg.vallavio.laylio.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric: puts the rows of the config file named by -Dlaylio.config into
 * the configuration provider, launches the main screen, prints its texts and writes a screenshot
 * to -Dlaylio.screenshot. Run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("laylio.config"))), StandardCharsets.UTF_8));
        String authority = RuntimeEnvironment.getApplication().getString(R.string.contentprovider_authority);
        for (Iterator<String> types = config.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONArray rows = config.getJSONArray(type);
            for (int i = 0; i < rows.length(); i++) {
                ContentValues row = new ContentValues();
                row.put("parent_id", rows.getJSONObject(i).getString("parent_id"));
                row.put("json", rows.getJSONObject(i).getJSONObject("json").toString());
                RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://" + authority + "/" + type), row);
            }
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // 100 rounds of running due main-looper tasks, with a 20 ms real sleep between rounds
        // (about two seconds), let work posted from other threads arrive before the screen is
        // read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap has the decor view's size, and createBitmap throws if its width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("laylio.screenshot"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // Depth-first, so texts print in view-tree order. Only shown, non-empty TextViews count,
        // and that includes subclasses such as buttons.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
