/*
 * Performs install tracking for an Obderen referrer on a background thread. The click ID arrives
 * as a string extra on the start intent. onStartCommand spawns an InstallPostBackThread, which
 * initialises UsageTrackingParameterBuilder, builds the HTTP parameters from the referrer and
 * sends them to the install tracking URL. The thread then stops the service whether the send
 * succeeds or fails.
 */
package com.obderen.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.InstallAdProvider;
import com.obderen.clientapi.InstallAdProviderImpl;

/**
 * Service that tracks Obderen Install
 */
public class ObderenReferrerService extends Service {

    public static final String EXTRA_OBDEREN_REFERRER = "com.obderen.sdk.EXTRA_OBDEREN_REFERRER";

    @Override
    public void onCreate() {
        ObderenLogger.d("obderen.ReferrerService", "ObderenReferrerService onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ObderenLogger.d("obderen.ReferrerService", "ObderenReferrerService onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // onStartCommand is not a background task, so any methods that
        // might take long to return need to be
        // moved to a background worker thread.
        if (intent != null) {
            String referrer = intent.getStringExtra(EXTRA_OBDEREN_REFERRER);
            // A new thread is started for each start command. stopSelf() without a start ID stops
            // the whole service as soon as any one of these threads finishes.
            InstallPostBackThread installPostBack = new InstallPostBackThread(referrer);
            installPostBack.start();
        } else {
            ObderenLogger.i("obderen.ReferrerService",
                    "Null intent passed to ObderenReferrerService.  Install tracking will not continue.");
            // With no intent there is no referrer to send, so the service stops at once.
            stopSelf();
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed, so an
        // interrupted post-back is not retried.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    /**
     * Sends the install post-back to Obderen on a separate thread, then stops
     * the service.
     */
    class InstallPostBackThread extends Thread {

        /**
         * The field initializer runs when the thread object is constructed, on the caller's
         * thread, before run starts.
         */
        final Context appContext = getApplicationContext();

        final String referrer;

        public InstallPostBackThread(String referrer) {
            this.referrer = referrer;
        }

        @Override
        public void run() {
            try {
                ObderenLogger.i("obderen.ReferrerService", "Sending install tracking data to Obderen");

                // Initialisation runs on every post-back, before the builder is created and the
                // parameters are built.
                UsageTrackingParameterBuilder.init(appContext);
                ObderenLogger.d("obderen.ReferrerService", "UsageTrackingParameterBuilder init() complete");

                UsageTrackingParameterBuilder parameterBuilder = new UsageTrackingParameterBuilder();
                ObderenHttpApiParameters installParams = parameterBuilder.buildObderenHttpApiParameters(
                        appContext, referrer);
                InstallAdProvider installAdProvider = new InstallAdProviderImpl();

                installAdProvider.sendObderenInstall(
                        Obderen.getObderen(ObderenReferrerService.this).getInstallTrackingUrl(),
                        installParams);
            } catch (Exception ex) {
                ObderenLogger.e("obderen.ReferrerService", "Error when sending Obderen install: " + ex.getMessage(), ex);
            } finally {
                // Running stopSelf in finally ends the service even when building or sending the
                // install throws.
                stopSelf();
            }
        }
    }
}
