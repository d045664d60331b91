package com.obderen.sdk;

import android.net.Uri;

import com.obderen.clientapi.ObderenHttpApiParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two separate string maps: Obderen parameters, sent as individual name/value pairs, and user
 * parameters, sent together as one encoded value.
 */
public class AdParameters {
    
    public enum AdParametersType {
        OBDEREN,
        USER
    }
    
    protected HashMap<String, String> obderenParameters = new HashMap<String, String>();
    protected HashMap<String, String> userParameters = new HashMap<String, String>();
    
    public AdParameters() {
        ObderenLogger.v("obderen.AdParameters", "Created blank adParameters");
    }

    /**
     * Each JSON string is parsed on its own; a parse error is logged and leaves that map empty,
     * while the other map is still filled.
     */
    public AdParameters(String obderenParametersJSON, String userParametersJSON)  {
        ObderenLogger.v("obderen.AdParameters", "Created adParameters with " + obderenParametersJSON + " and " + userParametersJSON);
        try {
            JSONObject json = new JSONObject(obderenParametersJSON);
            HashMap<String, String> obderenParams = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString coerces non-string values to text, so {"n":5} stores "5".
                obderenParams.put(key, json.getString(key));
            }
            this.setObderenParameters(obderenParams);
        } catch (JSONException e) {
            ObderenLogger.v("obderen.AdParameters", "Error creating ObderenParams from JSON: " + e.getMessage());
        }
        
        try {
            JSONObject json = new JSONObject(userParametersJSON);
            HashMap<String, String> userParams = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                userParams.put(key, json.getString(key));
            }
            this.setUserParameters(userParams);
        } catch (JSONException e) {
            ObderenLogger.v("obderen.AdParameters", "Error creating UserParams from JSON: " + e.getMessage());
        }
    }
    
    public HashMap<String, String> getObderenParameters() {
        return obderenParameters;
    }

    /**
     * Values are URL-encoded so spaces survive, e.g. {"a":"b c"} gives "a=b%20c". Pair order
     * follows HashMap iteration and is not fixed.
     */
    public String getUserParametersString() {
        // the way to do this while preserving spaces is to URL encode it
        Uri.Builder builder = new Uri.Builder();
        
        // this iterates over a map to iterate over all key/value pairs
        for ( Map.Entry<String, String> entry : userParameters.entrySet() ) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        Uri uri = builder.build();
        
        return uri.getEncodedQuery();
        
    }

    public String getObderenParametersString() {
        return "";
    }
    
    
    public HashMap<String, String> getUserParameters() {
        return userParameters;
    }

    public void setObderenParameters(HashMap<String, String> parameters) {
        replaceParameters(AdParametersType.OBDEREN, parameters);
    }
    
    public void setUserParameters(HashMap<String, String> parameters) {
        replaceParameters(AdParametersType.USER, parameters);
    }

    /**
     * Replaces rather than merges: the map is cleared before the copy, so keys from an earlier set
     * do not linger. parameters must be non-null; it is copied first, so it may be this map itself.
     */
    private void replaceParameters(AdParametersType adParametersType, HashMap<String, String> parameters) {
        parameters = new HashMap<String, String>(parameters);
        switch (adParametersType) {
        case OBDEREN :
            obderenParameters.clear();
            obderenParameters.putAll(parameters);
            break;
        case USER :
            userParameters.clear();
            userParameters.putAll(parameters);
            break;
        }
    }

    /**
     * User parameters are added first, as a single "optionalParams" value. Obderen parameters
     * follow, one pair per entry. An empty map adds nothing.
     */
    public void copyTo(ObderenHttpApiParameters obderenParameters) {
        if (this.userParameters != null && this.userParameters.size() > 0) {
            obderenParameters.addNameValuePair("optionalParams", this.getUserParametersString());
        }
        if (this.obderenParameters != null && this.obderenParameters.size() > 0) {
            for ( Map.Entry<String, String> entry : this.obderenParameters.entrySet() ) {
                obderenParameters.addNameValuePair(entry.getKey(), entry.getValue());
            }
        }
    }
    
    public void clear() {
        this.obderenParameters.clear();
        this.userParameters.clear();
    }
}
