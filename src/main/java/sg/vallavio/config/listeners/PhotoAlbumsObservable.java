/*
 * Reads the photo_albums rows into PhotoAlbum items, using loader id 3.
 */
package sg.vallavio.config.listeners;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.photos.PhotoAlbum;

public class PhotoAlbumsObservable extends ConfigObservable<PhotoAlbum> {

    public PhotoAlbumsObservable(String contentProviderAuthority) {
        // The type must equal the path segment used when the rows were inserted, or the query
        // finds none.
        super(contentProviderAuthority, "photo_albums", 3);
    }

    @Override
    protected PhotoAlbum fromJson(JSONObject json) throws JSONException {
        return new PhotoAlbum(json);
    }
}
