/*
 * Turns an AppWallConfig or GetAdsConfig into an ObderenHttpApiParameters list and hands it, with
 * the config's URL and User-Agent header, to HttpAdsClient for AppWall content or to
 * HttpAdsProvider for banners. The markup methods and the request-string methods share one private
 * builder per ad kind, so both produce the same parameters for a given config. Banner content
 * comes back as script text, which getBannerMarkup wraps in a minimal HTML page.
 */
package com.obderen.clientapi;

import com.obderen.sdk.AdParameters;

import unnamed.HttpAdsClient;
import unnamed.HttpAdsProvider;

/**
 * ObderenClientImpl is an implementation to get ad content through the ad server.
 */
public class ObderenClientImpl implements ObderenClient {

    /**
     * Gets AppWall html content which is ready to render.
     * @param appWallConfig AppWallConfig
     * @return html content
     */
    public String getAppWallMarkup(AppWallConfig appWallConfig) {
        ObderenHttpApiParameters params = buildAppWallParams(appWallConfig);
        HttpAdsClient impl = new HttpAdsClient();
        return impl.fetchWithUserAgent(params, appWallConfig.getUrl(), appWallConfig.getUserAgentHeader());
    }

    public String getAppWallRequestString(AppWallConfig appWallConfig) {
        ObderenHttpApiParameters params = buildAppWallParams(appWallConfig);
        HttpAdsClient impl = new HttpAdsClient();
        return impl.appendParams(params, appWallConfig.getUrl());
    }

    public String getBannerMarkup(GetAdsConfig getAdsConfig) throws EmptyGetAdsException {
        ObderenHttpApiParameters params = buildAdsParams(getAdsConfig);

        HttpAdsProvider impl = new HttpAdsProvider();
        String jsCode = impl.getAds(params, AdsProvider.AcceptType.HTML, getAdsConfig.getUrl(), getAdsConfig.getUserAgentHeader());
        // A null or whitespace-only reply counts as no ad and is reported as an exception, so
        // callers never receive a page with an empty script.
        if (jsCode == null || jsCode.trim().equals("")) {
            throw new EmptyGetAdsException("No banner for params: " + params);
        }
        // The fetched text is inserted unescaped inside a script element, under a style rule that
        // zeroes every element's margin and padding.
        String markup = String.format("<html><head><style>* {margin:0;padding:0;} </style></head><script type='text/javascript'>%s</script></html>",jsCode);
        return markup;
    }

    public String getBannerAdRequestString(GetAdsConfig getAdsConfig) {
        ObderenHttpApiParameters params = buildAdsParams(getAdsConfig);

        HttpAdsProvider impl = new HttpAdsProvider();
        return impl.buildRequestUrl(params, getAdsConfig.getUrl(), AdsProvider.AcceptType.HTML);
    }

    private ObderenHttpApiParameters buildAppWallParams(AppWallConfig appWallConfig) {
        ObderenHttpApiParameters params = new ObderenHttpApiParameters();
        // siteId and sdk=true go first, ahead of the ad parameters, unlike buildAdsParams, where
        // the ad parameters come first.
        params.addNameValuePair("siteId",Integer.toString(appWallConfig.getSiteId()));
        params.addNameValuePair("sdk","true");
        // add all ad parameters
        AdParameters adParameters = appWallConfig.getAdParameters();
        if (adParameters != null) {
        	adParameters.copyTo(params);
        }

        // Tracking parameters are merged last. addParameters skips any pair equal in name and
        // value to one already present, but a same-named pair with a different value is added as a
        // second entry.
        ObderenHttpApiParameters usageTrackingParams = appWallConfig.getUsageTrackingParams();
        if (usageTrackingParams != null) {
            params.addParameters(usageTrackingParams);
        }
        return params;
    }

    private ObderenHttpApiParameters buildAdsParams(GetAdsConfig getAdsConfig) {
        ObderenHttpApiParameters params = new ObderenHttpApiParameters();

        // add all ad parameters
        AdParameters adParameters = getAdsConfig.getAdParameters();
        if (null != adParameters) {
        	adParameters.copyTo(params);
        }

        // ad specific parameters are added after the ad parameters
        params.addNameValuePair("siteId",Integer.toString(getAdsConfig.getSiteId()));
        // Integer values are sent as decimal text; sessionId is added as given, including null.
        params.addNameValuePair("adTypeId",Integer.toString(getAdsConfig.getAdTypeId()));
        params.addNameValuePair("sessionId",getAdsConfig.getSessionId());
        params.addNameValuePair("totalCampaignsRequested",Integer.toString(getAdsConfig.getTotalCampaignsRequested()));

        ObderenHttpApiParameters usageTrackingParams = getAdsConfig.getUsageTrackingParams();
        if (usageTrackingParams != null) {
            params.addParameters(usageTrackingParams);
        }
        return params;
    }

}
