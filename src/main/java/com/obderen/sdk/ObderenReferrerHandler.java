package com.obderen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import unnamed.NetworkUtils;

/**
 * Receives the Play Store install-referrer broadcast and, when it carries an Obderen click ID,
 * passes that ID to ObderenReferrerService.
 */
public class ObderenReferrerHandler extends BroadcastReceiver {

    /**
     * Used with matches(), so the whole value must be OBDEREN plus at least one digit; "OBDEREN" alone
     * or "xOBDEREN12" fail.
     */
    private static final Pattern obderenPattern = Pattern.compile("OBDEREN[0-9]+");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action stops here with no further work.
        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            ObderenLogger.d("obderen.ReferrerHandler",
                    "Not processing install further. This is not the INSTALL_REFERRER intent.");
            return;
        }

        try {
            Bundle b = intent.getExtras();
            if (b == null) {
                ObderenLogger.d("obderen.ReferrerHandler",
                        "Not processing install further.  Referrer is not available.");
                return;
            }

            // Null here covers both a missing "referrer" extra and a referrer with no value
            // matching the click ID pattern.
            final String referrer = extractReferrer(b.getString("referrer"));
            if (referrer == null) {
                ObderenLogger.d("obderen.ReferrerHandler",
                        "Not processing install further. We're not processing an Obderen referrer.");
                return;
            }
            ObderenLogger.d("obderen.ReferrerHandler", "I'm an Obderen referrer");

            // Check if there is an internet connection.
            if (NetworkUtils.isNetworkAvailable(context)) {
                ObderenLogger.d("obderen.ReferrerHandler", "Starting ObderenReferrerService");
                Intent i = new Intent(context, ObderenReferrerService.class);
                i.putExtra(ObderenReferrerService.EXTRA_OBDEREN_REFERRER, referrer);
                context.startService(i);
            } else {
                // Without a network the click ID is only logged; nothing here keeps or retries it.
                ObderenLogger.d("obderen.ReferrerHandler", "There is no active network connection.");

            }
        } catch (Exception e) {
            // All failures end in a log entry, so onReceive never throws.
            ObderenLogger.e("obderen.ReferrerHandler", e.getMessage());
        }
    }

    /**
     * Extract the referrer ID from the specified query string.  Possible formats
     * are:
     *      a URL with the query parameter obderen=OBDEREN453634503
     *      or
     *      obderen=OBDEREN453634503
     * @param referrer The referrer string passed from Play Services
     * @return The Obderen click ID, or null if none was found
     */
    private String extractReferrer(String referrer) {
        String retVal = null;
        if (referrer == null) {
            return retVal;
        }

        try {
            // Decoding first turns an encoded form such as "obderen%3DAPPIA123" into
            // "obderen=OBDEREN123", which the "=" test below can then split.
            referrer = URLDecoder.decode(referrer, "UTF-8");

            // referrer will contain something like
            //      a URL with the query parameter obderen=OBDEREN453634503
            // OR (if no Obderen CPI Campaign)
            //      <PublisherSpecificValue>
            // OR
            //      obderen=OBDEREN453634503
            // OR
            //      OBDEREN453634503
            if (referrer.contains("=") || !isObderenClickId(referrer)) {
                // The referrer is split on "&", and the first parameter value that matches the
                // pattern wins; later matches are ignored.
                final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
                Scanner myScannerObj = new Scanner(referrer).useDelimiter("&");
                URLEncodedUtils.parse(queryStringParams, myScannerObj, "UTF-8");
                for (NameValuePair nvp : queryStringParams) {
                    ObderenLogger.d("obderen.ReferrerHandler", String.format("Query Param Name = %s Value = %s", nvp.getName(), nvp.getValue()));
                    if (isObderenClickId(nvp.getValue())) {
                        retVal = nvp.getValue();
                        break;
                    }
                }
            } else {
                // Only a bare whole-string ID such as "OBDEREN453634503" takes this path.
                retVal = referrer;
            }

            if (retVal != null)
                ObderenLogger.i("obderen.ReferrerHandler", "Found referrer: " + retVal);

        } catch (Exception e) {
            // On failure the method returns whatever retVal held, normally null, which the caller
            // treats as no Obderen referrer.
            ObderenLogger.e("obderen.ReferrerHandler", e.getMessage());
        }
        return retVal;
    }

    /**
     * Whether the value has the form of an Obderen click ID.
     */
    private static boolean isObderenClickId(String clickId) {
        if (clickId == null) {
            return false;
        }

        Matcher m = obderenPattern.matcher(clickId);
        return m.matches();
    }
}
