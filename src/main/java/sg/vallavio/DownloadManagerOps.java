package sg.vallavio;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

/**
 * Finds downloaded items, kept as files named by their UUID under the app's downloads folder.
 */
public class DownloadManagerOps {
    private final Context context;

    public DownloadManagerOps(Context context) {
        this.context = context;
    }

    static File getDownloadFile(Context context, String name) {
        return new File(new File(context.getFilesDir(), "downloads"), name);
    }

    /**
     * The file:// URI of the downloaded copy, or Failure when there is none.
     */
    public Result<String> getLocalUriByUUID(String uuid) {
        File file = getDownloadFile(context, uuid);
        if (file.exists()) {
            return new Success<>(Uri.fromFile(file).toString());
        }
        return new Failure<>();
    }
}
