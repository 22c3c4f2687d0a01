/*
 * Dialog that turns call-to-prayer notifications on or off for a given list of channels, keeping
 * the state in default shared preferences. On creation it reads the stored flag, or seeds it from
 * the auto-subscribe argument on first use, and sets the body text and button label from it.
 * Pressing subscribe stores the inverted flag, writes that same value for every channel id into a
 * JSON map kept under a second key, and closes the dialog. The dismiss button closes it without
 * changing anything.
 */
package sg.vallavio.laylio;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.NotificationChannel;
import sg.vallavio.utils.StringUtils;

public class CallToPrayerSubscriptionDialog extends Dialog {

    private Context context;
    private Button dismissButton;
    private TextView dialogContentLbl;
    private Button subscribeButton;
    /**
     * Used only when no flag has been stored yet.
     */
    private boolean isAutoSubscribed;
    /**
     * Mirrors the stored flag as read in onCreate; the click handler writes its inverse.
     */
    private boolean isSubscribed = false;
    private List<NotificationChannel> channels;

    public CallToPrayerSubscriptionDialog(Context context, boolean isAutoSubscribed, List<NotificationChannel> channels) {
        super(context);
        this.context = context;
        this.isAutoSubscribed = isAutoSubscribed;
        this.channels = channels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calltoprayer_subscription_dialog_layout);
        initViews();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The getBoolean default of true is never reached here, since contains was checked just
        // before.
        if (preferences.contains("is_subscribe_to_channels")) {
            this.isSubscribed = preferences.getBoolean("is_subscribe_to_channels", true);
            setDialogContentLbl(isSubscribed);
            // The button offers the opposite action: a subscribed user sees the subscribe_off
            // text, an unsubscribed one sees subscribe_on.
            setSubscribeBtnText(!isSubscribed);
        } else {
            // The first opening persists the auto-subscribe choice, so later openings take the
            // stored-flag branch.
            preferences.edit().putBoolean("is_subscribe_to_channels", isAutoSubscribed).apply();
            this.isSubscribed = isAutoSubscribed;
            setDialogContentLbl(isSubscribed);
            setSubscribeBtnText(!isSubscribed);
        }
        listenToDismissButtonClick();
        listenToSubscribeButtonClick(preferences);
    }

    private void initViews() {
        dismissButton = findViewById(R.id.dialog_dismiss_btn);
        dialogContentLbl = findViewById(R.id.dialog_content_lbl);
        subscribeButton = findViewById(R.id.dialog_subscribe_btn);
    }

    private void listenToSubscribeButtonClick(final SharedPreferences preferences) {
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setDialogContentLbl(!isSubscribed);
                preferences.edit().putBoolean("is_subscribe_to_channels", !isSubscribed).apply();

                // A missing key yields "{}", an empty JSON object, so the map starts fresh. Ids
                // already stored but absent from channels keep their values.
                String userSubscribedChannelsString = preferences.getString("user_subscribed_channels", "{}");
                if (!StringUtils.IsNullOrEmpty(userSubscribedChannelsString)) {

                    try {
                        JSONObject jsonUserSubscribedChannels = new JSONObject(userSubscribedChannelsString);
                        // Every channel gets the same new value; for example, with isSubscribed
                        // true each id is written as false.
                        for (NotificationChannel channel : channels)
                            jsonUserSubscribedChannels.put(channel.getId(), !isSubscribed);

                        preferences.edit().putString("user_subscribed_channels", jsonUserSubscribedChannels.toString()).apply();
                    } catch (final JSONException e) {
                        e.getMessage();
                    }
                }
                dismiss();
            }
        });
    }

    private void listenToDismissButtonClick() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A true argument shows the subscribe_on label, a false one the subscribe_off label.
     */
    private void setSubscribeBtnText(boolean showSubscribe) {
        if (showSubscribe) {
            subscribeButton.setText(context.getString(R.string.subscribe_on));
        } else {
            subscribeButton.setText(context.getString(R.string.subscribe_off));
        }
    }

    private void setDialogContentLbl(boolean isSubscribe) {
        if (isSubscribe) {
            dialogContentLbl.setText(context.getResources().getString(R.string.dialog_content_body_subscribe));
        } else {
            dialogContentLbl.setText(context.getResources().getString(R.string.dialog_content_body_unsubscribe));
        }
    }

}
