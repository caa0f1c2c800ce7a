/*
 * Activity whose creation only performs the default Activity setup, setting no layout.
 */
package com.yw.platform;

import android.app.Activity;
import android.os.Bundle;

public class YWUserRegClauseActivity extends Activity

{

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

}
