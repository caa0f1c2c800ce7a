/*
 * A title bar built in code, with a back image on the left, a text button on the right and a
 * single-line title centred in the space between them. Every constructor runs init, which looks up
 * ids, drawables and the text style by name through ResourceExchange. Static helpers show or hide
 * the side controls and attach their click listeners, and setText changes the title.
 */
package com.yw.platform.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.utils.ImageUtils;

public class YWTitleBar extends RelativeLayout {

	private ImageView mLeftBtn;
	
	private Button mRightBtn;
	
	private TextView mTextView;

	public YWTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public YWTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public YWTitleBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		Context lcontext = super.getContext();
		ResourceExchange res = ResourceExchange.getInstance(lcontext);
		//left end
		mLeftBtn = new ImageView(lcontext);
		// The id must be set on the view because the centre layout anchors to it with RIGHT_OF,
		// which looks up the same name again.
		mLeftBtn.setId(res.getIdId("yw_title_left_btn_id"));
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lParams.setMargins(ImageUtils.dip2px(lcontext, 10), 0, 0, 0);
		addView(mLeftBtn, lParams);
		mLeftBtn.setBackgroundResource(res.getDrawableId("yw_title_back"));

		//right end
		mRightBtn = new Button(lcontext);
		// The centre layout also anchors to this id, through LEFT_OF.
		mRightBtn.setId(res.getIdId("yw_title_right_btn_id"));
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rParams.setMargins(0, 0, ImageUtils.dip2px(lcontext, 10), 0);
		addView(mRightBtn, rParams);
		mRightBtn.setTextColor(0xffffffff);
		// 16dp, given in pixels.
		mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUtils.dip2px(lcontext, 16));
		mRightBtn.setBackgroundResource(res.getDrawableId("yw_title_right"));
		
		//center
		RelativeLayout relativeLayout = new RelativeLayout(lcontext);
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Anchoring between the two side controls keeps the title from overlapping them. Hidden
		// controls are INVISIBLE rather than GONE, so they still take space and the title area
		// does not move.
		tParams.addRule(RelativeLayout.RIGHT_OF, res.getIdId("yw_title_left_btn_id"));
		tParams.addRule(RelativeLayout.LEFT_OF, res.getIdId("yw_title_right_btn_id"));
		tParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		addView(relativeLayout, tParams);
		mTextView = new TextView(lcontext);
		mTextView.setId(res.getIdId("yw_title_txt_id"));
		// Single line with end ellipsis shortens a long title with a trailing ellipsis instead of
		// wrapping it.
		mTextView.setSingleLine();
        mTextView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setTextAppearance(lcontext, res.getStyleId("yw_title_text_style"));
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(mTextView, titleTextParams);
	}


	public void setLeftImageView(boolean isVisible, OnClickListener listener) {
		setImageView(mLeftBtn, isVisible, listener);
	}

	public void setRightButton(boolean isVisible, String text, OnClickListener listener) {
		setButton(mRightBtn, isVisible, text, listener);
	}

	/**
	 * When hidden, the view becomes INVISIBLE and keeps whatever listener it had. When shown, it
	 * becomes VISIBLE and the given listener, null included, replaces any previous one.
	 */
	public static void setImageView(ImageView imageView, boolean isVisible, OnClickListener listener) {
		if (!isVisible) {
			imageView.setVisibility(View.INVISIBLE);
			return;
		} 
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(listener);
	}
	
	/**
	 * This follows the same rule as setImageView. Text is set only when the button is shown, so
	 * hiding keeps the old label.
	 */
	public static void setButton(Button button, boolean isVisible, String text, OnClickListener listener) {
		if (!isVisible) {
			button.setVisibility(View.INVISIBLE);
			return;
		} 
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setOnClickListener(listener);
	}
	
	public void setText(String str) {
		mTextView.setText(str);
	}
}
