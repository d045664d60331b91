/*
 * Requests ads from an ad server over HTTP GET in one of three formats. getAds and buildRequestUrl
 * both build the endpoint URL from the server URL and the accept type, and getAds then sends the
 * request through the HttpCommBase GET helpers.
 */
package unnamed;

import com.obderen.clientapi.AdsProvider;
import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.HttpCommBase;
import com.obderen.sdk.ObderenLogger;

/**
 * Ads provider (client) that encapsulates all HTTP communication logic with the ad-server
 */
public class HttpAdsProvider extends HttpCommBase implements AdsProvider {
    private final String htmlEndpoint = "v2/getAds.jsp";
    private final String jsonEndpoint = "v2/getAds";

    public HttpAdsProvider() {
        super();
    }

    public String getAds(ObderenHttpApiParameters parameters, AcceptType acceptType, String serverUrl, String userAgentHeader) {
        String result = null;

        // HTML is the only type that sends a user-agent header; XML and JSON differ only in which
        // makeHttpGetRequest overload they use.
        switch (acceptType) {
            case HTML:
                String htmlRequestUrl = buildEndpointUrl(serverUrl, acceptType);
                ObderenLogger.d("obderen.AdsProviderImpl", "getAds requestUrl: " + htmlRequestUrl);
                result = requestHtml(parameters, htmlRequestUrl, userAgentHeader);
                break;

            case XML:
                String xmlRequestUrl = buildEndpointUrl(serverUrl, acceptType);
                result = requestXml(parameters, xmlRequestUrl);
                break;

            case JSON:
                String jsonRequestUrl = buildEndpointUrl(serverUrl, acceptType);
                result = requestJson(parameters, jsonRequestUrl);
                break;

            default:
                // Reached only by an enum constant other than the three handled above.
                throw new UnsupportedOperationException("AcceptType not supported: " + acceptType);
        }

        return result;
    }

    private String buildEndpointUrl(String serverUrl, AcceptType acceptType) {
        // The URL is trimmed and given one trailing slash so the endpoint joins cleanly; a null
        // server URL fails here.
        String requestUrl = serverUrl.trim();

        if (!requestUrl.endsWith("/")) {
            requestUrl += "/";
        }

        // XML and JSON share the JSON endpoint. For example, " srv/ads " gives
        // "srv/ads/v2/getAds.jsp" with HTML and "srv/ads/v2/getAds" with XML.
        switch (acceptType) {
            case HTML:
                requestUrl += htmlEndpoint;
                break;

            case XML:
            case JSON:
                requestUrl += jsonEndpoint;
                break;

            default:
                throw new UnsupportedOperationException("AcceptType not supported: " + acceptType);
        }

        return requestUrl;
    }

    public String buildRequestUrl(ObderenHttpApiParameters parameters, String serverUrl, AcceptType acceptType) {
        // Returns the full URL without sending anything; the query string is appended directly
        // after the endpoint.
        return buildEndpointUrl(serverUrl, acceptType) + parameters.toQueryString();
    }

    private String requestHtml(ObderenHttpApiParameters parameters, String requestUrl, String userAgentHeader) {
        return makeHttpGetRequest(requestUrl, parameters, false, userAgentHeader);
    }

    private String requestXml(ObderenHttpApiParameters parameters, String requestUrl) {
        return makeHttpGetRequest(requestUrl, parameters);
    }

    private String requestJson(ObderenHttpApiParameters parameters, String requestUrl) {
        return makeHttpGetRequest(requestUrl, parameters, true);
    }
}
