/*
 * Builds the progress dialog's content in code: a row holding a spinning icon and a message. The
 * row sits in a fixed-size box centred inside a full-width RelativeLayout. The background and icon
 * resource ids come from the caller, and each is applied only when it is positive. An id of zero
 * leaves the box without a background or the image empty, while the rotation still runs on the
 * image.
 */
package com.yw.platform.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yw.platform.utils.ImageUtils;

public class ProgressDialogView extends LinearLayout {

	public ProgressDialogView(Context context, int resBack, int resIcon,String message) {
		super(context);

		LinearLayout.LayoutParams midparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		midparams.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams layoutParamsBottom = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout layoutBottom = new RelativeLayout(context);
		layoutBottom.setLayoutParams(layoutParamsBottom);
		
		// The box has a fixed width and height taken from dip2px of 220 and 80, so it does not
		// grow with the message.
		RelativeLayout.LayoutParams paramsImageBottom = new RelativeLayout.LayoutParams(
				ImageUtils.dip2px(context, 220), ImageUtils.dip2px(context, 80));
		paramsImageBottom.addRule(RelativeLayout.BELOW, 100000001);
		paramsImageBottom.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		LinearLayout loadingDialog = new LinearLayout(context);
		if (resBack > 0) {
			loadingDialog.setBackgroundResource(resBack);
		}
		
		LinearLayout.LayoutParams loadingImageParams = new LinearLayout.LayoutParams(
				ImageUtils.dip2px(context, 45), ImageUtils.dip2px(context, 45));
		loadingImageParams.gravity = Gravity.CENTER;
		loadingImageParams.leftMargin = ImageUtils.dip2px(context, 10);
		
		ImageView loadingImage = new ImageView(context);
		
		// Pivots at half the view's own width and height turn the icon about its centre. One full
		// turn takes 1200 ms at constant speed because of the linear interpolator, and it repeats
		// without end.
		Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatCount(Animation.INFINITE);

		if (resIcon > 0) {
			loadingImage.setImageResource(resIcon);
		}
		loadingImage.startAnimation(rotateAnimation);
		loadingDialog.addView(loadingImage,loadingImageParams);
		
		LinearLayout.LayoutParams tishi_textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tishi_textParams.gravity = Gravity.CENTER;
		tishi_textParams.leftMargin = ImageUtils.dip2px(context, 20);
				
		TextView tishi_text = new TextView(context);
		tishi_text.setText(message);
		// A plain float size is read as scaled pixels (sp).
		tishi_text.setTextSize(18);
		tishi_text.setTextColor(0xff313431);
		loadingDialog.addView(tishi_text,tishi_textParams);
		
		layoutBottom.addView(loadingDialog, paramsImageBottom);
		addView(layoutBottom, midparams);
	}
	/**
	 * This constructor only calls super, so a view created this way has no children.
	 */
	public ProgressDialogView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

}
