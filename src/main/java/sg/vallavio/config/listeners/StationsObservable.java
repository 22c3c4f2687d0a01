/*
 * Reads the stations rows into Station items, using loader id 2.
 */
package sg.vallavio.config.listeners;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.stations.Station;

public class StationsObservable extends ConfigObservable<Station> {

    public StationsObservable(String contentProviderAuthority) {
        // The type must equal the path segment used when the rows were inserted, or the query
        // finds none.
        super(contentProviderAuthority, "stations", 2);
    }

    @Override
    protected Station fromJson(JSONObject json) throws JSONException {
        return new Station(json);
    }
}
