/*
 * View subclass that adds no drawing or behaviour beyond View itself.
 */
package com.yw.platform;

import android.content.Context;
import android.view.View;

public class ywFloatMenuView extends View {


	public ywFloatMenuView(Context context){
		super(context);

	}

}
