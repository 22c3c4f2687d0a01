/*
 * Reads one photo's title and image from JSON; optString turns a missing key into an empty string,
 * not null.
 */
package sg.vallavio.config.photos;

import org.json.JSONObject;

/**
 * One photo of an album: {"title", "image"}.
 */
public class Photo {
    private final String title;
    private final String image;

    public Photo(JSONObject json) {
        title = json.optString("title");
        image = json.optString("image");
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
