/*
 * Mutable holder for the settings of one banner ad request: site id, base URL, ad type, session
 * id, User-Agent header, number of campaigns wanted, ad-targeting parameters and usage-tracking
 * parameters. ObderenClientImpl.buildAdsParams turns the numeric fields into strings with
 * Integer.toString and adds them after the ad parameters, then appends the tracking parameters.
 * The URL and User-Agent header go to the ad fetch rather than into the query.
 */
package com.obderen.clientapi;

import com.obderen.sdk.AdParameters;

public class GetAdsConfig {
                                           
    /**
     * Starts at 1 and no constructor changes it, so it is sent as totalCampaignsRequested=1 unless
     * setTotalCampaignsRequested is called.
     */
    private int totalCampaignsRequested = 1;

    private int siteId;

    private String url;

    private int adTypeId;

    /**
     * Passed into the query unchanged as the sessionId parameter.
     */
    private String sessionId;

    private String userAgentHeader;
    
    private AdParameters adParameters;

    /**
     * Not set by either constructor; it stays null until setUsageTrackingParams, and a null value
     * is skipped when the request parameters are built.
     */
    private ObderenHttpApiParameters usageTrackingParams;

    /**
     * Leaves siteId and adTypeId at 0, so they are sent as "0" unless set.
     */
    public GetAdsConfig() {
		super();
	}

	public GetAdsConfig(int siteId, String url, int adTypeId, String sessionId, String userAgentHeader, AdParameters adParameters) {
        this.siteId = siteId;
        this.url = url;
        this.adTypeId = adTypeId;
        this.sessionId = sessionId;
        this.userAgentHeader = userAgentHeader;
        this.adParameters = adParameters;
    }

    /**
     * @return Site Id of the publisher
     */
    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    /**
     * Base URL for ad requests.
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Ad type requested
     * @return adTypeId
     */
    public int getAdTypeId() {
        return adTypeId;
    }

    public void setAdTypeId(int adTypeId) {
        this.adTypeId = adTypeId;
    }

    /**
     * sessionId used for tracking.
     * @return sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserAgentHeader() {
        return userAgentHeader;
    }

    public void setUserAgentHeader(String userAgentHeader) {
        this.userAgentHeader = userAgentHeader;
    }

    /**
     * Number of campaigns requested.
     * @return Def '1'
     */
    public int getTotalCampaignsRequested() {
        return totalCampaignsRequested;
    }

    public void setTotalCampaignsRequested(int totalCampaignsRequested) {
        this.totalCampaignsRequested = totalCampaignsRequested;
    }
    
    /**
     * Tracking params set to track user data and performance of ads.
     * @return optional usageTrackingParams
     */
    public ObderenHttpApiParameters getUsageTrackingParams() {
        return usageTrackingParams;
    }

    public void setUsageTrackingParams(ObderenHttpApiParameters usageTrackingParams) {
        this.usageTrackingParams = usageTrackingParams;
    }
    
    /**
     * Ad parameters for ad targeting
     * @return adParameters
     */
    public AdParameters getAdParameters() {
    	return adParameters;
    }
    
    public void setAdParameters(AdParameters adParameters) {
    	this.adParameters = adParameters;
    }
}
