/*
 * Reads the primary colour from JSON into a Colour, and compares and hashes Colours objects by
 * that colour.
 */
package sg.vallavio.config;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The colours of a product or station: {"primary": "#RRGGBB"}.
 */
public class Colours implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Colour primary;

    public Colours(JSONObject json) {
        // A missing "primary" falls back to black, "#000000", so getPrimary never returns null.
        primary = new Colour(json.optString("primary", "#000000"));
    }

    public Colour getPrimary() {
        return primary;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Colours && primary.equals(((Colours) o).primary);
    }

    @Override
    public int hashCode() {
        return primary.hashCode();
    }
}
