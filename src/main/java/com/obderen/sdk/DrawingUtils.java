/*
 * Static drawing helpers for the ad activities. They query the screen size, choose how an image
 * should be scaled to the screen, load the close-button bitmap from the classpath for the current
 * screen density and build a stroked border drawable. accentColor is a public mutable field, read
 * by the fullscreen app wall for its cache-indicator border.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class DrawingUtils {

    public static int accentColor = Color.parseColor("#FFBB33");

    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context) {
        int w, h;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize needs API 13; older devices fall back to the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            w = size.x;
            h = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            w = d.getWidth();
            h = d.getHeight();
        }

        ObderenLogger.v("obderen.DrawingUtils", String.format(
                "Screen size: width=%d height=%d", w, h));
        return new Point(w, h);
    }

    public enum ScaleType {
        WIDTH, HEIGHT, NONE
    }

    /**
     *
     * @param iw
     *            Image width
     * @param ih
     *            Image height
     * @param sw
     *            Screen width
     * @param sh
     *            Screen height
     * @return Appropriate scale type
     */
    public static ScaleType computeScaleType(int iw, int ih, int sw, int sh) {
        ScaleType type;
        // NONE is chosen only when the screen is strictly larger in both dimensions; an equal
        // width or height already requires scaling.
        if (sw > iw && sh > ih) {
            type = ScaleType.NONE;
        } else {
            float screen_ratio = 0, image_ratio = 0;
            if (sh > 0)
                screen_ratio = (float) sw / sh;
            if (ih > 0)
                image_ratio = (float) iw / ih;

            // The larger aspect ratio decides which side to fit. Example: a 640 x 480 image on a
            // 480 x 800 screen gives an image ratio of 1.33 against a screen ratio of 0.6, so
            // WIDTH; equal ratios give HEIGHT. A zero height leaves its ratio at 0 instead of
            // dividing by zero.
            type = image_ratio > screen_ratio ? ScaleType.WIDTH
                    : ScaleType.HEIGHT;
        }
        return type;
    }

    private static URL findDrawableResource(Activity activity,
                                            String drawableResource) {
        // If the screen density is high, use a high res button
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String densityPath;

        // Only hdpi, xhdpi and xxhdpi have their own folders; every other density, lower or
        // higher, uses /drawable/. Example: 320 dpi maps to
        // /com/obderen/res/drawable-xhdpi/close_active.png.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                densityPath = "/drawable-hdpi/";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityPath = "/drawable-xhdpi/";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityPath = "/drawable-xxhdpi/";
                break;
            default:
                densityPath = "/drawable/";
                break;
        }

        String resourcePath = "/com/obderen/res" + densityPath
                + drawableResource;
        // The image is looked up on the classpath, not through Android resources, so it must be
        // packaged under /com/obderen/res.
        URL result = DisplayBannerActivity.class.getResource(resourcePath);
        // A missing image is logged and returned as null rather than thrown.
        if (result == null)
            ObderenLogger.e("obderen.DrawingUtils", "Cannot find resource "
                    + drawableResource + " at path: " + resourcePath);
        return result;
    }

    public static Bitmap loadCloseButton(Activity activity) {
        Bitmap bm = null;

        String resourceName = "close_active.png";

        InputStream is = null;
        try {
            URL url;
            url = findDrawableResource(activity, resourceName);
            // This early return still passes through the finally block, which skips the null
            // stream.
            if (url == null)
                return bm;

            ObderenLogger.d("obderen.DrawingUtils",
                    String.format("Use high res close button: %s",
                            url.toString()));
            is = url.openStream();

            // decodeStream returns null for data it cannot decode. Callers therefore get a null
            // bitmap from this method for a missing resource, a read error or an undecodable
            // image.
            bm = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            ObderenLogger.e("obderen.DrawingUtils",
                    "Error loading close button resource: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ObderenLogger.w("obderen.DrawingUtils",
                            "Error closing input stream. " + e.getMessage());
                }
            }
        }
        return bm;
    }

    public static LayerDrawable createBorderDrawable(int color) {
        RectShape rect = new RectShape();
        ShapeDrawable border = new ShapeDrawable(rect);
        border.getPaint().setColor(color);
        border.getPaint().setStyle(Paint.Style.STROKE);
        // The rectangle is stroke-only and 2 px wide, so the interior stays transparent and the
        // wrapped content shows through.
        border.getPaint().setStrokeWidth(2.0f);

        LayerDrawable res = new LayerDrawable(new Drawable[] { border });
        return res;
    }
}
