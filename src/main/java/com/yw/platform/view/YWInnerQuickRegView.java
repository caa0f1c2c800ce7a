/*
 * Quick-registration screen with two buttons. One starts a quick registration through
 * YWLoginControl, and the other opens the login activity. A back-key press is consumed and
 * reported to YWLoginControl as empty message -6 instead of reaching the parent view.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.yw.platform.control.YWControlMethods;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.view.widget.YWFrameInnerView;

/**
 * 快速注册界面
 */
@SuppressLint("NewApi")
public class YWInnerQuickRegView extends YWFrameInnerView implements View.OnClickListener {

    private Button mQuickRegButton;
    private Button mLoginOrRegButton;
    
    public YWInnerQuickRegView(Context context) {
        super(context);
    }

    @Override
    protected View getBaseView(LayoutInflater inflater) {
        View view = inflater.inflate(mRes.getLayoutId("yw_quick_reg"), null);
        return view;
    }

    @Override
    protected void initVariable() {
        mTitleText = this.getResources().getString(mRes.getStringId("quick_reg"));
        // Unlike the question list, this screen's content is placed in a scroll view.
        isScrollView = true;
    }

    @Override
    protected void initChildView(View contentView) {
        mQuickRegButton = (Button) contentView.findViewById(mRes.getIdId("yw_quick_reg"));
        mQuickRegButton.setOnClickListener(this);
        mLoginOrRegButton = (Button) contentView.findViewById(mRes.getIdId("yw_login_or_login"));
        mLoginOrRegButton.setOnClickListener(this);
    }

    @Override
    protected void resume(boolean hasData, int requestCode) {

    }

    @Override
    public void onClick(View v) {
        if (v == mQuickRegButton) {
            try {
                // Any exception from quickReg is printed and swallowed, so the screen stays as it
                // is.
                YWLoginControl.getInstance(getContext()).quickReg();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(v ==mLoginOrRegButton){
            YWControlMethods.startLoginActivity(getContext());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatch = true;
        // Only the ACTION_DOWN of the back key is intercepted. Its ACTION_UP and every other key
        // go to the parent's dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            System.out.println("Back pressed. event.getKeyCode() => "
                    + event.getKeyCode() + ", event.getKeyCode() => " + event.getAction());
            YWLoginControl.getInstance(getContext()).sendLoginEmptyMessage(-6);
            // Returning false tells the caller the event was not handled.
            dispatch = false;
         } else {
             dispatch = super.dispatchKeyEvent(event);
         }
        return dispatch;
    }

}
