/*
 * Sizes views and text for the screen, using display metrics read once in the constructor. Widths
 * and heights are proportional to a 640-unit design width (screen width × value / 640). Font sizes
 * are stepped by density and screen height. A password-entry dialog is built from a layout
 * resource. Because the metrics are captured only at construction, a new instance is needed to
 * pick up a changed display size, such as after rotation.
 */
package com.fenvilin.smart.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.smart.activity.R;

public class ChangeSize {
    private Context mContext;
    private DisplayMetrics dm;
    private WindowManager wm;

    /**
     * Despite the WIDTH names, these are compared against screen height in setLayoutParams and
     * setTextSize.
     */
    public static final int WIDTH_1200 = 1200;
    public static final int WIDTH_1280 = 1280;
    public static final int WIDTH_1920 = 1920;
    public static final int XDPI_300 = 300;
    public static final int XDPI_200 = 200;

    public static final int DENSIGY_1 = 1;
    public static final int DENSITY_2 = 2;
    public static final int DENSITY_3 = 3;

    public ChangeSize(Context opcontext) {
        super();
        mContext = opcontext;
        wm = (WindowManager) opcontext.getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Recurses through the tree and gives every TextView, including subclasses such as buttons,
     * adjustFontSize(density) + size in scaled-pixel units; the same offset is passed down to
     * nested groups.
     */
    public void changeViewSize(ViewGroup vg, int size) {
        float type = getDensity();
        int newSize = adjustFontSize(type);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                changeViewSize((ViewGroup) child, size);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextSize(newSize + size);
            }
        }
    }

    /**
     * Only this overload tolerates a null view; the others need a view that already has layout
     * params.
     */
    public void changeViewHeight(View v, int height) {
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = height;
        v.setLayoutParams(params);
    }

    public void changeViewWidth(View v, int width) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        v.setLayoutParams(params);
    }

    public void changeViewWidthByP(View v, int width) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // On a screen 1080 pixels wide, width 320 gives 1080*320/640 = 540 pixels; multiplying
        // before the integer division keeps the rounding loss small.
        params.width = getWidth() * width / 640;
        v.setLayoutParams(params);
    }

    /**
     * Sets the height from the 640-unit scale and returns a smaller value keyed to screen height:
     * a quarter above 1280, the height divided by 2.8 at exactly 1280, and by 2.5 otherwise. On
     * 1080x1920 with 200, the height is 337 and the return is 84.
     */
    public int setLayoutParams(View v, int width) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = getWidth() * width / 640;
        v.setLayoutParams(params);
        int height = 0;
        if (getHeight() > WIDTH_1280) {
            height = params.height / 4;
        } else if (getHeight() == WIDTH_1280) {
            height = (int) (params.height / 2.8);
        } else {
            height = (int) (params.height / 2.5);
        }
        return height;

    }

    public void changeView(View v, int width) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = getWidth() * width / 640;
        // The height copies the scaled width, which makes the view square.
        params.height = params.width;
        v.setLayoutParams(params);
    }

    public int changeViewHeight(View v, int width, int height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Here the third argument is the divisor instead of 640, so (9, 16) on a 1080-wide screen
        // gives a 16:9 height of 607.
        params.height = getWidth() * width / height;
        v.setLayoutParams(params);
        return params.height;
    }

    public void changeViewHeight(View v, int width, double height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // The integer division by 640 happens before the division by the double: 1080*320/640 =
        // 540, then 540/1.5 = 360.
        params.height = (int) (getWidth() * width / 640 / height);
        v.setLayoutParams(params);
    }

    public int getViewHeight(View v) {
        return v.getLayoutParams().height;
    }

    public static int adjustFontSize(float density) {
        int newSize;
        // Density below 2 uses 10 per unit, and 2 and above uses 8.5, with a floor of 10. Density
        // 1.5 gives 15, 3 gives 25 (25.5 truncated), and 0.75 gives 7, raised to 10. So 1.9 yields
        // 19 while 2 yields 17.
        if (density < 2) {
            newSize = (int) (10 * density);
        } else {
            newSize = (int) (8.5 * density);
        }
        newSize = newSize < 10 ? 10 : newSize;
        return newSize;
    }

    public float getDensity() {
        return dm.density;
    }

    public int getDensityDpi() {
        return dm.densityDpi;
    }

    public int getWidth() {
        return dm.widthPixels;
    }

    public int getHeight() {
        return dm.heightPixels;
    }

    public int getDPWidth() {
        // Converts pixels to density-independent units, truncated: 1080 pixels at density 3 gives
        // 360.
        return (int) (getWidth() / getDensity());
    }

    public int getDPHeight() {
        return (int) (getHeight() / getDensity());
    }

    /**
     * 根据屏幕高度和密度放大文字
     */
    public void setTextSize(TextView text, float size) {
        // Sizes are in raw pixels. Screens at least 1920 tall scale by 1.2 only when density is 3
        // or more and xdpi exceeds 200, and by 1.4 otherwise. Screens 1200 to 1919 tall scale by
        // 1.3 at density 2 or more and 1.6 at density 1 to under 2, and leave text unchanged below
        // density 1. Shorter screens are untouched.
        if (getHeight() >= WIDTH_1920) {
            if (getDensity() >= DENSITY_3) {
                if (dm.xdpi > XDPI_200) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * 1.2));
                } else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * 1.4));
                }
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * 1.4));
            }

        } else if (getHeight() >= WIDTH_1200) {
            if (getDensity() >= DENSITY_2) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * 1.3));

            } else if (getDensity() >= DENSIGY_1) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * 1.6));
            }

        }

    }

    /**
     * OnCreateDialog(创建Dialog对话框)
     * 创建一个Dialog,用于用户输入密码
     */

    public Dialog OnCreateDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_dialog, null, false);
        EditText text = (EditText) view.findViewById(R.id.dialog_edit);
        // The class and variation flags together make the field mask the typed password.
        text.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        text.setHint(R.string.admin_password_hint);
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        // Both buttons only dismiss the dialog, and the caller must show the returned Dialog.
        builder.setTitle(R.string.unbind_router).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setOtherView(view);
        return builder.create();
    }

}
