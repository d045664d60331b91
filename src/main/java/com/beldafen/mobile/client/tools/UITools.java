/*
 * Stateless static helpers for activities and views. Screen metrics and dp conversion read the
 * display of the application returned by FunApplication.get(), so they need its onCreate to have
 * run. Dialogs are standard AlertDialogs whose buttons always dismiss before calling their
 * CustomDialog callback. Shortcuts are added and removed through launcher broadcasts, and game
 * shortcuts share one intent builder.
 */
package com.beldafen.mobile.client.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.FloatWindowActivity;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.beldafen.mobile.client.uis.widgets.PublicLoadLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Screen, view, dialog and launcher-shortcut helpers.
 */
public class UITools {

    /**
     * Broadcast actions handled by launchers that accept shortcut requests; a launcher that
     * ignores them simply creates or removes nothing.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Width, in dp, of the screen the zoomView sizes were designed for.
     */
    private static final float DESIGN_WIDTH = 320f;

    public static int getScreenWidth() {
        // Pixels for the current configuration, so width and height swap when the device rotates.
        return FunApplication.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return FunApplication.get().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getPPI() {
        return FunApplication.get().getResources().getDisplayMetrics().densityDpi;
    }

    public static int dipToPx(int dip) {
        // Rounds to the nearest pixel; e.g. at density 1.5, 10 dip gives 15, and 3 dip gives 4.5,
        // which rounds to 5.
        return Math.round(dip * FunApplication.get().getResources().getDisplayMetrics().density);
    }

    /**
     * Sizes the view to width x height design dp, scaled so that the design width fills the
     * screen width.
     */
    public static void zoomView(int width, int height, View view) {
        if (view == null) {
            return;
        }
        // For example, on a 720 px wide screen the scale is 720 / 320 = 2.25, so zoomView(100, 50,
        // v) sets 225 x 112 px, with the cast truncating 112.5.
        float scale = getScreenWidth() / DESIGN_WIDTH;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view not yet added to a parent may have no layout params; the new ones receive the
            // computed sizes below.
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        // Called even when the existing params object was changed in place, because setting it
        // requests a new layout.
        view.setLayoutParams(params);
    }

    public static View inflate(Context context, int layout, ViewGroup root) {
        // With a non-null root, the inflated view is attached to it, and the root, not the
        // inflated view, is returned.
        return LayoutInflater.from(context).inflate(layout, root);
    }

    public static View inflate(Context context, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layout, root, attachToRoot);
    }

    /**
     * A loading/error page holding the given layout as its content.
     */
    public static PublicLoadLayout createPage(Context context, int layout) {
        PublicLoadLayout page = new PublicLoadLayout(context);
        page.addContent(layout);
        return page;
    }

    public static void showToast(Context context, int resId) {
        // Toasts need a thread with a Looper, normally the main thread.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInput(Activity activity, View view) {
        // Focus is requested first, because the input method opens only for a focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's token is used, so the keyboard is still
            // hidden for this window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void screenPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void screenLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Two-button dialog. A null callback just closes the dialog.
     */
    public static void showCustomDialog(Activity activity, String title, String msg, String ok, String cancel,
                                        CustomDialog onOk, CustomDialog onCancel, boolean cancelable) {
        // Shown immediately; with cancelable false, neither the back key nor a touch outside
        // closes it, so a button must be pressed.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, dialogListener(onOk))
                .setNegativeButton(cancel, dialogListener(onCancel))
                .setCancelable(cancelable).show();
    }

    public static void showCustomDialog(Activity activity, int title, int msg, int ok, int cancel,
                                        CustomDialog onOk, CustomDialog onCancel, boolean cancelable) {
        // All four ids are resolved against the activity before delegating, so an unknown id
        // throws here before any dialog is built.
        showCustomDialog(activity, activity.getString(title), activity.getString(msg), activity.getString(ok),
                activity.getString(cancel), onOk, onCancel, cancelable);
    }

    /**
     * Three-button dialog: ok, middle and cancel. A null callback just closes the dialog.
     */
    public static void showCustomDialog(Activity activity, int title, int msg, int ok, int middle, int cancel,
                                        CustomDialog onOk, CustomDialog onMiddle, CustomDialog onCancel,
                                        boolean cancelable) {
        // Passes the ids straight to the builder's resource setters, which resolve them when the
        // dialog is built.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, dialogListener(onOk))
                .setNeutralButton(middle, dialogListener(onMiddle))
                .setNegativeButton(cancel, dialogListener(onCancel))
                .setCancelable(cancelable).show();
    }

    private static DialogInterface.OnClickListener dialogListener(final CustomDialog callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal comes before the callback, so a callback that opens another dialog
                // does not find this one still on screen.
                dialog.dismiss();
                if (callback != null) {
                    callback.OnClick();
                }
            }
        };
    }

    /**
     * Launcher shortcut to the games panel (FloatWindowActivity).
     */
    public static void createShortCutIcon(Context context) {
        Intent target = new Intent(context, FloatWindowActivity.class);
        // ACTION_MAIN lets the launcher start the target as an entry point.
        target.setAction(Intent.ACTION_MAIN);
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        // duplicate false asks the launcher not to add a second icon when one with the same name
        // and intent already exists.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        context.sendBroadcast(shortcut);
    }

    /**
     * Launcher shortcut that plays the game, when the auto-create setting is on. The game's icon is
     * loaded synchronously, so this runs off the main thread.
     */
    public static void createGameShortCutIcon(Context context, H5GameBean gameBean) {
        // Returns silently when the setting is off, so callers need not check the preference
        // themselves.
        if (gameBean == null || !PreferencesManager.getInstance().isAutoCreateShortcut()) {
            return;
        }
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameBean.getName());
        // An empty image address skips loading, and a null result from the loader also falls back
        // to the app icon below.
        Bitmap icon = TextUtils.isEmpty(gameBean.getImage()) ? null
                : ImageLoader.getInstance().loadImageSync(gameBean.getImage());
        if (icon != null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        }
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, gameIntent(context, gameBean));
        context.sendBroadcast(shortcut);
    }

    public static void deleteGameShortCutIcon(Context context, H5GameBean gameBean) {
        if (gameBean == null) {
            return;
        }
        // Unlike creation, this has no auto-create check, so removal is attempted even when the
        // setting is off.
        Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
        // The name and intent must equal those used at creation, since the launcher finds the
        // shortcut by them; a game renamed in between leaves its old icon in place.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameBean.getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, gameIntent(context, gameBean));
        context.sendBroadcast(shortcut);
    }

    /**
     * The intent a game shortcut starts, with the "gameBean.*" extras PlayActivity reads. Creation
     * and removal build it alike, so the launcher can match them.
     */
    private static Intent gameIntent(Context context, H5GameBean gameBean) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // Only individual strings and primitives are put, never the bean itself, which keeps the
        // intent storable by the launcher.
        intent.putExtra("gameBean.id", gameBean.getId());
        intent.putExtra("gameBean.name", gameBean.getName());
        intent.putExtra("gameBean.downloadUrl", gameBean.getDownloadUrl());
        intent.putExtra("gameBean.icon_pic", gameBean.getImage());
        intent.putExtra("gameBean.isHorizontal", gameBean.getOrientation());
        intent.putExtra("gameBean.playNum", gameBean.getPlayNum());
        intent.putExtra("gameBean.play_url", gameBean.getPlayUrl());
        intent.putExtra("gameBean.score", gameBean.getScore());
        intent.putExtra("gameBean.dataKey", gameBean.getDataKey());
        intent.putExtra("gameBean.size", gameBean.getFileSize());
        intent.putExtra("gameBean.tips", gameBean.getTips());
        intent.putExtra("gameBean.iscpgame", gameBean.getIsCpGame());
        return intent;
    }
}
