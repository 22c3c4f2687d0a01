/*
 * Holds a station's stream address and audio format, parsed from JSON, with value equality over
 * both.
 */
package sg.vallavio.config.stations;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import sg.vallavio.common.data.StreamFormat;

/**
 * Where a station streams from: {"uriString", "format"}.
 */
public class Stream implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String uriString;
    private final StreamFormat format;

    public Stream(JSONObject json) throws JSONException {
        uriString = json.getString("uriString");
        // An absent format defaults to MP3. A present name must match a StreamFormat constant
        // exactly, or valueOf throws IllegalArgumentException.
        format = StreamFormat.valueOf(json.optString("format", StreamFormat.MP3.name()));
    }

    public String getUriString() {
        return uriString;
    }

    public StreamFormat getFormat() {
        return format;
    }

    @Override
    public boolean equals(Object o) {
        // Enum constants are singletons, so == is enough to compare the format.
        return o instanceof Stream && uriString.equals(((Stream) o).uriString) && format == ((Stream) o).format;
    }

    @Override
    public int hashCode() {
        return 31 * uriString.hashCode() + format.hashCode();
    }
}
