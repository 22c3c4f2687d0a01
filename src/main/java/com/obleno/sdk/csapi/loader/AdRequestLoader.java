/*
 * Turns ad request parameters into a query URL, fetches and parses ads through an AdInfoRequest,
 * and converts each parsed ad into an AdResponseData with an impression tracker. loadAds hands off
 * to requestAdAsync, which runs requestAd on a new daemon thread started from the main thread.
 * requestAd either reuses a cached request URL or builds one, managing a session id kept in
 * SharedPreferences, then calls fetchAds. fetchAds and loadAdsFromStream share one lock and the
 * adResponses field: setupAdRequest installs a fresh helper and callback, the helper's load fills
 * adResponses through that callback, and the field is returned afterwards.
 */
package com.obleno.sdk.csapi.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.SdkConfig;
import com.obleno.sdk.SdkError;
import com.obleno.sdk.csapi.AdRequest;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdResponseData;
import com.obleno.sdk.csapi.CachedAdRequestParameters;
import com.obleno.sdk.csapi.ZoneAliasResolver;
import com.obleno.sdk.csapi.adinfo.AdResponseCallback;
import com.obleno.sdk.csapi.adinfo.request.AdInfoRequest;
import com.obleno.sdk.csapi.adinfo.response.handler.AdInfoResponseHandler;
import com.obleno.sdk.csapi.listener.AdRequestCallback;
import com.obleno.sdk.csapi.listener.AdRequestListener;
import com.obleno.sdk.csapi.tracking.ImpressionTracker;
import com.obleno.sdk.csapi.tracking.ImpressionTrackingInfo;
import com.obleno.sdk.csapi.worker.TaskRunner;
import com.obleno.sdk.core.MetadataListener;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.util.SdkUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Builds ad request URLs and loads the ads, either asynchronously or from a stream.
 */
public class AdRequestLoader implements AdRequest {
	/**
	 * Also used as the monitor for fetchAds and loadAdsFromStream; being a static string constant,
	 * it serializes those calls across every loader instance, not just this one.
	 */
	final static String TAG = "b";

	Context context;

    public volatile boolean enabled = true;
	
	/**
	 * The MetadataListener associated with this instance
	 */
	private MetadataListener sdkCore;

	/**
	 * Static, so it is shared by all instances; false means the next built request writes a fresh
	 * session id and timestamp instead of reusing the stored ones.
	 */
	private static boolean sessionInitialized = false;
	private String userAgent = "";
	private String sessionId = "";
	/**
	 * Handler bound to the main looper.
	 */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Thread for executing ad requests
     */
    private Thread requestThread;

    /**
     * Resets the shared session flag, so the first URL built after constructing any loader starts
     * a new session. It also creates the podcast VAST directory under the app's files dir and
     * records its path.
     */
    public AdRequestLoader(Context context, MetadataListener sdkCore) {
        sessionInitialized = false;
        this.context = context;
        this.sdkCore = sdkCore;
        File podcastVastDir = new File(context.getFilesDir(), "obleno/podcastVast");
        podcastVastDir.mkdirs();
        podcastVastPath = podcastVastDir.getPath();
    }

    /**
     * Maps protocol and version to the server path: VAST 4.0 gets a path without a query mark,
     * VAST 2.0 variants and DAAST get paths ending in "?" so parameters can follow directly. Any
     * other combination gives null.
     */
    private static String getProtocolPath(AdRequestParameters.OblenoProtocolType protocolType, AdRequestParameters.ProtocolVersion protocolVersion) {
        switch (protocolType) {
            case VAST:
                switch (protocolVersion) {
                    case V40:
                        return "/vast/4.0/request";
                    case V20:
                    case V20_COMPLIANT:
                        return "/www/delivery/swfIndex.php?";
                }
                return null;
            case DAAST:
                return "/daastIndex?";
        }
        return null;
    }
    
	/**
	 * Result slot shared between fetchAds/loadAdsFromStream and the response callback; it stays
	 * null unless a completed response held at least one ad.
	 */
	private ArrayList<AdResponse> adResponses;
	// Structure to be able to log error message when ad request failed
	long duration;
	int dataLength;
	String requestUrl;
	/**
	 * Keys for the metadata maps attached to the start and finish request logs.
	 */
	String keyDuration = "duration";
	String keyAdsReceived = "adsReceived";
	String keyDataLength = "dataLength";
	String keyRequestUrl = "requestURL";
	String keyError = "error";
	
	/**
	 * Returns null without any network call when the parameters fail validation or the server host
	 * is not accepted; the async task then reports a generic no-response error. Otherwise it
	 * returns whatever fetchAds yields.
	 */
	private ArrayList<AdResponse> requestAd(AdRequestParameters adRequestParameters) throws UnsupportedEncodingException {
		String urlStr="";
		Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "requestAd");
		AdData.AdSource type;
		CachedAdRequestParameters anCachedAdRequest = null;
		boolean isCachedAdRequestParameter = adRequestParameters instanceof CachedAdRequestParameters;

		// Choose urlStr to use : if Cached Ad Request then get urlStr provided by zone configuration else render it
		if (isCachedAdRequestParameter)
			anCachedAdRequest = (CachedAdRequestParameters)adRequestParameters;			
			
		// A cached request with a non-empty URL bypasses all building, validation and session
		// handling and keeps its own ad source.
		if (isCachedAdRequestParameter && anCachedAdRequest.requestUrl != null && !anCachedAdRequest.requestUrl.isEmpty())
		{
			urlStr = anCachedAdRequest.requestUrl;
			type = anCachedAdRequest.adSource;
		} 
		else {
			// Check params : if AdRequestParameters OK then render the urlStr depending on params
			if (adRequestParameters.referrer == null 
				|| (adRequestParameters.referrer.indexOf("http://") == -1 && adRequestParameters.referrer.indexOf("https://") == -1)
				|| ((adRequestParameters.zoneAliases == null || adRequestParameters.zoneAliases.size() <= 0) 
						&& (adRequestParameters.zoneId == null || adRequestParameters.zoneId.isEmpty()) 
						&& (adRequestParameters.zoneAlias == null || adRequestParameters.zoneAlias.isEmpty()))) 
					return null;

			OblenoSDKServer adsServer = SdkConfig.getServer();
	    	// The host must be non-null and contain the expected domain suffix; any other host
	    	// makes the method return null.
	    	if (adsServer.host != null && adsServer.host != "" && adsServer.host.indexOf(".obleno.com") != -1)
	    		urlStr = adsServer.getScheme() + "://";
	    	else return null;
	    	
	    	boolean isVast40 = false;
	    	/** isVast40 detection checks the protocol and the protocol version **/
	    	if (adRequestParameters.protocolType == AdRequestParameters.OblenoProtocolType.VAST && adRequestParameters.protocolVersion.equals(AdRequestParameters.ProtocolVersion.V40.toString()))
	    		isVast40 = true;

	    	// Resolve the zone aliases to a zone id; null if none could be resolved
	    	String resolvedZoneId = ZoneAliasResolver.resolveZoneId(adRequestParameters.zoneAliases);
	    	// A resolved alias overwrites zoneId on the caller's parameter object, so it then
	    	// takes precedence over zoneAlias in both URL branches.
	    	if(resolvedZoneId != null){
	    		adRequestParameters.zoneId = resolvedZoneId;
	    	}
	        
	    	// Example: with zoneId "123" the URL becomes ".../vast/4.0/request/123?", with zoneId
	    	// "abc" it becomes ".../vast/4.0/request?adEvents=abc&", and with no zone id only
	    	// zonealias (if set) follows "?".
	    	if (isVast40)
	    	{
	    		// VAST 4.0 path is different
	    		urlStr += URLEncoder.encode(adsServer.host, "UTF-8") + getProtocolPath(adRequestParameters.protocolType, AdRequestParameters.ProtocolVersion.fromString(adRequestParameters.protocolVersion));
				if (adRequestParameters.zoneId != null && !adRequestParameters.zoneId.isEmpty()){
	    			boolean isanInt=false;
    				try{
    					Integer.parseInt(adRequestParameters.zoneId);
   						isanInt=true;
   					}catch(Throwable t){
   						isanInt=false;
  					}
   					// numeric zone ids go into the path, anything else is passed as adEvents
   					if(isanInt) urlStr+="/"+ URLEncoder.encode(adRequestParameters.zoneId, "UTF-8") +"?";
    				else urlStr+="?adEvents="+ URLEncoder.encode(adRequestParameters.zoneId, "UTF-8") +"&";
				} else {
					urlStr += "?";
					if (adRequestParameters.zoneAlias != null && !adRequestParameters.zoneAlias.isEmpty())
						urlStr += "aw_0_1st.zonealias="+ URLEncoder.encode(adRequestParameters.zoneAlias, "UTF-8") +"&";
				}
	    	} else {   		
	    		urlStr += URLEncoder.encode(adsServer.host, "UTF-8") + getProtocolPath(adRequestParameters.protocolType, AdRequestParameters.ProtocolVersion.fromString(adRequestParameters.protocolVersion))
	    				+ "aw_0_1st.reqtype=" + (adRequestParameters.protocolType == AdRequestParameters.OblenoProtocolType.VAST ? "AdsSetup" : (adRequestParameters.protocolType == AdRequestParameters.OblenoProtocolType.DAAST ? "AdRequest" : null)) + "&" + "aw_0_1st.protocolversion=" + adRequestParameters.protocolVersion + "&" + "componentVersion=SDK_" + URLEncoder.encode(SdkConfig.getVersion(),"UTF-8");
				// Zone alias is only used when there is no zone id
				if (adRequestParameters.zoneId == null || adRequestParameters.zoneId.isEmpty()) {
					if (adRequestParameters.zoneAlias != null && !adRequestParameters.zoneAlias.isEmpty())
						urlStr += "&aw_0_1st.zonealias="+ URLEncoder.encode(adRequestParameters.zoneAlias, "UTF-8") +"&";
					else urlStr += "&";
				} else {
					urlStr += "&aw_0_1st.zoneid=" + URLEncoder.encode(adRequestParameters.zoneId, "UTF-8") + "&";
				}
	    	}
    		
			// Every appended parameter ends with "&" so the next one can follow; only the final
			// cache buster is appended without one.
			if (!adRequestParameters.tags.isEmpty())
				urlStr += "tagsArray=" + URLEncoder.encode(adRequestParameters.tags, "UTF-8") + "&";
			
			// A duration of 0 means unset; VAST 4.0 sends it as maxduration, other protocols as
			// duration.
			if (adRequestParameters.duration != 0){
				if(isVast40) urlStr += "aw_0_1st.maxduration=" + URLEncoder.encode(String.valueOf(adRequestParameters.duration), "UTF-8") + "&";
				else urlStr += "aw_0_1st.duration=" + URLEncoder.encode(String.valueOf(adRequestParameters.duration), "UTF-8") + "&";
			}
			
			if (adRequestParameters.protocolType == AdRequestParameters.OblenoProtocolType.DAAST && adRequestParameters.protocolAnswer != null)
				urlStr += "&aw_0_1st.protocolanswer=" + URLEncoder.encode(adRequestParameters.protocolAnswer, "UTF-8") + "&";

			final String key_sessionid = "OblenoSessionId";
			final String key_timesessionid = "OblenoTimeId";

			/*build a new session id first, it may be replaced by the stored one*/
			sessionId = ""+ System.currentTimeMillis() + new Random().nextInt(1000);
			SharedPreferences sessionIdPrefs = context.getSharedPreferences(key_sessionid, Context.MODE_PRIVATE);
			SharedPreferences sessionTimePrefs = context.getSharedPreferences(key_timesessionid, Context.MODE_PRIVATE);
			// Defaults to now when nothing is stored; diff is only logged and does not decide
			// whether the session is reused.
			long _sessionTime = sessionTimePrefs.getLong(key_timesessionid, System.currentTimeMillis());
				
			long diff = System.currentTimeMillis() - _sessionTime;
			Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "_sessionTime=" + _sessionTime);
			Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "diff=" + diff);

					// the first request of this process always stores a new session id
					if (!sessionInitialized) {
						Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "_sessionId generate new value");
						/*a new timer should start*/
						SharedPreferences.Editor sessionIdEditor = sessionIdPrefs.edit();
						sessionIdEditor.remove(key_sessionid);
						sessionIdEditor.putString(key_sessionid, sessionId);
						sessionIdEditor.apply();

						SharedPreferences.Editor sessionTimeEditor = sessionTimePrefs.edit();
						sessionTimeEditor.remove(key_timesessionid);
						sessionTimeEditor.putLong(key_timesessionid, System.currentTimeMillis());
						sessionTimeEditor.apply();
						sessionInitialized=true;
					} else {
						Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "_sessionId read last value");
						String storedSessionId = sessionIdPrefs.getString(key_sessionid, sessionId);
						long currentTimeMillis;
						SharedPreferences.Editor sessionTimeEditor;
						if(!storedSessionId.equals(sessionId)) {
							// reuse the stored session id
							sessionId = storedSessionId;
							Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "we use the last sessionId:"+sessionId);
							currentTimeMillis= System.currentTimeMillis();
							Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "we update the currentTimeMillis:"+currentTimeMillis);

							sessionTimeEditor = sessionTimePrefs.edit();
							sessionTimeEditor.remove(key_timesessionid);

						}else {
							Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "_sessionId write new value");
							SharedPreferences.Editor sessionIdEditor = sessionIdPrefs.edit();
							sessionIdEditor.remove(key_sessionid);
							sessionIdEditor.putString(key_sessionid, sessionId);
							sessionIdEditor.apply();
							/*updating timer*/

							sessionTimeEditor = sessionTimePrefs.edit();
							sessionTimeEditor.remove(key_timesessionid);
							currentTimeMillis= System.currentTimeMillis();
						}
						
						sessionTimeEditor.putLong(key_timesessionid, currentTimeMillis);
						sessionTimeEditor.apply();

					}

				// The session id is digits only, so it is appended without URL encoding.
				urlStr += "aw_0_1st.sessionid="+ sessionId+"&";
			
			// Companion zone ids win over companion zone aliases; only one of the two is sent, and
			// VAST 4.0 uses the plural parameter name.
			if (!adRequestParameters.companionZones.isEmpty())
				urlStr += (isVast40 ? "aw_0_1st.companionzones=" : "aw_0_1st.companionzone=") + URLEncoder.encode(adRequestParameters.companionZones, "UTF-8") + "&";
			else if (!adRequestParameters.companionZonesAlias.isEmpty())
				urlStr += "aw_0_1st.companionzonesalias=" + URLEncoder.encode(adRequestParameters.companionZonesAlias, "UTF-8") + "&";
			
			urlStr += "aw_0_1st.referrer="+ URLEncoder.encode(adRequestParameters.referrer, "UTF-8") +"&";
			
			// customParameters is appended verbatim, so the caller must supply an already encoded
			// "key=value" query fragment.
			if (adRequestParameters.customParameters != null && !adRequestParameters.customParameters.isEmpty())
				urlStr += adRequestParameters.customParameters + "&";
			// maxAds and volume are only sent when positive; zero or negative leaves them out.
			if (adRequestParameters.maxAds > 0)
				urlStr += "aw_0_1st.maxads=" + adRequestParameters.maxAds + "&";
			
			if (!adRequestParameters.profileId.isEmpty())
				urlStr += "aw_0_enc.profileId=" + URLEncoder.encode(adRequestParameters.profileId, "UTF-8") + "&";
			
			if (adRequestParameters.volume > 0)
				urlStr += "aw_0_enc.volume=" + adRequestParameters.volume + "&";			
			
			if (!adRequestParameters.companionType.isEmpty())
				urlStr += "aw_0_1st.companionType=" + URLEncoder.encode(adRequestParameters.companionType, "UTF-8") + "&";
			
			if (!adRequestParameters.blockedCategories.isEmpty())
				urlStr += "aw_0_1st.bcat=" + URLEncoder.encode(adRequestParameters.blockedCategories, "UTF-8") + "&";
			
			if (!adRequestParameters.includedCategories.isEmpty())
				urlStr += "aw_0_1st.icat=" + URLEncoder.encode(adRequestParameters.includedCategories, "UTF-8") + "&";
			
			if (!adRequestParameters.userAgent.isEmpty())
				urlStr += "aw_0_1st.useragent=" + URLEncoder.encode(adRequestParameters.userAgent, "UTF-8") + "&";
			
			if (!adRequestParameters.pageUrl.isEmpty())
				urlStr += "aw_0_1st.pageurl=" + URLEncoder.encode(adRequestParameters.pageUrl, "UTF-8") + "&";
			
			if (!adRequestParameters.ip.isEmpty())
				urlStr += "aw_0_1st.ip=" + URLEncoder.encode(adRequestParameters.ip, "UTF-8") + "&";
			
			if (!adRequestParameters.region.isEmpty())
				urlStr += "aw_0_1st.region=" + URLEncoder.encode(adRequestParameters.region, "UTF-8") + "&";
			
			if (!adRequestParameters.city.isEmpty())
				urlStr += "aw_0_1st.city=" + URLEncoder.encode(adRequestParameters.city, "UTF-8") + "&";
			
			if (!adRequestParameters.postalCode.isEmpty())
				urlStr += "aw_0_1st.postalcode=" + URLEncoder.encode(adRequestParameters.postalCode, "UTF-8") + "&";
			
			if (!adRequestParameters.dma.isEmpty())
				urlStr += "aw_0_1st.dma=" + URLEncoder.encode(adRequestParameters.dma, "UTF-8") + "&";
			
			if (!adRequestParameters.areaCode.isEmpty())
				urlStr += "aw_0_1st.areaCode=" + URLEncoder.encode(adRequestParameters.areaCode, "UTF-8") + "&";
			
			if (!adRequestParameters.continent.isEmpty())
				urlStr += "aw_0_1st.continent=" + URLEncoder.encode(adRequestParameters.continent, "UTF-8") + "&";
			
			if (!adRequestParameters.subregion.isEmpty())
				urlStr += "aw_0_1st.subregion=" + URLEncoder.encode(adRequestParameters.subregion, "UTF-8") + "&";
			
			if (!adRequestParameters.country.isEmpty())
				urlStr += "aw_0_1st.country=" + URLEncoder.encode(adRequestParameters.country, "UTF-8") + "&";
			
			if (!adRequestParameters.age.isEmpty())
				urlStr += "aw_0_1st.age=" + URLEncoder.encode(adRequestParameters.age, "UTF-8") + "&";
			
			if (!adRequestParameters.gender.isEmpty())
				urlStr += "aw_0_1st.gender=" + URLEncoder.encode(adRequestParameters.gender, "UTF-8") + "&";
	
			// URL: add random string to make it unique
	        urlStr +=  "aw_0_1st.cb="+ SdkUtils.cacheBuster();
			urlStr = SdkConfig.prepareUrl(urlStr);
			
			Logger.log(LoggingBehavior.INFORMATIONAL, TAG, SdkConfig.getVersion() + " ad Request requestUrl=" + urlStr);
	    	type = AdData.AdSource.CLIENT_SIDE;
		}

		return fetchAds(urlStr, type, adRequestParameters.selectionPolicy);
	}

	 /**
	  * Held under the shared lock, the method clears the result, installs a new helper and
	  * callback, loads the URL, and copies the helper's size and timing. It returns adResponses as
	  * the callback left it by the time load returns.
	  */
	 private ArrayList<AdResponse> fetchAds(String url, final AdData.AdSource type, int selectionPolicy) {
		// avoid incoherent state caused by parallel calling
		synchronized (TAG) {
			Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "request ad url=" + url);	
			adResponses = null;
	        setupAdRequest(selectionPolicy); // a new request object is set up for every request
	
	        requestUrl = url;
	        Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "start-ad-req", Logger.Category.FETCHING_ADS, "Started ad request", new HashMap<String, Object>()
	        {{
	        	put(keyRequestUrl, requestUrl); put("type", type.toString());
	        }});
	        
	        adRequestHelper.load(url, type);
	        
	        // Copied after load so the finish log in onPostExecute reports this request's size and
	        // duration.
	        dataLength = adRequestHelper.dataLength;
	        duration = adRequestHelper.duration;

	        return adResponses;
		}
    }
    
    /**
     * Save all variables to be passed to AdInfoRequest and create the object
     * @param selectionPolicy Configuration on how to pick the next ad
     */
    private void setupAdRequest(final int selectionPolicy) {

	    AdResponseCallback callback = new AdResponseCallback() {
	        @Override
	        public final void onResponseCompleted() {
				// Cleared first so an empty or missing parse leaves null rather than the previous
				// request's ads, which the async task then reports as an error.
				AdRequestLoader.this.adResponses = null;
	            if (adRequestHelper.response == null)
	                return;
	            if(adRequestHelper.response.getAds(adResponseHandler)!=null) {


					int length = adRequestHelper.response.getAds(adResponseHandler).size();

					// The list is only created when at least one ad was parsed, so a non-null
					// adResponses is never empty; onPostExecute relies on this when taking element
					// 0.
					if (length > 0) {
						adResponses = new ArrayList<AdResponse>();
						for (int i = 0; i < length; i++) {
							// build the response ad from the parsed VAST data
							AdResponseData responseData = new AdResponseData();
							Logger.log(LoggingBehavior.ERRORS, TAG, "adResponseCompleted() length: " + length);

							// Only the first media file URL and the first click-through URL (after
							// SdkUtils.cleanUrl) become the primary values; the full media list is
							// kept too.
							responseData.mediaFileUrls = adRequestHelper.response.getAds(adResponseHandler).get(i).creative.mediaFileUrls;
							if (responseData.mediaFileUrls != null && responseData.mediaFileUrls.size() > 0)
								responseData.mediaFileUrl = responseData.mediaFileUrls.get(0);
							responseData.duration = adRequestHelper.response.getAds(adResponseHandler).get(i).creative.duration;
							responseData.clickThroughUrl = "";
							if(adRequestHelper.response.getAds(adResponseHandler).get(i).creative.clickThroughUrls.size()>0)
								responseData.clickThroughUrl = SdkUtils.cleanUrl(adRequestHelper.response.getAds(adResponseHandler).get(i).creative.clickThroughUrls.get(0));
							responseData.adId = adRequestHelper.response.getAds(adResponseHandler).get(i).adId;
							responseData.sequence = adRequestHelper.response.getAds(adResponseHandler).get(i).sequence;
							responseData.extensions = adRequestHelper.response.getAds(adResponseHandler).get(i).extensions;
							// build the impression tracking info

							ImpressionTrackingInfo impressionInfo = new ImpressionTrackingInfo();
							impressionInfo.clickThroughUrl = responseData.clickThroughUrl;
							impressionInfo.trackingEvents = adRequestHelper.response.getAds(adResponseHandler).get(i).creative.trackingEvents;
							impressionInfo.clickTrackingUrls = adRequestHelper.response.getAds(adResponseHandler).get(i).creative.clickTrackingUrls;
							impressionInfo.mediaFiles = new ArrayList<>();
							impressionInfo.errorUrl = adRequestHelper.response.getAds(adResponseHandler).get(i).errorUrl;
							impressionInfo.impressionUrl = adRequestHelper.response.getAds(adResponseHandler).get(i).impressionUrl;
							impressionInfo.creativeId = adRequestHelper.response.getAds(adResponseHandler).get(i).creative.creativeId;
							// Companions are copied only when present; the first companion's
							// resource URL is the one tracked.
							if(adRequestHelper.response.getAds(adResponseHandler).get(i).companions.size()>0) {
								responseData.companions = adRequestHelper.response.getAds(adResponseHandler).get(i).companions;
								impressionInfo.companionResourceUrl = adRequestHelper.response.getAds(adResponseHandler).get(i).companions.get(0).getResourceUrl();
							}

							responseData.title = adRequestHelper.response.getAds(adResponseHandler).get(i).title;
							responseData.advertiser = adRequestHelper.response.getAds(adResponseHandler).get(i).advertiser;
							responseData.description = adRequestHelper.response.getAds(adResponseHandler).get(i).description;

	                        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "The impression tracking url =" + impressionInfo.impressionUrl);
							responseData.impressionTracker = new ImpressionTracker(impressionInfo);
							adResponses.add(responseData);
						}
					}
				}

	        };

	        @Override
	        public final void onResponseFailed(String reason) {
				// Any failure simply leaves the result null; the reason string is not passed on.
				AdRequestLoader.this.adResponses = null;
	            // currently there is no difference between handling different errors occurred during ad request.
	        }
	    };

		adResponseHandler = new AdInfoResponseHandler();
		// requestCount and selectionPolicy are static on AdInfoRequest, so they are reset and set
		// here for all helpers before this one loads.
		AdInfoRequest.requestCount = 0;
		adRequestHelper = new AdInfoRequest();
		AdInfoRequest.selectionPolicy = selectionPolicy;
		adRequestHelper.callback = callback;
    }

	/**
	 * Executes the ad request in a new thread, which is always started from the main thread.
	 * 
	 * @param adRequestParameters the parameters of the request
	 * @param requestListener notified with all received ads or the error
	 * @param callback notified with the first received ad or the error
	 */
	private void requestAdAsync(final AdRequestParameters adRequestParameters, final AdRequestListener
			requestListener, final AdRequestCallback callback) {
	   
        // The task catches anything thrown by requestAd and turns it into an SdkError carrying the
        // exception's class name and message.
        final AdRequestTask task = new AdRequestTask() {
	        private ArrayList<AdResponse> responses;
	        private SdkError error = null;

	        @Override
	        public final void doInBackground() {
	            try {
					responses = requestAd(adRequestParameters);
	            } catch (Throwable t) {
	                Logger.log(LoggingBehavior.ERRORS, TAG, "Exception type: " + t.getClass().getSimpleName() + " with message: " + t.getMessage());
	                error = new SdkError(t.getClass().getSimpleName() + " e=" + t.getMessage());
	            }
	            
	        }

			@Override
			public final void onPostExecute() {
				// Success needs no error and a non-null list; the callback gets only the first ad,
				// the listener gets all of them, and a finish log with size and timing follows.
				if (error == null && responses != null) {
					if (callback != null)
						callback.onAdReceived(responses.get(0));// only the first ad is passed to the callback
					if (requestListener != null)
						requestListener.onAdsReceived(responses);
					Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "finished-ad-req", Logger.Category.FETCHING_ADS, "Finished ad request", new HashMap<String, Object>() {
						{
							put(keyDuration, duration);
							put(keyAdsReceived, responses.size());
							put(keyDataLength, dataLength);
							put(keyRequestUrl, requestUrl);
						}
					});
				} else {
					// Reached when requestAd returned null (rejected parameters or host, or
					// nothing parsed) without throwing, so a generic error is created for both
					// receivers.
					if (error == null) {
						// Should happen when no host is reachable
						error = new SdkError("no response from the ad request: the request timed out or host unreachable, etc");
					}

					if (callback != null)
						callback.onError(error);
					if (requestListener != null)
						requestListener.onError(error);
					Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "finished-ad-req-error", Logger.Category.FETCHING_ADS, "Finished ad request: no ad could be selected", new HashMap<String, Object>() {
						{
							put(keyDuration, duration);
							put(keyError, "no ad could be selected");
							put(keyRequestUrl, requestUrl);
						}
					});
				}
        	}
        };

		
        // The worker thread is always started from the main thread; calls from other threads are
        // posted to the main looper first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runOnThread(task, "RequestWizz");
        } else {
        	new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    runOnThread(task, "RequestWizz");
                }
            });
        }
	}

	/**
	 * Runs the task in a new daemon thread.
	 */
	 private void runOnThread(final AdRequestTask task, String threadName) {
	        // Each request gets its own thread; the field keeps only the latest one. Daemon status
	        // keeps it from holding the process open.
	        requestThread = new Thread(new TaskRunner(task));
	        requestThread.setDaemon(true);
	        requestThread.setName(threadName);
	        requestThread.start();
	 }

	public static ArrayList<Object> cache = new ArrayList<Object>();
	private AdInfoRequest adRequestHelper;
	private AdInfoResponseHandler adResponseHandler;
    public String podcastVastPath;
    public float volume = 1.0f;
	
	/**
	 * Parses the ads from the given stream synchronously.
	 */
	public final ArrayList<AdResponse> loadAdsFromStream(final InputStream inputStream, AdData.AdSource type) {
		// avoid incoherent state caused by parallel calling
		synchronized (TAG) {
			adResponses = null;
	        setupAdRequest(0);

	        adRequestHelper.load(inputStream, type);

	        return adResponses;
		}
	}

	@Override
	public synchronized void loadAds(AdRequestParameters adRequestParameters, AdRequestListener requestListener) {
        requestAdAsync(adRequestParameters, requestListener, null);
	}
}
