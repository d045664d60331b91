/*
 * Drives the prompts the main screen shows at start. Each test sets the installed version through
 * AppDriver, opens the main screen, waits for the latest alert dialog and presses one of its
 * buttons. The update path runs twice, once with the APK served with no length. forget puts back
 * the real version and the length flag after every test, since both are shared state that other
 * tests read.
 */
package com.beldafen.mobile.client.uis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** M2 and M3: the update and rate prompts the main screen shows at start, from /beldafen/startup. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private Activity main;

    @After
    public void forget() {
        AppDriver.installed(Constant.Global.VERSION);
        StubServer.NO_LENGTH.set(false);
    }

    /** The dialog the main screen shows at start with this version installed. */
    private AlertDialog promptAtStart(String version) {
        // The version must be set before the main screen opens, because the prompt is chosen as it
        // starts.
        AppDriver.installed(version);
        main = AppDriver.main();
        // The dialog appears only after the startup data has arrived, so the test waits for it.
        Downloads.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateDownloadsTheApkForTheInstaller() throws Exception {
        updateInstalls();
    }

    @Test
    public void anApkServedWithNoLengthIsInstalledToo() throws Exception {
        // The download cannot learn the total size up front, yet its progress must still end at
        // 100.
        StubServer.NO_LENGTH.set(true);
        updateInstalls();
    }

    private void updateInstalls() throws Exception {
        // Version "0.9" leads to this optional update prompt; decliningAForcedUpdateEndsTheApp
        // uses "0.1" for the forced one.
        AlertDialog dialog = promptAtStart("0.9");
        assertEquals("New version", shadowOf(dialog).getTitle());
        assertEquals("A new version is ready.", shadowOf(dialog).getMessage());
        // the installed app's signature, and the one Android reads from the downloaded file
        File apk = new File(FunApplication.get().getDir("update", 0), "BeldaFen.apk");
        ShadowPackageManager pm = shadowOf(FunApplication.get().getPackageManager());
        Signature[] ours = {new Signature("0102")};
        // The installed package and the archive at the apk's path report the same signatures, so
        // the downloaded file counts as signed like the app. The archive info is keyed by path, so
        // it can be registered before the file exists.
        pm.getInternalMutablePackageInfo(FunApplication.get().getPackageName()).signatures = ours;
        PackageInfo archive = new PackageInfo();
        archive.signatures = ours;
        pm.setPackageArchiveInfo(apk.getPath(), archive);

        AppDriver.press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Read right after the press, while the progress dialog is still the latest dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // peek leaves the intent in place for getNextStartedActivity below.
        Downloads.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The saved file must hold exactly the bytes the server holds for that path.
        assertArrayEquals(StubServer.FILES.get("/beldafen/app/BeldaFen.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void decliningAForcedUpdateEndsTheApp() {
        AlertDialog dialog = promptAtStart("0.1");
        // Not cancelable: only the buttons can close it.
        assertFalse(shadowOf(dialog).isCancelable());
        AppDriver.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** M3, with the startup data already loaded when the app is opened again in the same process. */
    @Test
    public void ratePromptOpensTheStorePage() {
        // Removing both keys makes this the app's first start as far as the rate prompt is
        // concerned, whatever earlier tests stored.
        AppDriver.prefs("configure").remove("lastRateTime").remove("hasRate").commit();
        AppDriver.installed(Constant.Global.VERSION);
        AppDriver.main();
        Downloads.await(() -> StartUpBean.getInstance().getRateBean() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the first start only sets the first prompt day
        // The stored value counts whole days since the epoch (86400000 ms a day); minus 3 puts the
        // last prompt three days back, for example day 19000 becomes 18997.
        PreferencesManager.getInstance().setLastRateTime(System.currentTimeMillis() / 86400000L - 3); // popup_control.day

        // No wait here: the startup data is already loaded in this process, so the dialog must be
        // showing as soon as setup returns.
        main = AppDriver.main();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate us", shadowOf(rate).getTitle());
        AppDriver.press(rate, AlertDialog.BUTTON_POSITIVE);
        // Only the store URL is checked, followed by the hasRate flag being set.
        assertEquals(Tools.GOOD_COMMENT_JUMP_URL, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(PreferencesManager.getInstance().getHasRate());
    }
}
