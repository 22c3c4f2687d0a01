/*
 * Builds a photo album from JSON: the id is required while title, categories and photos are
 * optional, and each nested photo becomes a Photo. Identifiable exposes the id for lookups.
 */
package sg.vallavio.config.photos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.config.Identifiable;

/**
 * A photo album: {"id", "title", "categories": [...], "photos": [...]}.
 */
public class PhotoAlbum implements Identifiable {
    private final String id;
    private final String title;
    private final String[] categories;
    private final List<Photo> photos = new ArrayList<>();

    public PhotoAlbum(JSONObject json) throws JSONException {
        // getString throws JSONException when "id" is absent, so one album without an id fails the
        // whole read in ConfigObservable.
        id = json.getString("id");
        title = json.optString("title");
        JSONArray categoryArray = json.optJSONArray("categories");
        // A missing categories array gives an empty array; its length is then 0, so the loop never
        // touches the null categoryArray.
        categories = new String[categoryArray != null ? categoryArray.length() : 0];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = categoryArray.getString(i);
        }
        JSONArray photoArray = json.optJSONArray("photos");
        // The null check sits in the loop condition, so a missing photos array leaves the list
        // empty.
        for (int i = 0; photoArray != null && i < photoArray.length(); i++) {
            photos.add(new Photo(photoArray.getJSONObject(i)));
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the internal array itself, so changes made by the caller show in the album;
     * getPhotos likewise returns the live list.
     */
    public String[] getCategories() {
        return categories;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
