/*
 * Drives the app's main screen from Robolectric tests. main starts the stub server and builds
 * MainTabsActivity. tap and open click the action bar menu button and then one popup row, and
 * press clicks a dialog button. Each of these idles the main looper through Downloads.await before
 * returning, so work posted by the click or the setup has already run. installed and prefs reset
 * state the app reads, so they belong before main. logged reads back the JSON events the stub
 * server recorded.
 */
package com.beldafen.mobile.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The main screen and its action bar menu as the user uses them, the state they rest on and the events the log server
 * got; shared by the tests of the menu, settings, feedback, update, push, statistics and referrer jobs.
 */
public class AppDriver {

    /**
     * The version the app reports (as FunApplication gives it to HttpApi.initial), the server's update code following it;
     * the startup data this process holds from earlier tests is dropped.
     */
    public static void installed(String version) {
        // Both beans live in a singleton that outlasts each test, so clearing them leaves the next
        // startup response as the only source of update and rate data.
        StartUpBean.getInstance().setUpdateBean(null);
        StartUpBean.getInstance().setRateBean(null);
        // Only the version varies; every other argument is the fixed Constant.Global value.
        HttpApi.initial(Constant.Global.PCODE, version, Constant.Global.DEVICEID, Constant.Global.RESOLUTION,
                Constant.Global.IMEI, Constant.Global.LANGUAGE);
    }

    /** A preference file of PreferencesManager, which keeps the first application of the test JVM. */
    public static SharedPreferences.Editor prefs(String file) {
        // The context comes from the private field "context", read by reflection, rather than from
        // FunApplication.get(). That way the editor writes the same file the app reads, even after
        // a later test has a new application. Callers must commit the editor themselves.
        Context first = ReflectionHelpers.getField(PreferencesManager.getInstance(), "context");
        return first.getSharedPreferences(file, 0).edit();
    }

    /** The main screen, started as the splash starts it (MainTabsActivity.launch), against the stub server. */
    public static Activity main() {
        StubServer.start();
        Activity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        // The condition is already true, so await skips its loop and only idles the main looper
        // once. This runs what setup posted before the activity is handed back.
        Downloads.await(() -> true);
        return main;
    }

    /** Taps the menu button, then the row; returns the intent that row started (null for none). */
    public static Intent tap(Activity main, int row) {
        main.findViewById(R.id.actionbar_menu).performClick();
        // The row is looked up in the content view of the latest popup the application shadow
        // recorded, so the menu click above must have opened it.
        shadowOf(FunApplication.get()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        // getNextStartedActivity consumes the recorded intent, so each tap yields its own intent,
        // or null when the row started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Presses a dialog button; its click goes through the main looper. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Downloads.await(() -> true);
    }

    /** The events of this type (event_detail.detail_event_type, else event_type) the log server got, with the detail's key. */
    public static List<String> logged(String type, String key) {
        List<String> found = new ArrayList<>();
        try {
            // The log is copied before iterating, so entries appended by server threads meanwhile
            // do not disturb the loop.
            for (Map<String, String> hit : new ArrayList<>(StubServer.LOG)) {
                // Example: for
                // {"event_type":"e","event_detail":{"detail_event_type":"activate","source":"fbads"}},
                // type "activate" with key "source" adds "fbads". Without event_detail, both the
                // type and the key are read from the top level.
                JSONObject e = new JSONObject(hit.get("json")), d = e.optJSONObject("event_detail");
                if (type.equals(d == null ? e.getString("event_type") : d.getString("detail_event_type")))
                    found.add(d == null ? e.getString(key) : d.getString(key));
            }
        } catch (JSONException e) {
            // getString throws on a missing key, so an entry lacking the type or the key fails the
            // test instead of being skipped.
            throw new RuntimeException(e);
        }
        return found;
    }

    /** The screen the row opens, created from the row's intent. */
    public static <T extends Activity> T open(Activity main, int row, Class<T> screen) {
        // The intent from tap is passed straight in, so a row that started nothing builds the
        // screen with a null intent.
        T a = Robolectric.buildActivity(screen, tap(main, row)).setup().get();
        Downloads.await(() -> true);
        return a;
    }
}
