/*
 * Sends the toolbox's HTTP requests, each on a new DefaultHttpClient with 20 s connect and read
 * timeouts. The response is returned unread. The caller reads the entity and then passes the
 * response to consumEntity to release the connection.
 */
package com.daldato.common.toolbox.v2;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ToolboxRequestHelper {

    private static final int TIMEOUT = 20 * 1000;

    /**
     * POSTs content as a UTF-8 JSON body. headers may be null.
     */
    public static HttpResponse executePostRequest(URI uri, String content, Header[] headers)
            throws IOException {
        HttpPost post = new HttpPost(uri);
        if (headers != null) {
            post.setHeaders(headers);
        }
        // The body is encoded as UTF-8. setContentType then replaces the entity's default
        // text/plain type with application/json, without a charset parameter.
        StringEntity entity = new StringEntity(content, "UTF-8");
        entity.setContentType("application/json");
        post.setEntity(entity);
        return execute(post);
    }

    public static HttpResponse executeGetRequest(URI uri) throws IOException {
        return execute(new HttpGet(uri));
    }

    private static HttpResponse execute(HttpUriRequest request) throws IOException {
        // No client is shared between calls, so settings and pooled connections never carry over
        // from one request to the next.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return client.execute(request);
    }

    /**
     * Releases the response's connection; null responses are ignored.
     */
    public static void consumEntity(HttpResponse response) {
        HttpEntity entity = response == null ? null : response.getEntity();
        if (entity != null) {
            try {
                // Reading out the rest of the content is what frees the connection; a failure
                // there is dropped because the response is finished with anyway.
                entity.consumeContent();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
