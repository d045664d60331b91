/*
 * Sends blocking HTTP GET and POST requests with the Apache HttpClient and returns the response
 * body as a string. Each request builds its own DefaultHttpClient and shuts its connection manager
 * down in a finally block, so no connection state carries over between calls. Both request methods
 * read the body through getASCIIContentFromEntity and return it whatever the status code. Failures
 * are logged rather than thrown, giving null from GET and an empty string from POST.
 */
package com.obderen.clientapi;

import com.obderen.sdk.ObderenLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpCommBase {

    public String makeHttpGetRequest(String apiUrl, ObderenHttpApiParameters params) {
        return makeHttpGetRequest(apiUrl, params, false);
    }

    public String makeHttpGetRequest(String apiUrl, ObderenHttpApiParameters params, boolean isJSONRequest) {
        return makeHttpGetRequest(apiUrl, params, isJSONRequest, null);
    }
    /**
     * Appends params.toQueryString(), which starts with '?', directly to apiUrl; e.g. base "ads"
     * with siteId=5 becomes "ads?siteId=5", and an apiUrl that already has a query would get a
     * second '?'. params is dereferenced before the try, so a null params throws instead of being
     * logged.
     */
    public String makeHttpGetRequest(String apiUrl, ObderenHttpApiParameters params, boolean isJSONRequest, String userAgentHeader) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();
        String query = apiUrl + params.toQueryString();
        ObderenLogger.d("obderen.clientapi", "HTTP Get Query: "+ query);
        HttpGet httpGet = new HttpGet(query);
        if (userAgentHeader != null) {
            httpGet.addHeader("User-Agent", userAgentHeader);
        }
        // Only JSON requests add an Accept header; otherwise no Accept header is sent.
        if (isJSONRequest) {
            httpGet.addHeader("Accept", "application/json;charset=UTF-8;");
        }

        // Stays null if execute or reading the body throws, which is what callers see on failure.
        String text = null;
        try {
            HttpResponse response = httpClient.execute(httpGet, localContext);

            ObderenLogger.d("obderen.clientapi", "Response Code: "+response.getStatusLine().getStatusCode());

            HttpEntity entity = response.getEntity();

            text = getASCIIContentFromEntity(entity);

            ObderenLogger.d("obderen.clientapi", "Response Text: "+text);
        } catch (Exception e) {
            ObderenLogger.d("obderen.clientapi", e.getLocalizedMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return text;
    }

	public String makeHttpPostRequest(String apiUrl, ObderenHttpApiParameters params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		// Starts empty so that a failed POST returns "" rather than null.
		String responseBody = "";
		HttpPost post = new HttpPost(apiUrl);
		try {
			ObderenLogger.d("obderen.clientapi", "Post Params for ("+apiUrl+"): " + params.toQueryString());
			// The parameters go in a UTF-8 form-encoded body, not in the URL.
			post.setEntity(params.getEncodedEntity());
			HttpResponse response = httpClient.execute(post, localContext);
			responseBody = getASCIIContentFromEntity(response.getEntity());
			ObderenLogger.d("obderen.clientapi", "Response body: " + responseBody);
            ObderenLogger.d("obderen.clientapi", "Response code: " + String.valueOf(response.getStatusLine()));
		} catch (Exception e) {
            ObderenLogger.e("obderen.clientapi", e.getLocalizedMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return responseBody;
	}

    /**
     * Reads the whole stream in 4096-byte chunks until read returns 0 or -1. The input stream is
     * closed even when reading fails. A null entity throws here, and both request methods catch
     * that.
     */
    public String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = entity.getContent();
            out = new ByteArrayOutputStream();
            int n = 1;
            while (n>0) {
                byte[] b = new byte[4096];
                n =  in.read(b);
                // The bytes are kept and decoded once, with the platform default charset, at the end.
                if (n>0) out.write(b, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return out.toString();
    }
}
