/*
 * Loads the JSON metadata file of a downloaded item into an AODMetadata, reading the whole file
 * into memory first. Any failure, from a missing file to a malformed entry, is raised as
 * AodStorageException.
 */
package sg.vallavio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import sg.vallavio.adwizz.AODMetadata;

/**
 * Reads the metadata stored beside a downloaded item: downloads/<uuid>.json, a list of
 * {"position": ms, "metadata": text}.
 */
public class AODStorage {
    private final Context context;

    public AODStorage(Context context) {
        this.context = context;
    }

    public AODMetadata readAODMetadata(String uuid) throws AodStorageException {
        File file = DownloadManagerOps.getDownloadFile(context, uuid + ".json");
        try {
            // The buffer is sized from the file length. A missing file has length 0, and opening
            // the stream then fails.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            JSONArray json = new JSONArray(new String(bytes, "UTF-8"));
            List<AODMetadata.Entry> entries = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject entry = json.getJSONObject(i);
                // Each entry needs both keys. getLong and getString throw when a key is missing,
                // which fails the whole read.
                entries.add(new AODMetadata.Entry(entry.getLong("position"), entry.getString("metadata")));
            }
            return new AODMetadata(entries);
        } catch (Exception e) {
            throw new AodStorageException(e);
        }
    }
}
