/*
 * Provides screen-aware sizing and asset bitmap decoding for the UI code. dpToPx enlarges dp
 * values by a scale factor that is computed from the first Context's display metrics and then
 * cached in a static field for the life of the process, so later rotation or other contexts do not
 * change it. loadAssetBitmap returns null instead of throwing on any failure.
 */
package com.ixbevan.pay.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.InputStream;

public class ResourceHelper {
    /**
     * A value of 0 means not yet computed; computeScale always stores 1.0 or more, so the value is
     * computed only once.
     */
    private static float scale = 0.0f;

    private static float computeScale(Context context) {
        if (scale <= 0.0f) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            int width = (int)(screenWidth / metrics.density);
            int height = (int)(screenHeight / metrics.density);
            // In landscape the dp width is cut to two thirds before bucketing; for example, a
            // width of 960 dp becomes 640, which selects 1.875.
            if (width > height) {
                width = width * 2 / 3;
            } 
            float multiplier;
            if (width <= 480) {
                multiplier = 1.0f;
            } else if (width < 600) {
                multiplier = 1.5f;
            } else if (width < 720) {
                multiplier = 1.875f;
            } else {
                multiplier = 2.25f;
            }
            // The scale becomes multiplier divided by density only when density is at least 1 and
            // the multiplier is larger. For example, 1.875 at density 1.5 gives 1.25, while at
            // density 2.0 the scale stays 1.0.
            float deviceDensity = metrics.density;
            scale = 1.0f;
            if (deviceDensity >= 1.0f) {
                if (multiplier > deviceDensity) {
                    scale = multiplier / deviceDensity;
                }
            }
        }
        return scale;
    }

    public static int dpToPx(Context context, float dp) {
        // Applies the cached scale first and then the normal dp conversion, truncating the result:
        // with scale 1.25, 40 dp at density 1.5 gives 50 dp, which is 75 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, computeScale(context) * dp, context.getResources().getDisplayMetrics());
    }

    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap = null;
        InputStream stream = null;
        
        try {
            AssetManager assets = context.getAssets();
            stream = assets.open(path);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Throwable e) {
            }
        }

        return bitmap;
    }
}
