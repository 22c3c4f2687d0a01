/*
 * Reads the notification_channels rows into NotificationChannel items, using loader id 4.
 */
package sg.vallavio.config.listeners;

import org.json.JSONObject;

import sg.vallavio.config.NotificationChannel;

public class NotificationChannelsObservable extends ConfigObservable<NotificationChannel> {

    public NotificationChannelsObservable(String contentProviderAuthority) {
        // The type must equal the path segment used when the rows were inserted, or the query
        // finds none.
        super(contentProviderAuthority, "notification_channels", 4);
    }

    @Override
    protected NotificationChannel fromJson(JSONObject json) {
        return new NotificationChannel(json);
    }
}
