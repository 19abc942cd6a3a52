/*
 * Builds a full-screen login overlay in code: a background layer with two fixed-size image buttons
 * in a horizontal row near the bottom, each passing its click to the Listener. Button images, and
 * by default the background, are decoded from bundled assets through ResourceHelper. Sizes go
 * through ResourceHelper.dpToPx, so they follow its screen-based scale. The view owns the bitmaps
 * it decodes; the host calls recycleBitmaps once the view is no longer shown, after which the
 * image views still refer to recycled bitmaps and should not be drawn.
 */
package com.ixbevan.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

public class LoginButtonsView extends FrameLayout {
    /**
     * Each method is called once per click of its button, on the UI thread.
     */
    public interface Listener {
        void onWxClick();
        void onQqClick();
    }

    private ImageView qqButton;
    private ImageView wxButton;
    private FrameLayout container;
    private Bitmap qqBitmap = null;
    private Bitmap wxBitmap = null;
    private Bitmap backgroundBitmap = null;

    private Listener listener = null;
    private int backgroundResId = 0;
    private String backgroundPath = null;

    /**
     * bgResId takes priority over bgPath; passing 0 and a null or empty path falls back to the
     * bundled default background asset.
     */
    public LoginButtonsView(Context context, int bgResId, String bgPath, Listener l) {
        super(context);
        backgroundResId = bgResId;
        backgroundPath = bgPath;
        listener = l;
        setupViews(context);
    }

    private void setupViews(Context context) {
        // loadAssetBitmap returns null when an asset cannot be opened or decoded, so either button
        // bitmap may be null here.
        qqBitmap = ResourceHelper.loadAssetBitmap(context, "ix_tencent_res" + File.separator + "ixlogin_button_qq.png");
        wxBitmap = ResourceHelper.loadAssetBitmap(context, "ix_tencent_res" + File.separator + "ixlogin_button_wx.png");

        container = new FrameLayout(context);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        container.setBackgroundColor(Color.TRANSPARENT);
        // The first match wins: the resource id when non-zero, else the asset at backgroundPath,
        // else the default asset. Only the two asset branches fill backgroundBitmap, so
        // recycleBitmaps never touches a resource background.
        if (backgroundResId != 0) {
            container.setBackgroundResource(backgroundResId);
        } else if (!TextUtils.isEmpty(backgroundPath)) {
            backgroundBitmap = ResourceHelper.loadAssetBitmap(context, backgroundPath);
            if (backgroundBitmap != null) {
                container.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            }
        } else {
            backgroundBitmap = ResourceHelper.loadAssetBitmap(context, "ix_tencent_res" + File.separator + "ix_tencent_login_background");
            if (backgroundBitmap != null) {
                container.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            }
        }

        LinearLayout layout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // This is 85 dp before scaling: dpToPx first multiplies by ResourceHelper's scale factor,
        // which is 1.0 or more, so on larger screens the margin grows past 85 dp.
        layoutParams.bottomMargin = ResourceHelper.dpToPx(context, 85);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(layout);

        qqButton = new ImageView(context);
        // Both buttons are 116 x 40 scaled dp, and FIT_XY stretches each image to that box
        // whatever its own aspect ratio.
        LinearLayout.LayoutParams qqButtonParams = new LinearLayout.LayoutParams(ResourceHelper.dpToPx(context, 116), ResourceHelper.dpToPx(context, 40));
        qqButton.setLayoutParams(qqButtonParams);
        qqButton.setScaleType(ImageView.ScaleType.FIT_XY);
        qqButton.setImageBitmap(qqBitmap);
        layout.addView(qqButton);

        wxButton = new ImageView(context);
        LinearLayout.LayoutParams wxButtonParams = new LinearLayout.LayoutParams(ResourceHelper.dpToPx(context, 116), ResourceHelper.dpToPx(context, 40));
        // Only the second button gets a left margin, and that margin alone makes the gap between
        // the two. qqButton is added first, so it sits on the left.
        wxButtonParams.leftMargin = ResourceHelper.dpToPx(context, 58);
        wxButton.setLayoutParams(wxButtonParams);
        wxButton.setScaleType(ImageView.ScaleType.FIT_XY);
        wxButton.setImageBitmap(wxBitmap);
        layout.addView(wxButton);

        qqButton.setOnClickListener(clickListener);
        wxButton.setOnClickListener(clickListener);

        addView(container);
    }

    /**
     * One shared listener tells the buttons apart by reference, and a null Listener makes clicks
     * do nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (qqButton == v) {
                if (listener != null) {
                    listener.onQqClick();
                }
            } else if (wxButton == v) {
                if (listener != null) {
                    listener.onWxClick();
                }
            }
        }
    };

    /**
     * Recycles only the bitmaps this view decoded and skips any already recycled. Each field is
     * set to null, so a second call does nothing.
     */
    public void recycleBitmaps() {
        if (qqBitmap != null && !qqBitmap.isRecycled()) {
            qqBitmap.recycle();
            qqBitmap = null;
        }
        if (wxBitmap != null && !wxBitmap.isRecycled()) {
            wxBitmap.recycle();
            wxBitmap = null;
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }
}
