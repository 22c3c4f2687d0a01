/*
 * Stores every configuration type in one SQLite table, telling rows apart by a type column filled
 * from the URI's last path segment. Inserts add a row under that type and return the URI with the
 * new row id appended; queries return all rows of the type in insertion order.
 */
package sg.vallavio.config;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's configuration as rows of JSON. content://&lt;authority&gt;/&lt;type&gt; queries and
 * inserts the rows of one type (product, stations, photo_albums, notification_channels); each row
 * has a parent_id and a json column.
 */
public class ConfigContentProvider extends ContentProvider {
    public static final String COLUMN_PARENT_ID = "parent_id";
    public static final String COLUMN_JSON = "json";
    private static final String TABLE = "config_rows";
    private static final String COLUMN_TYPE = "type";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database is config.db at schema version 1; onCreate runs only when the file is first
        // created.
        helper = new SQLiteOpenHelper(getContext(), "config.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT gives each row a rising _id, which query sorts by to keep
                // insertion order.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_TYPE + " TEXT NOT NULL, " + COLUMN_PARENT_ID + " TEXT, " + COLUMN_JSON + " TEXT NOT NULL)");
            }

            // Version 1 is the only schema, so there is nothing to migrate.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, COLUMN_TYPE + " = ?",
                new String[]{uri.getLastPathSegment()}, null, null, "_id");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values so the type column can be added without changing the caller's object.
        ContentValues row = new ContentValues(values);
        row.put(COLUMN_TYPE, uri.getLastPathSegment());
        // SQLiteDatabase.insert returns -1 on failure, and that -1 is then the appended id.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, row));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Both delete and update throw, so rows once inserted remain for the life of the database.
        throw new UnsupportedOperationException("The configuration is only added to");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The configuration is only added to");
    }
}
