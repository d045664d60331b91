/*
 * Ordered list of name/value pairs that can be rendered as a UTF-8 URL query string for GET
 * requests or as a UTF-8 form-encoded body for POST requests. Insertion order is kept and
 * duplicate names are allowed.
 */
package com.obderen.clientapi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ObderenHttpApiParameters {

    final List<NameValuePair> nameValuePairs;

    public ObderenHttpApiParameters() {
        nameValuePairs = new ArrayList<NameValuePair>(1);
    }

    public void addNameValuePair(String name, String value) {
        nameValuePairs.add(new BasicNameValuePair(name, value));
    }

    /**
     * Always starts with '?', so an empty list gives "?"; toString returns the same text, which is
     * what the log messages show.
     */
    public String toQueryString() {
        return "?" + URLEncodedUtils.format(nameValuePairs, "utf-8");
    }

    void addParameters(ObderenHttpApiParameters obderenHttpApiParameters) {
        if (obderenHttpApiParameters != null) {
            for (NameValuePair nvp : obderenHttpApiParameters.nameValuePairs) {
                // BasicNameValuePair equality compares both name and value, so only exact
                // duplicates are skipped.
                if (!nameValuePairs.contains(nvp)) {
                    nameValuePairs.add(nvp);
                }
            }
        }
    }

    public HttpEntity getEncodedEntity() throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(nameValuePairs, "utf-8");
    }

    public String toString() {
        return toQueryString();
    }
}
