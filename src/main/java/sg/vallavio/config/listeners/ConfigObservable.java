/*
 * Turns the configuration rows of one type into items grouped by parent id. create registers a
 * loader whose every delivery is parsed by the subclass's fromJson and pushed into a
 * BehaviorSubject; load does the same read once, synchronously. Subclasses fix the type and a
 * loader id, each distinct (1 to 4), so their loaders never collide in one LoaderManager.
 */
package sg.vallavio.config.listeners;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.config.ConfigContentProvider;

/**
 * Loads the configuration rows of one type through a CursorLoader and emits the items built from
 * them, grouped by parent id, each time the loader delivers.
 */
public abstract class ConfigObservable<T> {
    private final String authority;
    private final String type;
    /**
     * initLoader with an id already in use reuses that loader instead of creating a new one.
     */
    private final int loaderId;

    protected ConfigObservable(String authority, String type, int loaderId) {
        this.authority = authority;
        this.type = type;
        this.loaderId = loaderId;
    }

    /**
     * Builds one item from a row's json column; a JSONException thrown here ends the stream from
     * create with an error.
     */
    protected abstract T fromJson(JSONObject json) throws JSONException;

    public Observable<Map<String, List<T>>> create(final Context context, LoaderManager loaderManager) {
        // A BehaviorSubject replays the last map to each new subscriber, so subscribing after the
        // first load still yields data.
        final BehaviorSubject<Map<String, List<T>>> subject = BehaviorSubject.create();
        loaderManager.initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(context, getUri(), null, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                try {
                    // A loader can deliver the same cursor again, already at its end, so it is
                    // rewound before read walks it with moveToNext.
                    cursor.moveToPosition(-1);
                    subject.onNext(read(cursor));
                } catch (JSONException e) {
                    // After onError the subject accepts no further values, so later loads never
                    // reach subscribers.
                    subject.onError(e);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
        return subject;
    }

    /**
     * Reads the rows at once, for callers without a loader.
     */
    public Map<String, List<T>> load(Context context) throws JSONException {
        // Blocks on the content provider; the cursor is closed even when parsing throws.
        Cursor cursor = context.getContentResolver().query(getUri(), null, null, null, null);
        try {
            return read(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The items of all parent ids in one list.
     */
    public static <T> List<T> allItems(Map<String, List<T>> itemsByParentId) {
        // Concatenates the groups in the map's iteration order; for a map from read, parents come
        // in the order their first row was seen.
        List<T> items = new ArrayList<>();
        for (List<T> group : itemsByParentId.values()) {
            items.addAll(group);
        }
        return items;
    }

    private Uri getUri() {
        return Uri.parse("content://" + authority + "/" + type);
    }

    private Map<String, List<T>> read(Cursor cursor) throws JSONException {
        // LinkedHashMap keeps parent ids in order of first appearance, and the provider returns
        // rows by _id, so groups and items both keep insertion order. A null parent id becomes its
        // own key.
        Map<String, List<T>> itemsByParentId = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String parentId = cursor.getString(cursor.getColumnIndexOrThrow(ConfigContentProvider.COLUMN_PARENT_ID));
            // Rows of one parent need not be adjacent: rows with parents A, B, A give {A: [row 1,
            // row 3], B: [row 2]}.
            if (!itemsByParentId.containsKey(parentId)) {
                itemsByParentId.put(parentId, new ArrayList<T>());
            }
            itemsByParentId.get(parentId).add(fromJson(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(ConfigContentProvider.COLUMN_JSON)))));
        }
        return itemsByParentId;
    }
}
