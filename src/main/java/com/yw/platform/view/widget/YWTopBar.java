/*
 * Builds a dialog top bar on a RelativeLayout, with a logo pinned to the left edge and a close
 * button pinned to the right, both centred vertically. Every constructor calls init() once after
 * the superclass constructor, so the children exist however the view is inflated or created.
 * Drawables are resolved by resource name through ResourceExchange, and tapping the close button
 * logs the tap and calls the static YWChangeCenterView.exitPlatform().
 */
package com.yw.platform.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.log.Log;

/**
 * 对话框TopBar
 *
 */
public class YWTopBar extends RelativeLayout {

    /**
     * Log tag written when the close button is tapped.
     */
    private static final String TAG = "yw_sdk_YWTopBar";
    /**
     * Sits at the right edge and acts as the close button.
     */
    private ImageView mCloseView;
    /**
     * Shows the platform logo at the left edge.
     */
    private ImageView mLogoView;

    /**
     * Constructor for inflation with a style; like the other two, it must call init() after super
     * so getContext() is already set.
     */
    public YWTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public YWTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YWTopBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Uses the context already stored by the superclass constructor, so init() needs no
        // parameter.
        Context context = super.getContext();
        ResourceExchange res = ResourceExchange.getInstance(context);

        mLogoView = new ImageView(context);
        // The id is looked up by the name "yw_platform_logo" at run time rather than through a
        // compiled resource constant.
        mLogoView.setImageResource(res.getDrawableId("yw_platform_logo"));
        // FIT_XY stretches the image to the view bounds; with WRAP_CONTENT those bounds follow the
        // drawable's own size.
        mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both rules together place the logo at the left edge and centre it on the bar's height.
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mLogoView, logoLayoutParams);

        mCloseView = new ImageView(context);
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Mirrors the logo's rules on the right edge, so the two views sit at opposite ends of the
        // bar.
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mCloseView, closeLayoutParams);
        // 关闭按钮
        mCloseView.setBackgroundResource(res.getDrawableId("yw_top_close"));
        mCloseView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each tap logs and then hands the exit to YWChangeCenterView; the bar holds no exit state
        // itself.
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "exit platform onClick");
                YWChangeCenterView.exitPlatform();
            }
        });
    }
}
