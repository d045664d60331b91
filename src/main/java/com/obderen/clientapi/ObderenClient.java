package com.obderen.clientapi;

/**
 * Client of the ad server.
 */
public interface ObderenClient {
    /**
     * @return the banner markup, ready to render
     * @throws EmptyGetAdsException when the server has no ad for the request
     */
    String getBannerMarkup(GetAdsConfig getAdsConfig) throws EmptyGetAdsException;
}
