/*
 * Builds and shows a progress dialog in code: a rounded, translucent 280 x 100 dp panel holding an
 * indeterminate spinner and a message. dismissDialog closes a returned dialog and skips one that
 * is not showing or has no window. Whether the user can cancel the dialog with the back key
 * depends on whether a cancel listener is given.
 */
package com.ixbevan.pay.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {

    /**
     * Creates views and calls show, so it must run on the UI thread with a Context that can host a
     * window, such as an Activity.
     */
    public static Dialog showLoadingDialog(Context context, String text, DialogInterface.OnCancelListener l) {
        Dialog dialog = null;

        // Sizes are dp multiplied by density and truncated; at density 3.0 the panel is 840 x 300
        // px with 60 px padding.
        float density = context.getResources().getDisplayMetrics().density;
        int dialogWidth = (int)(density * 280);
        int dialogHeight = (int)(density * 100);
        int padding = (int)(density * 20);

        GradientDrawable shape = new GradientDrawable();
        // ARGB 0x88000000 is black at alpha 0x88, about 53 percent opaque.
        shape.setColor(0x88000000);
        // The radius is 10 times the square root of 2, truncated to 14 px, and unlike the other
        // sizes it is not multiplied by density.
        shape.setCornerRadius((int)(10 * Math.sqrt(2.0)));
        shape.setStroke((int)(density * 2), Color.WHITE);

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundDrawable(shape);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        // 60 dp is exactly the panel's 100 dp height minus 2 x 20 dp padding, so the spinner fills
        // the inner height.
        int progressSize = (int)(60 * density);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressSize, progressSize);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setTextSize(16.0f);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        // Forces the window to the panel's pixel size so it matches the panel rather than the
        // theme's dialog size.
        wlp.width = dialogWidth;
        wlp.height = dialogHeight;
        dialogWindow.setAttributes(wlp);
        // The transparent window background lets the panel's rounded corners and translucency
        // show.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a null listener the dialog cannot be cancelled, so only the caller can close it.
        if (l != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(l);
        } else {
            dialog.setCancelable(false);
        }
        
        dialog.show();

        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // The checks skip dialogs that are null, already hidden or without a window, and the catch
        // absorbs exceptions dismiss can throw, such as when the view is no longer attached to the
        // window manager.
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
