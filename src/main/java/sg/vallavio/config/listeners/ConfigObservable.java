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
    private final int loaderId;

    protected ConfigObservable(String authority, String type, int loaderId) {
        this.authority = authority;
        this.type = type;
        this.loaderId = loaderId;
    }

    protected abstract T fromJson(JSONObject json) throws JSONException;

    public Observable<Map<String, List<T>>> create(final Context context, LoaderManager loaderManager) {
        final BehaviorSubject<Map<String, List<T>>> subject = BehaviorSubject.create();
        loaderManager.initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(context, Uri.parse("content://" + authority + "/" + type), null, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                Map<String, List<T>> itemsByParentId = new LinkedHashMap<>();
                try {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String parentId = cursor.getString(cursor.getColumnIndexOrThrow(ConfigContentProvider.COLUMN_PARENT_ID));
                        if (!itemsByParentId.containsKey(parentId)) {
                            itemsByParentId.put(parentId, new ArrayList<T>());
                        }
                        itemsByParentId.get(parentId).add(fromJson(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(ConfigContentProvider.COLUMN_JSON)))));
                    }
                    subject.onNext(itemsByParentId);
                } catch (JSONException e) {
                    subject.onError(e);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
        return subject;
    }
}
