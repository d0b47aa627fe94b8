/*
 * Rescales text in a view tree to suit the screen. fixALlTextSize derives a factor from the
 * display's pixel size and density and stores it in the static scale. Only when that factor
 * differs from 1 by more than 0.1 does it walk the tree with findTextViews, which multiplies each
 * TextView's size by the stored factor. The walk reads scale rather than taking a parameter, so it
 * must run after the computation.
 */
package com.fenvilin.smart.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DisplaySizeTool {

    private static final String TAG = "TextSizeTool";

    /**
     * Shared by both methods and reset to 1 at the start of each fixALlTextSize call.
     */
    private static float scale = 1f;

    public static void fixALlTextSize(Activity activity) {
        fixALlTextSize(activity, null);
    }

    public static void fixALlTextSize(Activity activity, ViewGroup view) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        scale = 1f;

        // Example: 1080 by 1920 pixels at density 3 gives 3000 / 2032 ≈ 1.476, then times 1/3 ≈
        // 0.492; the shrink step below turns that into 1 - 0.508² × 1.5 ≈ 0.613.
        double fontScale = (dm.widthPixels + dm.heightPixels) / 2032.0;
        if (fontScale > 0) {
            scale = (float) (scale * fontScale);
        }

        fontScale = 1.0 / dm.density;
        if (fontScale > 0) {
            scale = (float) (scale * fontScale);
        }

        if (scale > 0 && Math.abs(scale - 1) > 0.1) {
            if (scale < 1) {
                // Softens a shrink by squaring the gap below 1 and scaling it by 1.5, so 0.8
                // becomes 0.94; factors above 1 are kept as computed.
                scale = 1 - (1 - scale) * (1 - scale) * 1.5f;
            }

            Log.d(TAG, "do scale font size , scale " + scale);
            if (view != null) {
                findTextViews(view);
            } else {
                // With no root given, the window's whole decor view is scaled.
                view = (ViewGroup) activity.getWindow().getDecorView();
                findTextViews(view);

            }

        }

    }

    private static void findTextViews(ViewGroup v) {

        View view = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            view = v.getChildAt(i);
            if (view instanceof ViewGroup) {
                findTextViews((ViewGroup) view);
            } else {
                if (view instanceof TextView) {
                    TextView text = (TextView) view;
                    // Sizes are read and set in pixels, so each call multiplies the current size;
                    // running the walk twice on the same views scales them twice.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale);

                } else if (view instanceof EditText) {
                    EditText text = (EditText) view;
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale);

                } else if (view instanceof Button) {
                    Button text = (Button) view;
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale);

                }
            }

        }
    }
}
