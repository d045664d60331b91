/*
 * Sends an install GET to v2/installAd.jsp under the given base URL, ignoring the response.
 */
package com.obderen.clientapi;

public class InstallAdProviderImpl extends HttpCommBase implements InstallAdProvider {

    private final String installAdPath = "v2/installAd.jsp";

	public void sendObderenInstall(String requestUrl, ObderenHttpApiParameters params) {
		// Trims first, then adds a slash only if it is missing: "base" and "base/" both become
		// "base/v2/installAd.jsp".
		String url = requestUrl.trim();
		if (url.endsWith("/")) {
			url = url + installAdPath;
		} else {
			url = url + "/" + installAdPath;
		}
		makeHttpGetRequest(url, params);
	}
}
