/*
 * Parses one radio station from JSON into immutable fields and gives it value equality over every
 * field, so stations read from separate loads compare equal when their content matches.
 */
package sg.vallavio.config.stations;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.config.Colours;
import sg.vallavio.config.Identifiable;

/**
 * A radio station: {"id", "name", "colours", "stream", optional "obleno"}.
 */
public class Station implements Identifiable, Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String name;
    private final Colours colours;
    private final Stream stream;
    private final OblenoConfiguration oblenoConfiguration;

    public Station(JSONObject json) throws JSONException {
        id = json.getString("id");
        // An absent name becomes an empty string, so name is never null here, which equals and
        // hashCode rely on.
        name = json.optString("name");
        colours = new Colours(json.optJSONObject("colours") != null ? json.getJSONObject("colours") : new JSONObject());
        // The stream object is required; its absence throws JSONException, as does a missing id.
        stream = new Stream(json.getJSONObject("stream"));
        // This is the only field that may be null, which is why equals and hashCode treat it
        // apart: two stations match when both have none, and a missing value hashes as 0.
        oblenoConfiguration = json.has("obleno") ? new OblenoConfiguration(json.getJSONObject("obleno")) : null;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Colours getColours() {
        return colours;
    }

    public Stream getStream() {
        return stream;
    }

    public OblenoConfiguration getOblenoConfiguration() {
        return oblenoConfiguration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Station)) return false;
        Station that = (Station) o;
        return id.equals(that.id) && name.equals(that.name) && colours.equals(that.colours) && stream.equals(that.stream)
                && (oblenoConfiguration != null ? oblenoConfiguration.equals(that.oblenoConfiguration) : that.oblenoConfiguration == null);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, with the usual multiplier of 31, so equal
        // stations get equal hash codes.
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + colours.hashCode();
        result = 31 * result + stream.hashCode();
        return 31 * result + (oblenoConfiguration != null ? oblenoConfiguration.hashCode() : 0);
    }
}
