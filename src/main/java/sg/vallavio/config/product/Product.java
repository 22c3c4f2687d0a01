/*
 * Parses the app's product configuration from JSON into read-only fields. A missing "id" throws
 * JSONException, while missing colours are built from an empty object.
 */
package sg.vallavio.config.product;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.Colours;
import sg.vallavio.config.Identifiable;

/**
 * The app's own configuration: {"id", "colours", "background_image"}.
 */
public class Product implements Identifiable {
    private final String id;
    private final Colours colours;
    private final String backgroundImage;

    public Product(JSONObject json) throws JSONException {
        id = json.getString("id");
        colours = new Colours(json.optJSONObject("colours") != null ? json.getJSONObject("colours") : new JSONObject());
        // Null, not an empty string, when the key is absent, so callers can tell that no image was
        // configured.
        backgroundImage = json.optString("background_image", null);
    }

    @Override
    public String getId() {
        return id;
    }

    public Colours getColours() {
        return colours;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }
}
