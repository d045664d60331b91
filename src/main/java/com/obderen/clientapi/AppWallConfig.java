/*
 * Mutable holder for the settings of one AppWall request: the publisher site id, base URL, an
 * optional User-Agent header, optional usage-tracking parameters and optional ad-targeting
 * parameters. ObderenClientImpl reads it to build the query parameters and to pick the URL and
 * header for the fetch.
 */
package com.obderen.clientapi;

import com.obderen.sdk.AdParameters;

public class AppWallConfig {

    private int siteId;

    private String url;

    private String userAgentHeader;

    private ObderenHttpApiParameters usageTrackingParams;

    private AdParameters adParameters;

    /**
     * Leaves siteId at 0 and every reference field null until the setters fill them.
     */
    public AppWallConfig() {
		super();
	}

	/**
	 * Leaves the User-Agent header, tracking parameters and ad parameters null; buildAppWallParams
	 * skips null ad and tracking parameters, so the request then carries only siteId and sdk.
	 */
	public AppWallConfig(int siteId, String url) {
        this(siteId, url, null, null, null);
    }

    public AppWallConfig(int siteId, String url, String userAgentHeader, ObderenHttpApiParameters usageTrackingParams, AdParameters adParameters) {
        this.siteId = siteId;
        this.url = url;
        this.userAgentHeader = userAgentHeader;
        this.usageTrackingParams = usageTrackingParams;
        this.adParameters = adParameters;
    }

    /**
     * Ad parameters for ad targeting
     * @return AdParameters
     */
    public AdParameters getAdParameters() {
        return adParameters;
    }

    public void setAdParameters(AdParameters adParameters) {
        this.adParameters = adParameters;
    }

    /**
     * Site Id of the publisher
     * @return siteId
     */
    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    /**
     * Base URL of AppWall.
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getUserAgentHeader() {
        return userAgentHeader;
    }

    public void setUserAgentHeader(String userAgentHeader) {
        this.userAgentHeader = userAgentHeader;
    }
}
