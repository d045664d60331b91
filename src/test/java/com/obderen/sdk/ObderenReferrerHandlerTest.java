/*
 * Sends the store's INSTALL_REFERRER broadcast with a URL-encoded referrer that carries an obderen
 * click id. It checks that the broadcast starts ObderenReferrerService, then runs that service by
 * hand and polls ObderenServer until the install postback arrives with the decoded click id and
 * this app's package name.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ObderenServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ObderenReferrerHandlerTest {

    @Test
    public void installReferrerWithAnObderenClickIdReachesInstallTracking() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads%26obderen%3DOBDEREN12345"));
        // Idling the main looper delivers the broadcast, so the service start can be read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ObderenReferrerService.class.getName(), start.getComponent().getClassName());

        // Robolectric does not run a started service on its own, so the captured intent is used to
        // build it and run one command.
        Robolectric.buildService(ObderenReferrerService.class, start).create().startCommand(0, 1);
        // Polls up to 200 times, 50 ms apart (about 10 s), because the postback is sent
        // asynchronously.
        for (int i = 0; i < 200; i++) {
            // HITS is iterated under its own lock while the server may still be adding to it.
            synchronized (ObderenServer.HITS) {
                for (Map<String, String> hit : ObderenServer.HITS)
                    if ("/v2/installAd.jsp".equals(hit.get("path")) && "OBDEREN12345".equals(hit.get("clickId"))) {
                        assertEquals(app.getPackageName(), hit.get("packageName"));
                        // The first matching hit ends the test; leaving the loop without one fails
                        // it.
                        return;
                    }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no install postback");
    }
}
