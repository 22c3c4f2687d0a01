/*
 * Runs an ad-supported audio session on Android. It builds decorated ad-request URLs, turns
 * in-stream ad metadata into ad breaks, and, while playback is active, runs a periodic metrics
 * ping and an optional metadata long-polling thread. loadPreferences fills the shared settings
 * from stored preferences and then loads remote settings asynchronously; that load's completion
 * sets up sonar and location. decorateUrl stores the player configuration that startMetrics and
 * stopMetrics later read, so it is expected to run before them. currentAdBreak is shared by
 * metadata parsing, the interaction tracker callback and event dispatch, and listener events from
 * this class are posted to the main looper.
 */
package com.obleno.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.MetadataCallback;
import com.obleno.sdk.MetadataInfo;
import com.obleno.sdk.MetricsRequestParameters;
import com.obleno.sdk.PlayerConfig;
import com.obleno.sdk.SdkEnvironment;
import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.ads.AdBreak;
import com.obleno.sdk.ads.tracking.CompanionAdTracker;
import com.obleno.sdk.ads.tracking.InteractionAdTracker;
import com.obleno.sdk.ads.tracking.MetadataPoller;
import com.obleno.sdk.app.ApplicationHelper;
import com.obleno.sdk.csapi.AdRequest;
import com.obleno.sdk.csapi.adinfo.vo.ad.AdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;
import com.obleno.sdk.metrics.AdEventReceiver;
import com.obleno.sdk.sonar.SonarManager;
import com.obleno.sdk.sonar.data.DataFormat;
import com.obleno.sdk.sonar.data.PermissionUtils;
import com.obleno.sdk.util.SdkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Core functionality of the SDK.
 */
public class OblenoSdkCore extends BaseAdsCore
        implements OblenoAdEvent.OblenoAdEventListener, OblenoSdkListener, MetadataListener, AdPlaybackListener, InteractiveAdsManager.InteractiveAdsListener {

    /**
     * Optional content and download types. When set, sendPing appends them to the first ping URL
     * of a session; when null, each ping logs a developer error.
     */
    public MetricsRequestParameters metricsParams = null;

    private Application application;

    Context context;

    /**
     * Held weakly, so getMetricsListener returns null if no receiver was set or the receiver has
     * been garbage collected.
     */
    private WeakReference<AdEventReceiver> adEventReceiverRef;
    /**
     * Held weakly so the SDK does not keep the app's listener alive; each dispatch reads it again
     * and drops the event when it is null or cleared.
     */
    public WeakReference<OblenoAdEvent.OblenoAdEventListener> eventListenerRef = null;

    public OblenoSDKServer sdkServer = null;

    /**
     * Mutable location and identity data that decorateUrl turns into query parameters.
     */
    public LocationState locationState;
    /**
     * Process-wide settings object; its flags only hold stored values after loadPreferences has
     * run.
     */
    public SdkSettings settings;

	// Companion ad tracker
    public CompanionAdTracker companionTracker;

	// Interaction ad tracker
    public InteractionAdTracker interactionTracker;
	/**
	 * The ad break now playing, or null between breaks. parseMetadata and the interaction callback
	 * set it, and the end-of-break callback clears it.
	 */
	protected AdBreak currentAdBreak;

    public boolean pingEnabled = false;
    /**
     * Created once by initLocation and reused on later calls.
     */
    private LocationUpdater locationUpdater;

    /**
     * Receives every non-null location passed to updateLocation.
     */
    public OblenoSdkListener locationListener;
    /**
     * The last configuration given to decorateUrl, possibly null. startMetrics and stopMetrics
     * read it to decide on metadata polling and on ending the server session.
     */
    private PlayerConfig playerConfig;

    public static final class LocationState {
        /**
         * Base name of the remote settings file that loadPreferences loads, with ".xml" appended.
         */
        public String settingsName;
        //-----------------------------------------------
        //---- GPS Location
        //-----------------------------------------------

        public double latitude = Double.MAX_VALUE;
        /**
         * Together with latitude, Double.MAX_VALUE means no fix yet. decorateUrl skips the GPS
         * parameters until updateLocation has replaced both coordinates.
         */
        public double longitude = Double.MAX_VALUE;
        /**
         * Status code written before the sonar status in the suppstatus parameter: "LOC_OK" after
         * updateLocation receives a fix, "LOC_NOE" when device location is off.
         */
        public String locationStatus;
        /**
         * Atomic because loadPreferences may write it on an executor thread while decorateUrl
         * reads it. An empty string means no ID, and decorateUrl then leaves out both the listener
         * ID and the limit-ad-tracking parameter.
         */
        public AtomicReference<String> listenerId = new AtomicReference<>("");
        /**
         * Sent as aw_0_req.lmt=1 when true, but only together with a non-empty listener ID.
         */
        public boolean limitAdTracking = false;
        /**
         * Sent as aw_0_1st.playerid only when non-null and non-empty.
         */
        public String playerId;

        protected LocationState() {
        }
    }

    public AdRequest adInfoCache;

	// metrics ping
	public boolean active = true;
	private float speed = 1;
	/**
	 * Guards startMetrics against re-entry and tells the timer task whether to keep pinging.
	 * startMetrics and startPingTimer set it true; stopMetrics sets it false.
	 */
	protected boolean pingActive; // ping is on/off
	protected boolean metricsStarted;
    /**
     * Ad URL of the current session; its query string is copied into the first ping URL.
     */
    protected String adUrl;
	/**
	 * Redirect target that replaces the built ping URL once a response carries a
	 * listeningSessionID. Null means the next ping builds its URL again from settings.metricsUrl.
	 */
	protected URL pingUrl;
	protected String listeningSessionId;
	protected Timer pingTimer;
	/**
	 * SystemClock.elapsedRealtime value at the end of the last ping round; 0 means no round yet in
	 * this session.
	 */
	protected long lastPingTime;
    protected long startTimeMillis;
    /**
     * Null disables location; otherwise its update interval and accuracy configure the location
     * updater.
     */
    public OblenoSDKConfig.LocationConfig locationConfig;
    /**
     * Seconds between pings. startPingTimer multiplies it by 1000, and sendPeriodicPing derives a
     * one-second tolerance from it.
     */
    public int pingInterval;
    /**
     * Config-level switch: sonar runs only when this is false and settings.sonarEnabled is true.
     */
    public boolean sonarDisabled;
    /**
     * Long-polling helper for the current session; null when polling was not set up, and after
     * stopMetrics.
     */
    private MetadataPoller metadataPoller;
    public InteractiveAdsManager interactiveAdsManager;

    protected OblenoSdkCore() {
    }

    /**
	 * Constructor.
	 *
	 * @param application is the application that uses the SDK.
	 * @param config is the configuration to be used when initializing the SDK.
	 */
	protected OblenoSdkCore(final Application application, OblenoSDKConfig config) {
		super();

        this.application = application;
        context = application.getApplicationContext();

		locationState = new LocationState();
		locationState.locationStatus = "LOC_NOI"; // assume loc is not there in the beginning

        // Metrics state starts idle; only startMetrics arms the ping loop.
        pingActive = false;
		metricsStarted = false;
		adUrl = null;
		pingUrl = null;
		listeningSessionId = null;
		pingTimer = null;
		lastPingTime = 0;
		
		// A null config is replaced by a default one, so the location, ping and sonar values below
		// always come from some configuration.
		if (config == null) {
			config = new OblenoSDKConfig();
		}
		
		locationConfig = config.locationConfig;
		pingInterval = config.pingInterval;
		sonarDisabled = config.sonarDisabled;
        customSetting = config.customSetting;

		companionTracker = new CompanionAdTracker();

		interactionTracker = new InteractionAdTracker();
		// The interaction tracker reports break start and end through this callback, which keeps
		// currentAdBreak, the companion tracker and the listener in step.
		interactionTracker.setCallback(new InteractionAdTracker.InteractionAdCallback() {
            @Override
            public void onAdBreakStarted(final AdBreak adBreak) {
                currentAdBreak = adBreak;
                companionTracker.onAdBreakStarted(currentAdBreak, null);
                dispatchEvent(OblenoAdEvent.AdEventType.AD_BREAK_STARTED, currentAdBreak);
            }

            @Override
            public void onAdBreakEnded(boolean finished) {
                companionTracker.onAdBreakEnded(finished);

                // The break is captured before currentAdBreak is cleared, so both end events still
                // carry it.
                final AdBreak oldAdBreak = currentAdBreak;
                currentAdBreak = null;

                // For an extended interaction ad, the extended-finished event is dispatched before
                // the generic break-ended event.
                if (interactionTracker.extended) {
                    dispatchEvent(OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED_FINISHED, oldAdBreak);
                }
                dispatchEvent(OblenoAdEvent.AdEventType.AD_BREAK_ENDED, oldAdBreak);
            }
        });

        interactiveAdsManager = new InteractiveAdsManager(context, this, this, new InteractiveAdsContext(application));
        settings = SdkSettings.getInstance();
	}

	/**
	 * Goes through onOblenoEvent, so internal events get the same main-thread delivery as external
	 * ones.
	 */
	private void dispatchEvent(final OblenoAdEvent.AdEventType eventType, final AdData adData) {
		onOblenoEvent(new ObleNoAdEvent(eventType, adData));
	}

	@Override
	public void onLocationChanged(Location location) {
		updateLocation(location);
	}

	/**
	 * Sends one ping and returns true when the round is done. That happens when the response is
	 * not a 301, 302 or 303 redirect with a Location header, or when an exception cut the attempt
	 * short before goOn was set. A redirect makes it return false, and sendPeriodicPing then sends
	 * again, up to five requests per round.
	 */
	private boolean sendPing() {
        if (metricsParams == null) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK",
                    "Call OblenoSDK.setMetricsRequestParameters() in order to use metrics properly.");
        }
        boolean goOn = false;
		try {
            // A pingUrl kept from an earlier redirect is reused unchanged; otherwise the URL is
            // built from the metrics endpoint plus the ad URL's query string.
            URL currentUrl = pingUrl;

            if (pingUrl == null) {
				final String url = settings.metricsUrl;
				String urlstr;
				// Example: an endpoint already holding "?x=1" and an ad URL query "a=1" give
				// "...?x=1&a=1". With no "?" in the endpoint, the ad URL's "?a=1" is appended
				// directly.
				if (url.contains("?")) {
					urlstr = url + "&" + adUrl.substring(adUrl.indexOf("?") + 1);
				} else {
					urlstr = url + adUrl.substring(adUrl.indexOf("?"));
				}

                if (metricsParams != null) {
                    // Makes sure exactly one "&" precedes the metrics parameters, even when the
                    // copied query already ended with one.
                    if (urlstr.charAt(urlstr.length() - 1) != '&') {
                        urlstr += '&';
                    }
                    urlstr += "aw_0_1st.contenttype=" + metricsParams.contentType.getValue() + "&"
                            + "aw_0_1st.downloadtype=" + metricsParams.downloadType.getValue();
                }

                currentUrl = new URL(urlstr);
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "urlstr: " + urlstr);
			}

            // A URL containing a space is not requested; false is returned without any network
            // call.
            if (currentUrl.toString().contains(" ")) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Ping URL contains whitespaces, cancelling request");
                return false;
            }

            // Kept in fields so the finally block can close them.
            connection = (HttpURLConnection) currentUrl.openConnection();
			// Request cookies come from this session's cookie manager as header lists. The values
			// of each header are joined with ";" into one header value.
			Map<String, List<String>> cookies = cookieManager.get(currentUrl.toURI(), new TreeMap<String, List<String>>());
			for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
				StringBuilder buffer = new StringBuilder();
				for (String value : entry.getValue()) {
					if (buffer.length() > 0) {
						buffer.append(';');
					}
					buffer.append(value);
				}
				connection.addRequestProperty(entry.getKey(), buffer.toString());
			}

            connection.setRequestProperty("connection", "close");
            connection.addRequestProperty("User-Agent", userAgent);
			connection.setReadTimeout(10000);
			// Redirects are not followed automatically, so the Location header, and the session ID
			// inside it, can be read here.
			connection.setInstanceFollowRedirects(false);
			connection.connect();
			// Cookies set by the response are stored so later pings of the same session send them
			// back.
			cookieManager.put(currentUrl.toURI(), connection.getHeaderFields());

			// Evaluate the response according to the pinging service protocol.
			// 1. If we get a redirection, with a new listeningSessionId parameter in the location:
			//    use the new parameter until further notice.
			// 2. If we get a redirection without a new listeningSessionId parameter
			//    or we get a redirection with the old listeningSessionId:
			//    we remember that 'goOn' must be true.
			// 3. If we do not get a redirection, we set 'goOn' to false.
			goOn = false;
			
			final int responseCode = connection.getResponseCode();
			final String location = connection.getHeaderField("Location");
			if (location == null) {
				Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Null Location header");
			} else {
				Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Location header is " + location);
			}

            // Check whether we've got a 302, 301 or 303 redirect.
			if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) &&
					location != null) {
				// Get the session ID out of the Uri.
				final Uri newUri = Uri.parse(location);
				// The parameter name is case-sensitive. When it is present, later pings go
				// straight to the redirect target; when it is absent, pingUrl keeps its previous
				// value.
				listeningSessionId = newUri.getQueryParameter("listeningSessionID");
				if (listeningSessionId != null) {
					// Use the redirect location as the new ping URL.
					pingUrl = new URL(location);
					Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "New listeningSessionID is " + listeningSessionId);
				} else {
					Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Null received listeningSessionID");
				}
				goOn = true;
			}
			
			// For error status codes, opening the body stream throws. That exception is logged,
			// and goOn keeps the value it already has.
			responseStream = connection.getInputStream();
			Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "HTTP connection response: " + responseCode);
		} catch (Exception e) {
			Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", e.getClass().getSimpleName() + ": " + e.getMessage());
		} finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
		}
		// Inverted so that true means the caller can stop retrying.
		return !goOn;
	}

	/**
	 * Per-request connection state. sendPing is reached from sendPeriodicPing, which the ping
	 * timer runs.
	 */
	InputStream responseStream = null;
	HttpURLConnection connection;
	
	/**
	 * Accepts every cookie; the null store argument selects the default in-memory store.
	 * startMetrics replaces this manager, so each session starts with no cookies.
	 */
	CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * Getter for the ad event listener.
     *
     * @return the current event listener
     */
    private OblenoAdEvent.OblenoAdEventListener getListener() {
        if (eventListenerRef != null) {
            return eventListenerRef.get();
        }
        return null;
    }

    /**
     * Notify listener an {@link OblenoAdEvent} was triggered.
     *
     * @param event
     *            The event triggered.
     */
    @Override
    public void onOblenoEvent(final OblenoAdEvent event) {
		// Look if there is a listener.
		if (getListener() != null) {
			// Use the message queue from the main looper to dispatch the event.
			final Handler handler = new Handler(Looper.getMainLooper());
			// The listener is fetched again inside the posted task because the weak reference may
			// be cleared before the main thread runs it. Exceptions thrown by the listener are
			// swallowed so they cannot escape into the main looper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					OblenoAdEvent.OblenoAdEventListener listener = getListener();
					if (listener != null) {
						try {
							listener.onOblenoEvent(event);
						} catch (Throwable e) {
							// pass
						}
					}
				}
			});
		}
	}
	
    /**
     * Sonar counts as disabled if either the config or the loaded settings turn it off.
     */
    private boolean isSonarDisabled() {
        return sonarDisabled || !settings.sonarEnabled;
    }

    /**
     * Location is off when there is no location config, when its update interval is negative, or
     * when settings disable geolocation.
     */
    private boolean isLocationDisabled() {
        return locationConfig == null || locationConfig.getUpdateInterval() < 0 || !settings.geolocationEnabled;
    }

    /**
     * Needs to run before decorateUrl and startMetrics, since both read flags that are only
     * populated here.
     */
    public final void loadPreferences() {
        // On the main thread, the listener ID and tracking flag are fetched on the executor, so a
        // decorateUrl call that comes first sends no listener ID. On any other thread they are
        // fetched inline before this method continues.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                SdkEnvironment.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        locationState.listenerId.set(ListenerIdProvider.getListenerId(context));
                        locationState.limitAdTracking = !ListenerIdProvider.isTrackingAllowed(context);
                    }
                });
            } catch (Exception e) {
                 Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "obtainListenerId() exception=" + e.toString());
            }
        } else {
            locationState.listenerId.set(ListenerIdProvider.getListenerId(context));
            locationState.limitAdTracking = !ListenerIdProvider.isTrackingAllowed(context);
        }

        // Each key has an in-code default that applies when nothing was stored. For example,
        // metrics and sonar default to off, and the GPS update interval defaults to 86400000 ms,
        // which is 24 hours.
        settings.preferences = context.getSharedPreferences("OblenoSDKPrefs", Context.MODE_PRIVATE);
        settings.interactiveAdsEnabled = settings.preferences.getBoolean("sdk-interactive-ads-enabled", true);
        settings.grServiceEnabledForNativeShake = settings.preferences.getBoolean("sdk-interactive-ads-grservice-enabled-for-native-shake", false);
        settings.geolocationEnabled = settings.preferences.getBoolean("sdk-geolocation-enabled", true);
        settings.metricsEnabled = settings.preferences.getBoolean("sdk-metrics-enabled", false);
        settings.metricsUrl = settings.preferences.getString("sdk-metrics-url", "http://metrics.example/metrics/sdk_update");
        settings.fallbackRefreshInterval = settings.preferences.getInt("sdk-fallback-refresh-interval", 30000);
        settings.companionRequestTimeout = settings.preferences.getInt("sdk-timeout-companion-request", 5000);
        settings.impressionRequestsTimeout = settings.preferences.getInt("sdk-impression-requests-timeout", 5000);
        settings.uniqueHostImpressionRequestInterval = settings.preferences.getInt("sdk-unique-host-impression-request-interval-ms", 30000);
        settings.impressionRequestsMaxInterval = settings.preferences.getInt("sdk-impression-requests-max-interval-ms", 100000);
        settings.impressionRequestsQueueByteSize = settings.preferences.getInt("sdk-impression-requests-queue-byte-size", 5000000);
        settings.impressionRequestsMaxAgeHours = settings.preferences.getInt("sdk-impression-requests-max-age-hours", 720);
        settings.sonarEnabled = settings.preferences.getBoolean("sdk-sonar-enabled", false);
        settings.sonarBaseUrl = settings.preferences.getString("sdk-sonar-base-url", "https://data.example");
        settings.sonarProfileEnabled = settings.preferences.getBoolean("sdk-sonar-profile-enabled", true);
        settings.sonarDynamicUploadInterval = settings.preferences.getLong("sdk-sonar-dynamic-upload-interval", 30000L);
        settings.sonarPollingInterval = settings.preferences.getLong("sdk-sonar-polling-interval", 120000L);
        settings.sonarPollingAdBreakInterval = settings.preferences.getLong("sdk-sonar-polling-ad-break-interval", 5000L);
        settings.sonarDynamicCollectTime = settings.preferences.getLong("sdk-sonar-dynamic-collect-time", 120000L);
        settings.sonarDynamicCheckInterval = settings.preferences.getLong("sdk-sonar-dynamic-check-interval", 3600000L);
        settings.sonarSelfDeclaredEnabled = settings.preferences.getBoolean("sdk-sonar-self-declared-enabled", true);
        settings.sonarTrackingEnabled = settings.preferences.getBoolean("sdk-sonar-tracking-enabled", true);
        settings.sonarGlobalDataFormat = DataFormat.fromString(settings.preferences.getString("sdk-sonar-global-data-format",
                DataFormat.JSON.toString()));
        // With no stored value, null is passed to DataFormat.fromString.
        settings.sonarDynamicDataFormat = DataFormat.fromString(settings.preferences.getString("sdk-sonar-dynamic-data-format", null));
        settings.sonarAppListCollection = settings.preferences.getBoolean("sdk-sonar-applist-collection", false);
        settings.sonarTrackingInterval = settings.preferences.getLong("sdk-sonar-tracking-interval", 600000L);
        settings.maxWrapperRedirects = settings.preferences.getInt("sdk-max-wrapper-redirects", 100);
        settings.gpsDecimalNumbers = settings.preferences.getInt("sdk-gps-decimal-numbers", 4);
        settings.dfpSupportEnabled = settings.preferences.getBoolean("sdk-enable-dfp-support", false);
        settings.gpsUpdateInterval = settings.preferences.getLong("sdk-gps-update-interval", 86400000L);
        // Cleared before the load task below runs.
        settings.cachedConfig = null;
        settings.cachedConfigData = null;
        settings.applyPreferences();
        // Applied now with the stored values, and again in onSettingsLoaded after the remote
        // settings load finishes.
        ApplicationHelper.configure(application, settings.getApplicationConfig());

        // Success and failure both lead to onSettingsLoaded, so sonar and location setup happen
        // even when the remote settings cannot be loaded.
        SdkEnvironment.executor.execute(settings.createLoadTask(locationState.settingsName + ".xml", new SdkSettings.SettingsCallback() {
            @Override
            public void onSuccess() {
                onSettingsLoaded();
            }

            @Override
            public void onFailure() {
                onSettingsLoaded();
            }
        }));
    }

    private void onSettingsLoaded() {
        // -1 here only marks a missing location config in the log line.
        long gpsUpdateInterval = locationConfig != null ? locationConfig.getUpdateInterval() : -1;

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Init called: GpsUpdateInterval=" + gpsUpdateInterval + ", pingInterval="
                + pingInterval + ", metricsURL=" + settings.metricsUrl);

        CompanionAdTracker.setRequestTimeout(settings.companionRequestTimeout);
        companionTracker.fallbackRefreshInterval = settings.fallbackRefreshInterval;

        if (!isSonarDisabled()) {
            SonarManager sonar = SonarManager.getInstance();
            SonarManager.SonarConfig config = sonar.new SonarConfig();
            config.profileEnabled = settings.sonarProfileEnabled;
            // Each sonar feature is enabled by a positive interval; for example, a stored polling
            // interval of 0 turns polling off.
            config.dynamicEnabled = settings.sonarDynamicUploadInterval > 0;
            config.pollingEnabled = settings.sonarPollingInterval > 0;
            config.trackingEnabled = settings.sonarTrackingEnabled;
            Logger.logEventWithData(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.Category.APP_LIFE_CYCLE, "'/profile' is " + (config.profileEnabled ? "enabled" : "disabled ") + ", '/dynamic' is " + (config.dynamicEnabled ? "enabled" : "disabled ") + ", '/tracking' is " + (config.trackingEnabled ? "enabled" : "disabled ") + ", '/train' is " + (settings.sonarSelfDeclaredEnabled ? "enabled" : "disabled ") + ", '/pooling' is " + (settings.sonarPollingInterval > 0 ? "enabled" : "disabled ") , new HashMap<String, Object>() {{put("sonar_enabled", 1);}});
            SonarManager.getInstance().init(context, interactionTracker, config);
        } else {
            Logger.logEventWithData(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.Category.APP_LIFE_CYCLE, "sonar is disabled", new HashMap<String, Object>() {{put("sonar_enabled", 0);}});
        }
        // initLocation runs only after settings are loaded, because isLocationDisabled reads
        // settings.geolocationEnabled.
        initLocation();
        ApplicationHelper.configure(application, settings.getApplicationConfig());
    }

    /**
     * Cancels any earlier timer first, so only one ping timer runs. The first tick comes after 100
     * ms, then one every pingInterval seconds. scheduleAtFixedRate rejects a period of zero or
     * less, so pingInterval must be positive.
     */
    private void startPingTimer() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
        pingActive = true;

        pingTimer = new Timer();
        pingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendPeriodicPing();
            }
        }, 100, pingInterval * 1000);
    }

	/**
	 * XORs the current timestamp with a fixed constant, writes the result as a decimal string, and
	 * Base64-encodes its UTF-8 bytes without line breaks. It returns null only if UTF-8 encoding
	 * is unavailable.
	 */
	protected static String getEncodedTimestamp() {
		long xorTmp = SdkUtils.getTimestamp() ^ 0xCE598F0DL;
		String ret = null;
		try {
            byte[] stringBytes = Long.toString(xorTmp).getBytes("UTF-8");
            ret = Base64.encodeToString(stringBytes, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException uee) {
			Logger.log(LoggingBehavior.ERRORS, "getBase64XORTimestamp", "error: " + uee);
		}
		return ret;
	}

	/**
	 * Decorates an ad request url with the SDK parameters.
	 *
	 * @param adUrlString the url to process
	 * @param config the player configuration, may be null
	 * @return the decorated url
	 */
	public final String decorateUrl(String adUrlString, PlayerConfig config) {
		String suppStatus = "";
		String newUrl = adUrlString;

        // Stored as a side effect: startMetrics and stopMetrics later read this value, so a
        // session's config has to be passed here first.
        playerConfig = config;

        if (playerConfig != null && (playerConfig.metadataCallback != null || playerConfig.liveReporting)) {
            // Metadata polling in startMetrics reads the AISSessionId cookie from the default
            // cookie handler, so one is installed here if none exists yet.
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }
        }

        if (interactiveAdsManager != null) {
            interactiveAdsManager.playerConfig = playerConfig;
        }

        try {
            // ensure that the url has a query part ready for new parameters.
			if (!newUrl.contains("?")) {
				newUrl += "?";
			}
			if (!newUrl.endsWith("?")) {
				newUrl += "&";
			}
			
			newUrl += "aw_0_1st.version=" + URLEncoder.encode(SdkEnvironment.getVersion(), "UTF-8") + "&";
			
			if (playerConfig != null && playerConfig.liveReporting) {
                newUrl += "repokey=" + URLEncoder.encode(SdkEnvironment.getRepoKey(), "UTF-8") + "&";
            }
			newUrl += "aw_0_1st.ts=" + URLEncoder.encode(SdkUtils.getTimestamp() + "", "UTF-8") + "&";

            if (locationState.playerId != null && !locationState.playerId.isEmpty()) {
                newUrl += "aw_0_1st.playerid=" + URLEncoder.encode(locationState.playerId, "UTF-8") + "&";
            }

            if (locationState.listenerId != null && !locationState.listenerId.get().isEmpty()) {
                newUrl += "aw_0_awz.listenerid=" + URLEncoder.encode(locationState.listenerId.get(), "UTF-8") + "&";
                newUrl += "aw_0_req.lmt=" + (locationState.limitAdTracking ? "1" : "0") + "&";
            }

            // A last known fix refreshes locationState here. If there is none, an earlier fix from
            // updateLocation is still sent.
            if (!isLocationDisabled()) {
                if (LocationUpdater.isLocationEnabled(context)) {
                    Location loc = LocationUpdater.getLastLocation(context);
                    if (loc != null) {
                        updateLocation(loc);
                    }
                } else {
                    locationState.locationStatus = "LOC_NOE";
                }

                // Both coordinates are formatted by SdkUtils.formatDecimal to
                // settings.gpsDecimalNumbers decimals, 4 by default.
                if ((locationState.latitude != java.lang.Double.MAX_VALUE) && (locationState.longitude != java.lang.Double.MAX_VALUE)) {
                    int decimalsNbr = settings.gpsDecimalNumbers;
                    newUrl += "aw_0_1st.gpslat=" + URLEncoder.encode(SdkUtils.formatDecimal(locationState.latitude, decimalsNbr), "UTF-8") + "&";
                    newUrl += "aw_0_1st.gpslong=" + URLEncoder.encode(SdkUtils.formatDecimal(locationState.longitude, decimalsNbr), "UTF-8") + "&";
                } else {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "GPS location unknown, skipping parameters");
                }
            }

            if (BaseAdsCore.hasExtraParameters()) {
                newUrl += BaseAdsCore.getExtraParameters() + "&";
            }

            // Companion ads are announced only when a companion listener exists and at least one
            // companion view is registered.
            if (CompanionAdTracker.getCompanionListener() != null && companionTracker.companionViews.size() > 0) {
                newUrl += "companionAds=true&";
            }

            // The sonar status starts as "SON_NOA". It becomes "SON_OK" only when the decorator is
            // enabled and returns a URL, which then replaces the whole URL built so far. A
            // disabled sonar gives "SON_NOI".
            if (!isSonarDisabled()) {
				suppStatus = "SON_NOA";
				SonarManager sonar = SonarManager.getInstance();
				String sonarUrl;
				if (sonar.urlDecorator != null && sonar.urlDecorator.enabled) {
					sonarUrl = sonar.urlDecorator.decorate(newUrl);
				} else {
					sonarUrl = null;
				}
				if (sonarUrl != null) {
					suppStatus = "SON_OK";
					newUrl = sonarUrl;
				}
			} else {
                suppStatus = "SON_NOI";
            }

            // Each capability flag is added only when the device can use it: a phone radio, an
            // activity that can open the probed pass-file intent, an in-app notification listener,
            // external-storage write permission, and audio recording permission, which adds both
            // mic and speech. The granted-permission list is always appended in this branch.
            if (settings.interactiveAdsEnabled) {
                // Announce the interactive capabilities of the device.
                InteractiveAdsManager manager = interactiveAdsManager;
                // Normalizes the separator, since the sonar decorator may return a URL without a
                // trailing "&".
                String interactiveUrl = (!newUrl.endsWith("&") ? newUrl + "&" : newUrl) + "sdkiad=1&";
                TelephonyManager telephonyManager = (TelephonyManager) manager.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    interactiveUrl += "call=1&";
                }
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setDataAndType(Uri.parse("http://0.0.0.0/0.pkpass"), "application/vnd.apple.pkpass");
                if (intent.resolveActivity(manager.context.getPackageManager()) != null) {
                    interactiveUrl += "pkpass=1&";
                }
                if (manager.inAppNotifications.listener != null) {
                    interactiveUrl += "inAppNotif=1&";
                }
                if (manager.context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    interactiveUrl += "wrt_ext_storage=1&";
                }
                String decoratedUrl = (manager.context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED
                        ? interactiveUrl + "mic=1&speech=1&" : interactiveUrl) + "aw_0_req.permissions="
                        + PermissionUtils.getGrantedPermissions(manager.context) + "&";
                if (decoratedUrl != null) {
                    newUrl = decoratedUrl;
                }
            }

			// Joins the location and sonar statuses with a dash, for example "LOC_OK-SON_NOI" when
			// a fix exists and sonar is disabled.
			newUrl += "aw_0_1st.suppstatus=" + URLEncoder.encode(locationState.locationStatus, "UTF-8") + "-" + URLEncoder.encode(suppStatus, "UTF-8") + "&";
            newUrl += "aw0_req.uiMode=" + SdkUtils.getUiMode(context) + "&";

        } catch (Exception e) {
			Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "Could not decorate url with reason:" + e.getMessage());
        }

		if (newUrl.charAt(newUrl.length() - 1) == '&') {
			newUrl = newUrl.substring(0, newUrl.length() - 1);
		}

		// The self-declared sonar task receives the final decorated URL and runs on the sonar
		// executor. selfDeclaredSent is set first, so later calls skip it.
		if (!isSonarDisabled() && settings.sonarSelfDeclaredEnabled) {
            SonarManager sonar = SonarManager.getInstance();
            // The self declared data is sent only once.
            if (sonar.enabled && !sonar.selfDeclaredSent) {
                sonar.selfDeclaredSent = true;
                SdkEnvironment.sonarExecutor.execute(sonar.createSelfDeclaredTask(newUrl));
            }
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "decorateURL: " + newUrl);

		return newUrl;
	}

    /**
     * Decorates an url with the default parameters.
     *
     * @param adUrlString the url that needs to be decorated.
     *
     * @return the url string passed by argument with some extra parameters.
     */
	public final String decorateUrlSimple(String adUrlString) {
		// Passes no player config, so this also clears any playerConfig stored by an earlier
		// decorateUrl call.
		return decorateUrl(adUrlString, null);
	}

    /**
     * Synchronized on this object. A null location only logs an error and leaves the last
     * coordinates and status unchanged.
     */
    public final synchronized void updateLocation(Location location) {
		if (location != null) {
            int decimals = settings.gpsDecimalNumbers;
            Logger.logEventWithData(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "got_location", Logger.Category.APP_LIFE_CYCLE, "PROVIDER = " + location.getProvider() + " LON = " + SdkUtils.formatDecimal(location.getLongitude(), decimals) + " LAT = " + SdkUtils.formatDecimal(location.getLatitude(), decimals) + " ALT = " + location.getAltitude() + " SPD = " + location.getSpeed() + " BRG = " + location.getBearing() + " ACC = " + location.getAccuracy(), null);
			locationState.locationStatus = "LOC_OK";
			locationState.longitude = location.getLongitude();
			locationState.latitude = location.getLatitude();

            // The listener is called while this object's lock is held.
            if (locationListener != null) {
                locationListener.onLocationChanged(location);
            }
		} else {
			Logger.logEvent(LoggingBehavior.ERRORS, "OblenoSDK", "location_error", Logger.Category.APP_LIFE_CYCLE, "error getting location");
		}
	}

	public AdEventReceiver getMetricsListener() {
		if (adEventReceiverRef != null) {
			return adEventReceiverRef.get();
		}
		return null;
	}

    @Override
    public AdBreak getCurrentAdBreak() {
        return currentAdBreak;
    }

	/**
	 * Looks for ad data after "adwData=" in the stream title; otherwise it only checks the title
	 * for "adwData". Example: streamTitle "Song adwData=X" yields ad data "X" and streamTitle
	 * "Song ". When only the title holds the marker, the whole trimmed stream title is parsed and
	 * streamTitle becomes "". The metadata object is changed in place and returned.
	 */
	public final MetadataInfo parseMetadata(MetadataInfo metadata) {
        try {
            // lastIndexOf() returns -1 when the marker is missing
            int indexNexStreamAd = metadata.streamTitle != null ? metadata.streamTitle.lastIndexOf("adwData=") : -1;
            int indexNexAd = metadata.title != null ? metadata.title.lastIndexOf("adwData") : -1;

            if (indexNexStreamAd >= 0 || indexNexAd >= 0) {
                final String adwData;
                if (indexNexStreamAd >= 0) {
                    adwData = metadata.streamTitle.substring(indexNexStreamAd + "adwData=".length(), metadata.streamTitle.length());
                } else {
                    adwData = metadata.streamTitle != null ? metadata.streamTitle.trim() : "";
                }

                Logger.log(LoggingBehavior.INFORMATIONAL, "adwStringData", adwData);
                // The parsed break becomes currentAdBreak and goes to the interaction tracker and,
                // when enabled, to the interactive ads manager.
                AdBreak adBreak = AdBreak.parse(adwData);
                currentAdBreak = adBreak;
                interactionTracker.handleAdBreak(adBreak);

                if (settings.interactiveAdsEnabled) {
                    interactiveAdsManager.onAdBreak(adBreak);
                }

                // Keep only the part of the metadata before the ad data
                metadata.streamTitle = indexNexStreamAd >= 0 ? metadata.streamTitle.substring(0, indexNexStreamAd) : "";
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "onMetadata exception e=" + e.toString());
            if ("release".equals("debug")) {
                throw e;
            }
        }
        return metadata;
	}

    /**
     * For an extended interaction ad with metadata, the tracker's end is moved to its start time
     * plus the media duration, and the media file matching the reported URL is selected. The event
     * is then delivered on the main thread.
     */
    @Override
    public void onAdEvent(OblenoAdEvent.AdEventType eventType, final Map metadata, final AdResponse adResponse) {
        if (eventType == OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED && metadata != null) {
            InteractionAdTracker tracker = interactionTracker;
            // mediaFileDuration must be a decimal string. It is added to tracker.startTime
            // directly, so it is taken in the same unit as that field.
            long duration = Long.parseLong((String) metadata.get("mediaFileDuration"));
            tracker.extended = true;
            tracker.cancelTimer();
            tracker.endTime = tracker.startTime + duration;
            tracker.scheduleEnd();

            AdBreak adBreak = currentAdBreak;
            URL url = null;
            // A malformed or missing mediaFile leaves url null and the media selection unchanged.
            try {
                url = new URL((String) metadata.get("mediaFile"));
            } catch (Exception ignored) {
            }

            if (url != null) {
                List<URL> mediaUrls = adBreak.mediaFiles.getUrls();
                // The selection changes only when the URL equals one of the break's media URLs.
                if (mediaUrls.contains(url)) {
                    adBreak.mediaFiles.selectedIndex = mediaUrls.indexOf(url);
                }
            }
        }

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The event carries currentAdBreak as it is when the task runs on the main thread,
                // not as it was when onAdEvent was called.
                final OblenoAdEvent oblenoAdEvent = new ObleNoAdEvent(eventType, currentAdBreak);
                OblenoAdEvent.OblenoAdEventListener listener = getListener();
                if (listener != null) {
                    try {
                        listener.onOblenoEvent(oblenoAdEvent);
                    } catch (Throwable ignored) {
                    }
                }
                // The ad break is updated from the response only after the listener has seen the
                // event.
                if (eventType == OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED && metadata != null) {
                    currentAdBreak.updateFromResponse(adResponse);
                }
            }
        });
    }

    /**
     * Safe to call again: the status and last known location are refreshed on each call, while the
     * updater is created only on the first call with location enabled.
     */
    public final void initLocation() {
        if (isLocationDisabled()) {
            locationState.locationStatus = "LOC_NOI"; // assume loc is not there in the beginning
            Logger.logEventWithData(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "location_status", Logger.Category.APP_LIFE_CYCLE, "loc is disabled", new HashMap<String, Object>() {{put("location_enabled", 0);}});

        } else {
            Logger.logEventWithData(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "location_status", Logger.Category.APP_LIFE_CYCLE, "loc is enabled", new HashMap<String, Object>() {{put("location_enabled", 1);}});
            if (LocationUpdater.isLocationEnabled(context)) {
                Location loc = LocationUpdater.getLastLocation(context);
                if (loc != null) {
                    updateLocation(loc);
                }
            } else {
                locationState.locationStatus = "LOC_NOE";
            }

            if (locationUpdater == null) {
                // The smaller interval wins; for example, a config interval of 600000 against the
                // default setting of 86400000 gives 600000.
                long gpsUpdateInterval = Math.min(locationConfig.getUpdateInterval(), settings.gpsUpdateInterval);
                locationUpdater = new LocationUpdater(context, this, gpsUpdateInterval, locationConfig.getAccuracy());
            }
        }
    }

    /**
     * Starts a playback session once; further calls return immediately until stopMetrics clears
     * pingActive. It resets ping state, may start metadata long polling, and reschedules the
     * companion refresh.
     */
    public final void startMetrics(String adUrlString) {
        if (pingActive) {
            return;
        }
        pingActive = true;

        // Polling needs the player config from decorateUrl, a non-empty ad URL, a default cookie
        // handler and a non-empty AISSessionId cookie for that URL. A missing piece only logs a
        // developer error, and no polling thread starts.
        if (playerConfig != null && (playerConfig.metadataCallback != null || playerConfig.liveReporting)) {
            metadataPoller = new MetadataPoller();
            MetadataPoller poller = metadataPoller;

            PlayerConfig config = playerConfig;
            if (config.player == null && config.liveReporting) {
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, MetadataPoller.TAG, MetadataPoller.TAG + ": player can not be null for Live Reporting");
            }

            boolean isAISSessionIdPresent = false;
            if (adUrlString != null && !adUrlString.isEmpty()) {
                if (CookieHandler.getDefault() != null) {
                    // The default handler has to be a CookieManager for this cast; decorateUrl
                    // installs one when needed.
                    CookieStore cookieStore = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
                    List<HttpCookie> cookies = cookieStore.get(URI.create(adUrlString));
                    for (HttpCookie cookie : cookies) {
                        if ("AISSessionId".equals(cookie.getName()) && cookie.getValue() != null && !cookie.getValue().isEmpty()) {
                            isAISSessionIdPresent = true;
                            break;
                        }
                    }
                    if (!isAISSessionIdPresent) {
                        Logger.log(LoggingBehavior.DEVELOPER_ERRORS, MetadataPoller.TAG, MetadataPoller.TAG + ": AISSessionId can not be null or empty ");
                    }
                } else {
                    Logger.log(LoggingBehavior.DEVELOPER_ERRORS, MetadataPoller.TAG, MetadataPoller.TAG + ": default Cookie Handler is not set ");
                }

            } else {
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, MetadataPoller.TAG, MetadataPoller.TAG + ": url can not be null or empty ");
            }

            if (isAISSessionIdPresent) {
                poller.stopped = false;
                poller.player = config.player;

                poller.liveReporting = config.liveReporting;
                poller.callbacks.add(new WeakReference<MetadataCallback>(config.metadataCallback));

                String[] metadataUrlArray = adUrlString.split("/");
                if (metadataUrlArray.length < 3) {
                    Logger.log(LoggingBehavior.DEVELOPER_ERRORS, MetadataPoller.TAG, MetadataPoller.TAG + ": urlString has invalid format");
                } else {
                    String urlString = metadataUrlArray[0] + "//" + metadataUrlArray[2] + "/metadata?type=json" + "&aw_0_1st.cb=" + SdkUtils.getCacheBuster() + "&longPolling=true" + (poller.liveReporting ? "&liveReporting=true" : "");
                    poller.pollingThread = new Thread(poller.createPollingTask(urlString));
                    poller.pollingThread.setPriority(Thread.MAX_PRIORITY);
                    poller.pollingThread.setName("com.obleno.MetadataLongPolling");
                    poller.pollingThread.start();
                }
            }

            // The interactive ads callback is created once and registered with the poller even
            // when no polling thread was started.
            InteractiveAdsManager manager = interactiveAdsManager;
            if (manager.metadataCallback == null) {
                manager.metadataCallback = manager.createMetadataCallback();
            }
            poller.callbacks.add(new WeakReference<MetadataCallback>(manager.metadataCallback));
        }

		startTimeMillis = System.currentTimeMillis();
        adUrl = adUrlString;

        // Each metrics session starts from the base ping URL, with no session ID and an empty
        // cookie store. Its first ping goes out at the first timer tick because lastPingTime is 0.
        if (settings.metricsEnabled) {
            pingUrl = null;
            listeningSessionId = null;
            lastPingTime = 0;
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

            startPingTimer();

		} else {
			Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Metrics disabled, pings are not sent.");
		}

		// An active companion tracker's refresh is cancelled and, when it has a fallback refresh,
		// posted again to run after 5000 ms.
		if (companionTracker.isActive()) {
			companionTracker.cancelRefresh();
			if (companionTracker.hasFallbackRefresh()) {
				companionTracker.handler.postDelayed(companionTracker.refreshRunnable, 5000L);
			}
		}
		SonarManager.getInstance().onMetricsStarted();

	}

    /**
     * Ends the session: stops pings, schedules the companion end 2000 after the current ad's
     * duration, finishes a running interaction break, and stops polling and the interactive ads
     * manager. adUrl and playerConfig are kept.
     */
    public final void stopMetrics() {
        pingActive = false;
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }

        if (companionTracker.isActive()) {
            companionTracker.cancelRefresh();
            companionTracker.clearCompanions();
            companionTracker.handler.removeCallbacks(companionTracker.endRunnable);
            companionTracker.schedule(companionTracker.endRunnable, companionTracker.currentAd.duration + 2000L);
        }

        if (interactionTracker.running) {
            interactionTracker.handler.removeCallbacks(interactionTracker.endRunnable);
            interactionTracker.finish(true);
        }

        if (metadataPoller != null) {
            metadataPoller.stop();
            metadataPoller = null;
        }

        // The server session for the ad URL is ended only when a metadata callback was configured.
        if (playerConfig != null && playerConfig.metadataCallback != null && adUrl != null) {
            SdkUtils.endSession(adUrl);
        }

        if (settings.interactiveAdsEnabled) {
            interactiveAdsManager.stop();
        }
    }

    /**
     * Run by the ping timer. When pinging is no longer active, the timer is cancelled from inside
     * its own task.
     */
    protected final void sendPeriodicPing() {
        if (!pingActive) {
            if (pingTimer != null) {
                pingTimer.cancel();
            } pingTimer = null;
            return;
        }

        final long currentTime = SystemClock.elapsedRealtime();
        // One second of tolerance absorbs timer drift: with pingInterval 30, deltaTime is 29000
        // ms, so a tick 29.5 s after the last round still pings.
        final long deltaTime = (pingInterval -1)*1000;
        if (lastPingTime == 0 || currentTime-lastPingTime > deltaTime) {
            // sendPing returns false after a redirect, so one round can follow up to five
            // redirects of the session. lastPingTime is taken after the last request of the round.
            for (int i = 0; i < 5; ++i) {
                if (sendPing()) {
                    break;
                }
            }
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "PING REQUEST: " + pingUrl);
            lastPingTime = SystemClock.elapsedRealtime();
        }
    }
}
