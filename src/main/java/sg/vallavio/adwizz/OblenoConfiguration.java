package sg.vallavio.adwizz;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The ad configuration of a station or playlist item: {"params": {name: value, ...}}.
 */
public class OblenoConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
    private final OblenoParams params;

    public OblenoConfiguration(JSONObject json) throws JSONException {
        params = json.has("params") ? new OblenoParams(json.getJSONObject("params")) : null;
    }

    /**
     * Null when the configuration has no ad parameters.
     */
    public OblenoParams getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OblenoConfiguration
                && (params != null ? params.equals(((OblenoConfiguration) o).params) : ((OblenoConfiguration) o).params == null);
    }

    @Override
    public int hashCode() {
        return params != null ? params.hashCode() : 0;
    }
}
