package sg.vallavio.config;

import org.json.JSONObject;

/**
 * A notification channel the user can subscribe to: {"id": ...}.
 */
public class NotificationChannel {
    private final String id;

    public NotificationChannel(JSONObject json) {
        id = json.optString("id");
    }

    public String getId() {
        return id;
    }
}
