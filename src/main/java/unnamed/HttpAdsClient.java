/*
 * A thin HTTP helper over HttpCommBase that makes a plain GET with a custom user agent and builds
 * request URLs.
 */
package unnamed;

import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.HttpCommBase;

/**
 * Encapsulates Http comm details.
 *
 * @see HttpCommBase
 */
public class HttpAdsClient extends HttpCommBase {

    public String fetchWithUserAgent(ObderenHttpApiParameters requestParams, String requestUrl, String userAgent) {
        return makeHttpGetRequest(requestUrl, requestParams, false, userAgent);
    }

    public String appendParams(ObderenHttpApiParameters params, String requestUrlBase) {
        // The query string is appended as it is; no separator is added here.
        return requestUrlBase + params.toQueryString();
    }
}
