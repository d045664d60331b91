/*
 * Runs the app under Robolectric like a first launch. It starts the stub server, opens the welcome
 * screen and advances the clock until the next activity starts. It then clicks through the guide
 * if one is shown, waits for the home list and its images, prints the visible texts and saves a
 * screenshot. Time passes only through run, which sleeps briefly for pool threads and advances the
 * main looper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.uis.activitys.GuideActivity;
import com.beldafen.mobile.client.uis.activitys.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (README): the app from its launcher against the stub server, as a new user sees it.
 * It plays the Android host only; the app finds its own way. Not a test (the name does not end in Test):
 * run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the first activity, so the app's first requests find it.
        StubServer.start();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        say("Welcome: " + texts(screen.getWindow().getDecorView(), new StringBuilder()));
        Intent next = null;
        // Up to 100 steps of 100 ms, ten seconds of looper time, polled until the welcome screen
        // starts its successor.
        for (int i = 0; i < 100 && next == null; i++) { // the splash's 3 s on the clock
            run(100);
            next = shadowOf(screen).getNextStartedActivity();
        }
        screen = open(next);
        if (screen instanceof GuideActivity) { // first run of this version
            say("Guide: " + texts(screen.getWindow().getDecorView(), new StringBuilder()));
            ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
            // Jumps to the last page, then lets the page change settle.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            run(500);
            View go = pager.findViewById(R.id.go);
            // Several pages stay attached, each with its own go view; findViewById returns the
            // first match, so the visible one is searched for.
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).findViewById(R.id.go).getVisibility() == View.VISIBLE) go = pager.getChildAt(i).findViewById(R.id.go);
            go.performClick();
            screen = open(shadowOf(screen).getNextStartedActivity());
        }
        say("Now on " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        AdapterView<?> list = null;
        // Polls up to 300 × 50 ms until a list exists and its adapter holds more items than the
        // list has child views.
        for (int i = 0; i < 300 && (list == null || list.getAdapter().getCount() <= list.getChildCount()); i++) { // the Home data
            run(50);
            list = find(decor);
        }
        // Waits at most 100 × 50 ms until every visible image view has a drawable.
        for (int i = 0; i < 100 && !imagesIn(decor); i++) run(50); // the icons and banners from the stub's CDN
        run(1000); // their fade-in
        say("Screen:\n" + texts(decor, new StringBuilder()));
        // The bitmap matches the laid-out decor, so the PNG shows the whole window at the
        // configured size and density.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("Wrote " + png.getAbsolutePath());
    }

    /** The activity the intent names, started as Android would. */
    private static Activity open(Intent intent) throws Exception {
        // The class is taken from the intent's component name, and the intent is passed on so the
        // activity sees its extras.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        run(50);
        return a;
    }

    /** Lets pool threads work and the main looper's clock run ms. */
    private static void run(int ms) throws InterruptedException {
        // Real sleep is capped at 50 ms per call while the looper clock advances by the full
        // amount; for example, run(1000) sleeps 50 ms and moves the clock one second.
        Thread.sleep(Math.min(ms, 50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AdapterView<?> find(View v) {
        // Searches depth-first, so the first AdapterView met in child order wins.
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> a = find(((ViewGroup) v).getChildAt(i));
                if (a != null) return a;
            }
        return null;
    }

    private static boolean imagesIn(View v) {
        // Hidden views count as done, and only ImageViews with id image are checked, so other
        // images never hold up the wait.
        if (v.getVisibility() != View.VISIBLE) return true;
        if (v instanceof ImageView && v.getId() == R.id.image) return ((ImageView) v).getDrawable() != null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (!imagesIn(((ViewGroup) v).getChildAt(i))) return false;
        return true;
    }

    /** The visible texts, one line per list row. */
    private static StringBuilder texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return sb;
        // Each non-empty text is followed by a bar separator.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
                // A newline after each child of an AdapterView puts every row on its own line.
                if (v instanceof AdapterView) sb.append("\n");
            }
        return sb;
    }

    private static void say(String s) {
        System.out.println(s);
    }
}
