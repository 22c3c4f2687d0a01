package sg.vallavio.adwizz;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import sg.vallavio.audio.PodcastAction;

/**
 * Ad query parameters added to stream and on-demand file URIs, in name order so that the same
 * parameters always give the same URI.
 */
public class OblenoParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private final TreeMap<String, String> params = new TreeMap<>();

    public OblenoParams(JSONObject json) throws JSONException {
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            params.put(name, json.getString(name));
        }
    }

    public Uri prepareStreamUri(Uri uri) {
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    /**
     * Local file URIs are returned unchanged; remote ones get the parameters and the action.
     */
    public Uri prepareAodFileUri(Uri uri, PodcastAction action) {
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return uri;
        }
        return prepareStreamUri(uri).buildUpon().appendQueryParameter("podcastAction", action.name()).build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OblenoParams && params.equals(((OblenoParams) o).params);
    }

    @Override
    public int hashCode() {
        return params.hashCode();
    }
}
